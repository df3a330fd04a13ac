package pl.szob;

import java.util.logging.Level;
import java.util.logging.Logger;

/** The "pl.szob" logger that the links and the data layer write to. */
public class SZOBLogger {
  public static final Logger LOG = Logger.getLogger("pl.szob");

  /** Turns off the error messages, the information messages, or both. */
  public static void nieLoguj(boolean bledy, boolean informacje) {
    // Turning off errors turns off information too. WARNING keeps only the errors; INFO shows
    // both.
    LOG.setLevel(bledy ? Level.OFF : informacje ? Level.WARNING : Level.INFO);
  }
}
