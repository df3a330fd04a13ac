/*
 * STAND-IN for javax.comm (the Java Communications API, which no registry serves): only the
 * members that pl.szob.lacze.LaczeCOM and AutoCOM call. The port I/O is handed on to jSerialComm.
 * The ports are the device paths named in the system property javax.comm.porty (comma-separated,
 * e.g. -Djavax.comm.porty=/tmp/scom/ttyBL; those that do not exist are left out) followed by the
 * serial ports jSerialComm finds, so that a pseudo-terminal made by socat counts as a port:
 *   socat pty,link=/tmp/scom/ttyBL,raw,echo=0 tcp:127.0.0.1:5000
 */
package javax.comm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;

public class CommPortIdentifier {
  public static final int PORT_SERIAL = 1;
  private static final String PORTY = "javax.comm.porty";
  private final String nazwa;
  private final com.fazecast.jSerialComm.SerialPort port;

  private CommPortIdentifier(String nazwa, com.fazecast.jSerialComm.SerialPort port) {
    this.nazwa = nazwa;
    this.port = port;
  }

  public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
    List<CommPortIdentifier> lista = new ArrayList<>();
    for (String s : System.getProperty(PORTY, "").split(",")) {
      String sciezka = s.trim();
      if (sciezka.isEmpty()) continue;
      try {
        lista.add(new CommPortIdentifier(sciezka, com.fazecast.jSerialComm.SerialPort.getCommPort(sciezka)));
      } catch (SerialPortInvalidPortException e) {
        // no such device now
      }
    }
    for (com.fazecast.jSerialComm.SerialPort p : com.fazecast.jSerialComm.SerialPort.getCommPorts())
      lista.add(new CommPortIdentifier(p.getSystemPortName(), p));
    return Collections.enumeration(lista);
  }

  /** The port of that name (or, for jSerialComm's ports, of that device path). */
  public static CommPortIdentifier getPortIdentifier(String nazwa) throws NoSuchPortException {
    for (CommPortIdentifier id : Collections.list(getPortIdentifiers()))
      if (id.nazwa.equals(nazwa) || id.port.getSystemPortPath().equals(nazwa)) return id;
    throw new NoSuchPortException(nazwa);
  }

  public String getName() {
    return nazwa;
  }

  /** jSerialComm knows serial ports only. */
  public int getPortType() {
    return PORT_SERIAL;
  }

  /**
   * jSerialComm opens a port at once or refuses (another program holds it, or no rights), so czas
   * is not waited here.
   */
  public SerialPort open(String wlasciciel, int czas) throws PortInUseException {
    if (!port.openPort()) throw new PortInUseException(nazwa);
    return new SerialPort(port);
  }
}
