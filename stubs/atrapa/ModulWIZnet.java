/*
 * STAND-IN for a WIZnet serial-to-Ethernet module (the box that puts the counter's serial line on
 * the network). It answers the search (SZUK) and settings (USTW) datagrams of
 * pl.zensalia.wiznet.WIZnet on a UDP port of 127.0.0.1 and keeps the settings it is given. Its ip
 * is 127.0.0.1 at start and its data port the counter stand-in's TCP port; it does not pass bytes
 * on itself (the program connects to the counter stand-in directly at that ip and port).
 * Start: java -cp <jar> atrapa.ModulWIZnet [data port] [config UDP port]   (5000 and 5050 by default)
 */
package atrapa;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import pl.zensalia.wiznet.WIZnet;

public class ModulWIZnet {
  public final WIZnet stan = new WIZnet(new byte[] {0x02, 0x00, 0x00, 0x00, 0x00, 0x01});
  public DatagramSocket gniazdo;

  public ModulWIZnet(int portDanych) throws Exception {
    stan.ip = InetAddress.getLoopbackAddress();
    stan.maska = InetAddress.getByName("255.0.0.0");
    stan.brama = InetAddress.getLoopbackAddress();
    stan.port = portDanych;
    stan.tryb_pracy = 2;
    stan.ustawieniaUART();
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
          byte[] odp = odpowiedz(p);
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
  private synchronized byte[] odpowiedz(DatagramPacket p) throws Exception {
    if (p.getLength() == 4 && new String(p.getData(), p.getOffset(), 4, StandardCharsets.US_ASCII).equals("SZUK")) return stan.pakiet("JEST");
    WIZnet nowe = WIZnet.zPakietu(p, "USTW");
    if (nowe == null || !Arrays.equals(nowe.mac, stan.mac)) return null;
    stan.przejmij(nowe);
    System.out.println("Ustawienia: " + this);
    return stan.pakiet("USTD");
  }

  public void zamknij() {
    gniazdo.close();
  }

  @Override
  public String toString() {
    return stan.dajMAC(new StringBuilder(), null) + " ip " + stan.ip.getHostAddress() + " maska "
        + stan.maska.getHostAddress() + " brama " + stan.brama.getHostAddress() + " port " + stan.port
        + " dhcp " + stan.dhcp + " DFlg " + stan.DFlg + " tryb " + stan.tryb_pracy + " UART " + stan.predkosc
        + " " + stan.bityDanych + "/" + stan.parzystosc + "/" + stan.bityStopu;
  }

  public static void main(String[] args) throws Exception {
    ModulWIZnet m = new ModulWIZnet(args.length > 0 ? Integer.parseInt(args[0]) : 5000);
    int port = m.uruchom(args.length > 1 ? Integer.parseInt(args[1]) : WIZnet.portKonfiguracji());
    System.out.println("Moduł WIZnet na 127.0.0.1:" + port + " (UDP): " + m);
    Thread.currentThread().join();
  }
}
