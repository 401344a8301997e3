/*
 * Lays out a phase scale together with its fuse labels and draws dashed divider lines under the
 * scale's consumption fuse, production fuse and zero positions. The lines are drawn over the
 * children, and each label is moved so it is centred under its line. Positions come from the phase
 * scale in its own coordinates and are shifted by the scale's horizontal offset within this
 * layout. The scale_layout row is sized and indented to match the phase scale. If the phase scale
 * has no width yet, this is deferred and retried after the next draw.
 */
package se.evrivik.lib.power_usage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PhaseScaleLayout extends LinearLayout {
    private final int disabledColor;
    private final String labelPattern;
    private final int enabledColor;
    private final Paint dividerPaint;

    private LinearLayout scaleLayout;
    private PhaseScale phaseScale;
    private TextView consumptionLabel;
    private TextView productionLabel;
    private TextView zeroLabel;

    private boolean hasProduction;
    /**
     * Set when applyScaleWidth found no measured phase scale width, and cleared once dispatchDraw
     * has retried it.
     */
    private boolean pendingResize;

    public PhaseScaleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhaseScaleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // LinearLayout sets the will-not-draw flag by default. Clearing it lets this view take its
        // own draw pass.
        setWillNotDraw(false);

        this.labelPattern = getResources().getString(PowerUsageStrings.fuse_label_format);
        this.disabledColor = getResources().getColor(PowerUsageColors.divider_disabled);
        this.enabledColor = getResources().getColor(PowerUsageColors.divider_enabled);
        this.dividerPaint = createDividerPaint();
    }

    private Paint createDividerPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        float onSize = getResources().getDimension(PowerUsageDimens.divider_dash_length);
        float offSize = getResources().getDimension(PowerUsageDimens.divider_dash_gap);
        // Dashes of the configured length separated by the configured gap, starting with no phase
        // offset.
        paint.setPathEffect(new DashPathEffect(new float[]{onSize, offSize}, 0.0f));
        paint.setColor(this.enabledColor);
        paint.setStrokeWidth(getResources().getDimension(PowerUsageDimens.divider_stroke_width));
        return paint;
    }

    /**
     * The x value is relative to the phase scale. Adding the scale's offset gives layout
     * coordinates: an offset of 24 and x 360 give a line at 384, and a 40 px label is placed at
     * 364 so it is centred on the line. The line runs from the scale row's height down to the top
     * of the label.
     */
    private void drawLabel(Canvas canvas, float x, TextView textView) {
        float startOfPhaseScale = getStartOfPhaseScale() + x;
        int height = (getHeight() - textView.getHeight());
        canvas.drawLine(startOfPhaseScale, scaleLayout.getHeight(), startOfPhaseScale, height, this.dividerPaint);
        textView.setX(startOfPhaseScale - (textView.getWidth() / 2.0f));
    }

    private void applyScaleWidth() {
        LayoutParams layoutParams = (LayoutParams) this.scaleLayout.getLayoutParams();
        int scaleWidth = this.phaseScale.getWidth();
        // A zero width means the phase scale has not been measured. The resize is then deferred to
        // dispatchDraw rather than collapsing the row.
        if (scaleWidth == 0) {
            this.pendingResize = true;
            return;
        }
        layoutParams.width = scaleWidth;
        // Indents the row by the phase scale's offset so its children line up with the drawn
        // scale.
        layoutParams.leftMargin = getStartOfPhaseScale();
        this.scaleLayout.setLayoutParams(layoutParams);
        this.scaleLayout.requestLayout();
    }

    @Override 
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the divider lines appear on top of them.
        super.dispatchDraw(canvas);

        // The production and zero marks exist only in the centred production mode. The consumption
        // mark is always drawn.
        if (this.hasProduction) {
            drawLabel(canvas, this.phaseScale.getProductionFuseX(), this.productionLabel);
            drawLabel(canvas, this.phaseScale.getZeroX(), this.zeroLabel);
        }
        drawLabel(canvas, this.phaseScale.getConsumptionFuseX(), this.consumptionLabel);
        // By the time drawing happens the phase scale has usually been measured, so the deferred
        // resize is retried here once.
        if (this.pendingResize) {
            this.pendingResize = false;
            applyScaleWidth();
        }
    }

    /**
     * The difference between the two window positions gives the scale's horizontal offset inside
     * this layout. For example, the scale at window x 130 and this layout at x 100 give 30.
     */
    public int getStartOfPhaseScale() {
        int[] scaleViewLocation = new int[2];
        int[] selfLocation = new int[2];
        this.phaseScale.getLocationInWindow(scaleViewLocation);
        getLocationInWindow(selfLocation);
        return scaleViewLocation[0] - selfLocation[0];
    }

    @Override 
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.scaleLayout =  findViewById(PowerUsageIds.scale_layout);
        // The phase scale is looked up inside its wrapper, so the layout must contain that wrapper
        // with the scale as a descendant.
        this.phaseScale = ((PhaseScaleWrapper)findViewById(PowerUsageIds.PHASE_SCALE_WRAPPER_1))
          .findViewById(PowerUsageIds.phaseScale);
        this.consumptionLabel =  findViewById(PowerUsageIds.consumption_fuse_label);
        this.productionLabel =  findViewById(PowerUsageIds.production_fuse_label);
        this.zeroLabel =  findViewById(PowerUsageIds.zero_label);

        // The zero label uses the same pattern as the fuse labels with a value of 0, and is set
        // once at inflation.
        this.zeroLabel.setText(String.format(this.labelPattern, 0));
    }

    public void setFuseValue(Integer fuseValue) {
        this.consumptionLabel.setText(String.format(this.labelPattern, fuseValue));
        this.productionLabel.setText(String.format(this.labelPattern, fuseValue));
        // Posted so the width is applied after pending layout work, when the phase scale may
        // already be measured.
        post(this::applyScaleWidth);
    }

    /**
     * Only toggles visibility and stores the flag. The divider marks follow the flag on the next
     * dispatchDraw.
     */
    public void setHasProduction(boolean hasProduction) {
        this.hasProduction = hasProduction;
        this.productionLabel.setVisibility(hasProduction ? View.VISIBLE : View.GONE);
        this.zeroLabel.setVisibility(hasProduction ? View.VISIBLE : View.GONE);
        this.scaleLayout.setVisibility(hasProduction ? View.VISIBLE : View.GONE);
    }

    public void setStateEnabled(boolean enabled) {
        // The divider colour changes immediately and invalidate redraws the lines. The null checks
        // cover calls made before inflation has finished.
        this.dividerPaint.setColor(enabled ? this.enabledColor : this.disabledColor);
        invalidate();
        if (this.consumptionLabel != null) {
            this.consumptionLabel.setEnabled(enabled);
        }
        if (this.productionLabel != null) {
            this.productionLabel.setEnabled(enabled);
        }
        if (this.zeroLabel != null) {
            this.zeroLabel.setEnabled(enabled);
        }
        if (this.scaleLayout != null) {
            // Only the row's direct TextView children change state. Deeper descendants are left
            // unchanged.
            for (int i = 0; i < this.scaleLayout.getChildCount(); i++) {
                View view = this.scaleLayout.getChildAt(i);
                if (view instanceof TextView) {
                    view.setEnabled(enabled);
                }
            }
        }
    }
}
