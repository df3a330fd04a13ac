package pl.szob.profibus.pbs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * One record of the counter's memory, stored the same way in the program's base files:
 * <pre>
 * [0]      type: 0 reading of the counter, 1..4 reading of input 1..4, 8 event, 9 authorisation;
 *          0xFF is unwritten memory
 * [1]      event code (type 8)
 * [2..7]   the counter's local time: year - 2000, month 1..12, day, hour, minute, second
 * [8..11]  the count, big-endian
 * [12]     the sum of bytes 0..11, modulo 256
 * </pre>
 */
public class BL04Probka {
  public static final int ROZMIAR = 13;
  public static final byte PUSTA = (byte) 0xFF;

  private final byte[] b;

  public BL04Probka(byte[] b) {
    this.b = b;
  }

  /** A new record of the given type, time and count (an event gives its code as stan). */
  public static BL04Probka nowa(byte typ, Date czas, int stan) {
    byte[] b = new byte[ROZMIAR];
    b[0] = typ;
    Calendar k = Calendar.getInstance();
    k.setTime(czas);
    // The year goes into a signed byte, so only 2000..2127 come back intact. Other years wrap, and
    // a negative value makes czas() return null.
    b[2] = (byte) (k.get(Calendar.YEAR) - 2000);
    // Calendar months count from 0 and the record's from 1, so January is stored as 1.
    b[3] = (byte) (k.get(Calendar.MONTH) + 1);
    b[4] = (byte) k.get(Calendar.DAY_OF_MONTH);
    b[5] = (byte) k.get(Calendar.HOUR_OF_DAY);
    b[6] = (byte) k.get(Calendar.MINUTE);
    b[7] = (byte) k.get(Calendar.SECOND);
    // An event keeps only the low 8 bits of stan, and its count bytes stay 0. Any other type
    // stores stan big-endian: 258 becomes 00 00 01 02.
    if (typ == 8) b[1] = (byte) stan;
    else for (int i = 0; i < 4; i++) b[8 + i] = (byte) (stan >> (24 - 8 * i));
    // The sum goes in last, once bytes 0..11 are all set.
    b[12] = suma(b);
    return new BL04Probka(b);
  }

  /** The records of a memory dump, unwritten space left out, oldest first. */
  public static List<BL04Probka> sortuj(InputStream in) throws IOException {
    List<BL04Probka> lista = new ArrayList<>();
    BL04Probka p;
    while ((p = nast(in)) != null) {
      // Unwritten memory is recognised by its type byte alone. A record with only a damaged body
      // is still kept.
      if (p.b[0] != PUSTA) lista.add(p);
    }
    // Records with no valid time sort first. List.sort is stable, so records with equal times keep
    // their order in the dump.
    lista.sort(Comparator.comparing(BL04Probka::czas, Comparator.nullsFirst(Comparator.naturalOrder())));
    return lista;
  }

  /** The next record, or null at the end. */
  public static BL04Probka nast(InputStream in) throws IOException {
    byte[] b = in.readNBytes(ROZMIAR);
    // A tail shorter than ROZMIAR is dropped as the end of the stream.
    return b.length < ROZMIAR ? null : new BL04Probka(b);
  }

  /** The next record; with od given, the next one with a time not before od. */
  public static BL04Probka nast(DataInputStream in, Date od) throws IOException {
    // With od given, records that have no valid time are skipped too. The stream is read up to and
    // including the record returned.
    BL04Probka p = nast(in);
    while (od != null && p != null && (p.czas() == null || p.czas().before(od))) p = nast(in);
    return p;
  }

  public void wpisz(OutputStream os) throws IOException {
    os.write(b);
  }

  /** The time of the record, or null when it holds none that is valid. */
  public Date czas() {
    // The bytes are signed, so a stored value of 128 or more reads as negative and fails the range
    // checks below.
    int mies = b[3], dzien = b[4], godz = b[5], min = b[6], sek = b[7];
    if (b[2] < 0 || mies < 1 || mies > 12 || dzien < 1 || dzien > 31 || godz < 0 || godz > 23
        || min < 0 || min > 59 || sek < 0 || sek > 59) return null;
    Calendar k = Calendar.getInstance();
    // Non-lenient, so a date such as 31 February throws at getTime instead of rolling over.
    // clear() zeroes the milliseconds, so records with equal fields give equal Dates.
    k.setLenient(false);
    k.clear();
    k.set(2000 + b[2], mies - 1, dzien, godz, min, sek);
    try {
      return k.getTime();
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  public byte typ() {
    return b[0];
  }

  public byte typZdazenia() {
    return b[1];
  }

  public int stanLicznika() {
    return ((b[8] & 0xFF) << 24) | ((b[9] & 0xFF) << 16) | ((b[10] & 0xFF) << 8) | (b[11] & 0xFF);
  }

  /** False for a damaged record: a wrong sum or no valid time. */
  public boolean prawidlowa() {
    return b[12] == suma(b) && czas() != null;
  }

  private static byte suma(byte[] b) {
    int s = 0;
    // The bytes are summed signed, but the cast keeps the same low 8 bits as an unsigned sum. 0xFF
    // + 0x02 gives -1 + 2 = 1, the same as 0x101 modulo 256.
    for (int i = 0; i < 12; i++) s += b[i];
    return (byte) s;
  }

  @Override
  public String toString() {
    return czas() + " typ " + typ() + (typ() == 8 ? " zdarzenie " + typZdazenia() : " stan " + stanLicznika());
  }
}
