package javax.comm;

/** PLACEHOLDER, written for real in the serial-port work. */
public class CommPortIdentifier {
  public String getName() {
    return null;
  }
}
