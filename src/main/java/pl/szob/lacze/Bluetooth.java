package pl.szob.lacze;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import pl.szob.Atrybuty;
import pl.szob.agent.LinkException;
import pl.zensalia.bl03.ConfigFormBL03;

/**
 * The Bluetooth link (JSR-82): a device inquiry finds the device whose name matches the pattern
 * {@code ns} (a regular expression), a service search finds its serial port service (SPP) and the
 * link opens it. Setting: ns.
 */
public class Bluetooth extends LaczeSzeregowe {
  private static final String NS = "ns";
  private static final UUID SPP = new UUID(0x1101);
  /** The URL of the opened serial port service. */
  public String pol_url;
  private StreamConnection polaczenie;
  private InputStream we;
  private OutputStream wy;

  public static Atrybuty getForm() {
    ConfigFormBL03 form = new ConfigFormBL03();
    form.addParametr(NS);
    form.addParametrLabel(NS, "Nazwa");
    form.addParametrInfo(NS, "Wzorzec nazwy urządzenia Bluetooth (wyrażenie regularne), np. BL.*");
    return form.getForm();
  }

  @Override
  public void open() throws Exception {
    String ns = conf.wartTekst(NS);
    // matches() needs the whole name to fit: "BL.*" takes "BL04" but not "xBL04".
    Pattern wzorzec = Pattern.compile(ns);
    DiscoveryAgent agent;
    try {
      agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
    } catch (BluetoothStateException e) {
      throw new LinkException("Bluetooth niedostępny: " + e.getMessage(), e, this);
    }
    Szukanie s = new Szukanie();
    agent.startInquiry(DiscoveryAgent.GIAC, s);
    // startInquiry returns at once. The latch is released when the inquiry completes, whatever the
    // way it ended.
    s.koniec.await();
    for (RemoteDevice urz : s.urzadzenia) {
      String nazwa;
      try {
        // With false, the stack may give a cached name instead of asking the device. A device
        // whose name cannot be read is passed over.
        nazwa = urz.getFriendlyName(false);
      } catch (IOException e) {
        continue;
      }
      if (nazwa == null || !wzorzec.matcher(nazwa).matches()) continue;
      // A new listener for each device, because its latch counts down only once.
      Szukanie u = new Szukanie();
      agent.searchServices(null, new UUID[] {SPP}, urz, u);
      u.koniec.await();
      // No serial port service on this device, so the next matching device is tried.
      if (u.url == null) continue;
      polaczenie = (StreamConnection) Connector.open(u.url);
      we = polaczenie.openInputStream();
      wy = polaczenie.openOutputStream();
      pol_url = u.url;
      name = nazwa;
      return;
    }
    throw new LinkException("Brak urządzenia Bluetooth z portem szeregowym o nazwie pasującej do wzorca: " + ns, null, this);
  }

  /** Collects the devices of an inquiry, or the URL of the first serial port service found. */
  private static class Szukanie implements DiscoveryListener {
    final List<RemoteDevice> urzadzenia = new ArrayList<>();
    final CountDownLatch koniec = new CountDownLatch(1);
    String url;

    @Override
    public void deviceDiscovered(RemoteDevice urz, DeviceClass klasa) {
      urzadzenia.add(urz);
    }

    @Override
    public void inquiryCompleted(int typ) {
      koniec.countDown();
    }

    @Override
    public void servicesDiscovered(int id, ServiceRecord[] rekordy) {
      // Only the first URL found is kept; later records leave it as it is.
      for (ServiceRecord r : rekordy)
        if (url == null) url = r.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
    }

    @Override
    public void serviceSearchCompleted(int id, int typ) {
      koniec.countDown();
    }
  }

  @Override
  public void close() {
    // The connection ends only when its streams are closed too.
    try {
      if (we != null) we.close();
    } catch (Exception e) {
    }
    try {
      if (wy != null) wy.close();
    } catch (Exception e) {
    }
    try {
      if (polaczenie != null) polaczenie.close();
    } catch (Exception e) {
    }
    // isOpen depends only on this field.
    polaczenie = null;
  }

  @Override
  public boolean isOpen() {
    return polaczenie != null;
  }

  @Override
  public void wyslij(byte[] dane) throws Exception {
    wy.write(dane);
    wy.flush();
  }

  @Override
  public int odbierz(byte[] buf, int timeout) throws Exception {
    // The stream is asked what is waiting until something comes or the time is up.
    long koniec = System.currentTimeMillis() + timeout;
    int n;
    while ((n = we.available()) == 0) {
      if (System.currentTimeMillis() >= koniec) return 0;
      Thread.sleep(1);
    }
    // read is called only when available() reports bytes, so it does not block past the timeout.
    // At most what is waiting and what fits in buf is taken.
    return we.read(buf, 0, Math.min(n, buf.length));
  }

  @Override
  public void czysc() {
    try {
      // Only bytes that have already arrived are dropped, and errors are ignored.
      we.skip(we.available());
    } catch (Exception e) {
    }
  }
}
