/*
 * Swing form that shows and edits one BL04Konfiguracja. setKonfiguracja copies the fields of a
 * configuration into spinners, text fields and check boxes. getKonfiguracja reads the widgets back
 * into that same object, or into a new one when none was set. The konf field is the state shared
 * between them, and compareKonfiguracja also replaces it, so the object that getKonfiguracja fills
 * is whichever one was passed last. Each per-input setting is a row of four widgets mapped to
 * indices 0 to 3 of an array, and the three check boxes of an input pack into bits 0x80, 0x40 and
 * 0x20 of one input_cfg entry.
 */
package pl.zensalia.bl03;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.szob.profibus.pbs.BL04Konfiguracja;

/**
 * Lays itself out with a GroupLayout built in initComponents, while five nested JPanels each hold
 * one labelled row, or block of rows, of four per-input widgets.
 */
public class ZaawansowanePanel extends javax.swing.JPanel {

	/**
	 * Configuration last passed to setKonfiguracja or compareKonfiguracja, or created by
	 * getKonfiguracja; stays null until one of those runs. getKonfiguracja writes widget values
	 * into this same object, so any caller holding a reference to it sees the change.
	 */
	private BL04Konfiguracja konf;
	/**
	 * Check boxes named inputN_cfgM: N selects input_cfg index N-1 and M selects the bit, where 1
	 * is 0x80, 2 is 0x40 and 3 is 0x20.
	 */
	private JCheckBox input1_cfg1;
	private JCheckBox input1_cfg2;
	private JCheckBox input1_cfg3;
	/**
	 * Name fields for inputs 1 to 4, copied to and from input1_name through input4_name of the
	 * configuration.
	 */
	private JTextField input1_name;
	private JCheckBox input2_cfg1;
	private JCheckBox input2_cfg2;
	private JCheckBox input2_cfg3;
	private JTextField input2_name;
	private JCheckBox input3_cfg1;
	private JCheckBox input3_cfg2;
	private JCheckBox input3_cfg3;
	private JTextField input3_name;
	private JCheckBox input4_cfg1;
	private JCheckBox input4_cfg2;
	private JCheckBox input4_cfg3;
	private JTextField input4_name;
	/**
	 * Sub-panels, each with its own GroupLayout; the input_cfg panel holds three rows of check
	 * boxes and the others one row each.
	 */
	private JPanel input_cfg_panel;
	/**
	 * Number of inputs, limited by its Byte model to 0..6 and stored in konf.input_l.
	 */
	private JSpinner input_l;
	/**
	 * Per-input masks with Byte models limited to 0..63, so only the low six bits can be set from
	 * the form; mapped to input_m[0] through input_m[3].
	 */
	private JSpinner input_m1;
	private JSpinner input_m2;
	private JSpinner input_m3;
	private JSpinner input_m4;
	private JPanel input_m_panel;
	private JPanel input_name_panel;
	/**
	 * Fixed captions; none is read back, and setEnabled leaves them as they are.
	 */
	private JLabel jLabel1;
	private JLabel jLabel10;
	private JLabel jLabel11;
	private JLabel jLabel12;
	private JLabel jLabel13;
	private JLabel jLabel14;
	private JLabel jLabel15;
	private JLabel jLabel16;
	private JLabel jLabel17;
	private JLabel jLabel18;
	private JLabel jLabel19;
	private JLabel jLabel2;
	private JLabel jLabel20;
	private JLabel jLabel21;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private JLabel jLabel8;
	private JLabel jLabel9;
	/**
	 * Free-text model name; compareKonfiguracja compares it with equals, so a template matches
	 * only on exactly the same text.
	 */
	private JTextField model;
	/**
	 * Byte spinner limited to 0..3 by its model, stored in konf.no_sens_i.
	 */
	private JSpinner no_sens_i;
	private JSpinner scr_i;
	/**
	 * Byte spinners limited to 0..4, stored in konf.scr_l and konf.scr_i.
	 */
	private JSpinner scr_l;
	/**
	 * Holds an Integer from 0 to 255 rather than a Byte, so the mask is shown unsigned;
	 * setKonfiguracja and getKonfiguracja convert between this and the signed value in
	 * konf.sens_m.
	 */
	private JSpinner sens_m;
	/**
	 * Display of konf.sn only; getKonfiguracja never writes it back.
	 */
	private JLabel sn;
	/**
	 * Integer spinners from 0 to 255 for t_min[0] through t_min[3]; unlike the Byte spinners they
	 * are read back with Integer casts.
	 */
	private JSpinner t_min1;
	private JSpinner t_min2;
	private JSpinner t_min3;
	private JSpinner t_min4;
	private JPanel t_min_panel;
	/**
	 * Byte spinner from 0 to 7; every change rewrites timer_t through timerStateChanged.
	 */
	private JSpinner timer;
	/**
	 * Text chosen by timerStateChanged from the timer value: empty for 0, a fixed string for 1 to
	 * 5, and "!" otherwise.
	 */
	private JLabel timer_t;
	/**
	 * Integer spinners from 0 to 255 for tp_min[0] through tp_min[3].
	 */
	private JSpinner tp_min1;
	private JSpinner tp_min2;
	private JSpinner tp_min3;
	private JSpinner tp_min4;
	private JPanel tp_min_panel;
	/**
	 * Display of konf.ver only, like sn.
	 */
	private JLabel ver;

	/**
	 * Every widget is created before the constructor returns. setKonfiguracja, getKonfiguracja,
	 * compareKonfiguracja's later effects and setEnabled all dereference these widgets, so they
	 * depend on this having finished.
	 */
	public ZaawansowanePanel() {
		initComponents();
	}

	/**
	 * Loads every editable field of konf into the widgets and keeps the reference, which
	 * getKonfiguracja later fills in place. A null argument is stored and then throws
	 * NullPointerException at the first field read. input_m, input_cfg, t_min and tp_min must each
	 * have at least four entries, or index 3 throws.
	 */
	public void setKonfiguracja(BL04Konfiguracja konf) {

		// Stored first so that a later getKonfiguracja writes back into the caller's object and
		// not into a fresh one.
		this.konf = konf;

		model.setText(konf.model);
		// The spinner keeps whatever Number class it is handed, and stepping keeps that class.
		// This value must therefore be a Byte, which a byte field autoboxes to, or the (Byte) cast
		// in getKonfiguracja fails.
		timer.setValue(konf.timer);
		scr_l.setValue(konf.scr_l);
		scr_i.setValue(konf.scr_i);
		// Masking with 0xFF turns a signed byte into its unsigned value, e.g. -1 becomes 255 and
		// -128 becomes 128, which lands inside the spinner's 0..255 range.
		sens_m.setValue(konf.sens_m & 0xFF);
		no_sens_i.setValue(konf.no_sens_i);
		input_l.setValue(konf.input_l);

		// A null name clears the field, and getText then returns an empty string. After a round
		// trip through getKonfiguracja the name is therefore "" and no longer null.
		input1_name.setText(konf.input1_name);
		input2_name.setText(konf.input2_name);
		input3_name.setText(konf.input3_name);
		input4_name.setText(konf.input4_name);

		// Indices 0 to 3 of input_m go to the four mask spinners in order, entering as Byte for
		// the same reason as timer.
		input_m1.setValue(konf.input_m[0]);
		input_m2.setValue(konf.input_m[1]);
		input_m3.setValue(konf.input_m[2]);
		input_m4.setValue(konf.input_m[3]);

		// Only bits 0x80, 0x40 and 0x20 of each entry are shown. For example, 0xA5 checks cfg1 and
		// cfg3 and leaves cfg2 clear, while its low bits 0x05 have no widget and are not kept by
		// getKonfiguracja.
		input1_cfg1.setSelected((konf.input_cfg[0] & 0x80) != 0);
		input1_cfg2.setSelected((konf.input_cfg[0] & 0x40) != 0);
		input1_cfg3.setSelected((konf.input_cfg[0] & 0x20) != 0);
		input2_cfg1.setSelected((konf.input_cfg[1] & 0x80) != 0);
		input2_cfg2.setSelected((konf.input_cfg[1] & 0x40) != 0);
		input2_cfg3.setSelected((konf.input_cfg[1] & 0x20) != 0);
		input3_cfg1.setSelected((konf.input_cfg[2] & 0x80) != 0);
		input3_cfg2.setSelected((konf.input_cfg[2] & 0x40) != 0);
		input3_cfg3.setSelected((konf.input_cfg[2] & 0x20) != 0);
		input4_cfg1.setSelected((konf.input_cfg[3] & 0x80) != 0);
		input4_cfg2.setSelected((konf.input_cfg[3] & 0x40) != 0);
		input4_cfg3.setSelected((konf.input_cfg[3] & 0x20) != 0);

		// t_min and tp_min go into Integer spinners, so these values must arrive as Integer for
		// the (Integer) casts in getKonfiguracja to succeed.
		t_min1.setValue(konf.t_min[0]);
		t_min2.setValue(konf.t_min[1]);
		t_min3.setValue(konf.t_min[2]);
		t_min4.setValue(konf.t_min[3]);

		tp_min1.setValue(konf.tp_min[0]);
		tp_min2.setValue(konf.tp_min[1]);
		tp_min3.setValue(konf.tp_min[2]);
		tp_min4.setValue(konf.tp_min[3]);

		// String.valueOf renders sn as text; neither this label nor ver is read back, so their
		// values in konf stay untouched by getKonfiguracja.
		ver.setText(konf.ver);
		sn.setText(String.valueOf(konf.sn));

	}

	/**
	 * Copies the current widget values into konf and returns it, creating a new BL04Konfiguracja
	 * only when no configuration was set. Because konf is reused, the object given earlier to
	 * setKonfiguracja or compareKonfiguracja is changed as well. ver and sn keep whatever values
	 * that object already had.
	 */
	public BL04Konfiguracja getKonfiguracja() {

		// With no prior setKonfiguracja or compareKonfiguracja call, the result starts from a
		// default-constructed object. Its arrays are then written at indices 0 to 3.
		if (konf == null) {
			konf = new BL04Konfiguracja();
		}

		konf.model = model.getText();
		// These casts rely on each spinner still holding a Byte, as set up by the Byte models in
		// initComponents and by setKonfiguracja. Any other Number class would throw
		// ClassCastException here.
		konf.timer = (Byte) timer.getValue();
		konf.scr_l = (Byte) scr_l.getValue();
		konf.scr_i = (Byte) scr_i.getValue();
		// Narrowing to byte maps 255 to -1 and 128 to -128, which undoes the 0xFF mask in
		// setKonfiguracja. A value therefore survives a set and get round trip unchanged, e.g. -1
		// to 255 and back to -1.
		konf.sens_m = (byte) (0xFF & (Integer) sens_m.getValue());
		konf.no_sens_i = (Byte) no_sens_i.getValue();
		konf.input_l = (Byte) input_l.getValue();

		// getText does not return null, so every name written here is a string, possibly empty.
		// compareKonfiguracja then compares such a name instead of treating it as a wildcard.
		konf.input1_name = input1_name.getText();
		konf.input2_name = input2_name.getText();
		konf.input3_name = input3_name.getText();
		konf.input4_name = input4_name.getText();

		// Mask spinners 1 to 4 map to input_m indices 0 to 3 and must hold Byte values.
		konf.input_m[0] = (Byte) input_m1.getValue();
		konf.input_m[1] = (Byte) input_m2.getValue();
		konf.input_m[2] = (Byte) input_m3.getValue();
		konf.input_m[3] = (Byte) input_m4.getValue();

		// Each entry is reset to zero before its bits are ORed in, so an unchecked box clears its
		// bit and any bits below 0x20 are dropped. For example, checking cfg1 and cfg3 gives 0x80
		// | 0x20 = 0xA0.
		konf.input_cfg[0] = 0;
		if (input1_cfg1.isSelected()) {
			konf.input_cfg[0] |= 0x80;
		}
		if (input1_cfg2.isSelected()) {
			konf.input_cfg[0] |= 0x40;
		}
		if (input1_cfg3.isSelected()) {
			konf.input_cfg[0] |= 0x20;
		}
		// Same packing for input 2, then inputs 3 and 4, each into its own index.
		konf.input_cfg[1] = 0;
		if (input2_cfg1.isSelected()) {
			konf.input_cfg[1] |= 0x80;
		}
		if (input2_cfg2.isSelected()) {
			konf.input_cfg[1] |= 0x40;
		}
		if (input2_cfg3.isSelected()) {
			konf.input_cfg[1] |= 0x20;
		}
		konf.input_cfg[2] = 0;
		if (input3_cfg1.isSelected()) {
			konf.input_cfg[2] |= 0x80;
		}
		if (input3_cfg2.isSelected()) {
			konf.input_cfg[2] |= 0x40;
		}
		if (input3_cfg3.isSelected()) {
			konf.input_cfg[2] |= 0x20;
		}

		konf.input_cfg[3] = 0;
		if (input4_cfg1.isSelected()) {
			konf.input_cfg[3] |= 0x80;
		}
		if (input4_cfg2.isSelected()) {
			konf.input_cfg[3] |= 0x40;
		}
		if (input4_cfg3.isSelected()) {
			konf.input_cfg[3] |= 0x20;
		}

		// Integer casts match the Integer models of the t_min and tp_min spinners, whose values
		// lie within 0..255.
		konf.t_min[0] = (Integer) t_min1.getValue();
		konf.t_min[1] = (Integer) t_min2.getValue();
		konf.t_min[2] = (Integer) t_min3.getValue();
		konf.t_min[3] = (Integer) t_min4.getValue();

		konf.tp_min[0] = (Integer) tp_min1.getValue();
		konf.tp_min[1] = (Integer) tp_min2.getValue();
		konf.tp_min[2] = (Integer) tp_min3.getValue();
		konf.tp_min[3] = (Integer) tp_min4.getValue();

		// The returned object is konf itself, not a copy, so later edits followed by another call
		// overwrite the same object.
		return konf;
	}

	/**
	 * Metoda porównująca podaną konfigurację z listą konfiguracji wzorcowych.
	 * 
	 * @return nazwa modelu, gdy któraś konfiguracja pasuje, w przeciwnym razie "user"
	 */
	public String compareKonfiguracja(BL04Konfiguracja konf, BL04Konfiguracja[] model) {

		// Stores the argument as konf without loading it into the widgets. A later getKonfiguracja
		// therefore overwrites this object with whatever the form currently shows.
		this.konf = konf;

		// Templates are tried in array order, and the first full match ends the search; an empty
		// array skips the loop and yields "user". konf.model must be non-null because equals is
		// called on it. Each template must be non-null, with arrays of at least four entries.
		for (int i = 0; i < model.length; i++) {
			// Every scalar field must be equal, and so must entries 0 to 3 of input_m, input_cfg,
			// t_min and tp_min. A null input name in konf matches any template name, while a
			// non-null name must equal the template's; against a null template name, equals
			// returns false.
			if (konf.model.equals(model[i].model)
					&& konf.timer == model[i].timer
					&& konf.scr_l == model[i].scr_l
					&& konf.scr_i == model[i].scr_i
					&& konf.sens_m == model[i].sens_m
					&& konf.no_sens_i == model[i].no_sens_i
					&& konf.input_l == model[i].input_l
					&& (konf.input1_name == null || konf.input1_name
							.equals(model[i].input1_name))
					&& (konf.input2_name == null || konf.input2_name
							.equals(model[i].input2_name))
					&& (konf.input3_name == null || konf.input3_name
							.equals(model[i].input3_name))
					&& (konf.input4_name == null || konf.input4_name
							.equals(model[i].input4_name))
					&& konf.input_m[0] == model[i].input_m[0]
					&& konf.input_m[1] == model[i].input_m[1]
					&& konf.input_m[2] == model[i].input_m[2]
					&& konf.input_m[3] == model[i].input_m[3]
					&& konf.input_cfg[0] == model[i].input_cfg[0]
					&& konf.input_cfg[1] == model[i].input_cfg[1]
					&& konf.input_cfg[2] == model[i].input_cfg[2]
					&& konf.input_cfg[3] == model[i].input_cfg[3]
					&& konf.t_min[0] == model[i].t_min[0]
					&& konf.t_min[1] == model[i].t_min[1]
					&& konf.t_min[2] == model[i].t_min[2]
					&& konf.t_min[3] == model[i].t_min[3]
					&& konf.tp_min[0] == model[i].tp_min[0]
					&& konf.tp_min[1] == model[i].tp_min[1]
					&& konf.tp_min[2] == model[i].tp_min[2]
					&& konf.tp_min[3] == model[i].tp_min[3]) {
				// konf.model equals model[i].model here, so the returned text is the matching
				// template's model name.
				return konf.model;
			}
		}
		// Reached when no template matches, including when the array is empty.
		return "user";
	}

	/**
	 * Włącza i wyłącza wszystkie pola edycyjne
	 */
	@Override
	public void setEnabled(boolean enable) {
		// The JPanel version is called first so the panel's own enabled flag follows the argument.
		// It does not pass the flag on to child components, so each editing widget is switched
		// below. Labels, including ver, sn and timer_t, are not changed.
		super.setEnabled(enable);
		model.setEnabled(enable);
		timer.setEnabled(enable);
		scr_l.setEnabled(enable);
		scr_i.setEnabled(enable);
		sens_m.setEnabled(enable);
		no_sens_i.setEnabled(enable);
		input_l.setEnabled(enable);

		input1_name.setEnabled(enable);
		input2_name.setEnabled(enable);
		input3_name.setEnabled(enable);
		input4_name.setEnabled(enable);

		input_m1.setEnabled(enable);
		input_m2.setEnabled(enable);
		input_m3.setEnabled(enable);
		input_m4.setEnabled(enable);

		input1_cfg1.setEnabled(enable);
		input1_cfg2.setEnabled(enable);
		input1_cfg3.setEnabled(enable);
		input2_cfg1.setEnabled(enable);
		input2_cfg2.setEnabled(enable);
		input2_cfg3.setEnabled(enable);
		input3_cfg1.setEnabled(enable);
		input3_cfg2.setEnabled(enable);
		input3_cfg3.setEnabled(enable);
		input4_cfg1.setEnabled(enable);
		input4_cfg2.setEnabled(enable);
		input4_cfg3.setEnabled(enable);

		t_min1.setEnabled(enable);
		t_min2.setEnabled(enable);
		t_min3.setEnabled(enable);
		t_min4.setEnabled(enable);

		tp_min1.setEnabled(enable);
		tp_min2.setEnabled(enable);
		tp_min3.setEnabled(enable);
		tp_min4.setEnabled(enable);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		// Creates every widget, then sets captions, spinner models and listeners. It then builds a
		// GroupLayout for each sub-panel and finally one for this panel. The spinner models fix
		// both the allowed range of each field and the Number class that getKonfiguracja casts to.
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		model = new JTextField();
		jLabel3 = new JLabel();
		ver = new JLabel();
		jLabel4 = new JLabel();
		timer = new JSpinner();
		jLabel18 = new JLabel();
		timer_t = new JLabel();
		jLabel20 = new JLabel();
		jLabel5 = new JLabel();
		scr_l = new JSpinner();
		jLabel6 = new JLabel();
		scr_i = new JSpinner();
		jLabel7 = new JLabel();
		sens_m = new JSpinner();
		jLabel8 = new JLabel();
		no_sens_i = new JSpinner();
		jLabel9 = new JLabel();
		input_l = new JSpinner();
		input_name_panel = new JPanel();
		jLabel11 = new JLabel();
		input1_name = new JTextField();
		input2_name = new JTextField();
		input3_name = new JTextField();
		input4_name = new JTextField();
		input_m_panel = new JPanel();
		jLabel10 = new JLabel();
		input_m1 = new JSpinner();
		input_m2 = new JSpinner();
		input_m3 = new JSpinner();
		input_m4 = new JSpinner();
		input_cfg_panel = new JPanel();
		jLabel12 = new JLabel();
		jLabel13 = new JLabel();
		input1_cfg1 = new JCheckBox();
		input2_cfg1 = new JCheckBox();
		input3_cfg1 = new JCheckBox();
		input4_cfg1 = new JCheckBox();
		jLabel14 = new JLabel();
		input1_cfg2 = new JCheckBox();
		input2_cfg2 = new JCheckBox();
		input3_cfg2 = new JCheckBox();
		input4_cfg2 = new JCheckBox();
		jLabel15 = new JLabel();
		input1_cfg3 = new JCheckBox();
		input2_cfg3 = new JCheckBox();
		input3_cfg3 = new JCheckBox();
		input4_cfg3 = new JCheckBox();
		t_min_panel = new JPanel();
		jLabel16 = new JLabel();
		t_min1 = new JSpinner();
		t_min2 = new JSpinner();
		t_min3 = new JSpinner();
		t_min4 = new JSpinner();
		jLabel19 = new JLabel();
		tp_min_panel = new JPanel();
		jLabel17 = new JLabel();
		tp_min1 = new JSpinner();
		tp_min2 = new JSpinner();
		tp_min3 = new JSpinner();
		tp_min4 = new JSpinner();
		jLabel21 = new JLabel();
		sn = new JLabel();

		jLabel1.setText("Model:");

		// Fixed caption shown immediately before the editable model field, with no gap between
		// them.
		jLabel2.setText("BL04");

		model.setColumns(5);

		jLabel3.setText("wer.:");

		// Placeholder shown until setKonfiguracja supplies the version text.
		ver.setText("00.00");

		jLabel4.setText("Timer0:");

		// Byte model from 0 to 7 in steps of 1. Building it from Byte values is what makes
		// getValue return Byte for the cast in getKonfiguracja.
		timer.setModel(new SpinnerNumberModel(Byte.valueOf((byte) 0),
						Byte.valueOf((byte) 0), Byte.valueOf((byte) 7),
						Byte.valueOf((byte) 1)));
		// Every value change, from the arrows, typed input or setKonfiguracja, reruns
		// timerStateChanged and refreshes timer_t.
		timer.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				timerStateChanged(evt);
			}
		});

		jLabel18.setText("t=");

		// Initial text, shown while timer is at its starting value of 0. A change event fires only
		// when the value actually changes, so this text stays until timer moves off 0.
		timer_t.setText("23,7");

		jLabel20.setText("[ms]");

		jLabel5.setText("Liczba licznik\u00f3w na ekranie:");

		// scr_l and scr_i both use Byte models from 0 to 4.
		scr_l.setModel(new SpinnerNumberModel(Byte.valueOf((byte) 0),
						Byte.valueOf((byte) 0), Byte.valueOf((byte) 4),
						Byte.valueOf((byte) 1)));

		jLabel6.setText("Indeks licznika na ekranie:");

		scr_i.setModel(new SpinnerNumberModel(Byte.valueOf((byte) 0),
						Byte.valueOf((byte) 0), Byte.valueOf((byte) 4),
						Byte.valueOf((byte) 1)));

		jLabel7.setText("Maska stanu czujnik\u00f3w:");

		// Integer model from 0 to 255, not Byte, so the mask can be shown as an unsigned value.
		sens_m.setModel(new SpinnerNumberModel(0, 0, 255, 1));

		jLabel8.setText("Wejscie kontrolne:");

		// Byte model from 0 to 3.
		no_sens_i.setModel(new SpinnerNumberModel(Byte.valueOf((byte) 0),
						Byte.valueOf((byte) 0), Byte.valueOf((byte) 3),
						Byte.valueOf((byte) 1)));

		jLabel9.setText("Liczba wej\u015b\u0107:");

		// Byte model from 0 to 6.
		input_l.setModel(new SpinnerNumberModel(Byte.valueOf((byte) 0),
						Byte.valueOf((byte) 0), Byte.valueOf((byte) 6),
						Byte.valueOf((byte) 1)));

		jLabel11.setText("Nazwa wej\u015bcia:");

		// Six columns sets a preferred width, but the layout below fixes each name field at 50
		// pixels.
		input1_name.setColumns(6);
		input1_name.setToolTipText("");

		input2_name.setColumns(6);
		input2_name.setToolTipText("");

		input3_name.setColumns(6);
		input3_name.setToolTipText("");
		input3_name.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				input3_nameActionPerformed(evt);
			}
		});

		input4_name.setColumns(6);
		input4_name.setToolTipText("");

		// Horizontally, the 110-pixel caption and four 50-pixel fields run in sequence with
		// related gaps. Min and max are both the preferred size, so the widgets do not stretch. A
		// trailing gap from 0 to Short.MAX_VALUE absorbs any extra width.
		GroupLayout input_name_panelLayout = new GroupLayout(input_name_panel);
		input_name_panel.setLayout(input_name_panelLayout);
		input_name_panelLayout
				.setHorizontalGroup(input_name_panelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								input_name_panelLayout
										.createSequentialGroup()
										.addComponent(jLabel11,
												GroupLayout.PREFERRED_SIZE,
												110,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(input1_name,
												GroupLayout.PREFERRED_SIZE, 50,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(input2_name,
												GroupLayout.PREFERRED_SIZE, 50,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(input3_name,
												GroupLayout.PREFERRED_SIZE, 50,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(input4_name,
												GroupLayout.PREFERRED_SIZE, 50,
												GroupLayout.PREFERRED_SIZE)
										.addGap(0, 0, Short.MAX_VALUE)));
		// Vertically, the caption and fields align on the text baseline. A flexible leading gap
		// and trailing alignment push the row to the bottom of the sub-panel when it is given
		// extra height.
		input_name_panelLayout
				.setVerticalGroup(input_name_panelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								Alignment.TRAILING,
								input_name_panelLayout
										.createSequentialGroup()
										.addGap(0, 0, Short.MAX_VALUE)
										.addGroup(
												input_name_panelLayout
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(jLabel11)
														.addComponent(
																input1_name,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																input2_name,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																input3_name,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																input4_name,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))));

		jLabel10.setText("Maska wej\u015bcia:");

		// Byte models from 0 to 63, one per input mask, all built the same way so the four read
		// back alike.
		input_m1.setModel(new SpinnerNumberModel(Byte.valueOf((byte) 0),
						Byte.valueOf((byte) 0), Byte.valueOf((byte) 63),
						Byte.valueOf((byte) 1)));

		input_m2.setModel(new SpinnerNumberModel(Byte.valueOf((byte) 0),
						Byte.valueOf((byte) 0), Byte.valueOf((byte) 63),
						Byte.valueOf((byte) 1)));

		input_m3.setModel(new SpinnerNumberModel(Byte.valueOf((byte) 0),
						Byte.valueOf((byte) 0), Byte.valueOf((byte) 63),
						Byte.valueOf((byte) 1)));

		input_m4.setModel(new SpinnerNumberModel(Byte.valueOf((byte) 0),
						Byte.valueOf((byte) 0), Byte.valueOf((byte) 63),
						Byte.valueOf((byte) 1)));

		// Same row shape as the name row: a 110-pixel caption, four fixed 50-pixel spinners and a
		// flexible tail gap.
		GroupLayout input_m_panelLayout = new GroupLayout(input_m_panel);
		input_m_panel.setLayout(input_m_panelLayout);
		input_m_panelLayout
				.setHorizontalGroup(input_m_panelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								input_m_panelLayout
										.createSequentialGroup()
										.addComponent(jLabel10,
												GroupLayout.PREFERRED_SIZE,
												110,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(input_m1,
												GroupLayout.PREFERRED_SIZE, 50,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(input_m2,
												GroupLayout.PREFERRED_SIZE, 50,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(input_m3,
												GroupLayout.PREFERRED_SIZE, 50,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(input_m4,
												GroupLayout.PREFERRED_SIZE, 50,
												GroupLayout.PREFERRED_SIZE)
										.addGap(0, 0, Short.MAX_VALUE)));
		input_m_panelLayout
				.setVerticalGroup(input_m_panelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								Alignment.TRAILING,
								input_m_panelLayout
										.createSequentialGroup()
										.addGap(0, 0, Short.MAX_VALUE)
										.addGroup(
												input_m_panelLayout
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(jLabel10)
														.addComponent(
																input_m1,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																input_m2,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																input_m3,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																input_m4,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))));

		// Header caption that the layout below stretches across the full width of the config
		// block.
		jLabel12.setText("Konfiguracja wej\u015bcia:");

		jLabel13.setText("Dzielenie");

		input1_cfg1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				input1_cfg1ActionPerformed(evt);
			}
		});

		input2_cfg1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				input2_cfg1ActionPerformed(evt);
			}
		});

		input3_cfg1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				input3_cfg1ActionPerformed(evt);
			}
		});

		input4_cfg1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				input4_cfg1ActionPerformed(evt);
			}
		});

		jLabel14.setText("Dzia\u0142anie odwrotne:");

		input1_cfg2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				input1_cfg2ActionPerformed(evt);
			}
		});

		input2_cfg2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				input2_cfg2ActionPerformed(evt);
			}
		});

		input3_cfg2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				input3_cfg2ActionPerformed(evt);
			}
		});

		input4_cfg2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				input4_cfg2ActionPerformed(evt);
			}
		});

		jLabel15.setText("Wej\u015bcie kierunkowe:");

		input1_cfg3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				input1_cfg3ActionPerformed(evt);
			}
		});

		input2_cfg3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				input2_cfg3ActionPerformed(evt);
			}
		});

		input3_cfg3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				input3_cfg3ActionPerformed(evt);
			}
		});

		input4_cfg3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				input4_cfg3ActionPerformed(evt);
			}
		});

		// Laid out as three rows (cfg1, cfg2, cfg3) and four input columns. Input 1's boxes form a
		// column right after the captions. The boxes of inputs 2 to 4 form three sequences
		// separated by unrelated gaps, each box fixed at 50 pixels. A fixed 50-pixel gap closes
		// the block on the right.
		GroupLayout input_cfg_panelLayout = new GroupLayout(input_cfg_panel);
		input_cfg_panel.setLayout(input_cfg_panelLayout);
		input_cfg_panelLayout
				.setHorizontalGroup(input_cfg_panelLayout
						.createParallelGroup(Alignment.LEADING)
						.addComponent(jLabel12, GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(
								input_cfg_panelLayout
										.createSequentialGroup()
										.addGroup(
												input_cfg_panelLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addGroup(
																input_cfg_panelLayout
																		.createSequentialGroup()
																		.addComponent(
																				jLabel13,
																				GroupLayout.PREFERRED_SIZE,
																				110,
																				GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED,
																				GroupLayout.DEFAULT_SIZE,
																				Short.MAX_VALUE)
																		.addComponent(
																				input1_cfg1,
																				GroupLayout.PREFERRED_SIZE,
																				50,
																				GroupLayout.PREFERRED_SIZE))
														.addGroup(
																input_cfg_panelLayout
																		.createSequentialGroup()
																		.addGroup(
																				input_cfg_panelLayout
																						.createParallelGroup(
																								Alignment.LEADING)
																						.addComponent(
																								jLabel14,
																								GroupLayout.PREFERRED_SIZE,
																								110,
																								GroupLayout.PREFERRED_SIZE)
																						.addComponent(
																								jLabel15))
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				input_cfg_panelLayout
																						.createParallelGroup(
																								Alignment.LEADING)
																						.addComponent(
																								input1_cfg2,
																								GroupLayout.PREFERRED_SIZE,
																								50,
																								GroupLayout.PREFERRED_SIZE)
																						.addComponent(
																								input1_cfg3,
																								GroupLayout.PREFERRED_SIZE,
																								50,
																								GroupLayout.PREFERRED_SIZE))))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.UNRELATED)
										.addGroup(
												input_cfg_panelLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addGroup(
																input_cfg_panelLayout
																		.createSequentialGroup()
																		.addComponent(
																				input2_cfg1,
																				GroupLayout.PREFERRED_SIZE,
																				50,
																				GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				input3_cfg1,
																				GroupLayout.PREFERRED_SIZE,
																				50,
																				GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				input4_cfg1,
																				GroupLayout.PREFERRED_SIZE,
																				50,
																				GroupLayout.PREFERRED_SIZE))
														.addGroup(
																input_cfg_panelLayout
																		.createSequentialGroup()
																		.addComponent(
																				input2_cfg2,
																				GroupLayout.PREFERRED_SIZE,
																				50,
																				GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				input3_cfg2,
																				GroupLayout.PREFERRED_SIZE,
																				50,
																				GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				input4_cfg2,
																				GroupLayout.PREFERRED_SIZE,
																				50,
																				GroupLayout.PREFERRED_SIZE))
														.addGroup(
																input_cfg_panelLayout
																		.createSequentialGroup()
																		.addComponent(
																				input2_cfg3,
																				GroupLayout.PREFERRED_SIZE,
																				50,
																				GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				input3_cfg3,
																				GroupLayout.PREFERRED_SIZE,
																				50,
																				GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				input4_cfg3,
																				GroupLayout.PREFERRED_SIZE,
																				50,
																				GroupLayout.PREFERRED_SIZE)))
										.addGap(50, 50, 50)));
		// Vertically, jLabel12 comes first, followed by the cfg1, cfg2 and cfg3 rows in turn.
		// Nested parallel groups with trailing alignment keep the boxes of inputs 1 to 4 level
		// within each row.
		input_cfg_panelLayout
				.setVerticalGroup(input_cfg_panelLayout
						.createParallelGroup(Alignment.LEADING)
						.addComponent(input2_cfg3, Alignment.TRAILING)
						.addGroup(
								Alignment.TRAILING,
								input_cfg_panelLayout
										.createSequentialGroup()
										.addGroup(
												input_cfg_panelLayout
														.createParallelGroup(
																Alignment.TRAILING)
														.addComponent(
																input2_cfg2)
														.addGroup(
																input_cfg_panelLayout
																		.createSequentialGroup()
																		.addComponent(
																				jLabel12)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				input_cfg_panelLayout
																						.createParallelGroup(
																								Alignment.TRAILING)
																						.addGroup(
																								input_cfg_panelLayout
																										.createParallelGroup(
																												Alignment.LEADING)
																										.addComponent(
																												input1_cfg1,
																												Alignment.TRAILING)
																										.addComponent(
																												jLabel13))
																						.addComponent(
																								input2_cfg1)
																						.addComponent(
																								input3_cfg1)
																						.addComponent(
																								input4_cfg1))
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				input_cfg_panelLayout
																						.createParallelGroup(
																								Alignment.TRAILING)
																						.addGroup(
																								input_cfg_panelLayout
																										.createParallelGroup(
																												Alignment.LEADING)
																										.addComponent(
																												jLabel14)
																										.addComponent(
																												input1_cfg2)
																										.addComponent(
																												input3_cfg2,
																												Alignment.TRAILING))
																						.addComponent(
																								input4_cfg2))))
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												input_cfg_panelLayout
														.createParallelGroup(
																Alignment.TRAILING)
														.addGroup(
																input_cfg_panelLayout
																		.createParallelGroup(
																				Alignment.LEADING)
																		.addComponent(
																				jLabel15)
																		.addComponent(
																				input1_cfg3)
																		.addComponent(
																				input3_cfg3,
																				Alignment.TRAILING))
														.addComponent(
																input4_cfg3))));

		// Caption for the t_min row; the row also ends with the jLabel19 caption after the fourth
		// spinner.
		jLabel16.setText("Tmin[n]:");

		// Integer models from 0 to 255, which is why getKonfiguracja reads these four with Integer
		// casts.
		t_min1.setModel(new SpinnerNumberModel(0, 0, 255, 1));

		t_min2.setModel(new SpinnerNumberModel(0, 0, 255, 1));

		t_min3.setModel(new SpinnerNumberModel(0, 0, 255, 1));

		t_min4.setModel(new SpinnerNumberModel(0, 0, 255, 1));

		jLabel19.setText("T=t*n");

		// Same row shape as the other per-input rows, plus jLabel19 after the fourth spinner
		// before the flexible tail gap.
		GroupLayout t_min_panelLayout = new GroupLayout(t_min_panel);
		t_min_panel.setLayout(t_min_panelLayout);
		t_min_panelLayout
				.setHorizontalGroup(t_min_panelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								t_min_panelLayout
										.createSequentialGroup()
										.addComponent(jLabel16,
												GroupLayout.PREFERRED_SIZE,
												110,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(t_min1,
												GroupLayout.PREFERRED_SIZE, 50,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(t_min2,
												GroupLayout.PREFERRED_SIZE, 50,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(t_min3,
												GroupLayout.PREFERRED_SIZE, 50,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(t_min4,
												GroupLayout.PREFERRED_SIZE, 50,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jLabel19)
										.addGap(0, 0, Short.MAX_VALUE)));
		// Vertically a single baseline-aligned row, without the flexible leading gap the name and
		// mask rows use.
		t_min_panelLayout
				.setVerticalGroup(t_min_panelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								t_min_panelLayout
										.createParallelGroup(Alignment.BASELINE)
										.addComponent(jLabel16)
										.addComponent(t_min1,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(t_min2,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(t_min3,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(t_min4,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(jLabel19)));

		jLabel17.setText("Tp_min[n]:");

		// Integer models from 0 to 255, matching the t_min spinners.
		tp_min1.setModel(new SpinnerNumberModel(0, 0, 255, 1));

		tp_min2.setModel(new SpinnerNumberModel(0, 0, 255, 1));

		tp_min3.setModel(new SpinnerNumberModel(0, 0, 255, 1));

		tp_min4.setModel(new SpinnerNumberModel(0, 0, 255, 1));

		// Same row shape as the t_min row, but without a trailing caption.
		GroupLayout tp_min_panelLayout = new GroupLayout(tp_min_panel);
		tp_min_panel.setLayout(tp_min_panelLayout);
		tp_min_panelLayout
				.setHorizontalGroup(tp_min_panelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								tp_min_panelLayout
										.createSequentialGroup()
										.addComponent(jLabel17,
												GroupLayout.PREFERRED_SIZE,
												110,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(tp_min1,
												GroupLayout.PREFERRED_SIZE, 50,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(tp_min2,
												GroupLayout.PREFERRED_SIZE, 50,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(tp_min3,
												GroupLayout.PREFERRED_SIZE, 50,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(tp_min4,
												GroupLayout.PREFERRED_SIZE, 50,
												GroupLayout.PREFERRED_SIZE)
										.addGap(0, 0, Short.MAX_VALUE)));
		tp_min_panelLayout
				.setVerticalGroup(tp_min_panelLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								tp_min_panelLayout
										.createParallelGroup(Alignment.BASELINE)
										.addComponent(jLabel17)
										.addComponent(tp_min1,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(tp_min2,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(tp_min3,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(tp_min4,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)));

		jLabel21.setText("NS:");

		// Right-aligned text inside the fixed 35-pixel slot that the main layout gives sn, with
		// "0" shown until setKonfiguracja runs.
		sn.setHorizontalAlignment(SwingConstants.RIGHT);
		sn.setText("0");

		// The panel's own layout has two parts. The header block holds the model, timer and the
		// five scalar settings. Below it, the five sub-panels stretch to the full width.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// Horizontally, captions jLabel5 to jLabel9 form one column and the five scalar spinners
		// another. That spinner group is non-resizable, so they share one width, with sens_m
		// preferring 52 pixels. Above them sit the Model and Timer0 captions, then model with its
		// prefix, the wer. caption, and timer. A third column holds t=, timer_t and [ms], and
		// below those ver, NS and sn.
		layout.setHorizontalGroup(layout
				.createParallelGroup(Alignment.LEADING)
				.addComponent(input_name_panel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(input_m_panel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(input_cfg_panel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(tp_min_panel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(t_min_panel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(
						layout.createSequentialGroup()
								.addGroup(
										layout.createParallelGroup(
												Alignment.LEADING)
												.addGroup(
														layout.createSequentialGroup()
																.addGroup(
																		layout.createParallelGroup(
																				Alignment.LEADING)
																				.addComponent(
																						jLabel5)
																				.addComponent(
																						jLabel6)
																				.addComponent(
																						jLabel7)
																				.addComponent(
																						jLabel8)
																				.addComponent(
																						jLabel9))
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addGroup(
																		layout.createParallelGroup(
																				Alignment.LEADING,
																				false)
																				.addComponent(
																						scr_l)
																				.addComponent(
																						scr_i)
																				.addComponent(
																						sens_m,
																						GroupLayout.DEFAULT_SIZE,
																						52,
																						Short.MAX_VALUE)
																				.addComponent(
																						no_sens_i)
																				.addComponent(
																						input_l)))
												.addGroup(
														layout.createSequentialGroup()
																.addGroup(
																		layout.createParallelGroup(
																				Alignment.TRAILING,
																				false)
																				.addComponent(
																						jLabel4,
																						Alignment.LEADING,
																						GroupLayout.DEFAULT_SIZE,
																						GroupLayout.DEFAULT_SIZE,
																						Short.MAX_VALUE)
																				.addComponent(
																						jLabel1,
																						Alignment.LEADING,
																						GroupLayout.DEFAULT_SIZE,
																						GroupLayout.DEFAULT_SIZE,
																						Short.MAX_VALUE))
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addGroup(
																		layout.createParallelGroup(
																				Alignment.LEADING,
																				false)
																				.addGroup(
																						layout.createSequentialGroup()
																								.addComponent(
																										jLabel2)
																								.addGap(0,
																										0,
																										0)
																								.addComponent(
																										model,
																										GroupLayout.PREFERRED_SIZE,
																										GroupLayout.DEFAULT_SIZE,
																										GroupLayout.PREFERRED_SIZE)
																								.addPreferredGap(
																										LayoutStyle.ComponentPlacement.RELATED)
																								.addComponent(
																										jLabel3))
																				.addComponent(
																						timer))
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addGroup(
																		layout.createParallelGroup(
																				Alignment.LEADING)
																				.addGroup(
																						layout.createSequentialGroup()
																								.addComponent(
																										jLabel18)
																								.addPreferredGap(
																										LayoutStyle.ComponentPlacement.RELATED)
																								.addComponent(
																										timer_t)
																								.addPreferredGap(
																										LayoutStyle.ComponentPlacement.RELATED)
																								.addComponent(
																										jLabel20))
																				.addGroup(
																						layout.createSequentialGroup()
																								.addComponent(
																										ver)
																								.addPreferredGap(
																										LayoutStyle.ComponentPlacement.UNRELATED)
																								.addComponent(
																										jLabel21)
																								.addGap(0,
																										0,
																										0)
																								.addComponent(
																										sn,
																										GroupLayout.PREFERRED_SIZE,
																										35,
																										GroupLayout.PREFERRED_SIZE)))))
								.addGap(0, 0, Short.MAX_VALUE)));
		// Vertically, the order is: model row, timer row, the five scalar rows each on its own
		// baseline, then the name, mask, config, t_min and tp_min panels, each at its preferred
		// height.
		layout.setVerticalGroup(layout
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addGroup(
										layout.createParallelGroup(
												Alignment.BASELINE)
												.addComponent(jLabel1)
												.addComponent(jLabel2)
												.addComponent(model,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(jLabel3)
												.addComponent(ver).addComponent(jLabel21).addComponent(sn))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												Alignment.BASELINE)
												.addComponent(jLabel4)
												.addComponent(timer,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(jLabel18)
												.addComponent(timer_t)
												.addComponent(jLabel20))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												Alignment.BASELINE)
												.addComponent(jLabel5)
												.addComponent(scr_l,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												Alignment.BASELINE)
												.addComponent(jLabel6)
												.addComponent(scr_i,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												Alignment.BASELINE)
												.addComponent(jLabel7)
												.addComponent(sens_m,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												Alignment.BASELINE)
												.addComponent(jLabel8)
												.addComponent(no_sens_i,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												Alignment.BASELINE)
												.addComponent(jLabel9)
												.addComponent(input_l,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(input_name_panel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(input_m_panel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(input_cfg_panel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(t_min_panel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(tp_min_panel,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)));
	}

	private void input3_nameActionPerformed(ActionEvent evt) {
	}

	private void input1_cfg3ActionPerformed(ActionEvent evt) {
	}

	private void input4_cfg2ActionPerformed(ActionEvent evt) {
	}

	private void input3_cfg2ActionPerformed(ActionEvent evt) {
	}

	private void input2_cfg2ActionPerformed(ActionEvent evt) {
	}

	private void input1_cfg2ActionPerformed(ActionEvent evt) {
	}

	private void input4_cfg1ActionPerformed(ActionEvent evt) {
	}

	private void input3_cfg1ActionPerformed(ActionEvent evt) {
	}

	private void input2_cfg1ActionPerformed(ActionEvent evt) {
	}

	private void input1_cfg1ActionPerformed(ActionEvent evt) {
	}

	private void input2_cfg3ActionPerformed(ActionEvent evt) {
	}

	private void input3_cfg3ActionPerformed(ActionEvent evt) {
	}

	private void input4_cfg3ActionPerformed(ActionEvent evt) {
	}

	// Shows the timer period in ms for the selected prescaler value
	private void timerStateChanged(ChangeEvent evt) {
		// Unboxes the Byte from timer's 0..7 model. Value 0 clears the label and values 1 to 5
		// each get a fixed text. Values 6 and 7, though the model allows them, reach the default
		// case and show "!".
		switch ((Byte) timer.getValue()) {
			case 0:
				// Passing null leaves the label with no text.
				timer_t.setText(null);
				break;
			case 1:
				timer_t.setText("0,02");
				break;
			case 2:
				timer_t.setText("0,18");
				break;
			case 3:
				timer_t.setText("1,5");
				break;
			case 4:
				timer_t.setText("5,92");
				break;
			case 5:
				timer_t.setText("23,7");
				break;
			// Taken for every value without its own case, which within the model's range means 6
			// and 7.
			default:
				timer_t.setText("!");
		}
	}
}
