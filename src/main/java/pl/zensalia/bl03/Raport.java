/*
 * Shows samples read from a data source in a Swing table, filtered to a date range, either summed
 * per day, summed per month, or listed raw; the selected rows can be copied to the clipboard and
 * the whole table exported to CSV or XLS. setZrodloDanych only stores the source, and generuj does
 * the work: it reopens the source, reads the samples into the shared probki list, then fills the
 * model chosen in comRodzaj and puts it on the table. The spinners and the combo box call generuj
 * on every change, and no call happens until the user changes one of them. The table models read
 * the outer probki list, and the exporters read whichever model the table currently holds, through
 * the WgDaty interface.
 */
package pl.zensalia.bl03;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import pl.szob.profibus.pbs.BL04Probka;

/**
 * Window that owns the clipboard contents it sets; its inner models, exporters and transferable
 * all work on this instance's fields.
 */
public class Raport extends javax.swing.JFrame implements ClipboardOwner {
	/**
	 * Data source: an InputStream, a Path or a File. otworzZrodlo throws for any other type, and
	 * generuj reports that as a failure to open the database.
	 */
	private Object zrodlo;
	/**
	 * Samples from the last generuj, inclusive of both range ends. The list is cleared and
	 * refilled in place, and every model reads it through the outer instance.
	 */
	private final List<BL04Probka> probki = new ArrayList(2048);
	/**
	 * Shared calendar used for the range bounds in generuj, for the period boundaries in
	 * ModelOkresowy and once for the spinner default; each use sets its time first, so no value
	 * carries over between uses.
	 */
	private final Calendar kal = Calendar.getInstance();
	/**
	 * The two CSV patterns serve daily rows (yyyy-MM-dd) and raw rows (with seconds); monthly CSV
	 * rows reuse formtDatyM.
	 */
	private static final DateFormat formtCSV1 = new SimpleDateFormat("yyyy-MM-dd");
	private static final DateFormat formtCSV3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final DateFormat formtCzasu = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	private static final DateFormat formtDaty = new SimpleDateFormat("dd.MM.yyyy");
	private static final DateFormat formtDatyM = new SimpleDateFormat("MMM yyyy");
	/**
	 * Save dialog built lazily once and shared by all windows through this static field.
	 */
	private static JFileChooser oknoPlik;
	/**
	 * Holds a ModelSurowy or a ModelSurowyWW, depending on what the data held when generuj last
	 * rebuilt it.
	 */
	private TableModel modelSurowy;
	private ModelDzienny modelDzienny;
	private ModelMiesieczny modelMiesieczny;
	/**
	 * Charset used for CSV export, chosen once when the class loads.
	 */
	private static Charset znaki;
	/**
	 * Optional title; it names the window, the XLS sheet and the default export file name.
	 */
	private String tytul;

	static {
		// On Windows the Central European code page is preferred, then ISO-8859-2; if neither is
		// supported, and on other systems, the platform default is used.
		if (System.getProperty("os.name").contains("indows")) {
			if (Charset.isSupported("Windows-1250"))
				znaki = Charset.forName("Windows-1250");
			else if (Charset.isSupported("ISO-8859-2"))
				znaki = Charset.forName("ISO-8859-2");
			else
				znaki = Charset.defaultCharset();
		} else {
			znaki = Charset.defaultCharset();
		}
	}

	/**
	 * Creates new form Raport
	 */
	public Raport() {
		// The icon is optional: if the resource is missing or unreadable, the exception is
		// swallowed and the window opens without it.
		initComponents();
		try {
			java.awt.image.BufferedImage im = ImageIO.read(getClass()
					.getResource("/pl/zensalia/bl03/wykres.png"));
			setIconImage(im);
			this.getContentPane().setBackground(this.getBackground());
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the source only; nothing is read until generuj runs.
	 */
	public void setZrodloDanych(Object zrodlo) {
		this.zrodlo = zrodlo;
	}

	/**
	 * Rebuilds the table from the source for the current range and mode. Every open or read
	 * failure ends in a dialog, never in an exception to the caller.
	 */
	public void generuj() {
		// A Path that does not exist is reported as an empty database, just like a missing source.
		if (zrodlo == null || (zrodlo instanceof Path && !Files.exists((Path) zrodlo))) {
			JOptionPane.showMessageDialog(rootPane, "Baza danych jest pusta", "Raport",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		InputStream wejscie;
		try {
			wejscie = otworzZrodlo();
		} catch (Exception ex) {
			if (zrodlo instanceof Path)
				JOptionPane.showMessageDialog(rootPane, "Nie można otworzyć pliku " +
						((Path) zrodlo).getFileName(), "Raport", JOptionPane.ERROR_MESSAGE);
			else
				JOptionPane.showMessageDialog(rootPane, "Nie można otworzyć bazy danych",
						"Raport", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (wejscie == null) return;
		try {
			// DataInputStream reads small fields, so a buffer is added unless the stream is
			// already buffered or in memory.
			if (!(wejscie instanceof BufferedInputStream) && !(wejscie instanceof ByteArrayInputStream))
				wejscie = new BufferedInputStream(wejscie, 2048);
			Date dOd = (Date) spiOd.getValue();
			Date dDo = (Date) spiDo.getValue();

			// Daily mode widens the range to whole days: Od 14:20 becomes 00:00:00.000 of its day,
			// and Do 09:00 becomes 23:59:59.999 of its day. Raw mode (2) keeps the exact spinner
			// times.
			switch (comRodzaj.getSelectedIndex()) {
			case 0:
				kal.setTime(dOd);
				kal.set(Calendar.HOUR_OF_DAY, 0);
				kal.set(Calendar.SECOND, 0);
				kal.set(Calendar.MINUTE, 0);
				kal.set(Calendar.MILLISECOND, 0);
				dOd = kal.getTime();
				kal.setTime(dDo);
				kal.set(Calendar.HOUR_OF_DAY, 23);
				kal.set(Calendar.SECOND, 59);
				kal.set(Calendar.MINUTE, 59);
				kal.set(Calendar.MILLISECOND, 999);
				dDo = kal.getTime();
				break;
			// Monthly mode widens the range to whole months: Od moves to day 1 at midnight, and Do
			// moves to the last day of its own month at 23:59:59.999.
			case 1:
				kal.setTime(dOd);
				kal.set(Calendar.DAY_OF_MONTH, 1);
				kal.set(Calendar.HOUR_OF_DAY, 0);
				kal.set(Calendar.SECOND, 0);
				kal.set(Calendar.MINUTE, 0);
				kal.set(Calendar.MILLISECOND, 0);
				dOd = kal.getTime();
				kal.setTime(dDo);
				// getActualMaximum is taken after setTime(dDo), so a Do in a 30-day month ends on
				// day 30, and one in a 31-day month ends on day 31.
				kal.set(Calendar.DAY_OF_MONTH, kal.getActualMaximum(Calendar.DAY_OF_MONTH));
				kal.set(Calendar.HOUR_OF_DAY, 23);
				kal.set(Calendar.SECOND, 59);
				kal.set(Calendar.MINUTE, 59);
				kal.set(Calendar.MILLISECOND, 999);
				dDo = kal.getTime();
				break;
			}

			// Cleared in place because the models keep reading this same list.
			probki.clear();
			DataInputStream dis = new DataInputStream(wejscie);
			// Only the first call is given dOd; later calls pass null. Reading stops when nast
			// returns null or at the first sample later than dDo.
			BL04Probka probka = BL04Probka.nast(dis, dOd);
			// The upper bound is inclusive, so a sample exactly at dDo is kept.
			while (probka != null && (probka.czas().before(dDo) || probka.czas().equals(dDo))) {
				probki.add(probka);
				probka = BL04Probka.nast(dis, null);
			}
			wejscie.close();

			// Each model is created once per window and then reused; the periodic models recompute
			// their rows from probki here, while the raw models read probki on demand.
			switch (comRodzaj.getSelectedIndex()) {
			case 0:
				if (modelDzienny == null)
					modelDzienny = new ModelDzienny();
				modelDzienny.probki(probki);
				tabela.setModel(modelDzienny);
				break;
			case 1:
				if (modelMiesieczny == null)
					modelMiesieczny = new ModelMiesieczny();
				modelMiesieczny.probki(probki);
				tabela.setModel(modelMiesieczny);
				break;
			case 2:
				// The raw model is chosen again when the data switches between single- and
				// multi-input.
				if (modelSurowy == null || jestWW() != modelSurowy instanceof ModelSurowyWW) {
					if (jestWW())
						modelSurowy = new ModelSurowyWW();
					else
						modelSurowy = new ModelSurowy();
				}
				tabela.setModel(modelSurowy);
				break;
			}
			// Setting the same model again tells the table nothing, so its rows and columns are
			// refreshed here.
			((AbstractTableModel) tabela.getModel()).fireTableStructureChanged();
			tabela.revalidate();
			// Selects the last, newest row and scrolls it into view, so the table opens on the end
			// of the range.
			int ind = tabela.getRowCount() - 1;
			tabela.getSelectionModel().setSelectionInterval(ind, ind);
			spTabela.getViewport().scrollRectToVisible(tabela.getCellRect(ind, 0, false));
			tabela.requestFocusInWindow();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(rootPane, "Wystąpił bład", "Bład",
					JOptionPane.ERROR_MESSAGE);
		} finally {
			try {
				wejscie.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Builds the save dialog on first use. With the accept-all filter removed, the user can only
	 * choose the CSV or XLS exporter, and zapiszButActionPerformed takes the output format from
	 * the filter that was picked.
	 */
	public JFileChooser oknoPlik() {
		if (oknoPlik == null) {
			oknoPlik = new JFileChooser();
			oknoPlik.setApproveButtonText("Zapisz");
			oknoPlik.setApproveButtonMnemonic('z');
			oknoPlik.setDialogTitle("Wybierz lokalizację i nazwę pliku");
			oknoPlik.setDialogType(JFileChooser.SAVE_DIALOG);
			oknoPlik.setFileHidingEnabled(true);
			oknoPlik.setMultiSelectionEnabled(false);
			oknoPlik.setForeground(Color.WHITE);
			oknoPlik.setAcceptAllFileFilterUsed(false);
			oknoPlik.resetChoosableFileFilters();
			oknoPlik.addChoosableFileFilter(new EksportCSV());
			oknoPlik.addChoosableFileFilter(new EksportXLS());
		}
		return oknoPlik;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		menuTabela = new javax.swing.JPopupMenu();
		menuKopiuj = new javax.swing.JMenuItem();
		menuKopiujHTML = new javax.swing.JMenuItem();
		pGora = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();
		spiOd = new javax.swing.JSpinner();
		spiDo = new javax.swing.JSpinner();
		jLabel3 = new javax.swing.JLabel();
		comRodzaj = new javax.swing.JComboBox<String>();
		zapiszBut = new javax.swing.JButton();
		spTabela = new javax.swing.JScrollPane();
		tabela = new javax.swing.JTable();

		// Ctrl+C copies the selected rows as tab-separated text; Ctrl+Shift+C, set below, copies
		// them as an HTML table.
		menuKopiuj
				.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C,
						java.awt.event.InputEvent.CTRL_MASK));
		menuKopiuj.setMnemonic('c');
		menuKopiuj.setText("Kopiuj");
		menuKopiuj.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				menuKopiujActionPerformed(evt);
			}
		});
		menuTabela.add(menuKopiuj);

		menuKopiujHTML.setAccelerator(javax.swing.KeyStroke.getKeyStroke(
				java.awt.event.KeyEvent.VK_C, java.awt.event.InputEvent.SHIFT_MASK
				| java.awt.event.InputEvent.CTRL_MASK));
		menuKopiujHTML.setText("Kopiuj jako HTML");
		menuKopiujHTML.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				menuKopiujHTMLActionPerformed(evt);
			}
		});
		menuTabela.add(menuKopiujHTML);

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Raport");
		setBackground(java.awt.Color.white);

		pGora.setBackground(java.awt.Color.white);

		jLabel1.setText("Od:");

		jLabel2.setText("Do:");

		spiOd.setModel(new javax.swing.SpinnerDateModel());
		// kal is moved one month back, so Od defaults to a month before now; Do keeps the spinner
		// model's default of the current time.
		kal.add(Calendar.MONTH, -1);
		spiOd.setValue(kal.getTime());
		// The listeners are added after the initial values are set, so setting those values does
		// not trigger generuj.
		spiOd.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				spiOdStateChanged(evt);
			}
		});

		spiDo.setModel(new javax.swing.SpinnerDateModel());
		spiDo.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				spiDoStateChanged(evt);
			}
		});

		jLabel3.setText("Rodzaj:");

		comRodzaj.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Dzienny",
				"Miesięczny", "Surowy" }));
		// Restores the last chosen mode from user preferences, with Dzienny as the default. This
		// happens before the item listener is added, so no report is generated yet.
		comRodzaj.setSelectedItem(Preferences.userRoot().node(getClass().getName()).get("rodzaj", "Dzienny"));
		comRodzaj.addItemListener(new java.awt.event.ItemListener() {

			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				comRodzajItemStateChanged(evt);
			}
		});

		zapiszBut.setText("Zapisz");
		zapiszBut.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				zapiszButActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout pGoraLayout = new javax.swing.GroupLayout(pGora);
		pGora.setLayout(pGoraLayout);
		pGoraLayout.setHorizontalGroup(pGoraLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
						pGoraLayout.createSequentialGroup().addContainerGap().addGroup(
								pGoraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false).addComponent(
										jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, 52, Short.MAX_VALUE).addComponent(
												jLabel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(
														pGoraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false).addComponent(
																spiDo, javax.swing.GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE).addComponent(
																		spiOd)).addGap(18, 18, 18).addComponent(jLabel3).addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(
																						pGoraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false).addComponent(
																								comRodzaj, 0, 106, Short.MAX_VALUE).addComponent(zapiszBut,
																										javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
																										Short.MAX_VALUE)).addContainerGap(
																												javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		pGoraLayout.setVerticalGroup(pGoraLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
						pGoraLayout.createSequentialGroup().addContainerGap().addGroup(
								pGoraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
										pGoraLayout.createSequentialGroup().addGroup(
												pGoraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(
														jLabel1).addComponent(spiOd, javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(
																jLabel3)).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(
																		pGoraLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(
																				spiDo, javax.swing.GroupLayout.PREFERRED_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(
																						jLabel2).addComponent(zapiszBut))).addComponent(comRodzaj,
																								javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
																								javax.swing.GroupLayout.PREFERRED_SIZE)).addGap(0, 8, Short.MAX_VALUE)));

		// Right-clicking the table opens the popup menu with the two copy actions.
		tabela.setComponentPopupMenu(menuTabela);
		tabela.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				tabelaKeyReleased(evt);
			}
		});
		spTabela.setViewportView(tabela);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
						layout.createSequentialGroup().addGap(0, 0, 0).addGroup(
								layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(
										spTabela, javax.swing.GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE).addComponent(
												pGora, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE))));

		layout.setVerticalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
						layout.createSequentialGroup().addComponent(pGora, javax.swing.GroupLayout.PREFERRED_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(spTabela,
												javax.swing.GroupLayout.DEFAULT_SIZE, 416, Short.MAX_VALUE)));

		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Opens the stored source for one generuj run. Path and File sources give a fresh stream on
	 * each call, while an InputStream source is reused.
	 */
	private InputStream otworzZrodlo() throws IOException {
		if (zrodlo instanceof InputStream) {
			InputStream is = (InputStream) zrodlo;
			// A reused stream is rewound to its mark when marks are supported; otherwise reading
			// continues from wherever the stream was left.
			if (is.markSupported())
				is.reset();
			else
				System.out.println("is bez mark");
			return is;
		} else if (zrodlo instanceof Path) {
			return Files.newInputStream((Path) zrodlo, StandardOpenOption.READ);
		} else if (zrodlo instanceof File) {
			return new FileInputStream((File) zrodlo);
		} else throw new IOException();
	}

	/**
	 * Every change to either date regenerates the report straight away.
	 */
	private void spiOdStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_spiOdStateChanged
		generuj();
	}//GEN-LAST:event_spiOdStateChanged

	private void spiDoStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_spiDoStateChanged
		generuj();
	}//GEN-LAST:event_spiDoStateChanged

	/**
	 * The mode is saved before regenerating, and a failure to save is ignored. JComboBox sends one
	 * item event for the item that is deselected and one for the item that is selected, so this
	 * runs once for each.
	 */
	private void comRodzajItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comRodzajItemStateChanged
		try {
			Preferences.userRoot().node(getClass().getName()).put("rodzaj",
					String.valueOf(comRodzaj.getSelectedItem()));
		} catch (Exception ex) {
		}
		generuj();
	}//GEN-LAST:event_comRodzajItemStateChanged

	/**
	 * Handles Ctrl+C while the table has focus; holding Shift as well selects the HTML form.
	 */
	private void tabelaKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_tabelaKeyReleased
		if (evt.isControlDown() && evt.getKeyCode() == KeyEvent.VK_C)
			kopiujZaznaczenie(evt.isShiftDown());
	}//GEN-LAST:event_tabelaKeyReleased

	private void menuKopiujActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuKopiujActionPerformed
		kopiujZaznaczenie(false);
	}//GEN-LAST:event_menuKopiujActionPerformed

	private void menuKopiujHTMLActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_menuKopiujHTMLActionPerformed
		kopiujZaznaczenie(true);
	}//GEN-LAST:event_menuKopiujHTMLActionPerformed

	/**
	 * Asks where to save and exports the current table in the format of the chosen filter,
	 * confirming before it overwrites a file.
	 */
	private void zapiszButActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_zapiszButActionPerformed
		JFileChooser okno = oknoPlik();
		String nazwa0 = "Raport";
		if (tytul != null)
			nazwa0 = tytul;
		// The suggested file is the last saved path, or the title or "Raport" when no path has
		// been stored yet.
		okno.setSelectedFile(new File(Preferences.userRoot().node(Raport.class.getName()).get("eks.plik",
				nazwa0)));
		int ret = okno.showSaveDialog(this);
		// Only Zapisz proceeds to export; cancelling or closing the dialog does not.
		if (ret == JFileChooser.APPROVE_OPTION) {
			File wybP = okno.getSelectedFile();
			FileFilter ff = okno.getFileFilter();
			Eksport eks = null;
			// The filter decides the format; any other filter ends the save without writing
			// anything.
			if (ff instanceof Eksport)
				eks = (Eksport) ff;
			else
				return;
			String nazwaP = wybP.getName();
			String roz = eks.roz();
			// The check ignores case, so "dane.CSV" is kept as it is, while "dane" becomes
			// "dane.csv".
			if (!nazwaP.toLowerCase().endsWith(roz))
				nazwaP = nazwaP.concat(roz);
			Path plikWy;
			try {
				String katP = wybP.getParent();

				plikWy = Paths.get(katP, nazwaP);
				if (Files.exists(plikWy)) {
					if (JOptionPane.showConfirmDialog(this, "Plik " + nazwaP +
							" już istnieje.\nCzy chcesz go zamienić?", "Czy nadpisać plik?",
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
						return;
					try {
						// The existing file is deleted first because the CSV exporter opens its
						// output with CREATE_NEW, which fails on an existing file.
						Files.delete(plikWy);
					} catch (IOException ex) {
						JOptionPane.showMessageDialog(this, "Brak dostępu do pliku " + plikWy.toString(),
								"Brak dostępu", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				eks.eksportuj(plikWy);
				// The path is stored as the user typed it, so a name given without an extension is
				// remembered without one.
				Preferences.userRoot().node(Raport.class.getName()).put("eks.plik",
						wybP.getAbsolutePath());
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, "Nie zapisano pliku.\n" + ex, "Błąd", JOptionPane.ERROR_MESSAGE);
			}

		}
	}//GEN-LAST:event_zapiszButActionPerformed

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		/* Set the Nimbus look and feel */
		//<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
		/* If Nimbus is not available, stay with the default look and feel. */
		try {
			// Uses Nimbus when it is installed, otherwise keeps the default look and feel; a
			// failure is logged and the window still opens.
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			java.util.logging.Logger.getLogger(Raport.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			java.util.logging.Logger.getLogger(Raport.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			java.util.logging.Logger.getLogger(Raport.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {
			java.util.logging.Logger.getLogger(Raport.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		}
		//</editor-fold>

		/* Create and display the form */
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				Raport r = new Raport();
				// Standalone launch reads a fixed file from the dane directory relative to the
				// working directory.
				r.setZrodloDanych(Paths.get("dane", "07BEE91BEB441CB7A77B28A74B6707E8.bin"));
				r.setVisible(true);
			}
		});
	}

	/**
	 * Decides whether the samples come from a multi-input device: the first sample of typ 1 must
	 * be followed directly by one of typ 2. For example, types 8,1,2,3 give true, 1,8,2 give
	 * false, and a list with no typ 1 gives false.
	 */
	private boolean jestWW() {
		if (probki == null || probki.isEmpty()) return false;
		int l = probki.size();
		for (int i = 0; i < l; i++) {
			// Only the first typ-1 sample is checked; the method returns at it either way.
			if (probki.get(i).typ() == 1) {
				if (i + 1 < l && probki.get(i + 1).typ() == 2) return true;
				else return false;
			}
		}
		return false;
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JComboBox<String> comRodzaj;
	private javax.swing.JButton zapiszBut;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JMenuItem menuKopiuj;
	private javax.swing.JPopupMenu menuTabela;
	private javax.swing.JMenuItem menuKopiujHTML;
	private javax.swing.JPanel pGora;
	private javax.swing.JScrollPane spTabela;
	private javax.swing.JSpinner spiDo;
	private javax.swing.JSpinner spiOd;
	private javax.swing.JTable tabela;
	// End of variables declaration//GEN-END:variables

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	/**
	 * Takes a snapshot of the selected rows at the moment of the call and places it on the system
	 * clipboard.
	 */
	private void kopiujZaznaczenie(boolean html) {
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		cb.setContents(new Zaznaczenie(tabela, html), this);
	}

	/**
	 * Clipboard content holding a text snapshot of the selected rows. Only the string flavor is
	 * listed, but every flavor is reported as supported and the same string is returned for any
	 * flavor, so HTML mode arrives as markup text.
	 */
	class Zaznaczenie implements Transferable {
		private final DataFlavor[] DF = { DataFlavor.stringFlavor };
		private String str;

		public Zaznaczenie(JTable tabela, boolean html) {
			// Row indexes are view indexes, and JTable.getValueAt expects view indexes, so they
			// match.
			int[] wiersze = tabela.getSelectedRows();
			StringBuilder sb = new StringBuilder();
			if (html) {
				sb.append("<html>\n");
				sb.append("<table border=\"1\">\n");
				JTableHeader th = tabela.getTableHeader();
				TableColumnModel cm = th.getColumnModel();
				sb.append("<tr>\n");
				// Only HTML output gets a header row; plain text holds just the data rows.
				for (int i = 0; i < cm.getColumnCount(); i++) {
					sb.append("<th>");
					sb.append(cm.getColumn(i).getHeaderValue());
					sb.append("</th>\n");
				}
				sb.append("</tr>\n");
			}
			for (int i = 0; i < wiersze.length; i++) {
				if (html)
					sb.append("\t<tr>\n");
				for (int j = 0; j < tabela.getColumnCount(); j++) {
					if (html)
						sb.append("\t\t<td>");
					// Plain text separates columns with tabs; a null cell is written as a space so
					// the columns stay aligned.
					if (j > 0 && !html)
						sb.append("\t");
					Object o = tabela.getValueAt(wiersze[i], j);
					if (o != null)
						sb.append(o);
					else
						sb.append(' ');
					if (html)
						sb.append("</td>\n");
				}
				if (html)
					sb.append("\t</tr>");
				sb.append("\n");
			}
			if (html) {
				sb.append("</table>\n");
				sb.append("</html>\n");
			}
			str = sb.toString();
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return DF;
		}

		/**
		 * Accepts every flavor, and getTransferData returns the same string for each.
		 */
		@Override
		public boolean isDataFlavorSupported(DataFlavor df) {
			return true;
		}

		@Override
		public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException {
			return str;
		}
	}

	/**
	 * Sets the title used for the window caption, the XLS sheet name and the default export name;
	 * null restores the plain "Raport" caption.
	 */
	public void tytul(String t) {
		this.tytul = t;
		if (t == null)
			setTitle("Raport");
		else
			setTitle("Raport: " + t);
	}

	/**
	 * Raw view with one row per sample: the time, then the counter reading or the event text. It
	 * implements WgDaty so that the exporters can read it.
	 */
	class ModelSurowy extends AbstractTableModel implements WgDaty {
		private final String[] KOL = { "Czas", "Wartość" };

		@Override
		public int getRowCount() {
			if (probki == null) return 0;
			return probki.size();
		}

		@Override
		public int getColumnCount() {
			return KOL.length;
		}

		@Override
		public String getColumnName(int column) {
			return KOL[column];
		}

		/**
		 * Exporters write the first column from this Date, not from the formatted text in column
		 * 0.
		 */
		@Override
		public Date getDateAt(int row) {
			BL04Probka pr = probki.get(row);
			return pr.czas();
		}

		/**
		 * The one-argument form returns the value column, the same as column 1.
		 */
		@Override
		public Object getValueAt(int wiersz) {
			return getValueAt(wiersz, 1);
		}

		@Override
		public Object getValueAt(int wiersz, int kolumna) {
			BL04Probka pr = probki.get(wiersz);
			switch (kolumna) {
			case 0:
				return formtCzasu.format(pr.czas());
			case 1:
				// typ 9 is shown as authorization, and typ 8 as an event named by its typZdazenia
				// code. Types 0 to 4 show the counter reading, and any other type shows "Inne".
				byte typ = pr.typ();
				if (typ == 9)
					return "Autoryzacja";
				// Event codes 0 to 9 have fixed texts; any other code is shown as a generic event.
				if (typ == 8) {
					byte b = pr.typZdazenia();
					switch (b) {
					case 0:
						return "Start urządzenia";
					case 1:
						return "Wyłączenie urządzenia";
					case 2:
						return "Ręczne kasowanie licznika";
					case 3:
						return "Zasłonięcie czujnika";
					case 4:
						return "Odsłonięcie czujnika";
					case 5:
						return "Odłączono sieć";
					case 6:
						return "Podłączono sieć";
					case 7:
						return "Odłączono czujniki";
					case 8:
						return "Podłączono czujniki";
					case 9:
						return "Restart urządzenia";
					default:
						return "Inne zdarzenie";
					}
				}
				if (typ >= 0 && typ <= 4)
					return String.valueOf(pr.stanLicznika());
				return "Inne";
			default:
				return null;
			}
		}
	}

	/**
	 * Raw view for multi-input data: a typ-1 sample starts a row and fills Wejście 1, while the
	 * typ 2, 3 and 4 samples right after it fill the next three columns. Samples of typ 0, events
	 * and any other type each get a row of their own.
	 */
	class ModelSurowyWW extends ModelSurowy {
		private final String[] KOL = { "Czas", "Wejście 1", "Wejście 2", "Wejście 3",
				"Wejście 4" };

		/**
		 * Counts rows the same way probkaDlaWiersza assigns them: types 2 to 4 add no row, and
		 * every other sample adds one. For example, types 8,1,2,3,4,1,2,3,4 give 3 rows.
		 */
		@Override
		public int getRowCount() {
			if (probki == null) return 0;
			int s = probki.size();
			int n = 0;
			for (int i = 0; i < s; i++) {
				BL04Probka p = probki.get(i);
				int typ = p.typ();
				if (typ >= 1 && typ <= 4) {
					if (typ == 1) n++;
				} else n++;
			}
			return n;
		}

		@Override
		public int getColumnCount() {
			return KOL.length;
		}

		@Override
		public String getColumnName(int column) {
			return KOL[column];
		}

		/**
		 * Returns null for a row index past the last row.
		 */
		@Override
		public Date getDateAt(int row) {
			int i = probkaDlaWiersza(row);
			if (i < 0) return null;
			return probki.get(i).czas();
		}

		@Override
		public Object getValueAt(int wiersz) {
			return getValueAt(wiersz, 1);
		}

		/**
		 * Column 1 comes from the row's own sample; columns 2 to 4 come from the samples one, two
		 * and three places after it, and only when they have the expected type.
		 */
		@Override
		public Object getValueAt(int wiersz, int kolumna) {
			int idx = probkaDlaWiersza(wiersz);
			if (idx < 0) return null;
			BL04Probka pr = probki.get(idx);

			switch (kolumna) {
			case 0:
				return formtCzasu.format(pr.czas());
			case 1:
				byte typ = pr.typ();
				if (typ == 9)
					return "Autoryzacja";
				if (typ == 8) {
					byte b = pr.typZdazenia();
					switch (b) {
					case 0:
						return "Start urządzenia";
					case 1:
						return "Wyłączenie urządzenia";
					case 2:
						return "Ręczne kasowanie licznika";
					case 3:
						return "Zasłonięcie czujnika";
					case 4:
						return "Odsłonięcie czujnika";
					case 5:
						return "Odłączono sieć";
					case 6:
						return "Podłączono sieć";
					case 7:
						return "Odłączono czujniki";
					case 8:
						return "Podłączono czujniki";
					case 9:
						return "Restart urządzenia";
					default:
						return "Inne zdarzenie";
					}
				}
				if (typ >= 0 && typ <= 4)
					return String.valueOf(pr.stanLicznika());
				return "Inne";
			case 2:
				// When the list ends before idx+1, the case falls through to 3, 4 and default; the
				// later size checks also fail, so the result is null.
				if (probki.size() > idx + 1) {
					BL04Probka pr2 = probki.get(idx + 1);
					if (pr2.typ() == 2)
						return String.valueOf(pr2.stanLicznika());
					else
						return null;
				}
			case 3:
				if (probki.size() > idx + 2) {
					BL04Probka pr3 = probki.get(idx + 2);
					if (pr3.typ() == 3)
						return String.valueOf(pr3.stanLicznika());
					else
						return null;
				}
			case 4:
				if (probki.size() > idx + 3) {
					BL04Probka pr4 = probki.get(idx + 3);
					if (pr4.typ() == 4)
						return String.valueOf(pr4.stanLicznika());
					else
						return null;
				}
			default:
				return null;
			}
		}

		/**
		 * Maps a table row to the index of the sample that starts it, by scanning from the start
		 * of the list. For types 8,1,2,3,4,1, row 0 gives 0, row 1 gives 1 and row 2 gives 5; a
		 * row past the end gives -1.
		 */
		private int probkaDlaWiersza(int w) {
			int s = probki.size();
			int n = -1;
			for (int i = 0; i < s; i++) {
				BL04Probka p = probki.get(i);
				int typ = p.typ();
				if (typ >= 1 && typ <= 4) {
					if (typ == 1) n++;
				} else n++;
				if (n == w) return i;
			}
			return -1;
		}
	}

	/**
	 * Writes the current table as semicolon-separated text in the znaki charset. Every field, the
	 * last one included, ends with ';'.
	 */
	class EksportCSV extends Eksport {

		public EksportCSV() {
			super("Plik CSV", ".csv");
		}

		@Override
		public void eksportuj(Path wy) throws Exception {
			DateFormat df;
			// The date pattern follows the mode: yyyy-MM-dd for days, the month name and year for
			// months, and full time with seconds for raw rows.
			switch (comRodzaj.getSelectedIndex()) {
			case 0:
				df = formtCSV1;
				break;
			case 1:
				df = formtDatyM;
				break;
			default:
				df = formtCSV3;
			}
			// All three report models implement WgDaty. Before the first generuj the table holds
			// its default model, so this cast throws and the save handler reports the file as not
			// saved.
			WgDaty model = (WgDaty) tabela.getModel();
			int K = model.getColumnCount();

			// CREATE_NEW fails if the file exists; the save handler deletes an existing file
			// before calling this.
			try (BufferedWriter bw = Files.newBufferedWriter(wy, znaki, StandardOpenOption.CREATE_NEW)) {
				int N = model.getRowCount();
				for (int i = 0; i < K; i++) {
					bw.append(model.getColumnName(i));
					bw.append(';');
				}
				bw.newLine();

				Object ob;
				for (int i = 0; i < N; i++) {
					// Periodic rows carry their period end here, so in daily mode the date is the
					// end of that day.
					bw.append(df.format(model.getDateAt(i)));
					bw.append(';');
					for (int j = 1; j < K; j++) {
						ob = model.getValueAt(i, j);
						if (ob == null)
							bw.append(' ');
						else
							bw.append(ob.toString());
						bw.append(';');
					}
					bw.newLine();
				}
			}
		}

	}

	/**
	 * The view of a table model that both exporters use: the ordinary table methods, plus the date
	 * of a row and the value column of a row.
	 */
	interface WgDaty {
		Date getDateAt(int row);

		Object getValueAt(int wiersz);

		Object getValueAt(int wiersz, int kolumna);

		int getRowCount();

		String getColumnName(int column);

		int getColumnCount();
	}

	/**
	 * Writes the current table to an .xls workbook with JExcelAPI: a bold header row, then one row
	 * per table row with a date cell first.
	 */
	class EksportXLS extends Eksport {

		public EksportXLS() {
			super("Plik Excel", ".xls");
		}

		@Override
		public void eksportuj(Path wy) throws Exception {
			WritableWorkbook zeszyt = Workbook.createWorkbook(wy.toFile());
			// The sheet is named from the window title, or "Raport" as the window is when tytul was
			// not set.
			WritableSheet arkusz = zeszyt.createSheet(tytul != null ? tytul : "Raport", 0);
			WritableFont wytlFont = new WritableFont(WritableFont.ARIAL, 10,
					WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE,
					Colour.AUTOMATIC);
			WritableCellFormat dataF2 = new WritableCellFormat(new jxl.write.DateFormat("mmmm YYYY"));
			WritableCellFormat dataF1 = new WritableCellFormat(new jxl.write.DateFormat("dd.mm.YYYY"));
			WritableCellFormat dataF3 = new WritableCellFormat(new jxl.write.DateFormat("dd.mm.YYYY hh:MM"));
			WritableCellFormat dataF = dataF3;
			WritableCellFormat wytl = new WritableCellFormat(wytlFont);

			// The date cell format follows the mode: day, month name with year, or day with time
			// for raw rows.
			switch (comRodzaj.getSelectedIndex()) {
			case 0:
				dataF = dataF1;
				break;
			case 1:
				dataF = dataF2;
				break;
			case 2:
				dataF = dataF3;
				break;
			}

			WgDaty model = (WgDaty) tabela.getModel();
			int K = model.getColumnCount();
			for (int i = 0; i < K; i++) {
				Label kom = new Label(i, 0, model.getColumnName(i), wytl);
				arkusz.addCell(kom);
			}

			int N = model.getRowCount();
			Object o;
			String w;
			// Sheet rows are shifted by one to leave room for the header in row 0.
			for (int i = 0; i < N; i++) {
				DateTime data = new DateTime(0, i + 1, model.getDateAt(i), dataF,
						DateTime.GMT);
				arkusz.addCell(data);
				for (int j = 1; j < K; j++) {
					o = model.getValueAt(i, j);
					// Text that parses as an int becomes a numeric cell, so "123" becomes the
					// number 123; anything else, including "brak danych" and "", stays a text
					// label. Null cells are left empty.
					if (o != null) {
						w = o.toString();
						try {
							int parseInt = Integer.parseInt(w);
							o = new jxl.write.Number(j, i + 1, parseInt);
						} catch (Exception ex) {
							o = new Label(j, i + 1, w);
						}
						arkusz.addCell((WritableCell) o);
					}
				}
			}
			// Only the date column is autosized.
			CellView cv = new CellView();
			cv.setAutosize(true);
			arkusz.setColumnView(0, cv);
			// The workbook holds its contents in memory until write; close then finishes the file.
			zeszyt.write();
			zeszyt.close();
		}

	}

	/**
	 * Periodic model that sums each day.
	 */
	class ModelDzienny extends ModelOkresowy {
		ModelDzienny() {
			super(false);
		}
	}

	/**
	 * Periodic model that sums each month.
	 */
	class ModelMiesieczny extends ModelOkresowy {
		public ModelMiesieczny() {
			super(true);
		}
	}

	/**
	 * Turns counter readings into one row per day or per month, holding the total increase in each
	 * period. Periods with no readings between two periods that have them become "brak danych"
	 * rows. Each row keeps its period end in daty, for the exporters, and its label in kol1.
	 */
	class ModelOkresowy extends AbstractTableModel implements WgDaty {
		private final String[] KOL2 = { "Data", "Wartość" };
		private final String[] KOL4 = { "Data", "Wejście 1", "Wejście 2", "Wejście 3",
				"Wejście 4" };
		/**
		 * The row lists are cleared and refilled in place by probki on every regeneration.
		 */
		private final List<Date> daty = new ArrayList<Date>(64);
		private final List<String> kol1 = new ArrayList<String>(64);
		private final List<String> kol2 = new ArrayList<String>(64);
		/**
		 * Value lists for inputs 2 to 4; they are created on the first multi-input run and reused
		 * after that.
		 */
		private List<String> wartosci2;
		private List<String> wartosci3;
		private List<String> wartosci4;
		/**
		 * Maps column c (c ≥ 1) to wynik[c-1]; wynik[0] is kol2, so input 1 shares its list with
		 * single-input mode.
		 */
		private List<String>[] wynik = null;
		private boolean ww = false;
		private final boolean miesieczny;

		public ModelOkresowy() {
			miesieczny = false;
		}

		/**
		 * Monthly models relabel the date column as "Miesiąc"; the header arrays belong to this
		 * instance, so no other model is affected.
		 */
		public ModelOkresowy(boolean Miesieczny) {
			this.miesieczny = Miesieczny;
			if (miesieczny)
				KOL2[0] = KOL4[0] = "Miesiąc";
		}

		@Override
		public int getRowCount() {
			return kol1.size();
		}

		@Override
		public int getColumnCount() {
			if (ww) return KOL4.length;
			return KOL2.length;
		}

		@Override
		public String getColumnName(int column) {
			if (ww) return KOL4[column];
			return KOL2[column];
		}

		@Override
		public Date getDateAt(int row) {
			return daty.get(row);
		}

		@Override
		public Object getValueAt(int wiersz) {
			return getValueAt(wiersz, 1);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Column 0 is the period label; a value list shorter than the row index gives null
			// rather than an exception.
			if (columnIndex == 0) return kol1.get(rowIndex);
			else if (columnIndex > 0) {
				if (ww) {
					if (wynik == null || wynik[columnIndex - 1] == null)
						return null;
					else {
						if (wynik[columnIndex - 1].size() > rowIndex)
							return wynik[columnIndex - 1].get(rowIndex);
						else return null;
					}
				} else {
					if (kol2 == null || kol2.size() <= rowIndex) return null;
					return kol2.get(rowIndex);
				}
			}
			return null;
		}

		/**
		 * Rebuilds all rows from the samples in one pass. Events are skipped, counter readings are
		 * collected per period, and each period is closed when a reading falls past its end T1. ww
		 * comes from jestWW, which reads the outer probki list; generuj passes that same list
		 * here.
		 */
		public void probki(List<BL04Probka> probki) throws Exception {
			ww = jestWW();
			byte k = 0;
			Stack<BL04Probka> stos = new Stack<BL04Probka>();
			// Multi-input mode uses czesc[0] to czesc[3] for inputs 1 to 4, and czesc[4] for typ-0
			// readings, which feed no column.
			ArrayList<BL04Probka> czesc[] = new ArrayList[5];
			Date d;
			Date T0 = null;
			Date T1 = null;
			DateFormat format;
			if (miesieczny)
				format = formtDatyM;
			else
				format = formtDaty;
			daty.clear();
			kol1.clear();
			kol2.clear();
			if (ww) {
				if (wartosci2 == null) {
					wartosci2 = new ArrayList<String>(128);
					wartosci3 = new ArrayList<String>(128);
					wartosci4 = new ArrayList<String>(128);
				} else {
					wartosci2.clear();
					wartosci3.clear();
					wartosci4.clear();
				}
				if (wynik == null)
					wynik = new List[4];
				wynik[0] = kol2;
				wynik[1] = wartosci2;
				wynik[2] = wartosci3;
				wynik[3] = wartosci4;
				czesc[0] = new ArrayList<BL04Probka>(40);
				czesc[1] = new ArrayList<BL04Probka>(40);
				czesc[2] = new ArrayList<BL04Probka>(40);
				czesc[3] = new ArrayList<BL04Probka>(40);
				czesc[4] = new ArrayList<BL04Probka>(40);
			} else {
				czesc[0] = new ArrayList<BL04Probka>(40);
			}
			BL04Probka p = null, p2;

			// The loop also runs while p is non-null with the iterator exhausted, so a sample read
			// ahead by the grouping loop is still processed.
			for (Iterator<BL04Probka> iter = probki.iterator(); iter.hasNext() || p != null;) {
				// p is advanced only when the previous sample was consumed (set to null); the
				// grouping loop below may already have read the next sample ahead, the last one too.
				if (p == null) p = iter.next();
				if (p == null) continue;
				// One invalid sample aborts the whole report; generuj then shows its error dialog.
				if (!p.prawidlowa())
					throw new Exception("Niespójne dane !");
				if (!(p.typ() >= 0 && p.typ() <= 4)) { // zdarzenie
					p = null;
					continue;
				}

				d = p.czas();
				// The first counter reading opens the first period: its T1 is the end of that day,
				// or the last day of that month at 23:59:59.999.
				if (T0 == null) {
					T0 = d;
					kal.setTime(d);
					if (miesieczny)
						kal.set(Calendar.DAY_OF_MONTH, kal.getActualMaximum(Calendar.DAY_OF_MONTH));
					kal.set(Calendar.HOUR_OF_DAY, 23);
					kal.set(Calendar.MINUTE, 59);
					kal.set(Calendar.SECOND, 59);
					kal.set(Calendar.MILLISECOND, 999);
					T1 = kal.getTime();
				}

				if (ww) {
					// A reading past T1 closes the current period. An input with no readings gets
					// "", while an input with readings gets its suma, even if it has only one
					// reading, which gives 0.
					if (d.after(T1)) {
						daty.add(T1);
						kol1.add(format.format(T1));
						for (int i = 0; i < 4; i++)
							if (czesc[i].isEmpty())
								wynik[i].add("");
							else
								wynik[i].add(String.valueOf(suma(czesc[i])));
						czesc[0].clear();
						czesc[1].clear();
						czesc[2].clear();
						czesc[3].clear();
						kal.setTime(T1);
						nastepnyOkres();
						// Adds empty periods up to the reading. If T1 is the end of day 1 and the
						// reading is at 10:00 on day 4, days 2 and 3 get "brak danych" rows, and
						// day 4 becomes the new period.
						while (kal.getTimeInMillis() <= d.getTime()) {
							Date data = kal.getTime();
							daty.add(data);
							kol1.add(format.format(data));
							for (int i = 0; i < 4; i++)
								wynik[i].add("brak danych");
							nastepnyOkres();
						}
						T0 = d;
						kal.setTime(T0);
						if (miesieczny)
							kal.set(Calendar.DAY_OF_MONTH, kal.getActualMaximum(Calendar.DAY_OF_MONTH));
						kal.set(Calendar.HOUR_OF_DAY, 23);
						kal.set(Calendar.MINUTE, 59);
						kal.set(Calendar.SECOND, 59);
						kal.set(Calendar.MILLISECOND, 999);
						T1 = kal.getTime();
					}
					// Samples of typ 0 to 4 that share a timestamp are gathered as one group; the
					// first sample with a different time, or an event, is left in p for the next
					// pass.
					stos.removeAllElements();
					while (d.getTime() == p.czas().getTime() && p.typ() >= 0 && p.typ() <= 4) {
						stos.push(p);
						if (iter.hasNext())
							p = iter.next();
						else {
							p = null;
							break;
						}
					}
					// Popping the stack reverses each group, but every reading still lands in the
					// list for its own input, so each input's list stays in time order across
					// groups.
					while (!stos.empty()) {
						p2 = stos.pop();
						switch (p2.typ()) {
						case 0:
							k = 4;
							break;
						case 1:
							k = 0;
							break;
						case 2:
							k = 1;
							break;
						case 3:
							k = 2;
							break;
						case 4:
							k = 3;
							break;
						}
						czesc[k].add(p2);
					}
				} else {// nie WW
					// Single-input mode closes a period the same way, but a period needs at least
					// two readings to give a difference; with 0 or 1 reading it is written as
					// "brak danych".
					if (d.after(T1)) {
						daty.add(T1);
						kol1.add(format.format(T1));
						if (czesc[0].size() > 1)
							kol2.add(String.valueOf(suma(czesc[0])));
						else if (czesc[0].size() <= 1)
							kol2.add("brak danych");
						czesc[0].clear();
						kal.setTime(T1);
						nastepnyOkres();
						while (kal.getTimeInMillis() <= d.getTime()) {
							Date data = kal.getTime();
							daty.add(data);
							kol1.add(format.format(data));
							kol2.add("brak danych");
							nastepnyOkres();
						}

						T0 = d;
						kal.setTime(T0);
						if (miesieczny)
							kal.set(Calendar.DAY_OF_MONTH, kal.getActualMaximum(Calendar.DAY_OF_MONTH));
						kal.set(Calendar.HOUR_OF_DAY, 23);
						kal.set(Calendar.MINUTE, 59);
						kal.set(Calendar.SECOND, 59);
						kal.set(Calendar.MILLISECOND, 999);
						T1 = kal.getTime();
					}
					czesc[0].add(p);
					p = null;
				}
			}
			// The last open period is written only when it has more than two readings… more than
			// one reading, so an open period with a single reading produces no row at all.
			if (!ww) {
				if (!(czesc[0].isEmpty()) && czesc[0].size() > 1) {
					daty.add(T1);
					kol1.add(format.format(T1));
					kol2.add(String.valueOf(suma(czesc[0])));
					czesc[0].clear();
				}
			} else {
				// In multi-input mode the final flush depends only on input 1 having more than one
				// reading; the other inputs are written as they are.
				if (!(czesc[0].isEmpty()) && czesc[0].size() > 1) {
					daty.add(T1);
					kol1.add(format.format(T1));
					for (int i = 0; i < 4; i++)
						if (czesc[i].isEmpty())
							wynik[i].add("");
						else
							wynik[i].add(String.valueOf(suma(czesc[i])));
					czesc[0].clear();
					czesc[1].clear();
					czesc[2].clear();
					czesc[3].clear();
				}
			}
		}

		/** Moves kal one period on; a month step ends on that month's last day, as T1 does. */
		private void nastepnyOkres() {
			// Adding a month to day 31 gives the shorter month's last day; the set is still needed
			// when the next month is longer, for example from day 30 of a 30-day month to day 31.
			if (miesieczny) {
				kal.add(Calendar.MONTH, 1);
				kal.set(Calendar.DAY_OF_MONTH, kal.getActualMaximum(Calendar.DAY_OF_MONTH));
			} else
				kal.add(Calendar.DAY_OF_YEAR, 1);
		}

		/**
		 * Sums only the increases between consecutive readings. For 100, 105, 103, 110 the result
		 * is 5 + 7 = 12: the drop to 103 adds nothing but becomes the new base. An empty list or a
		 * single reading gives 0.
		 */
		private int suma(ArrayList<BL04Probka> c) {
			int s = 0, w0, w1;
			if (c.isEmpty()) return 0;
			w0 = c.get(0).stanLicznika();
			for (int i = 1; i < c.size(); i++) {
				w1 = c.get(i).stanLicznika();
				if (w1 > w0)
					s += w1 - w0;
				w0 = w1;
			}
			return s;
		}

	}
}
