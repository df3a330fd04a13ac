package pl.szob.lacze;

/** PLACEHOLDER, written for real in its link's work. */
public class AutoCOM extends LaczeSzeregowe {
  public pl.szob.profibus.DataLayer dl;
  public javax.comm.CommPortIdentifier portID;
  public void addChangeListener(javax.swing.event.ChangeListener l) {}
  public static pl.szob.Atrybuty getForm() { return new pl.szob.Atrybuty(); }
  @Override public void open() throws Exception { throw new Exception("TODO"); }
  @Override public void close() {}
  @Override public boolean isOpen() { return false; }
  @Override public void wyslij(byte[] dane) throws Exception { throw new Exception("TODO"); }
  @Override public byte[] odbierz(int timeout) throws Exception { throw new Exception("TODO"); }
  @Override public int odbierz(byte[] buf, int timeout) throws Exception { throw new Exception("TODO"); }
  @Override public void czysc() {}
}
