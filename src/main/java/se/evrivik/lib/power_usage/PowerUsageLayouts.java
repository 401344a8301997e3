package se.evrivik.lib.power_usage;

public abstract class PowerUsageLayouts {
  public static int layoutA = 2131558671;
  public static int layoutB = 2131558673;
  public static int layoutC = 2131558674;
  public static int layoutD = 2131558676;
  public static int layoutE = 2131558679;
  public static int layoutF = 2131558680;
  public static int layoutG = 2131558683;
  public static int layoutH = 2131558685;
  public static int layoutI = 2131558687;
  public static int layoutJ = 2131558688;
  public static int layoutK = 2131558689;
  public static int layoutL = 2131558690;
  public static int layoutM = 2131558691;
  public static int layoutN = 2131558692;
  public static int layoutO = 2131558694;
  public static int layoutP = 2131558695;
  public static int layoutQ = 2131558696;
  public static int layoutR = 2131558697;
  public static int layoutS = 2131558698;
  public static int layoutT = 2131558699;
  public static int layoutU = 2131558700;
}
