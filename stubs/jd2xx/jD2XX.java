package jd2xx;

/** PLACEHOLDER, written for real in the USB work. */
public class jD2XX {
  public int liczbaUrzadzen() throws Exception { throw new Exception("TODO"); }
  public FT_DEVICE znajdzPodobny(String s) throws Exception { throw new Exception("TODO"); }
  public FT_DEVICE znajdzPoNS(String s) throws Exception { throw new Exception("TODO"); }
  public FT_DEVICE[] wszystkieUrzadzenia() throws Exception { throw new Exception("TODO"); }
  public void otworz(FT_DEVICE d) throws Exception { throw new Exception("TODO"); }
  public void ustawLimitCzasu(long h, long ms) throws Exception { throw new Exception("TODO"); }
  public void SetLatencyTimer(long h, int ms) throws Exception { throw new Exception("TODO"); }
  public void czysc(long h) throws Exception { throw new Exception("TODO"); }
  public void zamknij(long h) throws Exception { throw new Exception("TODO"); }
  public int pisz(long h, byte[] d) throws Exception { throw new Exception("TODO"); }
  public int dostepneDane(long h) throws Exception { throw new Exception("TODO"); }
  public byte[] czytaj(long h) throws Exception { throw new Exception("TODO"); }
  public int czytaj(long h, byte[] b, int n) throws Exception { throw new Exception("TODO"); }
}
