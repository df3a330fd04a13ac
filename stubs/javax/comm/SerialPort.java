/*
 * STAND-IN for javax.comm.SerialPort (see CommPortIdentifier): an open port, its I/O handed on to
 * jSerialComm. The values of the constants are the ones jSerialComm takes too.
 */
package javax.comm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
  public static final int DATABITS_8 = 8;
  public static final int STOPBITS_1 = 1;
  public static final int PARITY_EVEN = 2;
  private final com.fazecast.jSerialComm.SerialPort port;
  /**
   * A pseudo-terminal (socat's) carries bytes, not bits: the kernel keeps no parity on it, so
   * jSerialComm finds the parity gone and refuses each setting; there a setting counts as taken.
   */
  private final boolean pty;

  SerialPort(com.fazecast.jSerialComm.SerialPort port) {
    this.port = port;
    boolean p;
    try {
      p = new File(port.getSystemPortPath()).getCanonicalPath().startsWith("/dev/pts/");
    } catch (IOException e) {
      p = false;
    }
    pty = p;
  }

  public void setSerialPortParams(int bps, int bity, int stop, int parzystosc) throws UnsupportedCommOperationException {
    if (!port.setComPortParameters(bps, bity, stop, parzystosc) && !pty)
      throw new UnsupportedCommOperationException(bps + " b/s, " + bity + " bitów, " + stop + " stop, parzystość " + parzystosc);
  }

  /** A read then waits at most ms for the first byte and gives 0 when none came. */
  public void enableReceiveTimeout(int ms) throws UnsupportedCommOperationException {
    if (!port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, ms, 0) && !pty)
      throw new UnsupportedCommOperationException("limit odczytu " + ms + " ms");
  }

  /** read gives -1 once the device is gone. */
  public InputStream getInputStream() {
    return port.getInputStreamWithSuppressedTimeoutExceptions();
  }

  public OutputStream getOutputStream() {
    return port.getOutputStream();
  }

  public void close() {
    port.closePort();
  }
}
