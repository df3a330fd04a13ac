/*
 * Sets up one test run: it clears the program's config files and its dane folder, starts a Licznik
 * on a free loopback port, and builds the main window with link settings pointing at that port.
 * przez or polacz then connect the window, and zamknij closes the link, the windows, the timer and
 * the counter's server socket. The static helpers drive Swing from test threads: czekaj polls,
 * okienko and znajdz search windows and component trees, odpowiedz answers a modal dialog, and
 * pole reads private fields.
 */
package pl.zensalia.bl03;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import atrapa.Licznik;
import pl.szob.Atrybuty;

/** The program's main window over the TCP/IP link to a counter stand-in, in a clean folder. */
public class Proba {
  public final Licznik licznik;
  public final LicznikBL03 okno;
  public final int port;

  public Proba(Licznik licznik) throws Exception {
    for (String f : new String[] {"licznikbl03.conf", "lacze.conf"}) Files.deleteIfExists(Paths.get(f));
    if (Files.exists(Paths.get("dane")))
      try (Stream<Path> s = Files.walk(Paths.get("dane"))) {
        // Reverse order deletes each file and subfolder before the folder holding it, so every
        // folder is already empty when its turn comes.
        s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
      }
    // The default-name warning has been shown the four times the program allows.
    Preferences.userRoot().node("pl.zensalia.szoblite").put("info1", "4");
    this.licznik = licznik;
    // Port 0 lets the system pick a free port; the port actually bound is returned and written
    // into the link settings below.
    port = licznik.uruchom(0);
    okno = new LicznikBL03();
    okno.laczeKonf = new Atrybuty();
    okno.laczeKonf.ustaw("ip", "127.0.0.1");
    okno.laczeKonf.ustaw("port", String.valueOf(port));
  }

  /** Connects as the program does on its own, through the link named lacze with these settings. */
  public Proba przez(String lacze, Atrybuty konf) throws Exception {
    okno.konf.setProperty("lacze", lacze);
    okno.laczeKonf = konf;
    return polacz();
  }

  /**
   * Runs the three connection steps in this order and returns this so a test can chain on it.
   */
  public Proba polacz() throws Exception {
    okno.utworzPolaczenie(null, null);
    okno.polaczony(true);
    okno.pobierzInfo();
    return this;
  }

  public void zamknij() throws Exception {
    if (okno.bl04 != null) okno.bl04.M.lacze.close();
    if (okno.oknoRap != null) okno.oknoRap.dispose();
    okno.tm.cancel();
    okno.dispose();
    // Closing the server socket makes its accept loop throw and end, so the listener thread does
    // not outlive the test.
    licznik.serwer.close();
  }

  @SuppressWarnings("unchecked")
  static <T> T pole(Object o, String nazwa) throws Exception {
    // getDeclaredField looks only at the object's own runtime class, not its superclasses.
    Field f = o.getClass().getDeclaredField(nazwa);
    f.setAccessible(true);
    return (T) f.get(o);
  }

  public static void czekaj(BooleanSupplier warunek) throws Exception {
    // Polls up to 200 times at 50 ms, about ten seconds, then checks once more so a condition met
    // during the last sleep still passes.
    for (int i = 0; i < 200 && !warunek.getAsBoolean(); i++) Thread.sleep(50);
    if (!warunek.getAsBoolean()) throw new AssertionError("nie doczekano się");
  }

  /** Answers the next dialog: types tekst into its field (when given) and presses przycisk. */
  static void odpowiedz(String przycisk, String tekst) {
    // A modal dialog blocks whoever opened it, so this separate thread answers it; as a daemon it
    // does not keep the JVM running if no dialog comes.
    Thread t = new Thread(() -> {
      try {
        czekaj(() -> okienko(JOptionPane.class) != null);
        Window w = okienko(JOptionPane.class);
        SwingUtilities.invokeLater(() -> {
          if (tekst != null) ((JTextField) znajdz(w, JTextField.class, null)).setText(tekst);
          ((AbstractButton) znajdz(w, AbstractButton.class, przycisk)).doClick();
        });
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    t.setDaemon(true);
    t.start();
  }

  /** The showing window that holds a component of this type. */
  static Window okienko(Class<?> typ) {
    return Stream.of(Window.getWindows()).filter(w -> w.isShowing() && znajdz(w, typ, null) != null).findFirst().orElse(null);
  }

  static Component znajdz(Component c, Class<?> typ, String tekst) {
    // Depth-first; with tekst given, only a button whose text equals it matches.
    if (typ.isInstance(c) && (tekst == null || c instanceof AbstractButton && tekst.equals(((AbstractButton) c).getText()))) return c;
    if (c instanceof Container)
      for (Component d : ((Container) c).getComponents()) {
        Component z = znajdz(d, typ, tekst);
        if (z != null) return z;
      }
    return null;
  }
}
