/*
 * File chooser filter that lists directories and files whose names end with roz, or every file
 * when roz is "*"; nazwa is its description.
 */
package pl.zensalia.bl03;

import java.io.File;
import java.nio.file.Path;

import javax.swing.filechooser.FileFilter;

class Eksport extends FileFilter {
  private final String nazwa, roz;

  public Eksport(String nazwa, String roz) {
    this.nazwa = nazwa;
    this.roz = roz;
  }

  @Override
  public boolean accept(File f) {
    // The suffix test is case-sensitive, and directories always pass so the user can browse into
    // them.
    return roz.equals("*") || f.getName().endsWith(roz) || f.isDirectory();
  }

  @Override
  public String getDescription() {
    return nazwa;
  }

  public String roz() {
    return roz;
  }

  public void eksportuj(Path wy) throws Exception {}
}
