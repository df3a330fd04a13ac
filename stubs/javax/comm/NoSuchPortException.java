/* STAND-IN for javax.comm.NoSuchPortException (see CommPortIdentifier). */
package javax.comm;

public class NoSuchPortException extends Exception {
  public NoSuchPortException(String s) {
    super(s);
  }
}
