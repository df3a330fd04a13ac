/*
 * STAND-IN for the FTDI D2XX driver library (jd2xx), with the method names that
 * pl.zensalia.bl03.lacze.USB calls; only those members are here. There is no USB: the devices come
 * from the system property jd2xx.urzadzenia, a list separated by ';' of
 *   <serial number>:<description>:127.0.0.1:<port>
 * e.g. -Djd2xx.urzadzenia=BL0001:Licznik BL04:127.0.0.1:5000;BL0002:Licznik BL04:127.0.0.1:5001
 * where <port> is the TCP port of the counter stand-in (atrapa.Licznik) behind that device. Opening
 * a device opens a TCP connection to it: bytes written to the device reach the counter and its
 * replies come back through the read calls. No setting means no devices.
 */
package jd2xx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class jD2XX {
  public static final String URZADZENIA = "jd2xx.urzadzenia";
  private final Map<Long, Socket> otwarte = new ConcurrentHashMap<>();
  private long ostUchwyt;

  /** The devices of the setting, none of them open. */
  private List<FT_DEVICE> urzadzenia() throws Exception {
    List<FT_DEVICE> l = new ArrayList<>();
    for (String u : System.getProperty(URZADZENIA, "").split(";")) {
      if (u.isBlank()) continue;
      String[] p = u.trim().split(":");
      if (p.length != 4) throw new Exception("Błędny opis urządzenia w " + URZADZENIA + ": " + u);
      l.add(new FT_DEVICE(p[0], p[1], p[2], Integer.parseInt(p[3])));
    }
    return l;
  }

  public int liczbaUrzadzen() throws Exception {
    return urzadzenia().size();
  }

  /** The first device whose serial number starts with poczatek, opened; null when none does. */
  public FT_DEVICE znajdzPodobny(String poczatek) throws Exception {
    return otworzPierwsze(d -> d.SerialNumber.startsWith(poczatek));
  }

  /** The device with exactly this serial number, opened; null when there is none. */
  public FT_DEVICE znajdzPoNS(String ns) throws Exception {
    return otworzPierwsze(d -> d.SerialNumber.equals(ns));
  }

  private FT_DEVICE otworzPierwsze(Predicate<FT_DEVICE> pasuje) throws Exception {
    for (FT_DEVICE d : urzadzenia()) {
      if (pasuje.test(d)) {
        otworz(d);
        return d;
      }
    }
    return null;
  }

  public FT_DEVICE[] wszystkieUrzadzenia() throws Exception {
    return urzadzenia().toArray(new FT_DEVICE[0]);
  }

  public synchronized void otworz(FT_DEVICE d) throws Exception {
    Socket s = new Socket();
    try {
      s.connect(new InetSocketAddress(d.host, d.port), 3000);
    } catch (IOException e) {
      s.close();
      throw new Exception("Nie można otworzyć urządzenia USB " + d.SerialNumber + ": " + e.getMessage(), e);
    }
    s.setTcpNoDelay(true);
    d.ftHandle = ++ostUchwyt;
    otwarte.put(d.ftHandle, s);
  }

  private Socket gniazdo(long uchwyt) throws Exception {
    Socket s = otwarte.get(uchwyt);
    if (s == null) throw new Exception("Urządzenie USB nie jest otwarte (uchwyt " + uchwyt + ")");
    return s;
  }

  /** The time czytaj(uchwyt, buf, dl) waits for its bytes. */
  public void ustawLimitCzasu(long uchwyt, long ms) throws Exception {
    gniazdo(uchwyt).setSoTimeout((int) ms);
  }

  /** Bytes are passed on at once here, so there is no latency to set; the handle is checked. */
  public void SetLatencyTimer(long uchwyt, int ms) throws Exception {
    gniazdo(uchwyt);
  }

  /** Drops the bytes waiting to be read. */
  public void czysc(long uchwyt) throws Exception {
    InputStream we = gniazdo(uchwyt).getInputStream();
    we.skip(we.available());
  }

  public void zamknij(long uchwyt) throws Exception {
    gniazdo(uchwyt).close();
    otwarte.remove(uchwyt);
  }

  public int pisz(long uchwyt, byte[] dane) throws Exception {
    OutputStream wy = gniazdo(uchwyt).getOutputStream();
    wy.write(dane);
    wy.flush();
    return dane.length;
  }

  public int dostepneDane(long uchwyt) throws Exception {
    return gniazdo(uchwyt).getInputStream().available();
  }

  /** All the bytes waiting, without waiting for more. */
  public byte[] czytaj(long uchwyt) throws Exception {
    InputStream we = gniazdo(uchwyt).getInputStream();
    return we.readNBytes(we.available());
  }

  /** Reads until dl bytes came or the time limit passed; the number of bytes read. */
  public int czytaj(long uchwyt, byte[] buf, int dl) throws Exception {
    Socket s = gniazdo(uchwyt);
    int limit = s.getSoTimeout();
    long koniec = System.currentTimeMillis() + limit;
    int n = 0;
    try {
      while (n < dl) {
        if (limit > 0) {
          long zostalo = koniec - System.currentTimeMillis();
          if (zostalo <= 0) break;
          s.setSoTimeout((int) zostalo);
        }
        int r = s.getInputStream().read(buf, n, dl - n);
        if (r < 0) throw new Exception("Urządzenie USB odłączone");
        n += r;
      }
    } catch (SocketTimeoutException e) {
    } finally {
      s.setSoTimeout(limit);
    }
    return n;
  }
}
