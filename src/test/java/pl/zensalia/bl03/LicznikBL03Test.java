package pl.zensalia.bl03;

import static org.junit.jupiter.api.Assertions.*;
import static pl.zensalia.bl03.Proba.czekaj;
import static pl.zensalia.bl03.Proba.odpowiedz;
import static pl.zensalia.bl03.Proba.pole;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import atrapa.Licznik;
import atrapa.ModulWIZnet;
import pl.szob.Atrybuty;
import pl.szob.profibus.pbs.BL04Probka;
import pl.zensalia.wiznet.WIZnet;

/** The counter jobs of the main window, over the TCP/IP link to the counter stand-in. */
class LicznikBL03Test {
  /**
   * Set by each test that needs a window, and closed after it.
   */
  private Proba p;

  @AfterEach
  void koniec() throws Exception {
    if (p != null) p.zamknij();
  }

  private void klawisz(int kod) {
    // A KEY_RELEASED event on the window is passed to a new Klawisze dispatcher, as if the user
    // had let go of the key there.
    new Klawisze(p.okno).dispatchKeyEvent(new KeyEvent(p.okno, KeyEvent.KEY_RELEASED, 0, 0, kod, KeyEvent.CHAR_UNDEFINED));
  }

  private long ileWLogu(String poczatek) {
    // Log entries can be exceptions as well as text, so each entry is turned into a string before
    // its start is compared.
    return Collections.list(p.okno.log.elements()).stream().filter(o -> String.valueOf(o).startsWith(poczatek)).count();
  }

  /** Waits for the n-th download to end, with the report it shows. */
  private void pobrane(int n) throws Exception {
    // Waits for both the report line and the end of the SZOBLite-dane thread, so the base file is
    // complete before it is measured.
    czekaj(() -> ileWLogu("Liczba dodanych próbek") == n
        && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("SZOBLite-dane")));
  }

  @Test
  void startLaczySieSamIPokazujeNazweStanIModel() throws Exception {
    p = new Proba(new Licznik(false));
    p.okno.zapiszLaczeKonf();
    LicznikBL03.main(new String[0]);
    // The new window is the showing LicznikBL03 frame that is not Proba's.
    czekaj(() -> Stream.of(Frame.getFrames()).anyMatch(f -> f instanceof LicznikBL03 && f != p.okno && f.isShowing()));
    LicznikBL03 okno = (LicznikBL03) Stream.of(Frame.getFrames()).filter(f -> f instanceof LicznikBL03 && f != p.okno && f.isShowing()).findFirst().get();
    try {
      czekaj(() -> okno.log.contains("BL04 v2.1"));
      // The name is padded with spaces to 16 characters.
      assertEquals("Licznik osob    ", okno.bl04.tytul);
      assertEquals("00000000", okno.ekran2.getText());
    } finally {
      // This window is not closed by Proba, so its timer, link and frame are shut down here.
      okno.tm.cancel();
      okno.bl04.M.lacze.close();
      okno.dispose();
    }
  }

  @Test
  void stanNadazaZaLicznikiem() throws Exception {
    p = new Proba(new Licznik(false)).polacz();
    p.licznik.przejscia(7, 1);
    // F3 updates the display at once, since the check that follows does not wait.
    klawisz(KeyEvent.VK_F3);
    assertEquals("00000007", p.okno.ekran2.getText());
    p.licznik.przejscia(2, 1);
    // A poll updates the display in the background, hence the wait for 7 + 2 = 9.
    p.okno.odpytywacz();
    czekaj(() -> "00000009".equals(p.okno.ekran2.getText()));
  }

  @Test
  void polaczIRozlacz() throws Exception {
    p = new Proba(new Licznik(false));
    p.okno.polacz.doClick();
    // The first click connects in the background; the label turns to ROZŁĄCZ only once it has.
    czekaj(() -> p.okno.bl04 != null && "ROZŁĄCZ".equals(p.okno.polacz.getText()));
    p.okno.polacz.doClick();
    // Disconnecting takes effect at once: the counter object is dropped and the label is set back.
    assertNull(p.okno.bl04);
    assertEquals("POŁĄCZ", p.okno.polacz.getText());
  }

  @Test
  void brakLicznikaKonczySieBledem() throws Exception {
    p = new Proba(new Licznik(false));
    p.licznik.serwer.close();
    odpowiedz("OK", null);
    p.okno.polacz.doClick();
    // The failure is logged as an Exception object, not as text.
    czekaj(() -> Collections.list(p.okno.log.elements()).stream().anyMatch(o -> o instanceof Exception));
    assertNull(p.okno.bl04);
    assertEquals("POŁĄCZ", p.okno.polacz.getText());
  }

  @Test
  void kasowanieIUstawianieStanu() throws Exception {
    p = new Proba(new Licznik(false)).polacz();
    p.licznik.przejscia(5, 1);
    // Tak confirms the clear, and reading the count back shows 0.
    odpowiedz("Tak", null);
    p.okno.kasuj();
    assertEquals(0, p.okno.bl04.stan(1000, (byte) 0));
    odpowiedz("OK", "123");
    p.okno.ustawStan();
    assertEquals("00000123", p.okno.ekran2.getText());
    // A value that is not a number is refused, so the count stays at 123.
    odpowiedz("OK", "sto");
    p.okno.ustawStan();
    assertEquals(123, p.okno.bl04.stan(1000, (byte) 0));
  }

  @Test
  void zmianaNazwyZostajeWLiczniku() throws Exception {
    p = new Proba(new Licznik(false)).polacz();
    p.okno.zmienTytul("Wejscie A");
    // Clearing the cached name makes tytul read it from the counter again.
    p.okno.bl04.tytul = null;
    assertEquals("Wejscie A       ", p.okno.bl04.tytul(1000));
  }

  /** The base file's records, or 0 when there is none. */
  private long rekordy(Path baza) throws Exception {
    // Each record takes ROZMIAR (13) bytes of the file.
    return Files.exists(baza) ? Files.size(baza) / BL04Probka.ROZMIAR : 0;
  }

  @Test
  void raportPobieraIScalaDane() throws Exception {
    p = new Proba(new Licznik(false)).polacz();
    p.licznik.przejscia(3, 1);
    p.licznik.przesunCzas(120);
    p.okno.pobierzDane();
    pobrane(1);
    Path baza = Paths.get("dane", p.okno.konf.getProperty("baza") + ".bin");
    // The first download leaves two records in the base.
    assertEquals(2, rekordy(baza));
    p.licznik.przejscia(4, 1);
    p.licznik.przesunCzas(60);
    p.okno.pobierzDane();
    pobrane(2);
    // The second download adds one record, matching the log line "Liczba dodanych próbek:\t1".
    assertEquals(3, rekordy(baza));
    assertTrue(p.okno.log.contains("Liczba dodanych próbek:\t1"));
    assertTrue(p.okno.oknoRap.isVisible());
    // Escape hides the report window.
    klawisz(KeyEvent.VK_ESCAPE);
    assertFalse(p.okno.oknoRap.isVisible());
    // Not connected, Raport opens the last base.
    p.okno.polaczony(false);
    p.okno.raport();
    assertTrue(p.okno.oknoRap.isVisible());
  }

  @Test
  void synchronizacjaCzasuPrzyPobieraniu() throws Exception {
    p = new Proba(new Licznik(false)).polacz();
    p.licznik.przesunCzas(120);
    p.okno.konf.setProperty("autosyn", "1");
    p.okno.pobierzDane();
    pobrane(1);
    // With autosyn set, the download puts the counter's clock, moved earlier, back within 5 s of
    // the computer's.
    assertTrue(Math.abs(p.licznik.czas() - System.currentTimeMillis()) < 5000);
  }

  @Test
  void formatowanieCzysciPamiec() throws Exception {
    p = new Proba(new Licznik(false)).polacz();
    p.licznik.przesunCzas(180);
    odpowiedz("Tak", null);
    // F12, confirmed by the Tak given in advance, formats the counter in the background.
    klawisz(KeyEvent.VK_F12);
    czekaj(() -> ileWLogu("Zakończono formatowanie") == 1);
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    p.okno.bl04.pamiec(os);
    // After formatting, the memory dump holds no written records.
    assertTrue(BL04Probka.sortuj(new ByteArrayInputStream(os.toByteArray())).isEmpty());
  }

  /** The settings dialog as it opens, read from the counter. */
  private Konfiguracja konfiguracja() {
    // The dialog fills its fields from the connected counter as it opens.
    Konfiguracja k = new Konfiguracja(p.okno, false, p.okno);
    k.setVisible(true);
    return k;
  }

  private static void ustaw(Konfiguracja k) throws Exception {
    // OK is queued for the dialog shown after the settings are written.
    odpowiedz("OK", null);
    ((JButton) pole(k, "okButton")).doClick();
  }

  @Test
  void konfiguracjaCzytaZapisujeIAnuluje() throws Exception {
    p = new Proba(new Licznik(false)).polacz();
    Konfiguracja k = konfiguracja();
    assertEquals("Licznik osob    ", ((JTextField) pole(k, "nazwa")).getText());
    assertEquals((byte) 126, ((JSpinner) pole(k, "pbSpi")).getValue());
    ((JCheckBox) pole(k, "dzielCheck")).setSelected(true);
    ((JCheckBox) pole(k, "zda2")).setSelected(true);
    ((JCheckBox) pole(k, "ust2")).setSelected(false);
    ((JSpinner) pole(k, "pbSpi")).setValue((byte) 100);
    // All seven days selected in the schedule dialog become a single entry in k.lm.
    Harm h = new Harm(p.okno, false, k);
    h.setVisible(true);
    ((JList<?>) pole(h, "lista")).setSelectionInterval(0, 6);
    ((JButton) pole(h, "okButton")).doClick();
    byte[][] harm = (byte[][]) k.lm.get(0);
    // Every day has its schedule now: the dialog warns and does not open.
    odpowiedz("OK", null);
    h.setVisible(true);
    assertFalse(h.isVisible());
    ustaw(k);

    k = konfiguracja();
    // Reopening reads the settings back from the counter, so these values show that the write
    // reached it.
    assertTrue(((JCheckBox) pole(k, "dzielCheck")).isSelected());
    assertTrue(((JCheckBox) pole(k, "zda2")).isSelected());
    assertFalse(((JCheckBox) pole(k, "ust2")).isSelected());
    assertEquals((byte) 100, ((JSpinner) pole(k, "pbSpi")).getValue());
    assertEquals(1, k.lm.getSize());
    assertArrayEquals(harm[1], ((byte[][]) k.lm.get(0))[1]);
    ((JButton) pole(k, "usunBut")).doClick();
    ustaw(k);

    k = konfiguracja();
    // The schedule removed before writing is also gone in the counter.
    assertEquals(0, k.lm.getSize());
    ((JTextField) pole(k, "nazwa")).setText("Inna");
    ((JButton) pole(k, "cancelButton")).doClick();
    // Cancel writes nothing, so the counter keeps its name.
    assertEquals("Licznik osob    ", p.okno.bl04.tytul(1000));
  }

  /** The down arrow button of a spinner, as a user clicks it. */
  private static JButton strzalkaWDol(JSpinner s) {
    // The Swing spinner UI names its down arrow button Spinner.previousButton.
    return (JButton) Stream.of(s.getComponents()).filter(c -> "Spinner.previousButton".equals(c.getName())).findFirst().get();
  }

  @Test
  void harmonogramZZapamietanymiGodzinamiTrzymaKolejnosc() throws Exception {
    p = new Proba(new Licznik(false));
    // Stored schedule hours: clearing at 0:00, from 1 to 2, every 15.
    for (String[] w : new String[][] {{"kasg", "0"}, {"kasm", "0"}, {"odg", "1"}, {"dog", "2"}, {"okr", "15"}})
      p.okno.konf.setProperty("harm." + w[0], w[1]);
    Konfiguracja k = new Konfiguracja(p.okno, false, p.okno);
    // The list is emptied so the schedule dialog opens rather than warning that every day is
    // taken.
    k.lm.removeAllElements();
    Harm h = new Harm(p.okno, false, k);
    h.setVisible(true);
    JSpinner kasG = pole(h, "kasG"), odG = pole(h, "odG"), doG = pole(h, "doG");
    // The end hour lowered onto the start hour: nothing below the start hour's minimum.
    strzalkaWDol(doG).doClick();
    // All three spinners stay at the hours loaded from the settings.
    assertEquals(Arrays.asList((byte) 0, (byte) 1, (byte) 2), Arrays.asList(kasG.getValue(), odG.getValue(), doG.getValue()));
    // Stepped as assistive technology does, with no editor text committed first.
    kasG.getAccessibleContext().getAccessibleAction().doAccessibleAction(0);
    // Raising the clearing hour to 1 pushes the start and end hours up by one each, so the three
    // stay in order.
    assertEquals(Arrays.asList((byte) 1, (byte) 2, (byte) 3), Arrays.asList(kasG.getValue(), odG.getValue(), doG.getValue()));
    h.dispose();
  }

  @Test
  void szczegolyZapisujaLacze() throws Exception {
    p = new Proba(new Licznik(false));
    p.okno.szcz.doClick();
    Szczegoly s = pole(p.okno, "szczPanel");
    // Index 3 selects the TCP/IP link, whose settings panel is PanelTCPIP.
    s.typLacza.setSelectedIndex(3);
    assertTrue(s.laczeKonfPanel.getViewport().getView() instanceof PanelTCPIP);
    s.limitCzasu.setValue(2500);
    JButton zapisz = pole(s, "zapiszBut");
    // The save button sits on polaczPanel.
    assertSame(s.polaczPanel, zapisz.getParent());
    // Saving writes the link settings to lacze.conf and the link type and time limit to
    // licznikbl03.conf.
    zapisz.doClick();
    Atrybuty a = new Atrybuty();
    try (FileReader r = new FileReader("lacze.conf")) {
      a.laduj(r);
    }
    assertEquals("127.0.0.1", a.wartTekst("ip"));
    Properties konf = new Properties();
    try (FileReader r = new FileReader("licznikbl03.conf")) {
      konf.load(r);
    }
    assertEquals("TCPIP", konf.getProperty("lacze"));
    assertEquals("2500", konf.getProperty("todp"));
  }

  @Test
  void modulWIZnetZnalezionyWybranyIUstawiony() throws Exception {
    p = new Proba(new Licznik(false));
    ModulWIZnet modul = new ModulWIZnet(p.port);
    System.setProperty("wiznet.port", String.valueOf(modul.uruchom(0)));
    try {
      p.okno.szcz.doClick();
      Szczegoly s = pole(p.okno, "szczPanel");
      s.typLacza.setSelectedIndex(3);
      PanelTCPIP panel = (PanelTCPIP) s.laczeKonfPanel.getViewport().getView();
      JList<?> lista = pole(panel, "lUrz");
      // With the program's UDP port taken, the search shows why it failed and leaves its card.
      JPanel kartaListy = pole(panel, "pLista");
      // Holding UDP port 5001 makes WIZnet's search fail to bind, and OK answers the error it
      // shows.
      try (DatagramSocket zajety = new DatagramSocket(5001)) {
        odpowiedz("OK", null);
        ((JButton) pole(panel, "bSzukaj")).doClick();
        czekaj(() -> kartaListy.isVisible());
      }
      ((JButton) pole(panel, "bSzukaj2")).doClick();
      czekaj(() -> lista.getModel().getSize() == 1);
      // A module is listed as its address followed by its MAC.
      assertEquals("127.0.0.1 (02:00:00:00:00:01)", lista.getModel().getElementAt(0).toString());
      ((JButton) pole(panel, "bWybierz")).doClick();
      // Wybierz copies the module's address and data port into the link fields.
      assertEquals("127.0.0.1", panel.getIp());
      assertEquals(String.valueOf(p.port), panel.getPort());
      ((JButton) pole(panel, "bKonfig")).doClick();
      // A static address with the mask left empty is refused, not taken for 127.0.0.1.
      PanelTCPIP.WIZnetOPK wybrany = (PanelTCPIP.WIZnetOPK) lista.getSelectedValue();
      // Kept to show that the refused write changes nothing.
      InetAddress maska = wybrany.wiz.maska;
      ((JTextField) pole(panel, "tKMaska")).setText("");
      odpowiedz("OK", null);
      ((JButton) pole(panel, "bKUstaw")).doClick();
      assertEquals(maska, wybrany.wiz.maska);
      ((JTextField) pole(panel, "tKMaska")).setText("255.255.255.0");
      ((JButton) pole(panel, "bKUstaw")).doClick();
      czekaj(() -> modul.rekord[12] == (byte) 0xFF);
      // Mode 2 is TCP server.
      assertEquals(2, modul.rekord[6]);
      // 115200 b/s, 8 data bits, even parity, 1 stop bit.
      assertArrayEquals(new byte[] {(byte) 0xFF, 8, 2, 1}, Arrays.copyOfRange(modul.rekord, 27, 31));
      // The search after Ustaw lists the module with what it now holds.
      czekaj(() -> lista.getModel().getSize() == 1 && "255.255.255.0".equals(((PanelTCPIP.WIZnetOPK) lista.getModel().getElementAt(0)).wiz.maska.getHostAddress()));
    } finally {
      WIZnet.anuluj(1000);
      modul.zamknij();
    }
  }

  @Test
  void zwinieteOknoIPowrot() throws Exception {
    p = new Proba(new Licznik(false)).polacz();
    // zwin hides or shows the window and stores the choice as zwin in the settings.
    p.okno.zwin(true);
    assertFalse(p.okno.isVisible());
    assertEquals("true", p.okno.konf.getProperty("zwin"));
    p.okno.zwin(false);
    assertTrue(p.okno.isVisible());
    assertEquals("false", p.okno.konf.getProperty("zwin"));
  }
}
