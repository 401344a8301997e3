/*
 * Holds two mutable static resource IDs; needleDrawable is read from a drawable resource.
 */
package se.evrivik.lib.power_usage;

public abstract class PowerUsageBooleans {
  public static int booleanA = 2131231112;
  public static int needleDrawable = se.lanrador.app.extern.R.drawable.power_needle;
}
