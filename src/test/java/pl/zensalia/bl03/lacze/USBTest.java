/*
 * Lists devices to the jd2xx library through the jd2xx.urzadzenia system property, each leading to
 * a Licznik port, then opens USB links by serial number and checks the chosen device and the
 * errors when no device or none matching is listed. One counter serves the link tests; the
 * whole-program test starts its own through Proba.
 */
package pl.zensalia.bl03.lacze;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import atrapa.Licznik;
import pl.szob.Atrybuty;
import pl.szob.agent.LinkException;
import pl.szob.profibus.DataLayer;
import pl.zensalia.bl03.Proba;

/** The USB link over the jd2xx stand-in, whose devices lead to the counter stand-in. */
@Timeout(20)
class USBTest {
  private static Licznik licznik;
  private static int port;
  private USB usb;

  @BeforeAll
  static void uruchomLicznik() throws Exception {
    licznik = new Licznik(false);
    port = licznik.uruchom(0);
  }

  @AfterEach
  void zamknij() {
    if (usb != null) usb.close();
    // Clearing the list keeps one test's devices out of the next.
    System.clearProperty("jd2xx.urzadzenia");
  }

  private static void urzadzenia(int port, String... ns) {
    StringBuilder sb = new StringBuilder();
    // Each entry is serial number, description, loopback address and port, ended by a semicolon.
    for (String n : ns) sb.append(n).append(":Licznik BL04:127.0.0.1:").append(port).append(';');
    System.setProperty("jd2xx.urzadzenia", sb.toString());
  }

  private USB otworz(String ns) throws Exception {
    Atrybuty conf = new Atrybuty();
    conf.ustaw("ns", ns);
    // Stored before open, so zamknij closes it even when open throws.
    usb = new USB();
    usb.setConfig(conf);
    usb.open();
    return usb;
  }

  /** The program connects over USB, with the default "BL.*". */
  @Test
  void odczytStanuPrzezUSB() throws Exception {
    Proba p = new Proba(new Licznik(false));
    try {
      urzadzenia(p.port, "FT0001", "BL0007");
      p.licznik.przejscia(3, 1);
      p.przez("USB", new Atrybuty());
      // Three passes show as eight zero-padded digits, read from BL0007, which the default pattern
      // picks over FT0001.
      assertEquals("00000003", p.okno.ekran2.getText());
      assertTrue(p.okno.log.contains("Podłączono na Licznik BL04(BL0007)"));
    } finally {
      p.zamknij();
    }
  }

  @Test
  void bezNSPierwszeUrzadzenie() throws Exception {
    urzadzenia(port, "FT0001", "BL0007");
    otworz(null);
    assertEquals("Licznik BL04(FT0001)", usb.getName());
    // The counter answers address 127 as well as its own, so the status request needs no
    // configured address.
    assertTrue(new DataLayer(usb).Status((byte) 127, 1000) >= 0);
  }

  @Test
  void brakUrzadzen() {
    Exception e = assertThrows(LinkException.class, () -> otworz("BL.*"));
    assertEquals("Brak urządzeń USB", e.getMessage());
  }

  @Test
  void brakPasujacegoUrzadzenia() {
    urzadzenia(port, "BL0007");
    Exception e = assertThrows(LinkException.class, () -> otworz("BL0008"));
    assertEquals("Brak urządzenia USB, NS:BL0008", e.getMessage());
    assertThrows(LinkException.class, () -> otworz("XY.*"));
  }
}
