/*
 * Holds two mutable static style resource IDs, one read from se.lanrador.app.extern.R.
 */
package se.evrivik.lib.power_usage;

public abstract class PowerUsageStyles {
  public static int styleA = 2131952001;
  public static int CHART_THEME = se.lanrador.app.extern.R.style.power_CHART_THEME;
}
