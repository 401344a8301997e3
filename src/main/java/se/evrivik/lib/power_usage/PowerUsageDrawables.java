package se.evrivik.lib.power_usage;

public abstract class PowerUsageDrawables {
  public static int drawableA = 2130837538;
  public static int drawableB = 2130837539;
}
