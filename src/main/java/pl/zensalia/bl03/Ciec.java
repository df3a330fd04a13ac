/*
 * Runs as a minimum-priority daemon thread: every okres milliseconds, while sprawdzaj is true, it
 * formats prog.bl04.stan(3000, 0) with prog.nf into prog.ekran2. Interrupting the thread ends it.
 */
package pl.zensalia.bl03;

/**
 * Okresowo odczytuje stan licznika i pokazuje go na ekranie
 */
public class Ciec extends Thread {
  private LicznikBL03 prog;
  private int okres;
  public volatile boolean sprawdzaj = true;

  public Ciec(LicznikBL03 prog, int okres) {
    this.prog = prog;
    this.okres = okres;
    setDaemon(true);
    setPriority(Thread.MIN_PRIORITY);
  }

  @Override
  public void run() {
    for (; ; ) {
      try {
        sleep(okres);
        // Clearing sprawdzaj pauses reads but keeps sleeping, so resuming takes effect within one
        // period.
        if (!sprawdzaj) continue;
        prog.ekran2.setText(prog.nf.format(prog.bl04.stan(3000, (byte) 0)));

      } catch (InterruptedException ie) {
        break;
      } catch (Exception e) {
        // Any other failure skips this round and tries again after the next sleep.
        continue;
      }
    }
  }
}
