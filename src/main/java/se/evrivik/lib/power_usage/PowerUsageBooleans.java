package se.evrivik.lib.power_usage;

public abstract class PowerUsageBooleans {
  public static int booleanA = 2131231112;
}
