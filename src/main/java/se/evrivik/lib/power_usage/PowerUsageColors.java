package se.evrivik.lib.power_usage;

public abstract class PowerUsageColors {
  public static int colorA = 2131100977;
  public static int colorB = 2131100981;
  public static int colorC = 2131100982;
  public static int colorD = 2131100983;
  public static int colorE = 2131100985;
  public static int colorF = 2131100986;
  public static int colorG = 2131100987;
  public static int colorH = 2131100990;
  public static int colorI = 2131100991;
  public static int colorJ = 2131100992;
  public static int colorK = 2131100993;
  public static int colorL = 2131100999;
  public static int colorM = 2131101003;
  public static int colorN = 2131101004;
  public static int colorO = 2131101005;
  public static int colorP = 2131101006;
  public static int colorQ = 2131101007;
  public static int colorR = 2131101009;
  public static int colorS = 2131101010;
  public static int colorT = 2131101020;
  public static int colorU = 2131101021;
  public static int colorV = 2131101022;
  public static int colorW = 2131101023;
  public static int colorX = 2131101024;
  public static int colorY = 2131101031;
  public static int colorZ = 2131101038;
}
