/*
 * STAND-IN for the device descriptor of the FTDI D2XX driver library (jd2xx); see jD2XX.java for
 * where its devices come from.
 */
package jd2xx;

/** One USB device: its serial number, description and handle (0 while it is not open). */
public class FT_DEVICE {
  public long ftHandle;
  public String Description;
  public String SerialNumber;
  /** The 127.0.0.1 address and port of the counter stand-in behind this device. */
  final String host;
  final int port;

  FT_DEVICE(String serialNumber, String description, String host, int port) {
    SerialNumber = serialNumber;
    Description = description;
    this.host = host;
    this.port = port;
  }
}
