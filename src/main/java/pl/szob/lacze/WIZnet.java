/*
 * Carries the counter's bytes over a TCP socket: open connects with a 3000 ms limit, and each read
 * sets the socket timeout anew, turning a timeout into 0 bytes and end of stream into an
 * exception.
 */
package pl.szob.lacze;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The TCP/IP link: a connection to the data port of a WIZnet module, which passes the bytes on to
 * the counter's serial line. Settings: ip, port.
 */
public class WIZnet extends LaczeSzeregowe {
  public Socket socket;
  private InputStream we;

  @Override
  public void open() throws Exception {
    String ip = conf.wartTekst("ip");
    // A missing or non-numeric port setting makes parseInt throw.
    int port = Integer.parseInt(conf.wartTekst("port"));
    name = ip + ":" + port;
    Socket s = new Socket();
    s.connect(new InetSocketAddress(ip, port), 3000);
    s.setTcpNoDelay(true);
    we = s.getInputStream();
    // Set only after a successful connect, so isOpen stays false when connecting fails.
    socket = s;
  }

  @Override
  public void close() {
    try {
      if (socket != null) socket.close();
    } catch (Exception e) {
    }
    socket = null;
  }

  @Override
  public boolean isOpen() {
    return socket != null && !socket.isClosed();
  }

  @Override
  public void wyslij(byte[] dane) throws Exception {
    socket.getOutputStream().write(dane);
  }

  @Override
  public int odbierz(byte[] buf, int timeout) throws Exception {
    // A timeout of 0 would wait forever, so it is raised to 1 ms.
    socket.setSoTimeout(Math.max(timeout, 1));
    try {
      int n = we.read(buf);
      if (n < 0) throw new Exception("Połączenie zamknięte przez " + name);
      return n;
    } catch (SocketTimeoutException e) {
      // Returning 0 makes the inherited odbierz(int) give null.
      return 0;
    }
  }

  @Override
  public void czysc() {
    try {
      we.skip(we.available());
    } catch (Exception e) {
    }
  }
}
