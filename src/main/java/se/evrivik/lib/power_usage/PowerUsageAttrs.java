package se.evrivik.lib.power_usage;

public abstract class PowerUsageAttrs {
  public static int[] phaseScaleWrapperAttrs = se.lanrador.app.extern.R.styleable.PowerPhaseScaleWrapper;
  public static int attrIdCount = se.lanrador.app.extern.R.styleable.PowerPhaseScaleWrapper_power_phaseHint;
}
