package se.evrivik.lib.power_usage;

public abstract class PowerUsageStyles {
  public static int styleA = 2131952001;
}
