/*
 * Each test starts a fresh ModulWIZnet on a free loopback port and steers WIZnet's search to it
 * through the wiznet.adres and wiznet.port system properties. The tests check that saving settings
 * keeps a short record's length and untouched bytes, that anuluj ends a long search early, and
 * that a silent port gives an empty search and a settings error naming the module.
 */
package pl.zensalia.wiznet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import atrapa.ModulWIZnet;

/** The search and settings rules beside the TCP/IP panel's own path (LicznikBL03Test). */
@Timeout(20)
class WIZnetTest {
  private ModulWIZnet modul;

  @BeforeEach
  void uruchom() throws Exception {
    System.setProperty("wiznet.adres", "127.0.0.1");
    modul = new ModulWIZnet(5123);
    System.setProperty("wiznet.port", String.valueOf(modul.uruchom(0)));
  }

  @AfterEach
  void zamknij() {
    modul.zamknij();
  }

  @Test
  void krotszyRekordWracaWCalosciZeZmienionymiPolami() throws Exception {
    // Older firmware: a record that ends before the DHCP flag.
    modul.rekord = Arrays.copyOf(modul.rekord, 40);
    // A marked byte after the port shows that bytes left unchanged are written back as read.
    modul.rekord[35] = 0x55;
    byte[] przed = modul.rekord.clone();
    WIZnet w = WIZnet.szukaj(500, null).get(0);
    w.port = 6001;
    w.dhcp = 1;
    w.ustaw(2000);
    assertEquals(40, modul.rekord.length);
    // The port sits big-endian in bytes 19 and 20: 6001 is 0x17, 0x71.
    assertEquals(6001, (modul.rekord[19] & 0xFF) << 8 | modul.rekord[20] & 0xFF);
    // Copying those two bytes leaves the port as the only allowed change, so setting dhcp altered
    // nothing in the 40 bytes.
    przed[19] = modul.rekord[19];
    przed[20] = modul.rekord[20];
    assertArrayEquals(przed, modul.rekord);
  }

  @Test
  void anulujKonczySzukanie() throws Exception {
    long start = System.currentTimeMillis();
    new Thread(() -> {
      try {
        Thread.sleep(300);
        WIZnet.anuluj(1000);
      } catch (InterruptedException e) {
      }
    }).start();
    assertEquals(1, WIZnet.szukaj(10000, null).size());
    // Cancelled after 300 ms, the ten-second search returns within five seconds and still keeps
    // the module found.
    assertTrue(System.currentTimeMillis() - start < 5000);
  }

  @Test
  void bezModuluPustaListaIBladUstawien() throws Exception {
    WIZnet w = WIZnet.szukaj(500, null).get(0);
    // A bound socket that never replies holds the port, so the search ends empty and ustaw fails
    // naming the MAC address found earlier.
    try (DatagramSocket cichy = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
      System.setProperty("wiznet.port", String.valueOf(cichy.getLocalPort()));
      assertTrue(WIZnet.szukaj(300, null).isEmpty());
      Exception e = assertThrows(Exception.class, () -> w.ustaw(300));
      assertTrue(e.getMessage().contains("02:00:00:00:00:01"), e.getMessage());
    }
  }
}
