/*
 * Rounds axis values up to tidy tick values and formats labels, using the major or minor Scale of
 * the first added ScalePair. StepScale finds the power of the radix near the value and returns the
 * smallest step multiple strictly above it, with steps 1, 2, 5 and radix 10 by default. With no
 * pairs added, values pass through unchanged and labels are empty strings.
 */
package app.media;

import java.util.ArrayList;

public class AxisScale {
    public static interface Scale {
        public abstract float getBase();

        public abstract float roundUp(float value);

        public abstract String format(float value);
    }

    public static abstract class StepScale implements Scale {
        public StepScale(float base) {
            this.base = base;
        }

        public float getBase() {
            return base;
        }

        /**
         * Example: 37 grows scale from 1 to 10 and returns 50; 0.3 shrinks scale to 0.1 and
         * returns 0.5. Because the step must be strictly greater, 20 also becomes 50.
         */
        public float roundUp(float value) {
            int radix = getRadix();
            int steps[] = getSteps();
            int maxStep = steps[steps.length - 1];
            float scale = 1.0F;
            if (value > 1.0F) {
                for (; value > (float) maxStep * scale; scale *= radix) ;
            } else {
                for (; value >= 0.0F && value < (float) maxStep * scale / (float) radix; scale /= radix) ;
            }
            for (int i = 0; i < steps.length; i++) {
                float newValue = scale * (float) steps[i];
                if (newValue > value)
                    return newValue;
            }

            // Reached when the value equals the top step times the scale, such as 50 with scale
            // 10, so that value comes back as is.
            return value;
        }

        private final float base;

        protected int[] getSteps() {
            return STEPS;
        }

        public int getRadix() {
            return 10;
        }

        private static final int STEPS[] = {
                1, 2, 5
        };

    }

    public static class ScalePair {
        public Scale major;
        public Scale minor;
    }

    private float scaleValue(float value, boolean major) {
        if (scales.isEmpty())
            return value;
        // Only the first pair is consulted; later pairs stay in the list but do not affect values
        // or labels.
        ScalePair scaleData = (ScalePair) scales.get(0);
        Scale scale = major ? scaleData.major : scaleData.minor;

        return scale.roundUp(value);
    }

    private String formatValue(float value, boolean major) {
        if (scales.isEmpty())
            return "";
        ScalePair scalePair = (ScalePair) scales.get(0);
        Scale scale = major ? scalePair.major : scalePair.minor;
        return scale.format(value);
    }

    private final ArrayList scales = new ArrayList();

    public void addScale(ScalePair scale) {
        scales.add(scale);
    }

    public float getMajorValue(float value) {
        return scaleValue(value, true);
    }

    public float getMinorValue(float value) {
        return scaleValue(value, false);
    }

    /**
     * Returns the live list, so changes made through it alter later scaling.
     */
    public ArrayList getScales() {
        return scales;
    }

    public String getMajorLabel(float value) {
        return formatValue(value, true);
    }

    public String getMinorLabel(float value) {
        return formatValue(value, false);
    }

    public boolean hasNoScales() {
        return scales.isEmpty();
    }




}
