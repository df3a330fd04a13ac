/*
 * Tests the Profibus DataLayer over Odtwarzacz, a link that replays prepared byte pieces and
 * records what was sent. Replies are built with DataLayer.ramka as frames from address 45, and
 * each test checks how zapytanie and Status assemble, reject or miss an answer, and which source
 * address they learn from it.
 */
package pl.szob.profibus;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.jupiter.api.Test;

import pl.szob.lacze.LaczeSzeregowe;

class DataLayerTest {
  /** A link that hands back the given pieces of bytes, one per read. */
  static class Odtwarzacz extends LaczeSzeregowe {
    /**
     * Pieces handed out one per odbierz call, in the order they were given.
     */
    final Deque<byte[]> kawalki = new ArrayDeque<>();
    /**
     * The last frame sent, kept so the exact request bytes can be checked.
     */
    byte[] wyslane;

    Odtwarzacz(byte[]... k) {
      kawalki.addAll(Arrays.asList(k));
    }

    @Override public void open() {}
    @Override public void close() {}
    @Override public boolean isOpen() { return true; }
    @Override public void wyslij(byte[] dane) { wyslane = dane; }
    /**
     * When the pieces run out this returns null, which DataLayer reports as no answer (see the
     * last case of bledneRamkiIOdmowy).
     */
    @Override public byte[] odbierz(int timeout) { return kawalki.poll(); }
    @Override public int odbierz(byte[] buf, int timeout) { return 0; }
    @Override public void czysc() {}
  }

  private static byte[] ramka(byte fc, byte... dane) {
    // A reply frame from address 45 with the given function code; no data bytes are passed as
    // null.
    return DataLayer.ramka(DataLayer.MASTER, (byte) 45, fc, dane.length == 0 ? null : dane);
  }

  @Test
  void odpowiedzWKawalkachSkladaSieWRamke() throws Exception {
    byte[] r = ramka(DataLayer.FC_DL, (byte) 1, (byte) 2, (byte) 3);
    // The reply arrives in pieces of 1 byte, 4 bytes and the rest, so zapytanie has to join reads
    // until the frame is complete.
    Odtwarzacz l = new Odtwarzacz(Arrays.copyOf(r, 1), Arrays.copyOfRange(r, 1, 5), Arrays.copyOfRange(r, 5, r.length));
    DataLayer dl = new DataLayer(l);
    assertArrayEquals(new byte[] {1, 2, 3}, dl.zapytanie((byte) 127, new byte[] {9}, 100));
    // The station address is taken from the reply's source field, 45.
    assertEquals(45, dl.getSA());
    // A variable-length frame: 0x68, the length twice, 0x68, then 127, 1, 0x4C and the data byte
    // 9; the length 4 counts those four bytes, and the check sum is 127+1+76+9 = 213, followed by
    // the end byte 0x16.
    assertArrayEquals(new byte[] {0x68, 4, 4, 0x68, 127, 1, 0x4C, 9, (byte) (127 + 1 + 0x4C + 9), 0x16}, l.wyslane);
  }

  @Test
  void bledneRamkiIOdmowy() throws Exception {
    byte[] r = ramka(DataLayer.FC_DL, (byte) 7);
    byte[] zlaSuma = r.clone();
    // The byte before the last one is the check sum.
    zlaSuma[zlaSuma.length - 2]++;
    byte[] zlyKoniec = r.clone();
    zlyKoniec[zlyKoniec.length - 1] = 0;
    byte[] zlaDlugosc = r.clone();
    // Index 2 is the repeated length byte, so it no longer matches index 1.
    zlaDlugosc[2]++;
    // The last case does not begin with 0x68 at all; all four must be refused as malformed frames.
    for (byte[] zla : new byte[][] {zlaSuma, zlyKoniec, zlaDlugosc, {0x33, 1, 2}}) {
      Exception e = assertThrows(Exception.class, () -> new DataLayer(new Odtwarzacz(zla)).zapytanie((byte) 127, new byte[] {1}, 100));
      assertTrue(e.getMessage().startsWith("Błędna ramka"), e.getMessage());
    }
    // A well-formed reply with function code 1 and no data is read as the counter refusing.
    Exception e = assertThrows(Exception.class, () -> new DataLayer(new Odtwarzacz(ramka((byte) 1))).zapytanie((byte) 127, new byte[] {1}, 100));
    assertTrue(e.getMessage().contains("odmówił"));
    e = assertThrows(Exception.class, () -> new DataLayer(new Odtwarzacz()).zapytanie((byte) 127, new byte[] {1}, 100));
    assertEquals("Brak odpowiedzi licznika", e.getMessage());
  }

  @Test
  void statusBezOdpowiedziJestUjemny() throws Exception {
    // Status gives -1, not an exception, when nothing comes back, while a reply with function code
    // 0 gives 0 and also sets the source address.
    assertEquals(-1, new DataLayer(new Odtwarzacz()).Status((byte) 127, 100));
    DataLayer dl = new DataLayer(new Odtwarzacz(ramka((byte) 0)));
    assertEquals(0, dl.Status((byte) 127, 100));
    assertEquals(45, dl.getSA());
  }
}
