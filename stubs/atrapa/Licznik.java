/*
 * STAND-IN for the counter device (a BL04 people counter). It keeps a counter's state and answers
 * the frames of pl.szob.profibus.DataLayer with the commands of pl.szob.profibus.pbs.BL04 on a TCP
 * port of 127.0.0.1, as a WIZnet module would pass them on from the counter's serial line.
 * Start: java -cp <jar> atrapa.Licznik [port] [ww]   (port 5000 by default; ww: four inputs).
 * Typed commands: "p [n] [input]" n passes, "t <minutes>" moves its clock, "z <code>" an event,
 * "s" its state. It stores a reading at every full hour of its clock (and on every pass with bit
 * 0x80 of the event mask), and the events that the event mask asks for. It does not run schedules.
 */
package atrapa;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import pl.szob.profibus.DataLayer;
import pl.szob.profibus.pbs.BL04;
import pl.szob.profibus.pbs.BL04Konfiguracja;
import pl.szob.profibus.pbs.BL04Probka;

public class Licznik {
  private static final long GODZINA = 3600000L;
  public final boolean ww;
  private final int[] stan = new int[5];
  private final byte[] rejestry = new byte[256];
  private final byte[] harmonogramy = new byte[512];
  private final byte[] pamiec = new byte[BL04.SEKTOR * BL04.SEKTORY];
  private final byte[] wsad = new byte[0x10000];
  private byte[] tytul = "Licznik osob    ".getBytes(StandardCharsets.ISO_8859_1);
  private int zapis;
  private long przesuniecie;
  private long ostGodzina;
  private byte nowyAdres;
  public ServerSocket serwer;

  public Licznik(boolean ww) {
    this.ww = ww;
    Arrays.fill(pamiec, BL04Probka.PUSTA);
    rejestry[0x06] = 1;
    rejestry[0x08] = 126;
    rejestry[0x0A] = 0x30;
    rejestry[0x0B] = 0x39;
    byte[] model = (ww ? "w4w" : "w1").getBytes(StandardCharsets.ISO_8859_1);
    System.arraycopy(model, 0, rejestry, BL04Konfiguracja.ADRES + 30, model.length);
    ostGodzina = czas() / GODZINA;
  }

  public synchronized long czas() {
    return System.currentTimeMillis() + przesuniecie;
  }

  private byte adres() {
    return rejestry[0x08];
  }

  /** Stores the readings of every full hour that the clock has passed since the last one. */
  private void zegar() {
    long h = czas() / GODZINA;
    for (long g = Math.max(ostGodzina + 1, h - BL04.SEKTORY * BL04.SEKTOR / BL04Probka.ROZMIAR); g <= h; g++)
      odczyt(new Date(g * GODZINA));
    ostGodzina = h;
  }

  private void odczyt(Date d) {
    if (ww) for (int i = 1; i <= 4; i++) zapisz(BL04Probka.nowa((byte) i, d, stan[i]));
    else zapisz(BL04Probka.nowa((byte) 0, d, stan[0]));
  }

  private void zapisz(BL04Probka p) {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try {
      p.wpisz(b);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    if (zapis + BL04Probka.ROZMIAR > pamiec.length) zapis = 0;
    System.arraycopy(b.toByteArray(), 0, pamiec, zapis, BL04Probka.ROZMIAR);
    zapis += BL04Probka.ROZMIAR;
  }

  /** Stores event kod when its bit of the event mask is set (5/6 share bit 5, 7/8 bit 6, 9 bit 0). */
  public synchronized void zdarzenie(int kod) {
    int bit = kod == 9 ? 0 : kod == 6 ? 5 : kod == 7 || kod == 8 ? 6 : kod;
    if ((rejestry[0x25] >> bit & 1) != 0) zapisz(BL04Probka.nowa((byte) 8, new Date(czas()), kod));
  }

  public synchronized void przejscia(int n, int wejscie) {
    zegar();
    for (int i = 0; i < n; i++) {
      stan[0]++;
      if (ww) stan[wejscie]++;
      if ((rejestry[0x25] & 0x80) != 0) odczyt(new Date(czas()));
    }
  }

  public synchronized void przesunCzas(long minuty) {
    przesuniecie += minuty * 60000;
    zegar();
  }

  /** The reply frame to a request frame, or null when the request is not for this counter. */
  public synchronized byte[] obsluz(byte[] ramka) throws Exception {
    byte[] r = DataLayer.odczytajRamke(ramka);
    if (r[0] != adres() && r[0] != 127) return null;
    zegar();
    if (r[2] == DataLayer.FC_STATUS) return odpowiedz(r[1], 0, null);
    if (r[2] != DataLayer.FC_SRD || r.length < 4) return odpowiedz(r[1], 3, null);
    byte[] a = Arrays.copyOfRange(r, 4, r.length);
    try {
      return odpowiedz(r[1], DataLayer.FC_DL, polecenie(r[3], a));
    } catch (IndexOutOfBoundsException e) {
      return odpowiedz(r[1], 1, null);
    }
  }

  private byte[] odpowiedz(byte da, int fc, byte[] dane) {
    if (dane == null || dane.length == 0) return DataLayer.ramka(da, adres(), (byte) (fc == DataLayer.FC_DL ? 0 : fc), null);
    return DataLayer.ramka(da, adres(), (byte) fc, dane);
  }

  /** Runs one command; its reply data (empty for a plain acknowledgement). */
  private byte[] polecenie(byte kod, byte[] a) {
    switch (kod) {
      case BL04.STAN: return liczba(stan[a[0]]);
      case BL04.USTAW_STAN:
        stan[a[0]] = ((a[1] & 0xFF) << 24) | ((a[2] & 0xFF) << 16) | ((a[3] & 0xFF) << 8) | (a[4] & 0xFF);
        return new byte[0];
      case BL04.KASUJ:
        if (a[0] == 0) Arrays.fill(stan, 0);
        else stan[a[0]] = 0;
        zdarzenie(2);
        return new byte[0];
      case BL04.TYTUL: return tytul.clone();
      case BL04.USTAW_TYTUL: tytul = Arrays.copyOf(a, 16); return new byte[0];
      case BL04.CZAS: {
        Calendar k = Calendar.getInstance();
        k.setTimeInMillis(czas());
        return new byte[] {(byte) (k.get(Calendar.YEAR) - 2000), (byte) (k.get(Calendar.MONTH) + 1),
            (byte) k.get(Calendar.DAY_OF_MONTH), (byte) k.get(Calendar.HOUR_OF_DAY),
            (byte) k.get(Calendar.MINUTE), (byte) k.get(Calendar.SECOND)};
      }
      case BL04.USTAW_CZAS: {
        Calendar k = Calendar.getInstance();
        k.clear();
        k.set(2000 + a[0], a[1] - 1, a[2], a[3], a[4], a[5]);
        przesuniecie = k.getTimeInMillis() - System.currentTimeMillis();
        ostGodzina = czas() / GODZINA;
        return new byte[0];
      }
      case BL04.MODEL: {
        byte[] imp = new byte[8];
        imp[6] = (byte) (ww ? 0x40 : 0);
        byte[] opis = "BL04\0002.1".getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = Arrays.copyOf(imp, 8 + opis.length);
        System.arraycopy(opis, 0, b, 8, opis.length);
        return b;
      }
      case BL04.START_SEQ: case BL04.END_SEQ: return new byte[0];
      case BL04.UPLOAD: {
        byte[] obszar = obszar(a[0]);
        int adr = ((a[1] & 0xFF) << 8) | (a[2] & 0xFF), dl = a[3] & 0xFF;
        byte[] b = Arrays.copyOf(a, 4 + dl);
        System.arraycopy(obszar, adr, b, 4, dl);
        return b;
      }
      case BL04.DOWNLOAD: {
        if (a[0] == 0) throw new IndexOutOfBoundsException("pamięć tylko do odczytu");
        int adr = ((a[1] & 0xFF) << 8) | (a[2] & 0xFF);
        System.arraycopy(a, 3, obszar(a[0]), adr, a.length - 3);
        return new byte[0];
      }
      case BL04.SET_SLAVE_ADD:
        if (a[0] < 4 || a[0] > 126) throw new IndexOutOfBoundsException("adres " + a[0]);
        nowyAdres = a[0];
        return new byte[0];
      case BL04.RESET: case BL04.RESTART:
        if (nowyAdres != 0) rejestry[0x08] = nowyAdres;
        nowyAdres = 0;
        if (kod == BL04.RESTART) zdarzenie(9);
        return new byte[0];
      case BL04.KASUJ_SEKTOR:
        Arrays.fill(pamiec, a[0] * BL04.SEKTOR, (a[0] + 1) * BL04.SEKTOR, BL04Probka.PUSTA);
        if (a[0] == 0) zapis = 0;
        return new byte[0];
      default: throw new IndexOutOfBoundsException("polecenie " + kod);
    }
  }

  private byte[] obszar(byte nr) {
    switch (nr) {
      case -1: return rejestry;
      case -2: return harmonogramy;
      case -3: return wsad;
      case 0: return pamiec;
      default: throw new IndexOutOfBoundsException("obszar " + nr);
    }
  }

  private static byte[] liczba(int n) {
    return new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n};
  }

  /** Listens on 127.0.0.1:port (0 for any free port); each connection is served by a thread. */
  public int uruchom(int port) throws Exception {
    serwer = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
    Thread t = new Thread(() -> {
      while (!serwer.isClosed()) {
        try {
          Socket s = serwer.accept();
          Thread k = new Thread(() -> obsluz(s), "licznik-polaczenie");
          k.setDaemon(true);
          k.start();
        } catch (Exception e) {
          return;
        }
      }
    }, "licznik-serwer");
    t.setDaemon(true);
    t.start();
    return serwer.getLocalPort();
  }

  /** Serves one byte stream: frames in, replies out, until it closes. */
  public void obsluz(Socket s) {
    try (s) {
      obsluz(s.getInputStream(), s.getOutputStream());
    } catch (Exception e) {
    }
  }

  public void obsluz(InputStream we, OutputStream wy) throws Exception {
    ByteArrayOutputStream bufor = new ByteArrayOutputStream();
    byte[] b = new byte[1024];
    int n;
    while ((n = we.read(b)) >= 0) {
      bufor.write(b, 0, n);
      byte[] dane = bufor.toByteArray();
      int dl;
      try {
        while ((dl = DataLayer.dlugoscRamki(dane)) > 0) {
          byte[] odp = obsluz(Arrays.copyOf(dane, dl));
          if (odp != null) wy.write(odp);
          wy.flush();
          dane = Arrays.copyOfRange(dane, dl, dane.length);
        }
      } catch (Exception e) {
        dane = new byte[0];
      }
      bufor.reset();
      bufor.write(dane, 0, dane.length);
    }
  }

  @Override
  public synchronized String toString() {
    return "adres " + adres() + ", nazwa \"" + new String(tytul, StandardCharsets.ISO_8859_1) + "\", stan "
        + Arrays.toString(stan) + ", czas " + new Date(czas()) + ", rekordy do " + zapis / BL04Probka.ROZMIAR;
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
    Licznik l = new Licznik(Arrays.asList(args).contains("ww"));
    System.out.println("Licznik na 127.0.0.1:" + l.uruchom(port) + (l.ww ? ", cztery wejścia" : ""));
    BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
    String linia;
    while ((linia = br.readLine()) != null) {
      String[] s = linia.trim().split("\\s+");
      try {
        switch (s[0]) {
          case "p": l.przejscia(s.length > 1 ? Integer.parseInt(s[1]) : 1, s.length > 2 ? Integer.parseInt(s[2]) : 1); break;
          case "t": l.przesunCzas(Long.parseLong(s[1])); break;
          case "z": l.zdarzenie(Integer.parseInt(s[1])); break;
          case "s": break;
          default: System.out.println("p [n] [wejście] | t <minuty> | z <kod> | s"); continue;
        }
        System.out.println(l);
      } catch (Exception e) {
        System.out.println("Błąd: " + e);
      }
    }
    // With no standard input (started in the background) the counter keeps serving.
    Thread.currentThread().join();
  }
}
