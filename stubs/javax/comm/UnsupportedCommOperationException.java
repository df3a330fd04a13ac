/* STAND-IN for javax.comm.UnsupportedCommOperationException (see CommPortIdentifier). */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
  public UnsupportedCommOperationException(String s) {
    super(s);
  }
}
