/*
 * Holds four mutable static resource IDs: two fixed numbers and two read from animator resources
 * of se.lanrador.app.extern.R.
 */
package se.evrivik.lib.power_usage;

public abstract class PowerUsageDrawables {
  public static int drawableA = 2130837538;
  public static int drawableB = 2130837539;
  public static int PHASE_LOAD_ANIMATOR = se.lanrador.app.extern.R.animator.power_phase_load_animator;
  public static int totalPowerAnimator = se.lanrador.app.extern.R.animator.power_total_power_animator;
}
