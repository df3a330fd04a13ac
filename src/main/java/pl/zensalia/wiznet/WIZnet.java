package pl.zensalia.wiznet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A WIZnet serial-to-Ethernet module (WIZ100SR/105SR/110SR) found on the network, with its network
 * and serial-side settings, in the modules' own configuration protocol. The program sends from UDP
 * port 5001 and listens there; the modules take requests on UDP port wiznet.port (1460 by default)
 * of wiznet.adres (255.255.255.255, every module on the local network, by default).
 * <pre>
 * FIND            program -> modules: who is there
 * IMIN + record   module -> port 5001: the record it holds
 * SETT + record   program -> modules: the module with the record's MAC takes it (others ignore it)
 * SETC + record   module -> port 5001: the record it holds after SETT
 * record (offsets after the command, numbers big-endian; 159 bytes, older firmware sends fewer):
 *   0 MAC (6)   6 mode: 0 TCP client, 1 mixed, 2 TCP server   7 ip (4)   11 mask (4)
 *  15 gateway (4)   19 data port (2)   27 baud code (0xFF 115200)   28 data bits
 *  29 parity: 0 none, 1 odd, 2 even   30 stop bits   42 DHCP (1 on)   45 DFlg: remote host by name (1)
 * </pre>
 * SETT sends back the record the module gave, at its length, with only the fields above changed.
 */
public class WIZnet {
  /**
   * Both szukaj and ustaw bind this fixed port, so only one of them can hold it at a time. The
   * modules answer to it.
   */
  private static final int PORT_PROGRAMU = 5001;
  /** The shortest record that holds every field up to the serial side. */
  private static final int DLUGOSC_MIN = 31;
  /**
   * Guarded by its own monitor; anuluj closes whatever is in it.
   */
  private static final Set<DatagramSocket> szukania = new HashSet<>();

  public InetAddress ip, maska, brama;
  public int port, dhcp, DFlg, tryb_pracy;
  /** The record as the module sent it. */
  private byte[] rekord;

  private WIZnet(byte[] rekord) throws Exception {
    czytaj(rekord);
  }

  /**
   * Sends a search and gathers the answers for timeoutMs, telling the listener of each module as
   * it answers (getNewValue() is the module). A search stopped by anuluj gives what it found so far.
   */
  public static List<WIZnet> szukaj(int timeoutMs, PropertyChangeListener sluchacz) throws Exception {
    List<WIZnet> lista = new ArrayList<>();
    try (DatagramSocket s = new DatagramSocket(PORT_PROGRAMU)) {
      // The socket is registered before FIND goes out, so anuluj can stop the search while it
      // waits.
      synchronized (szukania) {
        szukania.add(s);
      }
      try {
        wyslij(s, "FIND", new byte[0]);
        // The deadline is set once, so each answer shortens the wait for the next.
        long koniec = System.currentTimeMillis() + timeoutMs;
        byte[] r;
        while ((r = odbierz(s, "IMIN", koniec)) != null) {
          WIZnet w = new WIZnet(r);
          lista.add(w);
          if (sluchacz != null) sluchacz.propertyChange(new PropertyChangeEvent(WIZnet.class, "modul", null, w));
        }
      } catch (SocketException e) {
        // A close by anuluj shows here as a SocketException, and the modules found so far are
        // returned. Other socket errors are thrown on.
        if (!s.isClosed()) throw e;
      } finally {
        synchronized (szukania) {
          szukania.remove(s);
          // Wakes anuluj, which waits for this set to empty.
          szukania.notifyAll();
        }
      }
    }
    return lista;
  }

  /**
   * Stops the searches still running, which frees the program's port for ustaw and keeps late
   * answers with the old settings from their listeners; waits at most timeoutMs for them to end.
   */
  public static void anuluj(int timeoutMs) throws InterruptedException {
    long koniec = System.currentTimeMillis() + timeoutMs;
    synchronized (szukania) {
      // Closing the socket makes its blocked receive throw.
      for (DatagramSocket s : szukania) s.close();
      // wait releases the monitor, so the searches can remove themselves in their finally blocks.
      // The loop handles early wakeups. reszta stays above 0, so wait(0), which would never time
      // out, is never called.
      long reszta;
      while (!szukania.isEmpty() && (reszta = koniec - System.currentTimeMillis()) > 0) szukania.wait(reszta);
    }
  }

  /** The serial side the counter needs: 115200 bit/s, 8 data bits, even parity, 1 stop bit. */
  public void ustawieniaUART() {
    // Only the held record changes here. The settings reach the module at the next ustaw, which
    // sends a copy of this record.
    rekord[27] = (byte) 0xFF;
    rekord[28] = 8;
    rekord[29] = 2;
    rekord[30] = 1;
  }

  /** Writes these settings to the module and takes back the record it confirms holding. */
  public void ustaw(int timeoutMs) throws Exception {
    // The record is copied so that rekord stays what the module last sent if no confirmation
    // comes.
    byte[] r = rekord.clone();
    r[6] = (byte) tryb_pracy;
    wpisz(r, 7, ip);
    wpisz(r, 11, maska);
    wpisz(r, 15, brama);
    r[19] = (byte) (port >> 8);
    r[20] = (byte) port;
    // A shorter record from older firmware has no room for these fields, and they are not sent.
    if (r.length > 42) r[42] = (byte) dhcp;
    if (r.length > 45) r[45] = (byte) DFlg;
    try (DatagramSocket s = new DatagramSocket(PORT_PROGRAMU)) {
      wyslij(s, "SETT", r);
      long koniec = System.currentTimeMillis() + timeoutMs;
      byte[] odp;
      while ((odp = odbierz(s, "SETC", koniec)) != null) {
        // Every module may answer a broadcast, so the MAC picks out the module's own SETC.
        if (Arrays.equals(odp, 0, 6, r, 0, 6)) {
          czytaj(odp);
          return;
        }
      }
    }
    // Reached at the deadline. The public fields keep the values that were tried.
    throw new Exception("Moduł " + dajMAC(new StringBuilder(), null) + " nie potwierdził ustawień");
  }

  /** Appends the MAC as six hex pairs joined by separator (':' when null). */
  public StringBuilder dajMAC(StringBuilder sb, Object separator) {
    for (int i = 0; i < 6; i++) {
      if (i > 0) sb.append(separator == null ? ":" : separator);
      sb.append(String.format("%02X", rekord[i] & 0xFF));
    }
    return sb;
  }

  /** Takes the fields the program uses from a module's record. */
  private void czytaj(byte[] r) throws Exception {
    rekord = r;
    tryb_pracy = r[6] & 0xFF;
    ip = InetAddress.getByAddress(Arrays.copyOfRange(r, 7, 11));
    maska = InetAddress.getByAddress(Arrays.copyOfRange(r, 11, 15));
    brama = InetAddress.getByAddress(Arrays.copyOfRange(r, 15, 19));
    port = (r[19] & 0xFF) << 8 | r[20] & 0xFF;
    dhcp = r.length > 42 ? r[42] : 0;
    DFlg = r.length > 45 ? r[45] : 0;
  }

  private static void wpisz(byte[] r, int od, InetAddress a) throws Exception {
    if (a == null || a.getAddress().length != 4) throw new Exception("Adres " + a + " nie jest adresem IPv4");
    System.arraycopy(a.getAddress(), 0, r, od, 4);
  }

  private static void wyslij(DatagramSocket s, String kod, byte[] r) throws Exception {
    // The 4-byte command is followed by the record; FIND with an empty record sends 4 bytes.
    byte[] dane = Arrays.copyOf(kod.getBytes(StandardCharsets.US_ASCII), 4 + r.length);
    System.arraycopy(r, 0, dane, 4, r.length);
    // Needed to send to the default 255.255.255.255.
    s.setBroadcast(true);
    // The properties are read on every send, so a change takes effect at the next request.
    InetAddress cel = InetAddress.getByName(System.getProperty("wiznet.adres", "255.255.255.255"));
    s.send(new DatagramPacket(dane, dane.length, cel, Integer.parseInt(System.getProperty("wiznet.port", "1460"))));
  }

  /** The record of the next answer with this code before koniec, or null when none comes. */
  private static byte[] odbierz(DatagramSocket s, String kod, long koniec) throws Exception {
    // Room for 4 + 159 bytes and more. A longer datagram is cut at 512.
    byte[] buf = new byte[512];
    long reszta;
    while ((reszta = koniec - System.currentTimeMillis()) > 0) {
      DatagramPacket p = new DatagramPacket(buf, buf.length);
      // reszta is above 0 here, so the timeout never becomes 0, which would mean waiting forever.
      s.setSoTimeout((int) reszta);
      try {
        s.receive(p);
      } catch (SocketTimeoutException e) {
        return null;
      }
      // Short packets and other codes, such as a late IMIN during ustaw, are dropped, and the wait
      // goes on until koniec.
      if (p.getLength() >= 4 + DLUGOSC_MIN && kod.equals(new String(buf, 0, 4, StandardCharsets.US_ASCII)))
        return Arrays.copyOfRange(buf, 4, p.getLength());
    }
    return null;
  }
}
