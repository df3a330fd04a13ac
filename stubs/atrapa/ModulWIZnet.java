/*
 * STAND-IN for a WIZnet serial-to-Ethernet module of the WIZ100SR/105SR/110SR family (the box that
 * puts the counter's serial line on the network). It speaks those modules' configuration protocol
 * on a UDP port of 127.0.0.1 (1460 by default): FIND is answered with IMIN and its 159-byte
 * configuration record; a SETT record of that length with its MAC is kept as sent and answered
 * with SETC and that record. Answers go back to the sender's address and port (the program's port
 * 5001). Its ip is 127.0.0.1 at start and its data port the counter stand-in's TCP port; it does
 * not pass bytes on itself (the program connects to the counter stand-in directly at that ip and
 * port).
 * Start: java -cp <jar> atrapa.ModulWIZnet [data port] [config UDP port]   (5000 and 1460 by default)
 */
package atrapa;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ModulWIZnet {
  /** The configuration record it holds (offsets as in the modules' protocol, big-endian). */
  public byte[] rekord = new byte[159];
  public DatagramSocket gniazdo;

  public ModulWIZnet(int portDanych) {
    ByteBuffer b = ByteBuffer.wrap(rekord);
    b.put(new byte[] {0x02, 0x00, 0x00, 0x00, 0x00, 0x01}); // MAC
    b.put((byte) 2); // TCP server
    b.put(new byte[] {127, 0, 0, 1}).put(new byte[] {(byte) 255, 0, 0, 0}).put(new byte[] {127, 0, 0, 1});
    b.putShort((short) portDanych);
    b.position(27);
    b.put((byte) 0xF4).put((byte) 8).put((byte) 0).put((byte) 1); // 9600, 8 bits, no parity, 1 stop bit
    b.position(40);
    b.put((byte) 3).put((byte) 1); // firmware 3.1
  }

  /** Listens on 127.0.0.1:port (0 for any free port) and answers there; gives the port. */
  public int uruchom(int port) throws Exception {
    gniazdo = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    Thread t = new Thread(() -> {
      byte[] buf = new byte[512];
      while (!gniazdo.isClosed()) {
        try {
          DatagramPacket p = new DatagramPacket(buf, buf.length);
          gniazdo.receive(p);
          byte[] odp = odpowiedz(Arrays.copyOf(buf, p.getLength()));
          if (odp != null) gniazdo.send(new DatagramPacket(odp, odp.length, p.getSocketAddress()));
        } catch (Exception e) {
          if (!gniazdo.isClosed()) System.out.println("Błąd: " + e);
        }
      }
    }, "modul-wiznet");
    t.setDaemon(true);
    t.start();
    return gniazdo.getLocalPort();
  }

  /** The answer to a datagram, or null when it is not for this module. */
  private synchronized byte[] odpowiedz(byte[] d) {
    String kod = new String(d, 0, Math.min(4, d.length), StandardCharsets.US_ASCII);
    if (kod.equals("FIND")) return pakiet("IMIN");
    if (!kod.equals("SETT") || d.length != 4 + rekord.length || !Arrays.equals(d, 4, 10, rekord, 0, 6)) return null;
    // The new record is only kept and echoed back. Its ip and port change nothing here, since this
    // module passes no bytes, while a real module would take up the new settings.
    rekord = Arrays.copyOfRange(d, 4, d.length);
    System.out.println("Ustawienia: " + this);
    return pakiet("SETC");
  }

  private byte[] pakiet(String kod) {
    return ByteBuffer.allocate(4 + rekord.length).put(kod.getBytes(StandardCharsets.US_ASCII)).put(rekord).array();
  }

  public void zamknij() {
    gniazdo.close();
  }

  private String adres(int od) {
    return (rekord[od] & 0xFF) + "." + (rekord[od + 1] & 0xFF) + "." + (rekord[od + 2] & 0xFF) + "." + (rekord[od + 3] & 0xFF);
  }

  @Override
  public String toString() {
    return String.format("%02X:%02X:%02X:%02X:%02X:%02X", rekord[0], rekord[1], rekord[2], rekord[3], rekord[4], rekord[5])
        + " tryb " + rekord[6] + " ip " + adres(7) + " maska " + adres(11) + " brama " + adres(15)
        + " port " + ((rekord[19] & 0xFF) << 8 | rekord[20] & 0xFF) + " UART " + String.format("%02X", rekord[27])
        + " " + rekord[28] + "/" + rekord[29] + "/" + rekord[30] + (rekord.length > 45 ? " dhcp " + rekord[42] + " DFlg " + rekord[45] : "");
  }

  public static void main(String[] args) throws Exception {
    ModulWIZnet m = new ModulWIZnet(args.length > 0 ? Integer.parseInt(args[0]) : 5000);
    int port = m.uruchom(args.length > 1 ? Integer.parseInt(args[1]) : 1460);
    System.out.println("Moduł WIZnet na 127.0.0.1:" + port + " (UDP): " + m);
    Thread.currentThread().join();
  }
}
