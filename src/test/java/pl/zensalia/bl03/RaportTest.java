/*
 * Writes samples with BL04Probka to a temporary file, runs a Raport over it by setting its private
 * spinners and combo box, and checks the resulting table, the CSV and XLS exports, the save path
 * through its dialogs and the clipboard copies. raport stores the report in r, which each test's
 * later steps reuse and koniec disposes.
 */
package pl.zensalia.bl03;

import static org.junit.jupiter.api.Assertions.*;
import static pl.zensalia.bl03.Proba.czekaj;
import static pl.zensalia.bl03.Proba.okienko;
import static pl.zensalia.bl03.Proba.pole;
import static pl.zensalia.bl03.Proba.znajdz;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pl.szob.profibus.pbs.BL04Probka;

/** The report views over a base file: sums per day and month, one and four inputs, exports. */
class RaportTest {
  private Raport r;

  @AfterEach
  void koniec() {
    if (r != null) r.dispose();
  }

  private static Date data(int dzien, int godzina) {
    Calendar k = Calendar.getInstance();
    // Clearing first zeroes seconds and milliseconds; the lenient Calendar rolls day 0 and below
    // back into the previous month.
    k.clear();
    k.set(2026, Calendar.MARCH, dzien, godzina, 0);
    return k.getTime();
  }

  /** Readings {day, hour, count...}: one count a single-input reading, four a four-input one. */
  private TableModel raport(int rodzaj, int[]... odczyty) throws Exception {
    Path baza = Files.createTempFile("baza", ".bin");
    try (OutputStream wy = Files.newOutputStream(baza)) {
      for (int[] o : odczyty)
        for (int i = 2; i < o.length; i++)
          BL04Probka.nowa((byte) (o.length == 3 ? 0 : i - 1), data(o[0], o[1]), o[i]).wpisz(wy);
    }
    r = new Raport();
    r.tytul("Wejscie A");
    r.setZrodloDanych(baza);
    ((JSpinner) pole(r, "spiOd")).setValue(data(1, 0));
    ((JSpinner) pole(r, "spiDo")).setValue(data(31, 0));
    ((JComboBox<?>) pole(r, "comRodzaj")).setSelectedIndex(rodzaj);
    // The range runs from day 1 to day 31 at midnight; in the tests, index 0 yields a row per day
    // and index 1 a row per month.
    r.generuj();
    return ((JTable) pole(r, "tabela")).getModel();
  }

  private static String wiersz(TableModel m, int w) {
    StringBuilder sb = new StringBuilder();
    // Starts at column 1, skipping the leading column, and joins the rest with spaces.
    for (int k = 1; k < m.getColumnCount(); k++) sb.append(m.getValueAt(w, k)).append(' ');
    return sb.toString().trim();
  }

  @Test
  void dzienneIMiesieczneSumujaPrzyrosty() throws Exception {
    int[][] odczyty = {{2, 8, 10}, {2, 12, 15}, {2, 16, 3}, {2, 20, 7}, {3, 8, 7}, {3, 20, 27}};
    // Day 2 runs 10, 15, 3, 7: +5, nothing for the drop to 3, +4, so 9; day 3 runs 7 to 27, so 20;
    // the month sums to 29.
    TableModel m = raport(0, odczyty);
    assertEquals(2, m.getRowCount());
    assertEquals("9", wiersz(m, 0));
    assertEquals("20", wiersz(m, 1));
    m = raport(1, odczyty);
    assertEquals(1, m.getRowCount());
    assertEquals("29", wiersz(m, 0));
  }

  @Test
  void miesiacPoKrotszymMaJedenWiersz() throws Exception {
    // February 2026 ends on the 28th; the March readings are on the 31st.
    TableModel m = raport(1, new int[] {-3, 8, 10}, new int[] {-1, 8, 15}, new int[] {31, 8, 20}, new int[] {31, 20, 26});
    ((JSpinner) pole(r, "spiOd")).setValue(data(-20, 0));
    // Day -20 brings both February readings into the range; the rows expect February 15 - 10 = 5
    // and March 26 - 20 = 6, so the step from 15 to 20 across the month boundary counts in
    // neither.
    assertEquals(2, m.getRowCount());
    assertEquals("5", wiersz(m, 0));
    assertEquals("6", wiersz(m, 1));
  }

  @Test
  void nowyZakresOdswiezaKolumnyTabeli() throws Exception {
    raport(0, new int[] {2, 8, 10}, new int[] {2, 20, 17}, new int[] {4, 8, 1, 2, 3, 4}, new int[] {4, 20, 5, 2, 13, 4});
    JTable tabela = pole(r, "tabela");
    assertEquals(5, tabela.getColumnCount());
    ((JSpinner) pole(r, "spiDo")).setValue(data(3, 0));
    // Ending the range on day 3 leaves only the single-input day 2; no generuj call follows, so
    // the spinner change alone rebuilds the table.
    assertEquals(2, tabela.getColumnCount());
  }

  @Test
  void czteryWejsciaWOsobnychKolumnach() throws Exception {
    TableModel m = raport(0, new int[] {2, 8, 1, 2, 3, 4}, new int[] {2, 20, 5, 2, 13, 4});
    assertEquals(5, m.getColumnCount());
    // Each input counts its own increase: 5 - 1 = 4, 2 - 2 = 0, 13 - 3 = 10, 4 - 4 = 0.
    assertEquals("4 0 10 0", wiersz(m, 0));
    m = raport(2, new int[] {2, 8, 1, 2, 3, 4});
    // A single four-input reading still gives a column for each input.
    assertEquals(5, m.getColumnCount());
  }

  @Test
  void zapisCsvIXls() throws Exception {
    raport(0, new int[] {2, 8, 10}, new int[] {2, 20, 17});
    Path csv = Files.createTempDirectory("eksport").resolve("raport.csv");
    r.new EksportCSV().eksportuj(csv);
    List<String> linie = Files.readAllLines(csv, java.nio.charset.Charset.defaultCharset());
    assertEquals("Data;Wartość;", linie.get(0));
    assertTrue(linie.get(1).endsWith(";7;"), linie.get(1));
    Path xls = csv.resolveSibling("raport.xls");
    r.tytul(null);
    r.new EksportXLS().eksportuj(xls);
    jxl.Sheet s = jxl.Workbook.getWorkbook(xls.toFile()).getSheet(0);
    assertEquals("7", s.getCell(1, 1).getContents());
  }

  /**
   * Zapisz as a user does it: the file chooser approves plik, then the first message shown is
   * closed with its window's close box; gives that message, or null when none came.
   */
  private Object zapisz(Path plik) throws Exception {
    AtomicReference<Object> komunikat = new AtomicReference<>();
    // The save button is clicked on the test thread and blocks while the chooser and message are
    // modal, so a second thread answers them and is joined before the message is read.
    Thread t = new Thread(() -> {
      try {
        // If either window never appears, czekaj throws after about ten seconds and the catch
        // leaves the message null.
        czekaj(() -> okienko(JFileChooser.class) != null);
        JFileChooser wybor = (JFileChooser) znajdz(okienko(JFileChooser.class), JFileChooser.class, null);
        SwingUtilities.invokeLater(() -> {
          wybor.setSelectedFile(plik.toFile());
          wybor.approveSelection();
        });
        czekaj(() -> okienko(JOptionPane.class) != null);
        Window w = okienko(JOptionPane.class);
        komunikat.set(((JOptionPane) znajdz(w, JOptionPane.class, null)).getMessage());
        // WINDOW_CLOSING answers the message with neither of its buttons, as the close box does.
        SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
      } catch (Throwable e) {
        // No message came.
      }
    });
    t.start();
    ((JButton) pole(r, "zapiszBut")).doClick();
    t.join();
    return komunikat.get();
  }

  @Test
  void zapisBezZgodyNaNadpisanieIBladZapisu() throws Exception {
    raport(0, new int[] {2, 8, 10}, new int[] {2, 20, 17});
    Path csv = Files.createTempDirectory("eksport").resolve("raport.csv");
    Files.writeString(csv, "stary");
    // The overwrite question closed without an answer leaves the file as it was.
    assertTrue(String.valueOf(zapisz(csv)).contains("już istnieje"));
    assertEquals("stary", Files.readString(csv));
    // A file that cannot be written is reported.
    assertTrue(String.valueOf(zapisz(csv.resolveSibling("brak").resolve("raport.csv"))).startsWith("Nie zapisano"));
  }

  @Test
  void kopiujIKopiujJakoHtml() throws Exception {
    raport(0, new int[] {2, 8, 10}, new int[] {2, 20, 17});
    ((JTable) pole(r, "tabela")).selectAll();
    Clipboard schowek = Toolkit.getDefaultToolkit().getSystemClipboard();
    ((JMenuItem) pole(r, "menuKopiuj")).doClick();
    // The plain copy is tab separated and ends the selected row with its value 7 and a newline.
    assertTrue(schowek.getData(DataFlavor.stringFlavor).toString().endsWith("\t7\n"));
    ((JMenuItem) pole(r, "menuKopiujHTML")).doClick();
    assertTrue(schowek.getData(DataFlavor.stringFlavor).toString().contains("<td>7</td>"));
  }
}
