package pl.szob.lacze;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import atrapa.Licznik;
import pl.szob.Atrybuty;
import pl.zensalia.bl03.Proba;

/** The serial port links through a socat pseudo-terminal in front of the counter stand-in. */
@Timeout(30)
class LaczeCOMTest {
  @TempDir
  Path kat;
  /**
   * Every socat started during the current test, gathered so sprzatnij can end them all.
   */
  private final List<Process> socat = new ArrayList<>();

  @AfterEach
  void sprzatnij() throws Exception {
    // socat removes its link as it ends; the temporary folder goes after that.
    for (Process p : socat) {
      p.destroy();
      p.waitFor();
    }
  }

  /** The counter stand-in with 7 passes counted. */
  private static Licznik licznik() {
    Licznik licznik = new Licznik(false);
    licznik.przejscia(7, 1);
    return licznik;
  }

  /** A pty joined by socat to 127.0.0.1:port, named in the stand-in's port setting. */
  private String pty(int port) throws Exception {
    Path p = kat.resolve("ttyBL");
    // raw with echo=0 passes the bytes through unchanged and sends none back, so the link sees
    // only what the TCP side answers; inheritIO shows socat's errors in the test output.
    socat.add(new ProcessBuilder("socat", "pty,link=" + p + ",raw,echo=0", "tcp:127.0.0.1:" + port).inheritIO().start());
    // Polls at most 100 times 50 ms, about 5 s, for socat to create the link, then goes on whether
    // or not it exists.
    for (int i = 0; i < 100 && !Files.exists(p); i++) Thread.sleep(50);
    // The listed ports then contain only this path, so AutoCOM has a single port to try.
    System.setProperty("javax.comm.porty", p.toString());
    return p.toString();
  }

  @Test
  void laczeCOMCzytaStan() throws Exception {
    Proba p = new Proba(licznik());
    try {
      Atrybuty conf = new Atrybuty();
      // port0 points LaczeCOM straight at the pty path.
      conf.ustaw("port0", pty(p.port));
      p.przez("LaczeCOM", conf);
      assertEquals("00000007", p.okno.ekran2.getText());
    } finally {
      p.zamknij();
    }
  }

  @Test
  void autoCOMZnajdujeLicznik() throws Exception {
    Proba p = new Proba(licznik());
    try {
      String sciezka = pty(p.port);
      // AutoCOM is chosen through the window's settings with an empty link configuration, and the
      // click on POŁĄCZ starts the search in the background, hence the wait below.
      p.okno.konf.setProperty("lacze", "AutoCOM");
      p.okno.laczeKonf = new Atrybuty();
      p.okno.polacz.doClick();
      Proba.czekaj(() -> "00000007".equals(p.okno.ekran2.getText()));
      assertTrue(p.okno.log.contains("Połączono na porcie " + sciezka));
      // The window's configuration object itself, not a copy, must end up in the link that was
      // found.
      assertSame(p.okno.laczeKonf, p.okno.bl04.M.lacze.conf);
    } finally {
      p.zamknij();
    }
  }

  @Test
  void brakPortu() throws Exception {
    // Clearing the property a previous test may have left keeps any earlier pty out of the port
    // list.
    System.clearProperty("javax.comm.porty");
    Atrybuty conf = new Atrybuty();
    conf.ustaw("port0", kat.resolve("ttyBrak").toString());
    LaczeCOM lacze = new LaczeCOM();
    lacze.setConfig(conf);
    Exception e = assertThrows(Exception.class, lacze::open);
    // A path that does not exist must be reported by name as a missing serial port.
    assertEquals("Nie ma portu szeregowego " + kat.resolve("ttyBrak"), e.getMessage());
  }

  @Test
  void autoCOMBezLicznika() throws Exception {
    // socat reaches a port that takes the bytes and never answers.
    try (ServerSocket cisza = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      String sciezka = pty(cisza.getLocalPort());
      List<Object> zdarzenia = new ArrayList<>();
      AutoCOM a = new AutoCOM();
      a.addChangeListener(e -> zdarzenia.add(e.getSource()));
      Atrybuty conf = new Atrybuty();
      // With tm at 200 the search that never gets an answer still ends quickly.
      conf.ustaw("tm", "200");
      a.setConfig(conf);
      Exception e = assertThrows(Exception.class, a::open);
      assertEquals("Nie znaleziono licznika na żadnym porcie szeregowym", e.getMessage());
      // AutoCOM announces each port it tries to its change listeners with the event source as the
      // message, so the pty must appear among them.
      assertTrue(zdarzenia.contains("Szukanie licznika na porcie " + sciezka));
    }
  }
}
