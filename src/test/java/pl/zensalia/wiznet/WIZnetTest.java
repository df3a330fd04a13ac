package pl.zensalia.wiznet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import atrapa.ModulWIZnet;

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
  void szukanieZnajdujeModul() throws Exception {
    List<Object> zgloszone = new ArrayList<>();
    List<WIZnet> lista = WIZnet.szukaj(500, e -> zgloszone.add(e.getNewValue()));
    assertEquals(1, lista.size());
    assertEquals(lista, zgloszone);
    WIZnet w = lista.get(0);
    assertEquals("02:00:00:00:00:01", w.dajMAC(new StringBuilder(), null).toString());
    assertEquals("127.0.0.1", w.ip.getHostAddress());
    assertEquals(5123, w.port);
  }

  @Test
  void ustawieniaZostajaWModule() throws Exception {
    WIZnet w = WIZnet.szukaj(500, null).get(0);
    w.dhcp = 0;
    w.ip = InetAddress.getByName("127.0.0.1");
    w.maska = InetAddress.getByName("255.255.255.0");
    w.brama = InetAddress.getByName("127.0.0.254");
    w.port = 6001;
    w.DFlg = 0;
    w.tryb_pracy = 2;
    w.ustawieniaUART();
    WIZnet.anuluj(1000);
    w.ustaw(2000);

    WIZnet po = WIZnet.szukaj(500, null).get(0);
    assertEquals("255.255.255.0", po.maska.getHostAddress());
    assertEquals("127.0.0.254", po.brama.getHostAddress());
    assertEquals(6001, po.port);
    assertEquals(0, po.dhcp);
    assertEquals(115200, po.predkosc);
    assertEquals(2, po.parzystosc);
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
    assertTrue(System.currentTimeMillis() - start < 5000);
  }

  @Test
  void bezModuluPustaListaIBladUstawien() throws Exception {
    WIZnet w = WIZnet.szukaj(500, null).get(0);
    try (DatagramSocket cichy = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
      System.setProperty("wiznet.port", String.valueOf(cichy.getLocalPort()));
      assertTrue(WIZnet.szukaj(300, null).isEmpty());
      Exception e = assertThrows(Exception.class, () -> w.ustaw(300));
      assertTrue(e.getMessage().contains("02:00:00:00:00:01"), e.getMessage());
    }
  }
}
