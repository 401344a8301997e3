package se.evrivik.lib.common;

import app.media.LayoutIds;
import app.media.ViewIds;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * UI component for choosing a duration.
 */
public class DurationPicker extends FrameLayout {

    /**
     * The hours value picker.
     */
    private TimeUnitPicker hours;

    /**
     * The minutes value picker.
     */
    private TimeUnitPicker minutes;

    /**
     * The seconds value picker.
     */
    private TimeUnitPicker seconds;

    /**
     * Handler for formatting numbers as zero padded strings.
     */
    private NumberPicker.Formatter numberFormatter;

    /**
     * Create a duration picker and its unit pickers.
     * @param context The context the object will be used within.
     * @param attrs The list of custom attributes for the object.
     */
    public DurationPicker(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Create the UI elements and configure the state and ranges for unit pickers.
     * @param context The context to use when creating the view elements.
     */
    private void initViews(final Context context) {
        /* Insert the layout containing the unit picker UI elements. */
        final View layout = View.inflate(context, LayoutIds.durationPicker, this);

        /* Wire up the hour number picker. */
        final View hourElement = layout.findViewById(ViewIds.hourContainer);
        final NumberPicker hourPicker = hourElement.findViewById(ViewIds.hourPicker);
        setupNumberPicker(hourPicker);
        hours = new TimeUnitPicker(hourPicker, hourElement, "hour");

        /* Wire up the minutes number picker. */
        final View minuteElement = layout.findViewById(ViewIds.minuteContainer);
        final NumberPicker minutePicker = minuteElement.findViewById(ViewIds.minutePicker);
        setupNumberPicker(minutePicker);
        minutes = new TimeUnitPicker(minutePicker, minuteElement, "minute");

        /* Wire up the seconds number picker. */
        final View secondElement = layout.findViewById(ViewIds.secondContainer);
        final NumberPicker secondPicker = secondElement.findViewById(ViewIds.secondPicker);
        setupNumberPicker(secondPicker);
        seconds = new TimeUnitPicker(secondPicker, secondElement, "second");
    }

    /**
     * Configure a number picker for use as a duration unit picker.
     * @param picker The number piker to configure.
     */
    private void setupNumberPicker(final NumberPicker picker) {
        picker.setWrapSelectorWheel(true);
        setRange(picker, 0, 100);
        picker.setFormatter(getNumberFormatter());
    }

    /**
     * Set the minimum and maximum range for number picker.
     * @param picker The picker to configure.
     * @param min The minimum value allowed in the picker.
     * @param max The maximum value allowed in the picker.
     * @throws IllegalArgumentException If the min values is greater than the max value.
     */
    private static void setRange(final NumberPicker picker,
                                 final int min, final int max) {
        if (min > max) {
            throw new IllegalArgumentException("min cannot be greater than max");
        }
        picker.setMinValue(min);
        picker.setMaxValue(max);
    }

    /**
     * Get a handler object that formatting all numbers as zero padded strings.
     * @return The instance that handles formatting of numbers to values.
     */
    private NumberPicker.Formatter getNumberFormatter() {
        if (numberFormatter == null) {
            numberFormatter = new NumberPicker.Formatter() {
                @Override
                public String format(final int value) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append(value);
                    while (sb.length() < 2) {
                        sb.insert(0, '0');
                    }
                    return sb.toString();
                }
            };
        }
        return numberFormatter;
    }

    void restoreState(final Bundle state) {
        if (state == null) {
            return;
        }
        hours.restoreState(state);
        minutes.restoreState(state);
        seconds.restoreState(state);
    }

    void saveState(final Bundle bundle) {
        hours.saveState(bundle);
        minutes.saveState(bundle);
        seconds.saveState(bundle);
    }

    /**
     * Get the number of seconds set in the object.
     * @return The integer value of the seconds set in the object or zero if none was set.
     */
    public int getSeconds() {
        return seconds.getValue();
    }

    /**
     * Get the number of minutes set in the object.
     * @return The integer value of the minutes set in the object or zero if none was set.
     */
    public int getMinutes() {
        return minutes.getValue();
    }

    /**
     * Get the number of hours set in the object.
     * @return The integer value of the hours set in the object or zero if none was set.
     */
    public int getHours() {
        return hours.getValue();
    }

    /**
     * Set the value for the picker unit that represents the hour of the duration value.
     * @param timeValue Value for the picker unit that represents the hour of the duration.
     */
    public void setHour(final int timeValue) {
        hours.setValue(timeValue);
    }

    /**
     * Set the formatter for the number picker that contains the hour value of the duration.
     * @param formatter The implementation that translates the value of number to a string.
     */
    public void setHourFormatter(final NumberPicker.Formatter formatter) {
        hours.setFormatter(formatter);
    }

    /**
     * Set the maximum and minimum range that the hour picker can set.
     * @param range The picker range values that toggle the affected state property of the picker.
     */
    public void setMinMaxHour(final MinMaxRange range) {
        hours.setRange(range);
    }

    /**
     * Set the maximum and minimum range that the minute picker can set.
     * @param range The picker range values that toggle the affected state property of the picker.
     */
    public void setMinMaxMinute(final MinMaxRange range) {
        minutes.setRange(range);
    }

    /**
     * Set the maximum and minimum range that the second picker can set.
     * @param range The picker range values that toggle the affected state property of the picker.
     */
    public void setMinMaxSecond(final MinMaxRange range) {
        seconds.setRange(range);
    }

    /**
     * Set the value for the picker unit that represents the minute of the duration value.
     * @param minuteValue Value for the picker unit that represents the minute of the duration.
     */
    public void setMinute(final int minuteValue) {
        minutes.setValue(minuteValue);
    }

    /**
     * Set the formatter for the number picker that contains the minute value of the duration.
     * @param formatter The implementation that translates the value of number to a string.
     */
    public void setMinuteFormatter(final NumberPicker.Formatter formatter) {
        minutes.setFormatter(formatter);
    }

    /**
     * Set the value for the picker unit that represents the second of the duration value.
     * @param secondValue Value for the picker unit that represents the second of the duration.
     */
    public void setSecond(final int secondValue) {
        seconds.setValue(secondValue);
    }

    /**
     * Set the formatter for the number picker that contains the second value of the duration.
     * @param formatter The implementation that translates the value of number to a string.
     */
    public void setSecondFormatter(final NumberPicker.Formatter formatter) {
        seconds.setFormatter(formatter);
    }

    /**
     * Definition of the minimum and maximum values that a number picker should accept.
     */
    public static class MinMaxRange implements Parcelable {

        /**
         * The minimum value allowed by a number picker.
         */
        public final int min;

        /**
         * The maximum value allowed by a number picker.
         */
        public final int max;

        /**
         * Create a new immutable instance that represents a min and-max range of values.
         * @param minValue The minimum value allowed in the value range.
         * @param maxValue The maximum value allowed in the value range.
         */
        public MinMaxRange(final int minValue,
                           final int maxValue) {
            super();
            min = minValue;
            max = maxValue;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest,
                                  final int flags) {
            dest.writeInt(min);
            dest.writeInt(max);
        }

        /**
         * Create the reference to the creator handler used to create the object from a bundle state.
         */
        public static final Parcelable.Creator<MinMaxRange> CREATOR =
                new Parcelable.Creator<MinMaxRange>() {

                    @Override
                    public MinMaxRange createFromParcel(final Parcel in) {
                        return new MinMaxRange(in);
                    }

                    @Override
                    public MinMaxRange[] newArray(final int size) {
                        return new MinMaxRange[size];
                    }
                };

        /**
         * Construct an instance form a parcelable state.
         * @param in The stored state of the object.
         */
        protected MinMaxRange(final Parcel in) {
            super();
            min = in.readInt();
            max = in.readInt();
        }

    }

    /**
     * Definition of the UI elements that represent a time unit component such as hour minute etc.
     */
    private static class TimeUnitPicker {
        /**
         * The name of the class to use as a prefix for state keys unique to the application.
         */
        private static final String CLASS_NAME = "se.evrivik.lib.common.DurationPicker$c";

        /**
         * The number picker UI element of the component.
         */
        private final NumberPicker picker;

        /**
         * The container UI element of the component.
         */
        private final View view;

        /**
         * The configuration used to manage the range of values that the picker accepts.
         */
        private MinMaxRange range;

        /**
         * The key used to identify the range value in a state object.
         */
        private final String minMaxKey;

        /**
         * The key used to identify the number picker value in a state object.
         */
        private final String valueKey;

        /**
         * The key used to identify the number picker visibility value in a state object.
         */
        private final String visibilityKey;

        /**
         * Contruct an instance to manage the state of the unit picker components.
         * @param numberPicker The component's number picker UI element.
         * @param parentView The component's container UI element.
         * @param unitName The name of the component. Used as part of the state key value.
         */
        TimeUnitPicker(final NumberPicker numberPicker,
                       final View parentView,
                       final String unitName) {
            super();
            picker = numberPicker;
            view = parentView;

            /* Configure the state keys to use to store and restore the picker component state. */
            minMaxKey = String.format(Locale.US, "%s.%s.StateMinMax", CLASS_NAME, unitName);
            valueKey = String.format(Locale.US, "%s.%s.StateValue", CLASS_NAME, unitName);
            visibilityKey = String.format(Locale.US, "%s.%s.StateVisibility", CLASS_NAME, unitName);
        }

        /**
         * Get the current value of the picker controlled by the component.
         * @return The integer value of the current value of the component.
         */
        int getValue() {
            return picker.getValue();
        }

        /**
         * Restore the pickers state, such as min- and max-range value from a previously stored state.
         * @param state The previously persisted state.
         */
        void restoreState(final Bundle state) {
            final MinMaxRange minMaxRange;
            final int value;
            final int visibility;

            /* Restore the pickers range from the key if it is contained in the state object. */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                minMaxRange = state.getParcelable(minMaxKey, MinMaxRange.class);
            } else {
                minMaxRange = state.getParcelable(minMaxKey);
            }
            value = state.getInt(valueKey, picker.getValue());
            visibility = state.getInt(visibilityKey, view.getVisibility());

            /* Set the pickers state to be the value store in the state object. */
            setRange(minMaxRange);
            picker.setValue(value);
            view.setVisibility(visibility);
        }

        /**
         * Save the units picker it's current value and configured state.
         * @param state The previously persisted state.
         */
        void saveState(final Bundle state) {
            /* Store the picker state values in the provided bundle state object. */
            state.putParcelable(minMaxKey, range);
            state.putInt(valueKey, picker.getValue());
            state.putInt(visibilityKey, view.getVisibility());
        }

        /**
         * Set a custom formatter implementation that will convert the pickers value into a string.
         * @param formatter The instance for converting the picker value into a string.
         */
        void setFormatter(final NumberPicker.Formatter formatter) {
            picker.setFormatter(formatter);
        }

        /**
         * Set a custom range of values that the object will accept.
         * @param minMaxRange The definition and range of the time unit picker values.
         */
        void setRange(final MinMaxRange minMaxRange) {
            range = minMaxRange;

            /*
             * Toggle the visibility of the picker based on the range value.
             * If the range object reference is null then the picker should be hidden. Otherwise we
             * ensure that the picker is visible and toggle the min and maxima values.
             */
            if (range == null) {
                view.setVisibility(GONE);
            } else {
                view.setVisibility(VISIBLE);
                DurationPicker.setRange(picker, range.min, range.max);
            }
        }

        /**
         * Set a new value for the picker that the object controls.
         * @param timeValue The integer value to set for the picker unit object.
         */
        void setValue(final int timeValue) {
            picker.setValue(timeValue);
        }
    }

}
