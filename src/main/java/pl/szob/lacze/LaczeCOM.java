package pl.szob.lacze;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;

import pl.szob.Atrybuty;
import pl.zensalia.bl03.ConfigFormBL03;

/**
 * The link through a named serial port (javax.comm), 8 data bits, 1 stop bit, even parity.
 * Settings: port0 the port's name (e.g. COM3, /dev/ttyUSB0), bps its speed, opozt the pause [ms]
 * before each request (after the counter's previous reply), inbuff the most bytes one read takes.
 */
public class LaczeCOM extends LaczeSzeregowe {
  private static final String PORT = "port0";
  private static final String BPS = "bps";
  private static final String OPOZT = "opozt";
  private static final String INBUFF = "inbuff";
  private CommPortIdentifier id;
  private SerialPort port;
  private InputStream we;
  private OutputStream wy;
  private int bps;
  private int opozt;
  private int inbuff;
  private int limit;

  public LaczeCOM() {
  }

  /** The link on a port already chosen (AutoCOM); port0 is not read then. */
  LaczeCOM(CommPortIdentifier id) {
    this.id = id;
  }

  @Override
  public void setConfig(Atrybuty conf) throws Exception {
    super.setConfig(conf);
    bps = ConfigFormBL03.getIntConfParam(conf, BPS, 115200);
    opozt = ConfigFormBL03.getIntConfParam(conf, OPOZT, 20);
    inbuff = ConfigFormBL03.getIntConfParam(conf, INBUFF, 255);
  }

  @Override
  public void open() throws Exception {
    // port0 is read only when no port was given to the constructor; an id from an earlier open is
    // used again.
    if (id == null) {
      String nazwa = conf.wartTekst(PORT);
      try {
        id = CommPortIdentifier.getPortIdentifier(nazwa);
      } catch (NoSuchPortException e) {
        throw new Exception("Nie ma portu szeregowego " + nazwa);
      }
    }
    name = id.getName();
    try {
      // The owner name is what other programs see for the held port. The call waits up to 2000 ms
      // for the port to be released.
      port = (SerialPort) id.open("LicznikBL03", 2000);
    } catch (PortInUseException e) {
      throw new Exception("Nie można otworzyć portu " + name + " (zajęty przez inny program lub brak uprawnień)");
    }
    try {
      port.setSerialPortParams(bps, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_EVEN);
    } catch (Exception e) {
      // The port is released before the error goes up, so a failed setup does not keep it held.
      close();
      throw new Exception("Nie można ustawić portu " + name + ": " + e.getMessage());
    }
    // -1 is never a requested timeout, so the first read always sets the port's receive timeout.
    limit = -1;
    we = port.getInputStream();
    wy = port.getOutputStream();
  }

  @Override
  public void close() {
    if (port != null) port.close();
    port = null;
  }

  @Override
  public boolean isOpen() {
    return port != null;
  }

  @Override
  public void wyslij(byte[] dane) throws Exception {
    // The counter needs a moment after its last reply before it takes the next request.
    Thread.sleep(opozt);
    wy.write(dane);
    wy.flush();
  }

  @Override
  public byte[] odbierz(int timeout) throws Exception {
    // inbuff caps what one call returns; anything more stays in the port for the next call.
    byte[] buf = new byte[inbuff];
    int n = odbierz(buf, timeout);
    return n <= 0 ? null : Arrays.copyOf(buf, n);
  }

  @Override
  public int odbierz(byte[] buf, int timeout) throws Exception {
    // The port's timeout is changed only when another one is asked for.
    if (timeout != limit) {
      // Timeouts below 1 ms are raised to 1 ms. limit stores the requested value, not the raised
      // one.
      port.enableReceiveTimeout(Math.max(timeout, 1));
      limit = timeout;
    }
    int n = we.read(buf);
    // -1 means the port's stream ended. Any other count, 0 included, goes back to the caller.
    if (n < 0) throw new Exception("Port " + name + " został zamknięty");
    return n;
  }

  @Override
  public void czysc() {
    try {
      we.skip(we.available());
    } catch (Exception e) {
    }
  }

  public static Atrybuty getForm() {
    ConfigFormBL03 form = new ConfigFormBL03();
    form.addParametr(PORT);
    form.addParametrLabel(PORT, "Port");
    form.addParametrInfo(PORT, "Nazwa portu szeregowego, np. COM3 lub /dev/ttyUSB0");
    parametryPortu(form);
    return form.getForm();
  }

  /** The settings of the port itself, on AutoCOM's form too. */
  static void parametryPortu(ConfigFormBL03 form) {
    // Each parameter takes a range and a default, in that order. The defaults match those used by
    // setConfig.
    form.addIntParametr(BPS, 1200, 921600, 115200);
    form.addParametrLabel(BPS, "Prędkość [b/s]");
    form.addIntParametr(OPOZT, 0, 1000, 20);
    form.addParametrLabel(OPOZT, "Opóźnienie [ms]");
    form.addParametrInfo(OPOZT, "Przerwa przed każdym zapytaniem, po odpowiedzi licznika na poprzednie");
    form.addIntParametr(INBUFF, 16, 4096, 255);
    form.addParametrLabel(INBUFF, "Bufor wej. [B]");
    form.addParametrInfo(INBUFF, "Najwięcej bajtów pobieranych z portu naraz");
  }
}
