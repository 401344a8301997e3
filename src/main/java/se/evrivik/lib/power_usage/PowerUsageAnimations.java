package se.evrivik.lib.power_usage;

public abstract class PowerUsageAnimations {
  public static int animationA = 2131427401;
  public static int animationB = 2131427402;
  public static int animationC = 2131427403;
}
