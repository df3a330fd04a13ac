package pl.zensalia.bl03;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

import pl.szob.Atrybuty;

/** The link settings forms: their description and the fields built from it. */
class ConfigFormBL03Test {
  @Test
  void usuniecieParametruZDodatkami() {
    ConfigFormBL03 f = new ConfigFormBL03();
    f.addParametr("port");
    f.addParametrInfo("port", "Nazwa portu");
    f.addParametrLabel("port", "Port");
    f.addIntParametr("port0");
    f.addSeparator("Połączenie");
    // The info and label go with port. port0 and the separator remain, with port0 first.
    f.removeParametr("port");
    Atrybuty a = f.getForm();
    assertEquals(2, a.rozmiar());
    assertEquals("port0", a.klucz(0));
  }

  @Test
  void ograniczonyParametrZmiennoprzecinkowyZWartosciaKroczy() {
    // Bounds 0.0..10.0, starting at 2.5. One step up gives 3.5.
    JSpinner s = (JSpinner) ConfigFormBL03.getParamComp("#float#0.0#10.0", "2.5");
    // Stepped as assistive technology does, with no editor text committed first.
    s.getAccessibleContext().getAccessibleAction().doAccessibleAction(0);
    assertEquals("3.5", ConfigFormBL03.getParam(s));
  }
}
