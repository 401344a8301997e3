/*
 * Draws a one-stroke-high horizontal scale: a full-width baseline plus a bar for the current phase
 * load, whose length is the load relative to a fuse-derived width. With production enabled, zero
 * sits in the middle and the scale is halved, so negative loads extend left and positive loads
 * extend right. The bar colour moves from the sign colour to warning and then overload as the
 * absolute load nears and passes the fuse value. Load, fuse width and enabled state are also
 * passed to a wrapper, so setWrapper must be called before those setters are used.
 */
package se.evrivik.lib.power_usage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

public class PhaseScale extends View {
    /**
     * Signed load in the same unit as fuseValue. Its sign picks the bar direction and the base
     * colour.
     */
    protected float currentPhaseLoad;
    protected boolean hasProduction;
    protected int fuseValue;
    /**
     * Equals fuseValue times the fuse_scale resource, so the bar reaches the full view width at
     * that multiple of the fuse rather than at the fuse itself.
     */
    protected float fuseWidth;
    /**
     * Pixel width taken from the last measure pass. It stays 0 until the view has been measured.
     */
    private int width;
    private final Paint baselinePaint;
    private final Paint barPaint;
    private final int negativeColor;
    private final int positiveColor;
    private final int warningColor;
    private final int overloadColor;
    private final float strokeWidth;
    private final double warningRatio;
    private final float fuseScale;
    private float initialValue;

    /**
     * Null until the first updateSign call, which is how that call detects it is the first.
     */
    private Double sign;

    private PhaseScaleWrapper wrapper;

    public PhaseScale(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhaseScale(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int baselineColor = ResourcesCompat.getColor(getResources(), PowerUsageColors.phase_scale_baseline, null);
        this.negativeColor = ResourcesCompat.getColor(getResources(), PowerUsageColors.phase_bar_negative, null);
        this.positiveColor = ResourcesCompat.getColor(getResources(), PowerUsageColors.phase_bar_positive, null);
        this.warningColor = ResourcesCompat.getColor(getResources(), PowerUsageColors.phase_bar_warning, null);
        this.overloadColor = ResourcesCompat.getColor(getResources(), PowerUsageColors.phase_bar_overload, null);

        // The stroke width is also the view height and puts the line centre at half that height.
        this.strokeWidth = getResources().getDimension(PowerUsageDimens.phase_scale_stroke_width);
        this.baselinePaint = createStrokePaint(strokeWidth);
        this.baselinePaint.setColor(baselineColor);
        this.barPaint = createStrokePaint(strokeWidth);
        // Fraction of the fuse value above which the bar switches to the warning colour.
        this.warningRatio = ResourcesCompat.getFloat(getResources(), PowerUsageDimens.phase_warning_ratio);
        this.fuseScale = ResourcesCompat.getFloat(getResources(), PowerUsageDimens.fuse_scale);
    }

    private Paint createStrokePaint(float width) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    /**
     * Converts a load into pixels. For example, width 400, fuse value 16 and fuse scale 1.25 give
     * a fuse width of 20, so a load of 10 maps to 200 px, or 100 px when production halves the
     * scale. A negative load gives a negative length.
     */
    private float scaleLoad(float phaseLoad) {
        float scale = width * phaseLoad / fuseWidth;
        return hasProduction ? scale * 0.5f : scale;
    }

    private float getPhaseLoadWidth() {
        return scaleLoad(currentPhaseLoad);
    }

    /**
     * Returns true only for the first value ever stored. Later calls just replace the sign.
     */
    public boolean updateSign(double newSign) {
        boolean isFirstValue = this.sign == null;
        this.sign = newSign;
        return isFirstValue;
    }

    /**
     * With the example above plus production, this is 200 + 400*16/20*0.5 = 360, so the
     * consumption fuse mark sits at x 360.
     */
    public float getConsumptionFuseX() {
        return getZeroX() + scaleLoad((float) fuseValue);
    }

    public final float getCurrentPhaseLoad() {
        return this.currentPhaseLoad;
    }

    public final boolean getHasProduction() {
        return this.hasProduction;
    }

    public double getInitialValue() {
        return this.initialValue;
    }

    /**
     * Mirrors the consumption fuse mark around the view width. In the example, 400 - 360 gives x
     * 40, the same distance left of the 200 centre.
     */
    public float getProductionFuseX() {
        return this.width - getConsumptionFuseX();
    }

    public Double getSign() {
        return this.sign;
    }

    public float getZeroX() {
        return this.hasProduction ? this.width * 0.5f : 0.0f;
    }

    /**
     * Checks the thresholds from the highest down. With fuse 16 and a warning ratio of 0.8, |load|
     * 17 gives overload, 13 gives warning, and anything up to 12.8 gives positive or negative by
     * sign. Exactly 0 uses the negative colour.
     */
    private int getBarColor() {
        if (Math.abs(this.currentPhaseLoad) > ((float) this.fuseValue)) {
            return this.overloadColor;
        }
        if (Math.abs(this.currentPhaseLoad) > this.fuseValue * this.warningRatio) {
            return this.warningColor;
        }
        return this.currentPhaseLoad > 0.0f ? this.positiveColor : this.negativeColor;
    }

    @Override 
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both lines sit at half the stroke width, so the whole stroke fits inside a view that is
        // exactly one stroke high.
        canvas.drawLine(0.0f, this.strokeWidth / 2.0f, (float)this.width, this.strokeWidth / 2.0f, this.baselinePaint);
        float startX = getZeroX();
        float startY = this.strokeWidth / 2.0f;
        float phaseLoadWidth = getPhaseLoadWidth();
        this.barPaint.setColor(getBarColor());
        // A negative length draws leftward from the zero point.
        canvas.drawLine(startX, startY, startX + phaseLoadWidth, startY, this.barPaint);
    }

    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes all the width offered and ignores the height spec.
        this.width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(this.width, (int) this.strokeWidth);
    }

    public void setCurrentPhaseLoad(float currentPhaseLoad) {
        // The wrapper is updated before the stored value, and invalidate schedules the bar to be
        // redrawn.
        this.wrapper.setPhaseValue(currentPhaseLoad);
        this.currentPhaseLoad = currentPhaseLoad;
        invalidate();
    }

    /**
     * Does not invalidate. The new scale takes effect on the next draw.
     */
    void setFuseValue(int fuseValue) {
        float width = ((float) fuseValue) * this.fuseScale;
        this.wrapper.setWidthOfPhaseValueView(width);
        this.fuseValue = fuseValue;
        this.fuseWidth = width;
    }

    public final void setHasProduction(boolean hasProduction) {
        this.hasProduction = hasProduction;
    }

    public void setInitialValue(float initialValue) {
        this.initialValue = initialValue;
    }

    /**
     * Disabling also resets the load to zero, which updates the wrapper and redraws an empty bar.
     */
    public void setStateEnabled(boolean enabled) {
        this.wrapper.setStateEnabled(enabled);
        if (!enabled) {
            setCurrentPhaseLoad(0.0f);
        }
    }

    public void setWrapper(PhaseScaleWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
