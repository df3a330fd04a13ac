package jd2xx;

/** PLACEHOLDER, written for real in the USB work. */
public class FT_DEVICE {
  public long ftHandle;
  public String Description;
  public String SerialNumber;
}
