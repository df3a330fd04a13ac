/*
 * STAND-IN for the counter's Bluetooth serial adapter: on BlueCove's emulated stack it offers a
 * serial port service (SPP) and passes its bytes to the counter stand-in (atrapa.Licznik), to one
 * it starts itself or to a running one on a TCP port of 127.0.0.1. The device name comes from the
 * emulator's properties file ("<address>.deviceName=BL..." with -Dbluecove.deviceAddress=<address>).
 * Start: java <emulator settings> -cp <jar> atrapa.MostBluetooth [port of a running atrapa.Licznik]
 */
package atrapa;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public class MostBluetooth {
  private final Licznik licznik;
  private final int port;
  public StreamConnectionNotifier serwer;

  /** Passes the connections to licznik, or with licznik null to 127.0.0.1:port. */
  public MostBluetooth(Licznik licznik, int port) {
    this.licznik = licznik;
    this.port = port;
  }

  /** Offers the service on this thread's stack; each connection is served by a thread. */
  public String uruchom() throws Exception {
    LocalDevice ld = LocalDevice.getLocalDevice();
    ld.setDiscoverable(DiscoveryAgent.GIAC);
    serwer = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + new UUID(0x1101) + ";name=Licznik");
    Thread t = new Thread(() -> {
      while (true) {
        try {
          StreamConnection s = serwer.acceptAndOpen();
          Thread k = new Thread(() -> obsluz(s), "most-polaczenie");
          k.setDaemon(true);
          k.start();
        } catch (Exception e) {
          return;
        }
      }
    }, "most-serwer");
    t.setDaemon(true);
    t.start();
    return ld.getFriendlyName() + " (" + ld.getBluetoothAddress() + ")";
  }

  private void obsluz(StreamConnection s) {
    try (InputStream we = s.openInputStream(); OutputStream wy = s.openOutputStream()) {
      if (licznik != null) {
        licznik.obsluz(we, wy);
        return;
      }
      try (Socket tcp = new Socket(InetAddress.getLoopbackAddress(), port)) {
        Thread k = new Thread(() -> przepisz(tcp, wy), "most-do-bluetooth");
        k.setDaemon(true);
        k.start();
        we.transferTo(tcp.getOutputStream());
      }
    } catch (Exception e) {
    }
    try {
      s.close();
    } catch (Exception e) {
    }
  }

  private static void przepisz(Socket tcp, OutputStream wy) {
    try {
      byte[] b = new byte[1024];
      int n;
      while ((n = tcp.getInputStream().read(b)) >= 0) {
        wy.write(b, 0, n);
        wy.flush();
      }
    } catch (Exception e) {
    }
  }

  public static void main(String[] args) throws Exception {
    // The emulator, when this JVM hosts it, listens for the other JVMs on 127.0.0.1 only.
    RMISocketFactory.setSocketFactory(new RMISocketFactory() {
      @Override
      public ServerSocket createServerSocket(int port) throws IOException {
        return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
      }

      @Override
      public Socket createSocket(String host, int port) throws IOException {
        return new Socket(host, port);
      }
    });
    Licznik l = args.length > 0 ? null : new Licznik(false);
    MostBluetooth m = new MostBluetooth(l, args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println("Most Bluetooth: " + m.uruchom() + (l != null ? ", własny licznik" : ", licznik na 127.0.0.1:" + args[0]));
    Thread.currentThread().join();
  }
}
