/*
 * Draws a power gauge: a custom arc-and-needle view, hosted by a fragment that feeds it live
 * total-power readings. The fragment subscribes a single cached listener to the usage monitor's
 * Total phase while visible. Each non-stale snapshot is animated into the meter through two
 * property animators, one for the needle and arc and one for the text label. The scale maximum
 * comes from the observed fuse size, and readings that arrive before that first maximum are held
 * back and replayed once it is known. With own production enabled the scale becomes symmetric,
 * running from -max to max with zero at the top of the arc.
 */
package se.evrivik.lib.power_usage;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import java.util.HashMap;
import java.util.Map;

import logging.Logger2;
import se.evrivik.lib.power_usage.viewmodel.PowerUsageViewModel;
import se.evrivik.lib.power_usage.viewmodel.PowerUsageViewModels;

/**
 * Displays a power meter using a galvanometer like appearance.
 */
public class PowerUsageTotalPowerMeterFragment
  extends PowerUsageDataFragment {
  /**
   * Meter view presents a galvanometer like representation of power usage.
   */
  public static class Meter
    extends View {
    /**
     * Value shown as text; it can differ from the needle value while the animators run, and when
     * the needle is capped at an end.
     */
    private int currentLabelValue;
    /**
     * Value that drives the needle and coloured arc; during overshoot animation it briefly goes
     * past maxValue or getMinValue().
     */
    private int currentMeterValue;
    /**
     * Upper end of the scale; while it is 0 or less the needle angle stays at the zero mark.
     */
    private int maxValue;
    private final Matrix needleMatrix;
    /**
     * Switches between a 0..max scale starting at startAngle and a -max..max scale centred on
     * zeroAngle.
     */
    private boolean hasProduction;
    /**
     * Angles use Canvas degrees (0 at three o'clock, clockwise); with a gap of 10 the arc runs
     * from 170 to 370, a 200 degree sweep over the top at 270.
     */
    private final int endAngle;
    private final int startAngle;
    private final int zeroAngle;
    /**
     * Fractions of the radius r, applied in onMeasure to get the arc stroke width, colour
     * threshold and needle length.
     */
    private final float strokeWidthFraction;
    private final float thresholdFraction;
    private final int overshootDegrees;
    /**
     * Needle length as a fraction of the radius; also sets how far the highlight band reaches
     * inward.
     */
    private final float sizeFraction;
    private final int negativeColor;
    private final int overLimitColor;
    private final int positiveColor;
    private final int thresholdColor;

    /**
     * Reused for every arc; drawArcs resets it on each pass because the highlight step shrinks it.
     */
    private final RectF arcRectF = new RectF();
    private final Paint arcPaint;
    private final Paint strokePaint;
    private final Paint highlightPaint;

    private final Drawable needleDrawable;

    /**
     * One sweep gradient per colour, keyed by the colour int, so any colour getArcColor returns
     * finds its shader; rebuilt in onMeasure from the span current at that time.
     */
    private final Map shaders;

    /**
     * indicatorView is re-centred vertically after measure; labelView receives the formatted label
     * text.
     */
    private View indicatorView;
    private TextView labelView;
    /**
     * A value of 0 or less turns the threshold colour off in getArcColor.
     */
    private float powerThreshold;

    public Meter(Context inContext, AttributeSet inAttributeSet) {
      this(inContext, inAttributeSet, 0);
    }

    /**
     * Loads colours, fractions and the needle drawable from resources and fixes the three angles;
     * stroke widths and shaders wait for onMeasure because they depend on the width.
     */
    public Meter(Context inContext, AttributeSet inAttributeSet, int inDefStyleAttr) {
      super(inContext, inAttributeSet, inDefStyleAttr);

      final int theArcColour = ResourcesCompat.getColor(getResources(), PowerUsageColors.arcColor, null);

      arcPaint = getStrokePaint();
      arcPaint.setColor(theArcColour);
      strokePaint = getStrokePaint();
      highlightPaint = getStrokePaint();
      negativeColor = ResourcesCompat.getColor(getResources(), PowerUsageColors.negativeColor, null);
      positiveColor = ResourcesCompat.getColor(getResources(), PowerUsageColors.positiveColor, null);
      thresholdColor = ResourcesCompat.getColor(getResources(), PowerUsageColors.thresholdColor, null);
      overLimitColor = ResourcesCompat.getColor(getResources(), PowerUsageColors.overLimitColor, null);
      shaders = new HashMap<>();
      thresholdFraction = ResourcesCompat.getFloat(getResources(), PowerUsageDimens.thresholdFraction);
      final int gapDegrees = getResources().getInteger(PowerUsageAnimations.gapDegrees);
      startAngle = 180 - gapDegrees;
      endAngle = 360 + gapDegrees;
      zeroAngle = 270;
      needleDrawable = ResourcesCompat.getDrawable(getResources(), PowerUsageBooleans.needleDrawable, null);
      overshootDegrees = getResources().getInteger(PowerUsageAnimations.overshootDegrees);
      strokeWidthFraction = ResourcesCompat.getFloat(getResources(), PowerUsageDimens.strokeWidthFraction);
      sizeFraction = ResourcesCompat.getFloat(getResources(), PowerUsageDimens.sizeFraction);
      needleMatrix = new Matrix();
    }

    /**
     * Arcs are drawn before the needle so the needle sits on top of them.
     */
    @Override
    protected void onDraw(Canvas inCanvas) {
      super.onDraw(inCanvas);
      drawArcs(inCanvas);
      drawNeedle(inCanvas);
    }

    /**
     * Every size comes from the width alone, and the height spec is ignored. The radius is half
     * the width, and the needle bounds, stroke widths, shaders and label position are all derived
     * from it.
     */
    @Override
    protected void onMeasure(int inWidthMeasureSpec, int inHeightMeasureSpec) {
      final int w = MeasureSpec.getSize(inWidthMeasureSpec);
      final float r = 0.5f * w;
      final float theMaxNeedleWidth = sizeFraction * r;

      setNeedleBounds(theMaxNeedleWidth, w);

      final float theStrokeWidth = strokeWidthFraction * r;
      arcPaint.setStrokeWidth(theStrokeWidth);
      strokePaint.setStrokeWidth(theStrokeWidth);
      highlightPaint.setStrokeWidth(theMaxNeedleWidth - theStrokeWidth);
      createShaders(r);
      setPowerValueLabelsDimensions(r);

      // Calculate SemiCircle size
      final int theHeight = (int) Math.round(r * (1 + Math.sin(Math.toRadians(endAngle + overshootDegrees))));  // Compute the height from the sine
      // Height reaches down to where an overshooting needle tip lands; with gap 10 and overshoot
      // 5, sin(375°)≈0.259, so height ≈ 1.259·r.
      setMeasuredDimension(w, theHeight);
    }

    /**
     * maxValue is restored first so the value setters invalidate against the right scale.
     * setCurrentLabelValue writes to labelView, so label views must already be attached.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable inState) {
      final MeterSavedState ss = (MeterSavedState) inState;

      setMaxValue(ss.maxValue);
      setCurrentLabelValue(ss.currentLabelValue);
      setCurrentMeterValue(ss.currentMeterValue);

      super.onRestoreInstanceState(ss.getSuperState());
    }

    /**
     * Parcel field order is meter value, label value, max, matching MeterSavedState.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
      final Parcelable theParcelable = super.onSaveInstanceState();

      return new MeterSavedState(theParcelable, currentMeterValue, currentLabelValue, maxValue);
    }

    /**
     * Animation setter for "currentLabelValue"; the text shows the magnitude only, so -1500 and
     * 1500 read the same. Requires setLabelViews to have run.
     */
    public void setCurrentLabelValue(int inCurrentLabelValue) {
      String theText = getResources().getString(PowerUsageStrings.currentValueFormat, Math.abs(inCurrentLabelValue));

      labelView.setText(theText);
      currentLabelValue = inCurrentLabelValue;
      invalidate();
    }

    /**
     * Animation setter for "currentMeterValue", called on each frame; only stores and redraws.
     */
    public void setCurrentMeterValue(int inCurrentMeterValue) {
      currentMeterValue = inCurrentMeterValue;
      invalidate();
    }

    public int getCurrentLabelValue() {
      return currentLabelValue;
    }

    public int getCurrentMeterValue() {
      return currentMeterValue;
    }

    public int getMaxValue() {
      return maxValue;
    }

    public void setMaxValue(int inMaxValue) {
      maxValue = inMaxValue;
      invalidate();
    }

    /**
     * With production the scale is symmetric, so max 10000 gives a minimum of -10000.
     */
    public int getMinValue() {
      return hasProduction ? -maxValue : 0;
    }

    /**
     * Target just past the top of the scale, used as the middle keyframe when a reading exceeds
     * max.
     */
    public int getOvershootValue() {
      return computeOvershoot( true, false );
    }

    /**
     * Without production the zero offset is dropped, so the undershoot lands only slightly below 0
     * instead of past -max.
     */
    public int getUndershootValue() {
      return computeOvershoot( false, !hasProduction);
    }

    public void setLabelViews(View inIndicator, TextView inLabel) {
      indicatorView = inIndicator;
      labelView = inLabel;
      invalidate();
    }

    /**
     * Hides the needle by making it fully transparent; the arcs are unaffected.
     */
    public void setState(boolean inEnabled) {
      final int theState = inEnabled ? 255 : 0;
      needleDrawable.setAlpha(theState);
    }

    public void setHasProduction(boolean inHasProduction) {
      hasProduction = inHasProduction;
      invalidate();
    }

    public void setSettingsPowerThreshold(float inPowerThreshold) {
      powerThreshold = inPowerThreshold;
      invalidate();
    }

    /**
     * Turns overshootDegrees into value units. Example: max 10000, gap 10, overshoot 5, production
     * on gives span 100 and fraction 0.05, so +10500 or -10500. Production off gives span 200 and
     * fraction 0.025, so +10250, and the undershoot is -250. The result is truncated by the int
     * cast.
     */
    private int computeOvershoot(boolean inPositive, boolean inUgh) {
      int theMultiplier = inPositive ? 1 : -1;
      final int theZeroOffset = inUgh ? 0 : 1;
      double theValue = theZeroOffset + getOverShootFraction();
      return theMultiplier * (int) (maxValue * theValue);
    }

    /**
     * Draws the full grey track, then the coloured band and an inner gradient band from the zero
     * mark to the capped value.
     */
    private void drawArcs(Canvas inCanvas) {
      final float theInset = strokePaint.getStrokeWidth() / 2;
      // The arc rectangle is a square based on the width, inset by half a stroke so the stroke
      // stays inside the view.
      arcRectF.set(theInset, theInset, getWidth() - theInset, getWidth() - theInset);
      inCanvas.drawArc(arcRectF, startAngle, endAngle - startAngle, false, arcPaint);

      final int theColour = getArcColor();
      strokePaint.setColor(theColour);
      highlightPaint.setShader((Shader) shaders.get(theColour));
      float theSweepAngle = getCappedDegreesOfCurrentMeterValue();

      // The flip and rotation are undone in finally so they cannot leak into drawNeedle.
      inCanvas.save();
      try {
        final float theRadius = getWidth() / 2.0f;
        int theStartAngle = getZeroPowerDegree();
        // For a negative reading on the symmetric scale, the canvas is flipped vertically about
        // the centre, the start is moved by 180 and the sweep is negated. The band then grows from
        // the top toward the start side with its gradient still running from zero to the tip.
        if (hasProduction && currentMeterValue < 0) {
          inCanvas.scale(1, -1, theRadius, theRadius);
          theStartAngle = theStartAngle + 180;
          theSweepAngle *= -1;
        }

        // Rotating to the zero mark lets the arc start at 0, which lines it up with the sweep
        // gradient's transparent end.
        inCanvas.rotate(theStartAngle, theRadius, theRadius);
        inCanvas.drawArc(arcRectF, 0, theSweepAngle, false, strokePaint);

        // draw slightly smaller.
        final float theHighlightInset = strokePaint.getStrokeWidth() + highlightPaint.getStrokeWidth() / 2.0f;
        // The highlight band sits just inside the coloured stroke and reaches inward to the needle
        // length (stroke + highlight width = needle length).
        arcRectF.set(theHighlightInset, theHighlightInset, getWidth() - theHighlightInset, getWidth() - theHighlightInset);

        inCanvas.drawArc(arcRectF, 0, theSweepAngle, false, highlightPaint);
      } finally {
        inCanvas.restore();
      }
    }

    /**
     * Priority is over-limit first, then the user threshold, then the sign colour, all compared by
     * magnitude.
     */
    private int getArcColor() {
      if (Math.abs(currentMeterValue) > thresholdFraction * maxValue) {
        return overLimitColor;
      }
      if (Math.abs(currentMeterValue) > powerThreshold && powerThreshold > 0.0f) {
        return thresholdColor;
      }
      return currentMeterValue < 0 ? negativeColor : positiveColor;
    }

    /**
     * Clamps the sweep to the arc ends so the coloured band never passes the track, while the
     * needle still uses the uncapped angle.
     */
    private float getCappedDegreesOfCurrentMeterValue() {
      if (currentMeterValue < getMinValue()) {
        return startAngle - getZeroPowerDegree();
      }
      if (currentMeterValue > maxValue) {
        return endAngle - getZeroPowerDegree();
      }
      return getDegreesOfCurrentMeterValue();
    }

    /**
     * With gap 10 and production off the span is 200, so a reading of half of max gives 100
     * degrees. With production on the span is 100, giving 50 degrees.
     */
    private float getDegreesOfCurrentMeterValue() {
      return maxValue > 0 ? (float) ((endAngle - getZeroPowerDegree()) * currentMeterValue) / maxValue : 0;
    }

    /**
     * Overshoot as a share of the span from zero to the end, so a 5 degree overshoot on a 100
     * degree span gives 0.05.
     */
    private double getOverShootFraction() {
      return (overshootDegrees / (double)(endAngle - getZeroPowerDegree()));
    }

    private Paint getStrokePaint() {
      final Paint thePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      thePaint.setStyle(Paint.Style.STROKE);
      return thePaint;
    }
    /**
     * Zero sits at the top (270) with production, otherwise at the left end of the arc.
     */
    private int getZeroPowerDegree() {
      return hasProduction ? zeroAngle : startAngle;
    }

    /**
     * The gradient stop is the span as a fraction of a full turn; a 200 degree span gives about
     * 0.556.
     */
    private void createShaders(float inWidth) {
      final float theDegrees = (endAngle - getZeroPowerDegree()) / 360.0f;

      putShader(negativeColor, inWidth, theDegrees);
      putShader(positiveColor, inWidth, theDegrees);
      putShader(thresholdColor, inWidth, theDegrees);
      putShader(overLimitColor, inWidth, theDegrees);
    }

    /**
     * The needle drawable stands upright at the top centre (angle 270), so rotating it by 90 +
     * zero lands it on the zero mark. Example: zero 170 gives 260 + 270 = 530 ≡ 170. The reading's
     * degrees are added on top, without capping.
     */
    private void drawNeedle(Canvas inCanvas) {
      needleMatrix.reset();

      final float theWidth = getWidth() / 2.0f;
      final int theOffset = 90 + getZeroPowerDegree();

      needleMatrix.postRotate(theOffset + getDegreesOfCurrentMeterValue(), theWidth, theWidth);
      inCanvas.save();
      inCanvas.concat(needleMatrix);
      needleDrawable.draw(inCanvas);
      inCanvas.restore();
    }

    /**
     * The needle is as tall as the needle length and keeps the drawable's aspect ratio; it is
     * centred horizontally and anchored at the top edge.
     */
    private void setNeedleBounds(float inMaxWidth, int inW) {
      final int theNeedleWidth = Math.round(inMaxWidth * needleDrawable.getIntrinsicWidth() / needleDrawable.getIntrinsicHeight());
      final int theLeft = Math.round(0.5f * (inW - theNeedleWidth));

      needleDrawable.setBounds(theLeft, 0, theLeft + theNeedleWidth, Math.round(inMaxWidth));
    }

    /**
     * Posted so indicatorView has been measured and its height is known; its vertical centre is
     * then placed at the radius value.
     */
    private void setPowerValueLabelsDimensions(float inWidth) {
      if (indicatorView != null) {
        post(() -> {
          indicatorView.setY(inWidth - indicatorView.getHeight() * 0.5f);
        });
      };

    }

    /**
     * Fades from transparent at angle 0 to the full colour at the span fraction, centred on the
     * arc centre.
     */
    private void putShader(int inColor, float inWidth, float inDegrees) {
      shaders.put(inColor,
        new SweepGradient(inWidth,
          inWidth,
          new int[] {0, inColor},
          new float[] {0, inDegrees}));
    }

    /**
     * Holds the three values that onSaveInstanceState writes and onRestoreInstanceState reads
     * back.
     */
    public static class MeterSavedState
      extends BaseSavedState {
      private final int maxValue;
      private final int currentMeterValue;
      private final int currentLabelValue;

      public static final Parcelable.Creator<MeterSavedState> CREATOR = new Parcelable.Creator<MeterSavedState>() {
        public MeterSavedState createFromParcel(Parcel inIn) {
          return new MeterSavedState(inIn);
        }

        public MeterSavedState[] newArray(int inSize) {
          return new MeterSavedState[inSize];
        }
      };

      MeterSavedState(Parcelable inSuperState,
                      int inCurrentMeterValue,
                      int inCurrentLabelValue,
                      int inMaxValue) {
        super(inSuperState);
        currentMeterValue = inCurrentMeterValue;
        currentLabelValue = inCurrentLabelValue;
        maxValue = inMaxValue;
      }

      /**
       * Reads must stay in the same order as writeToParcel writes.
       */
      private MeterSavedState(Parcel inParcel) {
        super(inParcel);
        currentMeterValue = inParcel.readInt();
        currentLabelValue = inParcel.readInt();
        maxValue = inParcel.readInt();
      }

      @Override
      public String toString() {
        return getClass().getSimpleName()
          + "{" + Integer.toHexString(System.identityHashCode(this))
          + " currentMeterValue=" + currentMeterValue
          + " currentLabelValue=" + currentLabelValue
          + " maxValue=" + maxValue
          + "}";
      }

      @Override
      public void writeToParcel(Parcel inDest, int inFlags) {
        super.writeToParcel(inDest, inFlags);
        inDest.writeInt(currentMeterValue);
        inDest.writeInt(currentLabelValue);
        inDest.writeInt(maxValue);
      }
    }
  }

  private View backgroundView;
  /**
   * Created once and cached so onPause removes the same instance that showUsage added.
   */
  private PowerUsageMonitor.PowerUsageListener powerListener;
  /**
   * Latest reading received before the first max is known; only the newest one is kept.
   */
  private int pendingMeterValue;
  private View productionIndicator;

  private TextView productionLabel;
  private TextView totalLabel;
  private TextView valueLabel;
  private TextView maxLabel;
  /**
   * Both animators target the same meter but different properties, so text and needle animate
   * independently.
   */
  private ObjectAnimator labelValueAnimator;
  private ObjectAnimator meterValueAnimator;
  private Meter meter;
  private TextView minLabel;
  private PowerUsageViewModel viewModel;
  /**
   * Set on the first fuse-size update; until then readings are parked in pendingMeterValue.
   */
  private boolean initialized = false;

  /**
   * The production flag is fixed when the view is created and paired with each fuse-size update.
   */
  private void applyPowerState(boolean inProduction, Integer inFuseSize) {
    updateMeterMax(inFuseSize, inProduction);
  }

  /**
   * Rounded panel in the background colour, with its alpha scaled from a 0..1 resource fraction to
   * 0..255.
   */
  private void setupBackground(View inBackgroundView) {
    final GradientDrawable theDrawable = new GradientDrawable();
    int theColourARGB = ContextCompat.getColor(requireContext(), PowerUsageColors.backgroundColor);
    theColourARGB = ColorUtils.setAlphaComponent(theColourARGB, (int) (255 * ResourcesCompat.getFloat(getResources(), PowerUsageDimens.backgroundAlpha)));
    final float theCornerRadius = getResources().getDimension(PowerUsageDimens.cornerRadius);

    theDrawable.setColor(theColourARGB);
    theDrawable.setCornerRadius(theCornerRadius);
    inBackgroundView.setBackground(theDrawable);
  }

  /**
   * Also switches the meter's scale mode, which changes its zero angle and minimum.
   */
  private void updateProductionVisibility(boolean inHasProduction) {
    meter.setHasProduction(inHasProduction);
    int theState = inHasProduction ? View.VISIBLE : View.GONE;
    productionIndicator.setVisibility(theState);
    productionLabel.setVisibility(theState);
  }

  /**
   * Sets the scale maximum, then replays any parked reading on the first call so it animates
   * against a real scale.
   */
  private void updateMeterMax(Integer inFuseSize, boolean inHasProduction) {
    final int theMax = (int) Math.round(PowerUsageFacilitySettings.maxPowerForFuse(inFuseSize));
    meter.setMaxValue(theMax);

    if (!initialized) {
      initialized = true;
      setMeterValue(pendingMeterValue);
    }
    // The threshold is only recomputed for fuse sizes updateThreshold accepts, or when facility
    // data is present.
    if (inFuseSize != 999 || viewModel.getFacilities2().getValue() != null) {
      updateThreshold(inFuseSize);
    }
    updateLabels(inHasProduction, theMax);
  }

  /**
   * The max is shown in whole kilowatts, so 17250 gives 17. With production the total label
   * repeats the max and the production label shows 0 W; otherwise the total label shows 0 W.
   */
  private void updateLabels(boolean inHasProduction, int inMax) {
    String theKwString = getString(PowerUsageStrings.kiloWattsFormat, (int) Math.round(inMax / 1000.0D));
    valueLabel.setText(theKwString);

    String theWString = getString(PowerUsageStrings.wattsLabel, 0);
    if (inHasProduction) {
      totalLabel.setText(theKwString);
      productionLabel.setText(theWString);
    }
    else {
      totalLabel.setText(theWString);
    }
  }

  /**
   * INVISIBLE rather than GONE keeps the background's layout space, so the gauge does not shift.
   */
  private void setControlsEnabled(boolean inEnabled) {
    backgroundView.setVisibility(inEnabled ? View.VISIBLE : View.INVISIBLE);
    minLabel.setEnabled(inEnabled);
    maxLabel.setEnabled(inEnabled);
    productionLabel.setEnabled(inEnabled);
    totalLabel.setEnabled(inEnabled);
    valueLabel.setEnabled(inEnabled);
    meter.setState(inEnabled);
  }

  /**
   * Converts the facility's percentage setting into a power value for this fuse size; it leaves
   * the threshold unchanged when settings are absent.
   */
  private void updateThreshold(Integer inFuseSize) {
    if (inFuseSize == null || inFuseSize == 999) {
      return;
    }

    final PowerUsageFacilitySettings theSettings = plugin.getApi().getFacilitySettings();
    if (theSettings == null) {
      return;
    }

    final double thePercent = theSettings.percentToPower(inFuseSize);
    meter.setSettingsPowerThreshold((float) thePercent);
  }

  private void setMeterValue(int inW) {
    applyMeterValue(inW, true);
  }

  /**
   * Readings before initialisation are only stored. The non-animated path snaps both properties at
   * once, which the stale and hidden cases use to jump to 0.
   */
  private void applyMeterValue(int inTotalPower, boolean inAnimated) {
    if (!initialized) {
      pendingMeterValue = inTotalPower;
      return;
    }
    if (inAnimated) {
      animateMeter(inTotalPower);
    }
    else {
      meter.setCurrentMeterValue(inTotalPower);
      meter.setCurrentLabelValue(inTotalPower);
    }
  }

  /**
   * A STALE snapshot snaps the meter to 0 and greys out the controls; any other source animates to
   * the rounded reading.
   */
  private void onPowerStateChanged(PowerUsageMonitor.UsageSnapshot inSnapshot) {
    boolean theShowUsage = inSnapshot.source != PowerUsageMonitor.UsageSnapshot.DataSource.STALE;
    if (theShowUsage) {
      setMeterValue((int) Math.round(inSnapshot.powerValue));
    }
    else {
      applyMeterValue(0, false);
    }
    setControlsEnabled(theShowUsage);
  }

  /**
   * The label animates straight to the real reading. The needle uses three keyframes when out of
   * range: current, past the end, then back to the end. For max 10000 and a reading of 12000 with
   * production, it runs 5000→10500→10000, and the label still shows 12000.
   */
  private void animateMeter(int inTotalPower) {
    labelValueAnimator.setIntValues(inTotalPower);
    labelValueAnimator.start();

    int[] theValues;
    if (inTotalPower > meter.getMaxValue()) {
      theValues = new int[] {meter.getCurrentMeterValue(), meter.getOvershootValue(), meter.getMaxValue()};
    }
    else {
      if (inTotalPower < meter.getMinValue()) {
        theValues = new int[] {meter.getCurrentMeterValue(), meter.getUndershootValue(), meter.getMinValue()};
      }
      else {
        theValues = new int[] {inTotalPower};
      }
    }
    meterValueAnimator.setIntValues(theValues);
    meterValueAnimator.start();
  }

  /**
   * The property name is resolved to the meter's setter (for example setCurrentMeterValue). If
   * loading the animator resource fails, a default int animator with accelerate-decelerate timing
   * is built instead.
   */
  private ObjectAnimator createAnimator(Meter inMeter, String inPropertyName) {
    ObjectAnimator theObjectAnimator;

    try {
      theObjectAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(requireContext(), PowerUsageDrawables.totalPowerAnimator);
      theObjectAnimator.setTarget(inMeter);
      theObjectAnimator.setPropertyName(inPropertyName);
    }
    catch (Exception inE) {
      Logger2.d("Error inflating total power meter animator, using default.", inE);
      theObjectAnimator = ObjectAnimator.ofInt(inMeter, inPropertyName, 0);
      theObjectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
      theObjectAnimator.setDuration(getResources().getInteger(PowerUsageAnimations.animationDuration));
    }

    return theObjectAnimator;
  }

  /**
   * Without a plugin no view model is created.
   */
  @Override
  public void onCreate(Bundle inSavedInstanceState) {
    super.onCreate(inSavedInstanceState);

    if (plugin == null) {
      return;
    }

    viewModel = PowerUsageViewModels.createForFragment(this, PowerUsageViewModel.class, plugin);
  }

  @Override
  public View onCreateView(LayoutInflater inLayoutInflater, ViewGroup inContainer, Bundle inSavedInstanceState) {
    return inLayoutInflater.inflate(PowerUsageLayouts.totalPowerLayout, inContainer, false);
  }

  /**
   * Same blank state as a stale snapshot: meter at 0 and controls disabled.
   */
  @Override
  protected void onInitialUsageHidden() {
    applyMeterValue(0, false);
    setControlsEnabled(false);
  }

  /**
   * Stops the Total-phase stream while paused; showUsage subscribes again.
   */
  @Override
  public void onPause() {
    super.onPause();

    var theUsageModel = getUsageModel();
    if (theUsageModel != null ) {
      theUsageModel.removeStreamListener(getPowerListener(), PowerUsageMonitor.Phase.Total);
    }
  }

  @Override
  protected void showUsage(PowerUsageMonitor inUsageModel) {
    inUsageModel.addStreamListener(getPowerListener(), PowerUsageMonitor.Phase.Total);
  }

  /**
   * Finds the views, builds the animators and starts disabled until the first snapshot arrives.
   * Production mode is read once here, and the meter scale then follows the observed fuse size.
   */
  @Override
  public void onViewCreated(View inView, Bundle inSavedInstanceState) {
    super.onViewCreated(inView, inSavedInstanceState);

    meter = inView.findViewById(PowerUsageIds.meterId);
    productionIndicator = inView.findViewById(PowerUsageIds.productionIndicatorId);
    minLabel = inView.findViewById(PowerUsageIds.minLabelId);
    maxLabel = inView.findViewById(PowerUsageIds.maxLabelId);
    productionLabel = inView.findViewById(PowerUsageIds.productionLabelId);
    totalLabel = inView.findViewById(PowerUsageIds.totalLabelId);
    valueLabel = inView.findViewById(PowerUsageIds.valueLabelId);

    backgroundView = inView.findViewById(PowerUsageIds.backgroundId);
    setupBackground(backgroundView);

    TextView theIndicator = inView.findViewById(PowerUsageIds.indicatorId);
    // The background panel is passed as the meter's indicator view, so it is the view that gets
    // vertically centred after measure.
    meter.setLabelViews(backgroundView, theIndicator);

    meterValueAnimator = createAnimator(meter, "currentMeterValue");
    labelValueAnimator = createAnimator(meter, "currentLabelValue");

    setControlsEnabled(false);
    final PowerUsageFacilitySettings theFacilitySettings = plugin.getApi().getFacilitySettings();
    boolean theProduction = theFacilitySettings != null && theFacilitySettings.isOwnProductionEnabled();
    updateProductionVisibility(theProduction);

    viewModel.getPower().observe(getViewLifecycleOwner(), theInteger -> applyPowerState(theProduction, theInteger));
  }

  private PowerUsageMonitor.PowerUsageListener getPowerListener() {
    if (powerListener == null) {
      powerListener = (p, s) -> onPowerStateChanged(s);
    }
    return powerListener;
  }
}
