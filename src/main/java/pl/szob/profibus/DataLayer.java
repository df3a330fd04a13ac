package pl.szob.profibus;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import pl.szob.SZOBLogger;
import pl.szob.lacze.LaczeSzeregowe;

/**
 * Frames between this station (the master, address {@link #MASTER}) and a counter, in the style
 * of PROFIBUS FDL:
 * <pre>
 * SD1, no data:    10 DA SA FC FCS 16
 * SD2, with data:  68 LE LE 68 DA SA FC DATA... FCS 16   LE = 3 + data length (at most 249)
 * SC, short ack:   E5
 * </pre>
 * FCS is the sum of DA, SA, FC and the data, modulo 256. Requests: FC {@link #FC_STATUS} (SD1,
 * "request FDL status") and FC {@link #FC_SRD} (SD2, "send and request data", the first data byte
 * is the counter's command). Replies carry the counter's own address in SA: FC 0x00 with SD1 or SC
 * is a plain acknowledgement (to a status request FC is the station status), FC {@link #FC_DL}
 * brings data, FC 0x01 (user error), 0x02 (no resources) and 0x03 (service not active) are
 * refusals. Address 127 reaches whichever counter is on the link.
 */
public class DataLayer {
  public static final byte MASTER = 1;
  public static final byte SD1 = 0x10, SD2 = 0x68, SC = (byte) 0xE5, ED = 0x16;
  public static final byte FC_STATUS = 0x49, FC_SRD = 0x4C, FC_DL = 0x08;

  public LaczeSzeregowe lacze;
  private byte sa;

  public DataLayer(LaczeSzeregowe lacze) {
    this.lacze = lacze;
  }

  /** The address of the station that answered last; 0 while none has. */
  public byte getSA() {
    return sa;
  }

  /** The status of the station at address da, or -1 when none answers. */
  public byte Status(byte da, int timeout) throws Exception {
    try {
      // Index 2 is the reply's FC, which for a status request is the station status; an SC reply
      // gives 0. Any failure, no answer included, gives -1.
      return wymiana(ramka(da, MASTER, FC_STATUS, null), timeout)[2];
    } catch (Exception e) {
      SZOBLogger.LOG.fine("Status: " + e);
      return -1;
    }
  }

  /** Sends a command with its data to station da and gives back the data of the reply. */
  public byte[] zapytanie(byte da, byte[] dane, int timeout) throws Exception {
    byte[] odp = wymiana(ramka(da, MASTER, FC_SRD, dane), timeout);
    // Only the low four bits are compared: 0x00 and 0x08 are accepted, 0x01 to 0x03 are refused.
    int fc = odp[2] & 0x0F;
    if (fc != 0 && fc != FC_DL) throw new Exception("Licznik odmówił wykonania polecenia (kod " + fc + ")");
    // An SC or SD1 reply carries no data, so the result is then empty.
    return Arrays.copyOfRange(odp, 3, odp.length);
  }

  /** Sends a frame and waits for the reply; the result is its DA, SA, FC and data. */
  private synchronized byte[] wymiana(byte[] zapytanie, int timeout) throws Exception {
    if (lacze.pause) lacze.resume();
    try {
      lacze.wyslij(zapytanie);
      ByteArrayOutputStream bufor = new ByteArrayOutputStream();
      long koniec = System.currentTimeMillis() + timeout;
      int dl;
      while ((dl = dlugoscRamki(bufor.toByteArray())) == 0) {
        long zostalo = koniec - System.currentTimeMillis();
        // Each read gets only the time left, so the whole reply must arrive within timeout, not
        // each piece of it.
        byte[] b = zostalo > 0 ? lacze.odbierz((int) zostalo) : null;
        if (b == null) throw new Exception("Brak odpowiedzi licznika");
        bufor.write(b, 0, b.length);
      }
      // Bytes beyond the first complete frame are dropped.
      byte[] r = Arrays.copyOf(bufor.toByteArray(), dl);
      lacze.noweDane(r, 0, dl);
      byte[] odp = odczytajRamke(r);
      // SC carries no address, so it leaves the last SA as it was.
      if (r[0] != SC) sa = odp[1];
      return odp;
    } finally {
      // The link is put to sleep again even when the exchange fails.
      if (lacze.pause) lacze.pause();
    }
  }

  /** A frame to da from sa: SD1 when dane is null, else SD2. */
  public static byte[] ramka(byte da, byte sa, byte fc, byte[] dane) {
    // Example: da 5, sa 1, fc 0x49 gives 10 05 01 49 4F 16, since 5 + 1 + 0x49 = 0x4F.
    if (dane == null) return new byte[] {SD1, da, sa, fc, (byte) (da + sa + fc), ED};
    byte[] r = new byte[dane.length + 9];
    r[0] = r[3] = SD2;
    // LE counts DA, SA, FC and the data: 2 data bytes give LE 5 and an 11-byte frame.
    r[1] = r[2] = (byte) (dane.length + 3);
    r[4] = da;
    r[5] = sa;
    r[6] = fc;
    System.arraycopy(dane, 0, r, 7, dane.length);
    // FCS covers DA up to and including the last data byte.
    r[r.length - 2] = suma(r, 4, r.length - 2);
    r[r.length - 1] = ED;
    return r;
  }

  /**
   * The length of the frame that starts buf, or 0 while it is not complete yet. A first byte that
   * starts no frame is an error.
   */
  public static int dlugoscRamki(byte[] buf) throws Exception {
    if (buf.length == 0) return 0;
    int dl;
    switch (buf[0]) {
      case SC: dl = 1; break;
      case SD1: dl = 6; break;
      // LE plus 6 bytes of framing (SD2, LE, LE, SD2, FCS, ED): LE 5 gives 11. Only one byte means
      // the length is not known yet.
      case SD2: if (buf.length < 2) return 0; dl = (buf[1] & 0xFF) + 6; break;
      default: throw new Exception("Błędna ramka: początek 0x" + Integer.toHexString(buf[0] & 0xFF));
    }
    return buf.length >= dl ? dl : 0;
  }

  /** Checks a whole frame; gives its DA, SA, FC and data (for SC: 0, 0, 0). */
  public static byte[] odczytajRamke(byte[] r) throws Exception {
    if (r[0] == SC) return new byte[3];
    int n = r.length;
    if (r[n - 1] != ED) throw new Exception("Błędna ramka: brak znaku końca");
    int od = r[0] == SD1 ? 1 : 4;
    // Both LE bytes must agree, the second SD2 must be present, and LE must cover at least DA, SA
    // and FC.
    if (r[0] == SD2 && (r[2] != r[1] || r[3] != SD2 || (r[1] & 0xFF) < 3))
      throw new Exception("Błędna ramka: nagłówek");
    if (suma(r, od, n - 2) != r[n - 2]) throw new Exception("Błędna ramka: suma kontrolna");
    return Arrays.copyOfRange(r, od, n - 2);
  }

  private static byte suma(byte[] b, int od, int doI) {
    int s = 0;
    for (int i = od; i < doI; i++) s += b[i];
    // The cast keeps the low eight bits, which is the sum modulo 256 whatever the signs of the
    // bytes.
    return (byte) s;
  }
}
