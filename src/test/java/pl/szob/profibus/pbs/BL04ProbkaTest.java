/*
 * Tests BL04Probka records by writing records built with nowa into a byte dump and reading it
 * back, checking that sortuj drops unwritten memory and orders by time, that prawidlowa and czas
 * catch damaged records, and that nast with a start time skips earlier records while continuing
 * from where the stream left off.
 */
package pl.szob.profibus.pbs;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class BL04ProbkaTest {
  /**
   * T is a fixed instant rounded down to a whole hour, so it has no milliseconds or seconds that a
   * record, which keeps whole seconds, would lose; czas() can then equal new Date(T) exactly.
   */
  private static final long H = 3600000L, T = 1780000000000L / H * H;

  private static byte[] bajty(BL04Probka... p) throws Exception {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    for (BL04Probka x : p) x.wpisz(os);
    return os.toByteArray();
  }

  @Test
  void sortujPomijaPustaPamiecIPorzadkujeWgCzasu() throws Exception {
    byte[] pusta = new byte[BL04Probka.ROZMIAR];
    Arrays.fill(pusta, BL04Probka.PUSTA);
    // The dump holds the records out of time order, with an all-0xFF record in between.
    byte[] zrzut = bajty(BL04Probka.nowa((byte) 0, new Date(T + 2 * H), 30), new BL04Probka(pusta),
        BL04Probka.nowa((byte) 8, new Date(T + H), 2), BL04Probka.nowa((byte) 0, new Date(T), 10));
    List<BL04Probka> l = BL04Probka.sortuj(new ByteArrayInputStream(zrzut));
    // Four records in, three out: the unwritten one is dropped.
    assertEquals(3, l.size());
    assertEquals(new Date(T), l.get(0).czas());
    assertEquals(10, l.get(0).stanLicznika());
    assertEquals(8, l.get(1).typ());
    assertEquals(2, l.get(1).typZdazenia());
    assertEquals(30, l.get(2).stanLicznika());
  }

  @Test
  void uszkodzonyRekord() throws Exception {
    byte[] b = bajty(BL04Probka.nowa((byte) 0, new Date(T), 5));
    assertTrue(new BL04Probka(b.clone()).prawidlowa());
    // Changing a count byte leaves the stored sum at index 12 unchanged, so it no longer matches.
    b[9]++;
    assertFalse(new BL04Probka(b.clone()).prawidlowa());
    // A month of 13 is out of range, so czas gives null.
    b[3] = 13;
    assertNull(new BL04Probka(b).czas());
  }

  @Test
  void nastOdDatyPomijaWczesniejsze() throws Exception {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bajty(BL04Probka.nowa((byte) 0, new Date(T), 1),
        BL04Probka.nowa((byte) 0, new Date(T + H), 2), BL04Probka.nowa((byte) 0, new Date(T + 2 * H), 3))));
    // The record at T comes before T+H and is skipped, so the count 2 is found.
    assertEquals(2, BL04Probka.nast(in, new Date(T + H)).stanLicznika());
    // The stream goes on after the record already returned, and null as the start time takes the
    // next record as it is.
    assertEquals(3, BL04Probka.nast(in, null).stanLicznika());
    assertNull(BL04Probka.nast(in, null));
  }
}
