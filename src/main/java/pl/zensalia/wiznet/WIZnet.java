package pl.zensalia.wiznet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A WIZnet serial-to-Ethernet module found on the network, with its network and serial-side
 * settings. The program talks to the modules by UDP on their configuration port: the address is
 * the system property wiznet.adres (255.255.255.255, every module on the local network, by
 * default), the port wiznet.port (5050 by default). Datagrams (numbers big-endian, addresses IPv4):
 * <pre>
 * SZUK               program -> modules: who is there
 * JEST + ustawienia  module -> sender: its MAC and the settings it holds
 * USTW + ustawienia  program -> modules: new settings for the module with that MAC (others ignore it)
 * USTD + ustawienia  module -> sender: the settings it holds after USTW
 * ustawienia, 30 bytes:
 *   0 MAC (6)   6 ip (4)   10 maska (4)   14 brama (4)   18 data port, TCP (2)
 *  20 dhcp: 1 the module takes ip, maska and brama from DHCP, 0 it uses the ones given
 *  21 DFlg: 1 the module looks up names through DNS, 0 it does not
 *  22 tryb_pracy: 0 TCP client, 1 client and server, 2 server (waits for connections on the data port)
 *  23 serial speed, bit/s (4)   27 data bits   28 parity: 0 none, 1 odd, 2 even   29 stop bits
 * </pre>
 */
public class WIZnet {
  private static final int DLUGOSC = 34;
  private static final Set<DatagramSocket> szukania = new HashSet<>();

  public InetAddress ip, maska, brama;
  public int port, dhcp, DFlg, tryb_pracy;
  public int predkosc, bityDanych, parzystosc, bityStopu;
  public final byte[] mac;

  public WIZnet(byte[] mac) {
    this.mac = mac.clone();
  }

  /**
   * Sends a search and gathers the answers for timeoutMs, telling the listener of each module as
   * it answers (getNewValue() is the module). A search stopped by anuluj gives what it found so far.
   */
  public static List<WIZnet> szukaj(int timeoutMs, PropertyChangeListener sluchacz) throws Exception {
    List<WIZnet> lista = new ArrayList<>();
    try (DatagramSocket s = new DatagramSocket()) {
      synchronized (szukania) {
        szukania.add(s);
      }
      try {
        wyslij(s, "SZUK".getBytes(StandardCharsets.US_ASCII));
        long koniec = System.currentTimeMillis() + timeoutMs;
        WIZnet w;
        while ((w = odbierz(s, "JEST", koniec)) != null) {
          lista.add(w);
          if (sluchacz != null) sluchacz.propertyChange(new PropertyChangeEvent(WIZnet.class, "modul", null, w));
        }
      } catch (SocketException e) {
        if (!s.isClosed()) throw e;
      } finally {
        synchronized (szukania) {
          szukania.remove(s);
          szukania.notifyAll();
        }
      }
    }
    return lista;
  }

  /**
   * Stops the searches still running, so that no late answer with the old settings reaches their
   * listeners, and waits at most timeoutMs for them to end.
   */
  public static void anuluj(int timeoutMs) throws InterruptedException {
    long koniec = System.currentTimeMillis() + timeoutMs;
    synchronized (szukania) {
      for (DatagramSocket s : szukania) s.close();
      long reszta;
      while (!szukania.isEmpty() && (reszta = koniec - System.currentTimeMillis()) > 0) szukania.wait(reszta);
    }
  }

  /** The serial side the counter needs: 115200 bit/s, 8 data bits, even parity, 1 stop bit. */
  public void ustawieniaUART() {
    predkosc = 115200;
    bityDanych = 8;
    parzystosc = 2;
    bityStopu = 1;
  }

  /** Writes these settings to the module and takes back the ones it confirms holding. */
  public void ustaw(int timeoutMs) throws Exception {
    try (DatagramSocket s = new DatagramSocket()) {
      wyslij(s, pakiet("USTW"));
      long koniec = System.currentTimeMillis() + timeoutMs;
      WIZnet w;
      while ((w = odbierz(s, "USTD", koniec)) != null) {
        if (Arrays.equals(w.mac, mac)) {
          przejmij(w);
          return;
        }
      }
    }
    throw new Exception("Moduł " + dajMAC(new StringBuilder(), null) + " nie potwierdził ustawień");
  }

  /** Appends the MAC as six hex pairs joined by separator (':' when null). */
  public StringBuilder dajMAC(StringBuilder sb, Object separator) {
    for (int i = 0; i < mac.length; i++) {
      if (i > 0) sb.append(separator == null ? ":" : separator);
      sb.append(String.format("%02X", mac[i] & 0xFF));
    }
    return sb;
  }

  /** The datagram with this code and these settings. */
  public byte[] pakiet(String kod) throws Exception {
    ByteBuffer b = ByteBuffer.allocate(DLUGOSC);
    b.put(kod.getBytes(StandardCharsets.US_ASCII)).put(mac);
    for (InetAddress a : new InetAddress[] {ip, maska, brama}) {
      if (a == null || a.getAddress().length != 4) throw new Exception("Adres " + a + " nie jest adresem IPv4");
      b.put(a.getAddress());
    }
    b.putShort((short) port).put((byte) dhcp).put((byte) DFlg).put((byte) tryb_pracy);
    b.putInt(predkosc).put((byte) bityDanych).put((byte) parzystosc).put((byte) bityStopu);
    return b.array();
  }

  /** The module whose settings a datagram with this code carries, or null for any other datagram. */
  public static WIZnet zPakietu(DatagramPacket p, String kod) throws Exception {
    ByteBuffer b = ByteBuffer.wrap(p.getData(), p.getOffset(), p.getLength());
    if (p.getLength() != DLUGOSC || !kod.equals(new String(p.getData(), p.getOffset(), 4, StandardCharsets.US_ASCII)))
      return null;
    b.position(b.position() + 4);
    byte[] m = new byte[6];
    b.get(m);
    WIZnet w = new WIZnet(m);
    w.ip = adres(b);
    w.maska = adres(b);
    w.brama = adres(b);
    w.port = b.getShort() & 0xFFFF;
    w.dhcp = b.get();
    w.DFlg = b.get();
    w.tryb_pracy = b.get();
    w.predkosc = b.getInt();
    w.bityDanych = b.get();
    w.parzystosc = b.get();
    w.bityStopu = b.get();
    return w;
  }

  /** Takes the settings of w (the MAC stays). */
  public void przejmij(WIZnet w) {
    ip = w.ip;
    maska = w.maska;
    brama = w.brama;
    port = w.port;
    dhcp = w.dhcp;
    DFlg = w.DFlg;
    tryb_pracy = w.tryb_pracy;
    predkosc = w.predkosc;
    bityDanych = w.bityDanych;
    parzystosc = w.parzystosc;
    bityStopu = w.bityStopu;
  }

  /** The modules' configuration UDP port. */
  public static int portKonfiguracji() {
    return Integer.parseInt(System.getProperty("wiznet.port", "5050"));
  }

  private static InetAddress adres(ByteBuffer b) throws Exception {
    byte[] a = new byte[4];
    b.get(a);
    return InetAddress.getByAddress(a);
  }

  private static void wyslij(DatagramSocket s, byte[] dane) throws Exception {
    s.setBroadcast(true);
    InetAddress cel = InetAddress.getByName(System.getProperty("wiznet.adres", "255.255.255.255"));
    s.send(new DatagramPacket(dane, dane.length, cel, portKonfiguracji()));
  }

  /** The next module that answers with this code before koniec, or null when none does. */
  private static WIZnet odbierz(DatagramSocket s, String kod, long koniec) throws Exception {
    byte[] buf = new byte[512];
    long reszta;
    while ((reszta = koniec - System.currentTimeMillis()) > 0) {
      DatagramPacket p = new DatagramPacket(buf, buf.length);
      s.setSoTimeout((int) reszta);
      try {
        s.receive(p);
      } catch (SocketTimeoutException e) {
        return null;
      }
      WIZnet w = zPakietu(p, kod);
      if (w != null) return w;
    }
    return null;
  }
}
