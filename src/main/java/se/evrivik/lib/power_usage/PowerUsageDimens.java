package se.evrivik.lib.power_usage;

public abstract class PowerUsageDimens {
  public static int dimenA = 2131166807;
  public static int dimenB = 2131166808;
  public static int dimenC = 2131166809;
  public static int dimenD = 2131166810;
  public static int dimenE = 2131166811;
  public static int dimenF = 2131166812;
  public static int dimenG = 2131166813;
  public static int dimenH = 2131166814;
  public static int dimenI = 2131166815;
  public static int dimenJ = 2131166816;
  public static int dimenK = 2131166817;
  public static int dimenL = 2131166818;
  public static int dimenM = 2131166825;
  public static int dimenN = 2131166830;
  public static int dimenO = 2131166831;
  public static int dimenP = 2131166832;
  public static int dimenQ = 2131166837;
  public static int dimenR = 2131166838;
  public static int dimenS = 2131166839;
  public static int dimenT = 2131166859;
  public static int dimenU = 2131166861;
  public static int dimenV = 2131166862;
  public static int dimenW = 2131166866;
  public static int dimenX = 2131166867;
}
