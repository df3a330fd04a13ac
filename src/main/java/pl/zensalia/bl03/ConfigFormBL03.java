/*
 * Builds a Swing configuration form from a declarative description and reads the entered values
 * back. Each add method gives form.ustaw the parameter name and a type string of '#'-separated
 * pieces, for example "#int#1#10#5" for an integer from 1 to 10 defaulting to 5. Extra entries go
 * under "name@info", "name@label" or "@sepN". getFormPanel turns every plain name into an editor
 * via getParamComp and lays them out in FormPanel rows in form order, then applies tooltips and
 * labels. getParams works only after getFormPanel; it reads each editor through getParam, whose
 * encodings (combo index, date millis, "1"/"0") are the values getParamComp accepts. Attachments
 * are recorded only when their parameter was added first.
 */
package pl.zensalia.bl03;

import java.awt.Component;
import java.awt.Font;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import pl.szob.Atrybuty;
import pl.szob.object.Harm;

public class ConfigFormBL03 {
  /**
   * Type tags start with '#', so splitting on krzyzyk yields an empty first piece, the tag name
   * second and the arguments from index 2. '@' marks keys that are not parameters.
   */
  private static final String TEXT = "#text", TEXT2 = "#text2", PASS = "#pass",
      krzyzyk = "#", zero = "0", jeden = "1", DATE = "#date", BOOL = "#bool", FLOAT = "#float", ARRAY = "#array",
      SEP = "@sep", intS = "#int", at = "@";
  private Atrybuty form;
  private FormPanel formP;
  /**
   * The next separator number to try; it only grows, so this instance does not reuse a number
   * after its separator is removed.
   */
  private int sepNr = 0;

  /** Konstruktor */
  public ConfigFormBL03() {
    form = new Atrybuty();
  }

  /** Konstruktor ustawiający formularz konfiguracyjny */
  public ConfigFormBL03(Atrybuty form) {
    this.form = form;
  }

  /** Dodaj parametr tekstowy */
  public void addParametr(String name) {
    form.ustaw(name, TEXT);
  }

  /** Dodaj parametr typu hasło */
  public void addPassword(String name) {
    form.ustaw(name, PASS);
  }

  /** Dodaj parametr tekstowy z domyślną treścią */
  public void addParametr(String name, String def) {
    // The default follows the tag as the third '#' piece. getParamComp reads only that piece, so
    // any text after a '#' inside the default is dropped.
    StringBuilder sb = new StringBuilder(TEXT);
    sb.append(krzyzyk);
    sb.append(def);
    form.ustaw(name, sb.toString());
  }

  /** Dodaj pole tekstowe */
  public void addTextParametr(String name) {
    form.ustaw(name, TEXT2);
  }

  /** Dodaj pole tekstowe z domyślną zawartością */
  public void addTextParametr(String name, String def) {
    // Same layout as the one-line default; the text area shows it as s[2] when no value is given.
    StringBuilder sb = new StringBuilder(TEXT2);
    sb.append(krzyzyk);
    sb.append(def);
    form.ustaw(name, sb.toString());
  }

  /** Dodaj parametr całkowity */
  public void addIntParametr(String name) {
    // Without bounds, getParamComp creates a plain JSpinner with no limits.
    form.ustaw(name, intS);
  }

  /** Dodaj parametr całkowity z dopuszczalnym przedziałem */
  public void addIntParametr(String name, int min, int max) {
    StringBuilder sb = new StringBuilder(intS);
    sb.append(krzyzyk).append(min);
    sb.append(krzyzyk).append(max);
    form.ustaw(name, sb.toString());
  }

  /** Dodaj parametr całkowity z dopuszczalnym przedziałem i wartością domyślną */
  public void addIntParametr(String name, int min, int max, int def) {
    StringBuilder sb = new StringBuilder(intS);
    sb.append(krzyzyk).append(min);
    sb.append(krzyzyk).append(max);
    // A default outside [min, max] is left out, and the spinner then starts at min; for example
    // (1, 10, 20) stores "#int#1#10".
    if (def >= min && def <= max) {
      sb.append(krzyzyk).append(def);
    }
    form.ustaw(name, sb.toString());
  }

  /** Dodaj parametr logiczny */
  public void addBoolParametr(String name, boolean def) {
    // Stored as "#bool#1" or "#bool#0"; getParamComp reads the flag as s[2].
    StringBuilder sb = new StringBuilder(BOOL);
    if (def) {
      sb.append(krzyzyk).append(jeden);
    } else {
      sb.append(krzyzyk).append(zero);
    }
    form.ustaw(name, sb.toString());
  }

  /** Dodaj parametr zawierający datę */
  public void addDateParametr(String name, long min, long max, long def) {
    StringBuilder sb = new StringBuilder(DATE);
    // Bounds and default are kept only when min is positive. With min 0 the entry is just "#date"
    // and the spinner has no limits. A non-positive def is left out, so the spinner keeps its own
    // initial date.
    if (min > 0) {
      sb.append(krzyzyk).append(min);
      sb.append(krzyzyk).append(max);
      if (def > 0) sb.append(krzyzyk).append(def);
    }
    form.ustaw(name, sb.toString());
  }

  /** Dodaj parametr zmiennoprzecinkowy */
  public void addFloatParametr(String name) {
    form.ustaw(name, FLOAT);
  }

  /** Dodaj parametr zmiennoprzecinkowy ze zdefiniowanym przedziałem */
  public void addFloatParametr(String name, float min, float max) {
    StringBuilder sb = new StringBuilder(FLOAT);
    // Floats are written in Java's text form: 0.5f and 2f give "#float#0.5#2.0", which
    // Float.parseFloat reads back.
    sb.append(krzyzyk).append(min);
    sb.append(krzyzyk).append(max);
    form.ustaw(name, sb.toString());
  }

  /** Dodaj parametr zmiennoprzecinkowy ze zdefiniowanym przedziałem i domyślną wartością */
  public void addFloatParametr(String name, float min, float max, float def) {
    StringBuilder sb = new StringBuilder(FLOAT);
    sb.append(krzyzyk).append(min);
    sb.append(krzyzyk).append(max);
    // As with integers, a default outside [min, max] is omitted and the spinner starts at min.
    if (def >= min && def <= max) {
      sb.append(krzyzyk).append(def);
    }
    form.ustaw(name, sb.toString());
  }

  /** Dodaj parametr wybierany z listy */
  public void addArrayParametr(String name, String[] array) {
    StringBuilder sb = new StringBuilder(ARRAY);
    // Options become "#array#a#b#c". The saved selection is the option's index, not its text, so
    // reordering the options changes what saved values mean.
    for (int i = 0; i < array.length; i++) {
      sb.append(krzyzyk).append(array[i]);
    }
    form.ustaw(name, sb.toString());
  }

  /** Dodaj parametr wybierany z listy */
  public void addArrayParametr(String name, String v1, String v2, String v3) {
    addArrayParametr(name, new String[] { v1, v2, v3 });
  }

  /**
   * Informacja o parametrze - tooltip text
   */
  public void addParametrInfo(String name, String info) {
    // The attachment is kept only for a parameter already present, so call this after the matching
    // add method.
    if (form.wartosc(name) != null) {
      form.ustaw(name.concat(at + "info"), info);
    }
  }

  /**
   * Info dla poszczególnych opcji parametru wybranego z listy
   */
  public void addParametrInfo(String name, String[] info) {
    if (form.wartosc(name) == null) return;
    // Only list parameters get per-option info, and the value keeps the ARRAY prefix, for example
    // "#array#first#second".
    if (form.wartosc(name).toString().startsWith(ARRAY)) {
      StringBuilder sb = new StringBuilder(ARRAY);
      for (int i = 0; i < info.length; i++) {
        sb.append(krzyzyk).append(info[i]);
      }
      form.ustaw(name.concat(at + "infos"), sb.toString());
    }
  }

  /** Etykiety poszczególnych opcji parametru wybieranego z listy */
  public void addParametrVLabels(String name, String[] label) {
    if (form.wartosc(name) == null) return;
    if (form.wartosc(name).toString().startsWith(ARRAY)) {
      // Unlike the info list, this value has no ARRAY tag, for example "#yes#no".
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < label.length; i++) {
        sb.append(krzyzyk).append(label[i]);
      }
      form.ustaw(name.concat(at + "labels"), sb.toString());
    }
  }

  /** Etykieta parametru pokazywana na panelu konfiguracyjnym */
  public void addParametrLabel(String name, String label) {
    if (form.wartosc(name) != null) {
      form.ustaw(name.concat(at + "label"), label);
    }
  }

  /** Dodaj separator */
  public void addSeparator(String lbl) {
    // A null label becomes empty, which FormPanel.addSeparator shows in the normal font.
    if (lbl == null) lbl = "";
    // Separators get numbered keys "@sep0", "@sep1" so several can coexist; numbers a given form
    // already holds are skipped.
    while (form.wartosc(SEP + sepNr) != null) sepNr++;
    form.ustaw(SEP + sepNr, lbl);
    sepNr++;
  }

  /**
   * Wycofanie parametru z listy parametrów
   */
  public void removeParametr(String name) {
    // Removes the parameter and every "name@..." attachment. Removing shifts later entries down,
    // so the same index is examined again.
    for (int i = 0; i < form.rozmiar(); i++) {
      String k = form.klucz(i).toString();
      // The '@' suffix check means removing "a" leaves both "ab" and "ab@info" in place.
      if (k.equals(name) || k.startsWith(name + at)) {
        form.usun(k);
        i--;
      }
    }
  }

  /**
   * Wyznacz formularz.
   */
  public void setForm(Atrybuty form) {
    this.form = form;
    // A null form also drops the built panel, so getParams returns null. A new non-null form keeps
    // the old panel until getFormPanel runs again.
    if (form == null) formP = null;
  }

  /** Zwraca zdefiniowany formularz */
  public Atrybuty getForm() {
    return form;
  }

  /**
   * Zwraca wartości parametrów wprowadzone w formularzu, najpierw
   * trzeba wygenerować panel
   */
  public Atrybuty getParams() {
    // Null until getFormPanel has built the panel.
    if (formP == null) return null;
    Atrybuty atr = new Atrybuty();
    try {
      // K also holds separator keys. Their JLabel gives null from getParam, so they are not copied
      // into the result.
      Iterator<String> iter = formP.K.iterator();
      for (; iter.hasNext();) {
        String k = iter.next();
        String v = getParam(formP.getComp(k));
        // Empty text and password fields give null and are left out, so those names are absent
        // rather than empty.
        if (v != null) atr.ustaw(k, v);
      }
      return atr;
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Zwraca wybraną wartość lub null
   */
  public static String getParam(Component comp) {
    String prm = null;
    // JPasswordField must be tested before JTextField because it is a subclass; otherwise it would
    // be read through getText.
    if (comp instanceof JPasswordField) {
      JPasswordField pf = (JPasswordField) comp;
      char[] tab = pf.getPassword();
      if (tab == null || tab.length == 0) return null;
      prm = String.valueOf(tab);
    } else if (comp instanceof JTextField) {
      prm = ((JTextField) comp).getText();
      if (prm == null || prm.length() == 0) return null;
    } else if (comp instanceof JSpinner) {
      SpinnerModel model = ((JSpinner) comp).getModel();
      // Date spinners yield epoch milliseconds, which getParamComp and getDateConfParam parse with
      // Long.parseLong.
      if (model instanceof SpinnerDateModel) {
        prm = String.valueOf(((SpinnerDateModel) model).getDate().getTime());
      } else {
        prm = String.valueOf(((JSpinner) comp).getValue());
      }
    } else if (comp instanceof JComboBox) {
      // The combo's index is returned, not its text; -1 means nothing is selected.
      prm = String.valueOf(((JComboBox) comp).getSelectedIndex());
    } else if (comp instanceof JCheckBox) {
      // Checkboxes encode as "1" or "0", matching the BOOL default format.
      if (((JCheckBox) comp).isSelected()) prm = jeden;
      else prm = zero;
    } else if (comp instanceof JTextArea) {
      // A text area returns its text even when it is empty, unlike the one-line field.
      JTextArea ta = (JTextArea) comp;
      StringWriter sw = new StringWriter();
      sw.write(ta.getText());
      sw.flush();
      prm = sw.toString();
    }
    // Any other component, such as a separator label, gives null.
    return prm;
  }

  /**
   * Komponent prezentujący i umożliwiający edycję parametru
   */
  public static Component getParamComp(String paramType, String value) {
    Component comp = null;
    try {
      // With no type, the editor is a ten-column text field holding the value.
      if (paramType == null || paramType.length() == 0) {
        return new JTextField(value, 10);
      } else if (paramType.startsWith(ARRAY)) {
        // Cuts off "#array#" (seven characters), leaving the '#'-separated options. An entry with
        // no options makes substring throw, so the outer catch reports it and no component is
        // returned.
        paramType = paramType.substring(7, paramType.length());
        JComboBox combo = new JComboBox(paramType.split(krzyzyk));
        if (value != null) {
          try {
            // A non-numeric or out-of-range index throws and falls back to the first option; for
            // example "7" with three options selects index 0.
            combo.setSelectedIndex(Integer.parseInt(value));
          } catch (Exception E) {
            combo.setSelectedIndex(0);
          }
        } else {
          combo.setSelectedIndex(0);
        }
        comp = combo;
      } else if (paramType.startsWith(intS)) {
        // split gives 2 pieces for "#int", 4 with bounds and 5 with a default. Any other count
        // leaves comp null, and the parameter gets no row.
        String[] s = paramType.split(krzyzyk);
        JSpinner spin;
        if (s.length == 2) {
          spin = new JSpinner();
          if (value != null) {
            try {
              // An unparsable stored value is ignored, and the spinner keeps its start value.
              spin.setValue(Integer.valueOf(value));
            } catch (Exception e) {
            }
          }
          comp = spin;
        } else if (s.length == 4) {
          int min = Integer.parseInt(s[2]), maks = Integer.parseInt(s[3]);
          // With bounds only, the spinner starts at min.
          spin = new JSpinner(new SpinnerNumberModel(min, min, maks, 1));
          if (value != null) {
            try {
              spin.setValue(Integer.valueOf(value));
            } catch (Exception e) {
            }
          }
          comp = spin;
        } else if (s.length == 5) {
          int min = Integer.parseInt(s[2]), maks = Integer.parseInt(s[3]), def = Integer.parseInt(s[4]);
          spin = new JSpinner(new SpinnerNumberModel(def, min, maks, 1));
          if (value != null) {
            try {
              spin.setValue(Integer.valueOf(value));
            } catch (Exception e) {
            }
          }
          comp = spin;
        }
      } else if (paramType.startsWith(FLOAT)) {
        String[] s = paramType.split(krzyzyk);
        JSpinner spin;
        if (s.length == 2) {
          spin = new JSpinner();
          if (value != null) {
            try {
              spin.setValue(Float.valueOf(value));
            } catch (Exception e) {
            }
          }
          comp = spin;
        } else if (s.length == 4) {
          float min = Float.parseFloat(s[2]), maks = Float.parseFloat(s[3]);
          // The model holds doubles with step 1, so the value is set as a Double too.
          spin = new JSpinner(new SpinnerNumberModel(min, min, maks, 1d));
          if (value != null) {
            try {
              spin.setValue(Double.valueOf(value));
            } catch (Exception e) {
            }
          }
          comp = spin;
        } else if (s.length == 5) {
          // def is the start value, and a parsable value then replaces it; for example
          // "#float#0.0#5.0#2.5" starts at 2.5.
          float min = Float.parseFloat(s[2]), maks = Float.parseFloat(s[3]), def = Float.parseFloat(s[4]);
          spin = new JSpinner(new SpinnerNumberModel(def, min, maks, 1d));
          if (value != null) {
            try {
              spin.setValue(Double.valueOf(value));
            } catch (Exception e) {
            }
          }
          comp = spin;
        }
      } else if (paramType.startsWith(DATE)) {
        SpinnerDateModel sm = new SpinnerDateModel();
        JSpinner spin = new JSpinner(sm);
        String[] s = paramType.split(krzyzyk);
        // Start, end and default are each optional and parsed separately; a bad number skips only
        // that setting.
        if (s.length > 2) {
          try {
            sm.setStart(new Date(Long.parseLong(s[2])));
          } catch (Exception e) {
          }
        }
        if (s.length > 3) {
          try {
            sm.setEnd(new Date(Long.parseLong(s[3])));
          } catch (Exception e) {
          }
        }
        // The stored default applies only when no value is given; otherwise the value below is
        // used.
        if (s.length > 4 && value == null) {
          try {
            sm.setValue(new Date(Long.parseLong(s[4])));
          } catch (Exception e) {
          }
        }
        if (value != null) {
          try {
            long t = Long.parseLong(value);
            spin.setValue(new Date(t));
          } catch (Exception e) {
          }
        }
        spin.revalidate();
        comp = spin;
      } else if (paramType.startsWith(BOOL)) {
        JCheckBox check = new JCheckBox();
        String[] s = paramType.split(krzyzyk);
        // The type's default is applied first, then a value of "1" or "0" overrides it. Any other
        // value keeps the default.
        if (s.length == 3) {
          if (s[2].equals(jeden)) check.setSelected(true);
          else if (s[2].equals(zero)) check.setSelected(false);
        }
        if (jeden.equals(value)) check.setSelected(true);
        else if (zero.equals(value)) check.setSelected(false);
        comp = check;
      } else if (paramType.startsWith(TEXT2)) {
        // Without this branch, "#text2" types would fall to the final one-line field. A non-empty
        // value wins; otherwise the default in s[2] is shown.
        String[] s = paramType.split(krzyzyk);
        comp = new JTextArea();
        if (value != null && value.length() > 0) {
          ((JTextArea) comp).setText(value);
        } else if (s.length >= 3) {
          ((JTextArea) comp).setText(s[2]);
        }
      } else if (paramType.startsWith(PASS)) {
        comp = new JPasswordField();
      } else {
        // Everything else, including "#text", "#text#def" and unknown tags, becomes a one-line
        // field. The default s[2] fills it only when value is null, so an empty saved value stays
        // empty.
        String[] s = paramType.split(krzyzyk);
        comp = new JTextField(value, 10);
        if (s.length >= 3 && value == null) {
          ((JTextField) comp).setText(s[2]);
        }

      }
    } catch (Exception E) {
      // Errors are printed, and comp is returned as it stands, which may be null.
      System.out.println("getParamComp:" + E.toString());
      E.printStackTrace();
    }
    return comp;
  }

  /** Parametr całkowity z przekazanego formularza */
  public static int getIntConfParam(Atrybuty conf, String name, int def) {
    // A missing or non-numeric entry makes the call below throw, and def is returned instead.
    try {
      return getIntConfParam(conf, name);
    } catch (Exception e) {
      return def;
    }
  }

  /** Parametr całkowity z przekazanego formularza */
  public static int getIntConfParam(Atrybuty conf, String name) throws Exception {
    // A missing name throws through toString on the null lookup result.
    return Integer.parseInt(conf.wartosc(name).toString());
  }

  /** Parametr typu data z przekazanego formularza */
  public static Date getDateConfParam(Atrybuty conf, String name, Date def) {
    Date d;
    try {
      // Any failure, including a missing or non-numeric entry, yields def.
      d = getDateConfParam(conf, name);
    } catch (Exception E) {
      d = def;
    }
    return d;
  }

  /** Parametr typu data z przekazanego formularza */
  public static Date getDateConfParam(Atrybuty conf, String name) throws Exception {
    // The value is read as epoch milliseconds, the form getParam uses for date spinners.
    return new Date(Long.parseLong(conf.wartosc(name).toString()));
  }

  /** Parametr typu harmonogram */
  public static Harm getHarmConfParam(Atrybuty conf, String name) {
    Object s = conf.wartosc(name);
    try {
      // Both a missing entry and a Harm construction failure give null.
      if (s == null) return null;
      return new Harm(s.toString());
    } catch (Exception E) {
      return null;
    }
  }

  /**
   * Parametr logiczny, konfigurowany przez ConfigFormBL03
   */
  public static boolean getBoolConfParam(Atrybuty conf, String name, boolean def) {
    boolean r;
    try {
      r = getBoolConfParam(conf, name);
    } catch (Exception E) {
      r = def;
    }
    return r;
  }

  /**
   * Throws when the entry is missing, which lets the three-argument overload fall back to its
   * default.
   */
  public static boolean getBoolConfParam(Atrybuty conf, String name) throws Exception {
    if (conf.wartosc(name) == null) throw new NullPointerException("Brak parametru " + name);
    // Only "1" or "true" count as true; any other text, such as "0" or "TRUE", is false.
    return (jeden.equals(conf.wartosc(name).toString()) || "true".equals(conf.wartosc(name).toString()));
  }

  /** Wypełniony panel z wartościami formularza */
  public FormPanel getFormPanel(Atrybuty values) {
    // Each call replaces formP, so later getParams calls read this new panel.
    formP = new FormPanel();
    // In the first pass, rows are created in form order. Names containing '@' are attachments or
    // separators and get no editor.
    for (int i = 0; i < form.rozmiar(); i++) {
      String name = form.klucz(i).toString();
      if (!name.contains("@")) {
        Component comp;
        // Values are looked up by the same parameter name, so a row shows the saved value or, when
        // none exists, the type's default.
        if (values != null) comp = getParamComp(form.wartosc(name).toString(), values.wartTekst(name));
        else comp = getParamComp(form.wartosc(name).toString(), null);
        // A null component, from a type getParamComp cannot build, leaves the parameter without a
        // row.
        if (comp != null) {
          formP.add(comp, name);
          // A list named "mies" with no saved value preselects the current month. Calendar.MONTH
          // is zero-based, so in March index 2 is chosen.
          if ("mies".equals(name) && (values == null || values.wartTekst(name) == null) && (comp instanceof JComboBox)) {
            JComboBox jCB = (JComboBox) comp;
            jCB.setSelectedIndex(Calendar.getInstance().get(Calendar.MONTH));
          }
        }
      } else if (name.startsWith(SEP)) {
        // Only keys starting with "@sep" become separators; other '@' keys are handled in the
        // second pass.
        formP.addSeparator(name, form.wartTekst(name));
      }
    }
    // The second pass runs after every row exists, so an attachment finds its component wherever
    // it sits in the form.
    for (int k = 0; k < form.rozmiar(); k++) {
      String name = form.klucz(k).toString();
      if (name.contains("@")) {
        String[] n = name.split("\\@"); // nazwa parametru i rodzaj dodatku
        // For "@sep0" the pieces are "" and "sep0", so separators match neither check. Entries
        // such as "infos" and "labels" are also not applied here.
        if ("info".equals(n[1])) {
          Component[] comp = new Component[2];
          // The tooltip goes on both the label and the editor. getLbl and getComp return null for
          // unknown names, and the instanceof test skips them.
          comp[0] = formP.getLbl(n[0]);
          comp[1] = formP.getComp(n[0]);
          for (byte i = 0; i < comp.length; i++)
            if (comp[i] instanceof JComponent) {
              JComponent jComp = (JComponent) comp[i];
              jComp.setToolTipText(form.wartosc(name).toString());
            }
        } else if ("label".equals(n[1])) {
          // Replaces the default label text, which is the parameter name itself.
          Component comp = formP.getLbl(n[0]);
          if (comp != null && comp instanceof JLabel) {
            JLabel jComp = (JLabel) comp;
            jComp.setText(form.wartosc(name).toString());
          }
        }
      }
    }
    return formP;
  }

  /**
   * Panel zawierający wartości formularza
   */
  public class FormPanel extends javax.swing.JPanel {
    /**
     * K, LBL and COMP are parallel lists: index i holds a row's key, label and editor. Each row's
     * grid line is the list size minus one at the time it is added.
     */
    public ArrayList<String> K = new ArrayList<String>();
    private ArrayList<Component> LBL = new ArrayList<Component>();
    private ArrayList<Component> COMP = new ArrayList<Component>();

    public FormPanel() {
      super();
      setLayout(new java.awt.GridBagLayout());
      setOpaque(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
      // Separators hold the same JLabel in LBL and COMP, so that label is set twice.
      super.setEnabled(enabled);
      for (int i = 0; i < K.size(); i++) {
        LBL.get(i).setEnabled(enabled);
        COMP.get(i).setEnabled(enabled);
      }
    }

    public void add(Component comp, String paramN) {
      // The label starts as the parameter name; getFormPanel may replace its text later.
      JLabel lblN = new JLabel(paramN);
      // Any existing entry with this key is dropped from the lists first, so lookups find the new
      // component.
      remove(paramN);
      K.add(paramN);
      LBL.add(lblN);
      COMP.add(comp);

      // A text area gets one cell two columns wide, with the label above it. Other editors put the
      // label in column 0 and the horizontally stretched editor in column 1.
      if (comp instanceof JTextArea) {
        JPanel p = new JPanel();
        p.setLayout(new java.awt.BorderLayout(0, 0));
        p.add(lblN, java.awt.BorderLayout.NORTH);
        p.add(comp, java.awt.BorderLayout.CENTER);
        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(2, 5, 2, 0);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = K.size() - 1;
        gridBagConstraints.gridwidth = 2;
        this.add(p, gridBagConstraints);
      } else {
        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(2, 5, 2, 0);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = K.size() - 1;

        this.add(lblN, gridBagConstraints);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(2, 5, 2, 5);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = K.size() - 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        this.add(comp, gridBagConstraints);
      }
    }

    public void remove(String paramN) {
      // Removes the key, label and editor at one index so the three lists stay aligned; an unknown
      // key does nothing.
      int i = K.indexOf(paramN);
      if (i >= 0) {
        K.remove(i);
        LBL.remove(i);
        COMP.remove(i);
      }
    }

    /** separator, w którym ta sama etykieta służy jako opis i komponent */
    public void addSeparator(String n, String lbl) {
      JLabel l = new JLabel(lbl);
      // An empty label keeps the normal font and gives a plain gap row.
      if (lbl != null && lbl.length() > 0) {
        Font f = l.getFont();
        l.setFont(f.deriveFont(Font.BOLD | Font.ITALIC, f.getSize() + 3));
      }
      remove(n); // jak juz istnieje
      K.add(n);
      LBL.add(l);
      COMP.add(l);

      java.awt.GridBagConstraints gridBagConstraints;
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
      gridBagConstraints.insets = new java.awt.Insets(4, 5, 0, 5);
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = K.size() - 1;
      gridBagConstraints.gridwidth = 2;
      this.add(l, gridBagConstraints);
    }

    /** Zwraca komponent edycji parametru */
    public Component getComp(String param) {
      // Lookup goes by the key's index in K and returns null for an unknown key.
      int i = K.indexOf(param);
      if (i >= 0) return COMP.get(i);
      return null;
    }

    public Component getLbl(String param) {
      int i = K.indexOf(param);
      if (i >= 0) return LBL.get(i);
      return null;
    }

  }
}
