/*
 * Holds seven resource IDs as public, mutable static ints: three are fixed numbers and four are
 * read from the integer resources of se.lanrador.app.extern.R.
 */
package se.evrivik.lib.power_usage;

public abstract class PowerUsageAnimations {
  public static int animationA = 2131427401;
  public static int animationB = 2131427402;
  public static int animationC = 2131427403;
  public static int PHASE_SCALE_DURATION = se.lanrador.app.extern.R.integer.power_PHASE_SCALE_DURATION;
  public static int animationDuration = se.lanrador.app.extern.R.integer.power_animationDuration;
  public static int gapDegrees = se.lanrador.app.extern.R.integer.power_gapDegrees;
  public static int overshootDegrees = se.lanrador.app.extern.R.integer.power_overshootDegrees;
}
