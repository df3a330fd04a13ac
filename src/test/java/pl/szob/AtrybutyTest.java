/*
 * Checks that an Atrybuty written by zapisz and read back by laduj keeps the order in which keys
 * first appeared, the last value of a repeated key, escaped backslashes and line breaks, and the
 * removal of a key set to null; tekst gives the text zapisz writes, so two sets can be compared.
 */
package pl.szob;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class AtrybutyTest {
  private static String tekst(Atrybuty a) throws Exception {
    StringWriter w = new StringWriter();
    a.zapisz(w);
    return w.toString();
  }

  @Test
  void zapisIOdczytZachowujaKolejnoscIZnaki() throws Exception {
    Atrybuty a = new Atrybuty();
    a.ustaw("port", "5000");
    a.ustaw("ip@info", "Adres = IP\\maska\nbrama");
    a.ustaw("ip", "127.0.0.1");
    a.ustaw("port", "5001");
    a.ustaw("pusty", "x");
    a.ustaw("pusty", null);
    Atrybuty b = new Atrybuty();
    // The comment line and the blank line put in front of the text are skipped by laduj, so only
    // the three keys of a are counted.
    b.laduj(new StringReader("# komentarz\n\n" + tekst(a)));
    // port keeps its first place although it was set again later, and pusty is gone after being
    // set to null.
    assertEquals(3, b.rozmiar());
    assertEquals("port", b.klucz(0));
    assertEquals("5001", b.wartosc(0));
    assertEquals("Adres = IP\\maska\nbrama", b.wartTekst("ip@info"));
    assertNull(b.wartosc("pusty"));
    assertEquals(tekst(a), tekst(b));
  }
}
