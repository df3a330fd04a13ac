/* STAND-IN for javax.comm.PortInUseException (see CommPortIdentifier). */
package javax.comm;

public class PortInUseException extends Exception {
  public PortInUseException(String s) {
    super(s);
  }
}
