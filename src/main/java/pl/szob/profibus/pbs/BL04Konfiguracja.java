package pl.szob.profibus.pbs;

/**
 * The input configuration of a counter from version 2.0 on. In the counter it is the register
 * block from {@link #ADRES}, laid out as {@link BL04#pobKonfiguracja} reads it.
 */
public class BL04Konfiguracja {
  /**
   * A char, so the register address stays unsigned; 0x40 widens to 64 wherever an int is expected.
   */
  public static final char ADRES = 0x40;

  public String model = "";
  public byte timer, scr_l, scr_i, no_sens_i, input_l, sens_m;
  public String input1_name, input2_name, input3_name, input4_name;
  public byte[] input_m = new byte[4];
  public byte[] input_cfg = new byte[4];
  public int[] t_min = new int[4];
  public int[] tp_min = new int[4];
  public String ver;
  public int sn;
}
