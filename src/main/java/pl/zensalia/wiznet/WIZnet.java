package pl.zensalia.wiznet;

import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.util.List;

/** PLACEHOLDER, written for real in the WIZnet module work. */
public class WIZnet {
  public InetAddress ip, maska, brama;
  public int port, dhcp, DFlg, tryb_pracy;
  public static List<WIZnet> szukaj(int t, PropertyChangeListener l) throws Exception { throw new Exception("TODO"); }
  public static void anuluj(int t) throws Exception { throw new Exception("TODO"); }
  public void ustawieniaUART() throws Exception { throw new Exception("TODO"); }
  public void ustaw(int t) throws Exception { throw new Exception("TODO"); }
  public void dajMAC(StringBuilder sb, Object o) {}
}
