package pl.szob.lacze;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import atrapa.Licznik;
import atrapa.MostBluetooth;
import pl.szob.Atrybuty;
import pl.szob.agent.LinkException;
import pl.zensalia.bl03.Proba;

/**
 * The Bluetooth link on BlueCove's emulator run inside this JVM: the bridge to the counter
 * stand-in is one emulated device (named by the emulator's properties file), the link another.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class BluetoothTest {
  static Licznik licznik = new Licznik(false);

  @BeforeAll
  static void emulator(@TempDir Path tmp) throws Exception {
    Path p = tmp.resolve("bluecove.emulator.properties");
    // A one-second inquiry keeps device discovery short, and the bridge's address is given the
    // name BL-test.
    Files.writeString(p, "deviceInquiryDuration=1\n0B1000000001.deviceName=BL-test\n");
    System.setProperty("bluecove.emulator.properties", p.toString());
    EmulatorTestsHelper.startInProcessServer();
    // The bridge must be bound to its own emulated device, so it starts on a separate thread;
    // get() waits until uruchom has returned, which means it is serving before any test runs.
    FutureTask<String> most = new FutureTask<>(() -> {
      EmulatorTestsHelper.useThreadLocalEmulator(null, "0B1000000001");
      return new MostBluetooth(licznik, 0).uruchom();
    });
    new Thread(most).start();
    most.get();
    // The link's own device serves every thread that has none, the test threads too.
    EmulatorTestsHelper.useThreadLocalEmulator();
    // Makes the stack of this device the default, so threads that never chose an emulator (the
    // JUnit timeout threads too) reach the bridge from the link's side.
    BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
  }

  @AfterAll
  static void koniec() {
    EmulatorTestsHelper.stopInProcessServer();
  }

  static Bluetooth lacze(String ns) throws Exception {
    Atrybuty a = new Atrybuty();
    a.ustaw("ns", ns);
    Bluetooth bt = new Bluetooth();
    bt.setConfig(a);
    return bt;
  }

  @Test
  void stanPrzezBluetooth() throws Exception {
    // Seven passes on input 1 should show on the display as the eight-digit "00000007".
    licznik.przejscia(7, 1);
    Proba p = new Proba(licznik);
    try {
      p.przez("Bluetooth", new Atrybuty());
      assertEquals("00000007", p.okno.ekran2.getText());
      Bluetooth bt = (Bluetooth) p.okno.bl04.M.lacze;
      assertTrue(p.okno.log.contains("Podłączono na " + bt.pol_url));
      // The link URL must name the bridge's emulated address, so the test proves the connection
      // went through the emulator.
      assertTrue(bt.pol_url.startsWith("btspp://0B1000000001:"), bt.pol_url);
    } finally {
      p.zamknij();
    }
  }

  @Test
  void brakUrzadzenia() throws Exception {
    // An ns of XY.* that no emulated device answers to must make open fail with the pattern in its
    // message and leave the link closed.
    Bluetooth bt = lacze("XY.*");
    LinkException e = assertThrows(LinkException.class, bt::open);
    assertTrue(e.getMessage().contains("XY.*"), e.getMessage());
    assertFalse(bt.isOpen());
  }
}
