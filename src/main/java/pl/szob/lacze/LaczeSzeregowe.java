package pl.szob.lacze;

import java.util.Arrays;

import pl.szob.Atrybuty;

/**
 * A byte link to a counter. The data layer talks to every link type only through these members.
 * With {@code pause} set the link stays open: the data layer resumes it before each exchange and
 * puts it to sleep after.
 */
public abstract class LaczeSzeregowe {
  /**
   * open reads its settings from here, so setConfig must be called first.
   */
  public Atrybuty conf;
  protected String name;
  public boolean pause;

  public void setConfig(Atrybuty conf) throws Exception {
    this.conf = conf;
  }

  public String getName() {
    return name;
  }

  public abstract void open() throws Exception;

  public abstract void close();

  public abstract boolean isOpen();

  public abstract void wyslij(byte[] dane) throws Exception;

  /** The bytes waiting, or null when none came within the timeout. */
  public byte[] odbierz(int timeout) throws Exception {
    // At most 512 bytes per call. LaczeCOM overrides this with its inbuff size.
    byte[] buf = new byte[512];
    int n = odbierz(buf, timeout);
    return n <= 0 ? null : Arrays.copyOf(buf, n);
  }

  /** Reads into buf; the number of bytes read within the timeout. */
  public abstract int odbierz(byte[] buf, int timeout) throws Exception;

  /** Drops whatever is waiting to be read. */
  public abstract void czysc();

  /**
   * pause and resume do nothing here; links that can sleep override them.
   */
  public void pause() {}

  public void resume() throws Exception {}

  /** Told of every reply the data layer takes from this link. */
  public void noweDane(byte[] buf, int off, int l) {}
}
