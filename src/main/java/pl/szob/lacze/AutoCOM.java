package pl.szob.lacze;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.comm.CommPortIdentifier;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.szob.Atrybuty;
import pl.szob.profibus.DataLayer;
import pl.zensalia.bl03.ConfigFormBL03;

/**
 * Finds the counter by itself: opens the serial ports one by one, each as a LaczeCOM, until a
 * counter answers a status request to address da within tm ms. Then dl is the data layer over
 * that link and portID its port. Settings: those of LaczeCOM's port (bps, opozt, inbuff), tm and
 * da. The listeners hear a String for each step and the CommPortIdentifier when it connects.
 */
public class AutoCOM extends LaczeSzeregowe {
  private static final String TM = "tm";
  private static final String DA = "da";
  public DataLayer dl;
  public CommPortIdentifier portID;
  private final List<ChangeListener> sluchacze = new ArrayList<>();

  /** A null listener is ignored. */
  public void addChangeListener(ChangeListener l) {
    if (l != null) sluchacze.add(l);
  }

  private void powiadom(Object zrodlo) {
    for (ChangeListener l : sluchacze) l.stateChanged(new ChangeEvent(zrodlo));
  }

  @Override
  public void open() throws Exception {
    int tm = ConfigFormBL03.getIntConfParam(conf, TM, 700);
    // The form keeps da in 0..127, so the cast never changes it. 127 reaches whichever counter
    // answers.
    byte da = (byte) ConfigFormBL03.getIntConfParam(conf, DA, 127);
    for (CommPortIdentifier id : Collections.list(CommPortIdentifier.getPortIdentifiers())) {
      // Only serial ports are tried.
      if (id.getPortType() != CommPortIdentifier.PORT_SERIAL) continue;
      powiadom("Szukanie licznika na porcie " + id.getName());
      LaczeCOM lacze = new LaczeCOM(id);
      lacze.setConfig(conf);
      try {
        lacze.open();
        DataLayer d = new DataLayer(lacze);
        // Status gives -1 when no station answers within tm ms.
        if (d.Status(da, tm) >= 0) {
          dl = d;
          portID = id;
          name = id.getName();
          // The port stays open as this link. Listeners get the CommPortIdentifier rather than a
          // String only here, when the search has succeeded.
          powiadom(id);
          return;
        }
      } catch (Exception e) {
        // A port that fails to open or to answer is reported, and the search goes on with the next
        // one.
        powiadom(e.getMessage());
      }
      // The port is closed after an exception as well as after no answer, so no port that was
      // tried stays held.
      lacze.close();
    }
    throw new Exception("Nie znaleziono licznika na żadnym porcie szeregowym");
  }

  @Override
  public void close() {
    // All traffic goes through the link that was found. Before a successful open, dl is null.
    if (dl != null) dl.lacze.close();
  }

  @Override
  public boolean isOpen() {
    return dl != null && dl.lacze.isOpen();
  }

  @Override
  public void wyslij(byte[] dane) throws Exception {
    dl.lacze.wyslij(dane);
  }

  @Override
  public byte[] odbierz(int timeout) throws Exception {
    return dl.lacze.odbierz(timeout);
  }

  @Override
  public int odbierz(byte[] buf, int timeout) throws Exception {
    return dl.lacze.odbierz(buf, timeout);
  }

  @Override
  public void czysc() {
    dl.lacze.czysc();
  }

  public static Atrybuty getForm() {
    ConfigFormBL03 form = new ConfigFormBL03();
    LaczeCOM.parametryPortu(form);
    form.addIntParametr(TM, 50, 20000, 700);
    form.addParametrLabel(TM, "Czas odpowiedzi [ms]");
    form.addParametrInfo(TM, "Jak długo czekać na odpowiedź licznika na każdym porcie");
    form.addIntParametr(DA, 0, 127, 127);
    form.addParametrLabel(DA, "Adres licznika");
    form.addParametrInfo(DA, "Adres, na który licznik ma odpowiedzieć; 127 - dowolny licznik");
    return form.getForm();
  }
}
