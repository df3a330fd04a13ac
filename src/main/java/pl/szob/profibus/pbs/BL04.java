package pl.szob.profibus.pbs;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.szob.profibus.DataLayer;

/**
 * A BL04 people counter. Each method is one command in the data of a request frame: the command
 * code first, then its arguments (counts and addresses big-endian). Areas of Upload and Download:
 * -1 registers (0x06 flags, 0x08 PB address, 0x0A serial number, 0x25 event mask, the input
 * configuration from 0x40), -2 schedules from 0x10, 0 the record memory, -3 the firmware.
 */
public class BL04 {
  public static final byte STAN = 1, USTAW_STAN = 2, KASUJ = 3, TYTUL = 4, USTAW_TYTUL = 5,
      CZAS = 6, USTAW_CZAS = 7, MODEL = 8, START_SEQ = 0x10, END_SEQ = 0x11, UPLOAD = 0x12,
      DOWNLOAD = 0x13, SET_SLAVE_ADD = 0x14, RESET = 0x15, RESTART = 0x16, KASUJ_SEKTOR = 0x17;
  /** The record memory: {@link #SEKTORY} sectors of {@link #SEKTOR} bytes. */
  public static final int SEKTOR = 0x1000, SEKTORY = 13, PORCJA = 16 * BL04Probka.ROZMIAR;

  public DataLayer M;
  public int Todp = 3000;
  public String tytul;
  public String[] Model;
  public String Ver;
  public int NrS;
  public byte[] imp;
  private final byte adres;
  private final Set<ChangeListener> sluchacze = new LinkedHashSet<>();

  /** The counter at adres that answered a status request with status. */
  public BL04(byte status, byte adres) {
    // status is not kept.
    this.adres = adres;
  }

  public void setM(DataLayer M) {
    this.M = M;
  }

  /**
   * The reply's data comes back, or an exception when the counter refuses.
   */
  private byte[] polecenie(int timeout, int kod, byte... arg) throws Exception {
    byte[] dane = new byte[arg.length + 1];
    dane[0] = (byte) kod;
    System.arraycopy(arg, 0, dane, 1, arg.length);
    return M.zapytanie(adres, dane, timeout);
  }

  private static byte[] liczba(int n) {
    // Big-endian, for example 258 gives 00 00 01 02.
    return new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n};
  }

  private static int liczba(byte[] b, int od) {
    // Each byte is masked so it counts as unsigned before it is shifted.
    return ((b[od] & 0xFF) << 24) | ((b[od + 1] & 0xFF) << 16) | ((b[od + 2] & 0xFF) << 8) | (b[od + 3] & 0xFF);
  }

  public int stan(int timeout, byte licznik) throws Exception {
    return liczba(polecenie(timeout, STAN, licznik), 0);
  }

  public void stan(int wartosc, int timeout, byte licznik) throws Exception {
    byte[] w = liczba(wartosc);
    polecenie(timeout, USTAW_STAN, licznik, w[0], w[1], w[2], w[3]);
  }

  public void kasuj(int timeout, byte licznik) throws Exception {
    polecenie(timeout, KASUJ, licznik);
  }

  /** The 16-character name; it is also kept in {@link #tytul}. */
  public String tytul(int timeout) throws Exception {
    tytul = new String(polecenie(timeout, TYTUL), StandardCharsets.ISO_8859_1);
    return tytul;
  }

  public void ustawTytul(int timeout, String nazwa) throws Exception {
    // The name is cut or padded to 16 bytes, and the padding is spaces. Characters outside
    // ISO-8859-1 become '?'.
    byte[] b = Arrays.copyOf(nazwa.getBytes(StandardCharsets.ISO_8859_1), 16);
    for (int i = nazwa.length(); i < 16; i++) b[i] = ' ';
    polecenie(timeout, USTAW_TYTUL, b);
    tytul = new String(b, StandardCharsets.ISO_8859_1);
  }

  public Date czas() throws Exception {
    byte[] b = polecenie(Todp, CZAS);
    Calendar k = Calendar.getInstance();
    // clear() makes fields that are not set, such as milliseconds, zero instead of taking them
    // from the present time.
    k.clear();
    // The year is sent as an offset from 2000 and the month as 1..12, while Calendar counts months
    // from 0.
    k.set(2000 + b[0], b[1] - 1, b[2], b[3], b[4], b[5]);
    return k.getTime();
  }

  /** Sets the counter's clock; null sets it to the present time. */
  public void czas(Date d) throws Exception {
    Calendar k = Calendar.getInstance();
    if (d != null) k.setTime(d);
    polecenie(Todp, USTAW_CZAS, (byte) (k.get(Calendar.YEAR) - 2000), (byte) (k.get(Calendar.MONTH) + 1),
        (byte) k.get(Calendar.DAY_OF_MONTH), (byte) k.get(Calendar.HOUR_OF_DAY),
        (byte) k.get(Calendar.MINUTE), (byte) k.get(Calendar.SECOND));
  }

  /**
   * {name, version}; kept in {@link #Model} until that is set to null. The reply also holds the
   * 8 bytes of {@link #imp}, whose byte 6 has bit 0x40 on a multi-input counter.
   */
  public String[] model() throws Exception {
    // The counter is asked only once; set Model to null to ask again.
    if (Model == null) {
      byte[] b = polecenie(Todp, MODEL);
      imp = Arrays.copyOf(b, 8);
      // After the 8 bytes of imp come the name and version, separated by NUL: "A\0" + "1.2" gives
      // {"A", "1.2"}. With no NUL, the version is "".
      String[] s = new String(b, 8, b.length - 8, StandardCharsets.ISO_8859_1).split("\0", -1);
      Ver = s.length > 1 ? s[1] : "";
      Model = new String[] {s[0], Ver};
    }
    return Model;
  }

  public float wersja() throws Exception {
    model();
    // The version text must parse as a float, for example "1.2", or NumberFormatException is
    // thrown.
    return Float.parseFloat(Ver);
  }

  public void Start_seq(byte obszar, char czas, int timeout) throws Exception {
    polecenie(timeout, START_SEQ, obszar, (byte) (czas >> 8), (byte) czas);
  }

  public void End_Seq(int timeout) throws Exception {
    polecenie(timeout, END_SEQ);
  }

  /** Reads dl bytes of an area; the reply repeats area, address and length before the data. */
  public byte[] Upload(byte obszar, char adr, byte dl, int timeout) throws Exception {
    byte[] b = polecenie(timeout, UPLOAD, obszar, (byte) (adr >> 8), (byte) adr, dl);
    // The reply is 4 header bytes followed by dl data bytes, so data starts at index 4. dl counts
    // as unsigned: (byte) 0x80 means 128.
    if (b.length != 4 + (dl & 0xFF)) throw new Exception("Błędna długość odpowiedzi licznika");
    return b;
  }

  public void Download(byte obszar, char adr, byte[] dane, int timeout) throws Exception {
    byte[] arg = new byte[dane.length + 3];
    arg[0] = obszar;
    arg[1] = (byte) (adr >> 8);
    arg[2] = (byte) adr;
    System.arraycopy(dane, 0, arg, 3, dane.length);
    polecenie(timeout, DOWNLOAD, arg);
  }

  /** Gives the counter a new PB address; it takes effect when the counter resets. */
  public void Set_Slave_Add(byte nowy, char bezZmian, int timeout) throws Exception {
    polecenie(timeout, SET_SLAVE_ADD, nowy, (byte) bezZmian);
  }

  public void Reset(int timeout) throws Exception {
    polecenie(timeout, RESET);
  }

  public void restart(int timeout) throws Exception {
    polecenie(timeout, RESTART);
  }

  /** The serial number, also kept in {@link #NrS}; 0 or 0xFFFF when none is set. */
  public int pobNrS() throws Exception {
    byte[] b = Upload((byte) -1, (char) 0x0A, (byte) 2, Todp);
    // Two bytes, big-endian, right after the 4-byte header.
    NrS = ((b[4] & 0xFF) << 8) | (b[5] & 0xFF);
    return NrS;
  }

  public void ustNrS(int ns) throws Exception {
    Download((byte) -1, (char) 0x0A, new byte[] {(byte) (ns >> 8), (byte) ns}, Todp);
    NrS = ns;
  }

  /**
   * Reads the input configuration block. sekwencja wraps the read in its own sequence; wejscia
   * adds the input part (modes, flags, times, names) to the general part.
   */
  public BL04Konfiguracja pobKonfiguracja(boolean sekwencja, boolean restart, boolean wejscia) throws Exception {
    if (sekwencja) Start_seq((byte) -1, (char) 0x14, Todp);
    try {
      BL04Konfiguracja k = new BL04Konfiguracja();
      // The block is 100 bytes; a block offset is the reply index minus 4. Inputs are at 6..13,
      // t_min at 14..21, tp_min at 22..29, model at 30..35, names at 36..99.
      byte[] b = Upload((byte) -1, BL04Konfiguracja.ADRES, (byte) 100, Todp);
      k.timer = b[4];
      k.scr_l = b[5];
      k.scr_i = b[6];
      k.no_sens_i = b[7];
      k.input_l = b[8];
      k.sens_m = b[9];
      k.model = tekst(b, 34, 6);
      if (wejscia) {
        String[] nazwy = new String[4];
        for (int i = 0; i < 4; i++) {
          k.input_m[i] = b[10 + i];
          k.input_cfg[i] = b[14 + i];
          k.t_min[i] = ((b[18 + 2 * i] & 0xFF) << 8) | (b[19 + 2 * i] & 0xFF);
          k.tp_min[i] = ((b[26 + 2 * i] & 0xFF) << 8) | (b[27 + 2 * i] & 0xFF);
          nazwy[i] = tekst(b, 40 + 16 * i, 16);
        }
        k.input1_name = nazwy[0];
        k.input2_name = nazwy[1];
        k.input3_name = nazwy[2];
        k.input4_name = nazwy[3];
      }
      // These are copied from the fields, not read here; they hold what model() and pobNrS() last
      // got, otherwise null and 0.
      k.ver = Ver;
      k.sn = NrS;
      return k;
    } finally {
      // The sequence is ended even when the read fails.
      if (sekwencja) End_Seq(Todp);
    }
  }

  /** Writes the block that pobKonfiguracja reads; restart restarts the counter afterwards. */
  public void ustKonfiguracja(BL04Konfiguracja k, boolean sekwencja, boolean restart, boolean wejscia) throws Exception {
    // The current block is read first, so bytes not set below are written back unchanged, and the
    // input part stays as it is when wejscia is false.
    byte[] b = Arrays.copyOfRange(Upload((byte) -1, BL04Konfiguracja.ADRES, (byte) 100, Todp), 4, 104);
    b[0] = k.timer;
    b[1] = k.scr_l;
    b[2] = k.scr_i;
    b[3] = k.no_sens_i;
    b[4] = k.input_l;
    b[5] = k.sens_m;
    // model is cut or padded with zero bytes to 6.
    System.arraycopy(Arrays.copyOf(k.model.getBytes(StandardCharsets.ISO_8859_1), 6), 0, b, 30, 6);
    if (wejscia) {
      String[] nazwy = {k.input1_name, k.input2_name, k.input3_name, k.input4_name};
      for (int i = 0; i < 4; i++) {
        b[6 + i] = k.input_m[i];
        b[10 + i] = k.input_cfg[i];
        b[14 + 2 * i] = (byte) (k.t_min[i] >> 8);
        b[15 + 2 * i] = (byte) k.t_min[i];
        b[22 + 2 * i] = (byte) (k.tp_min[i] >> 8);
        b[23 + 2 * i] = (byte) k.tp_min[i];
        // A null name writes 16 zero bytes, which tekst reads back as "".
        byte[] n = nazwy[i] == null ? new byte[0] : nazwy[i].getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(Arrays.copyOf(n, 16), 0, b, 36 + 16 * i, 16);
      }
    }
    if (sekwencja) Start_seq((byte) -1, (char) 0x14, Todp);
    try {
      Download((byte) -1, BL04Konfiguracja.ADRES, b, Todp);
    } finally {
      if (sekwencja) End_Seq(Todp);
    }
    // The restart comes after the sequence has ended.
    if (restart) restart(Todp);
  }

  private static String tekst(byte[] b, int od, int dl) {
    String s = new String(b, od, dl, StandardCharsets.ISO_8859_1);
    int z = s.indexOf('\0');
    // The text ends at the first NUL; with none, all dl bytes are kept.
    return z < 0 ? s : s.substring(0, z);
  }

  public void addChangeListener(ChangeListener l) {
    sluchacze.add(l);
  }

  public void removeChangeListener(ChangeListener l) {
    sluchacze.remove(l);
  }

  private void postep(Object zrodlo) {
    ChangeEvent e = new ChangeEvent(zrodlo);
    // The set is copied, so a listener may add or remove listeners while being told.
    for (ChangeListener l : new ArrayList<>(sluchacze)) l.stateChanged(e);
  }

  /** Copies the whole record memory into os; the listeners hear the progress, 1.0f at the end. */
  public void pamiec(OutputStream os) throws Exception {
    try {
      // SEKTOR * SEKTORY = 4096 * 13 = 53248 bytes, read in PORCJA-byte pieces.
      for (int adr = 0; adr < SEKTOR * SEKTORY; adr += PORCJA) {
        byte[] b = Upload((byte) 0, (char) adr, (byte) PORCJA, Todp);
        os.write(b, 4, PORCJA);
        // Progress is scaled by 0.999 so that only the final 1.0f marks completion. On failure,
        // listeners get the exception instead.
        postep((float) (adr + PORCJA) / (SEKTOR * SEKTORY) * 0.999f);
      }
    } catch (Exception e) {
      postep(e);
      throw e;
    }
    postep(1.0f);
  }

  /** Erases the record memory sector by sector; the listeners hear the progress, 1.0f at the end. */
  public void czyscPamiec() throws Exception {
    try {
      for (int s = 0; s < SEKTORY; s++) {
        polecenie(Todp, KASUJ_SEKTOR, (byte) s);
        postep((float) (s + 1) / SEKTORY * 0.999f);
      }
    } catch (Exception e) {
      postep(e);
      throw e;
    }
    postep(1.0f);
  }

  /**
   * Writes firmware from Intel HEX text into area -3 and restarts the counter; the listeners hear
   * the progress, 1.0f at the end.
   */
  public void wsad(Reader r) throws Exception {
    try {
      List<String> linie = new ArrayList<>();
      BufferedReader br = new BufferedReader(r);
      String l;
      while ((l = br.readLine()) != null) {
        // Only lines starting with ':' are records; every other line is ignored.
        if (l.startsWith(":")) linie.add(l.trim());
      }
      for (int i = 0; i < linie.size(); i++) {
        l = linie.get(i);
        // ':' and then two hex digits per byte: count, 2-byte address, type, data, checksum.
        byte[] b = new byte[l.length() / 2];
        int suma = 0;
        for (int j = 0; j < b.length; j++) {
          b[j] = (byte) Integer.parseInt(l.substring(1 + 2 * j, 3 + 2 * j), 16);
          suma += b[j];
        }
        // All bytes, checksum included, must sum to 0 modulo 256, and there must be count + 5 of
        // them. Example: ":020000001234B8" holds 7 bytes, and 02 + 12 + 34 + B8 = 0x100.
        if ((suma & 0xFF) != 0 || b.length != (b[0] & 0xFF) + 5) throw new Exception("Błędny wiersz pliku HEX: " + (i + 1));
        // Only type 00 (data) records are written, at their own 16-bit address. Other records are
        // only checked.
        if (b[3] == 0) Download((byte) -3, (char) (((b[1] & 0xFF) << 8) | (b[2] & 0xFF)), Arrays.copyOfRange(b, 4, b.length - 1), Todp);
        postep((float) (i + 1) / linie.size() * 0.999f);
      }
      restart(Todp);
    } catch (Exception e) {
      postep(e);
      throw e;
    }
    postep(1.0f);
  }
}
