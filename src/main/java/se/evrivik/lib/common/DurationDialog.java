package se.evrivik.lib.common;

import app.media.LayoutIds;
import app.media.ViewIds;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog that allows a user to chose a time duration.
 */
public class DurationDialog extends AlertDialog
        implements DialogInterface.OnClickListener {

    /**
     * The listener for when the user has selected a wanted duration value.
     */
    private final OnDurationSetListener listener;

    /**
     * The value picking UI element control.
     */
    private final DurationPicker picker;

    /**
     * Construct an instance with a specific callback for when the user has set the duration.
     * @param context The context to create the dialog view elements within.
     * @param callBack The call back handler for the duration selection.
     */
    public DurationDialog(final Context context,
                          final OnDurationSetListener callBack) {
        super(context);
        listener = callBack;

        /* Create the layout from the requested layout on the current context. */
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(LayoutIds.durationDialog, null);
        picker = view.findViewById(ViewIds.durationPicker);
        setView(view);

        /* Add the default set of button controls to the dialog. */
        setButton(BUTTON_POSITIVE,
                context.getString(android.R.string.ok),
                this);
        setButton(BUTTON_NEGATIVE,
                context.getString(android.R.string.cancel),
                this);
    }

    /**
     * Get the value from the value pickers and pass it to the listener callback.
     */
    private void submit() {
        final int hours = picker.getHours();
        final int minutes = picker.getMinutes();
        final int seconds = picker.getSeconds();
        listener.onDurationSet(hours, minutes, seconds);
    }

    @Override
    public void onClick(final DialogInterface dialog,
                        final int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                submit();
                break;

            case BUTTON_NEGATIVE:
                cancel();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        picker.restoreState(savedInstanceState);
    }

    @Override
    public Bundle onSaveInstanceState() {
        final Bundle state = super.onSaveInstanceState();
        picker.saveState(state);
        return state;
    }

    /**
     * Set the value of the hour picker component.
     * @param hour The integer value to petsist as the hour of the selectable duration.
     * @return The instance of the dialog for method call chaining.
     */
    public DurationDialog setHour(final int hour) {
        picker.setHour(hour);
        return this;
    }

    /**
     * Set the formatter to the hour picker component number picker.
     * @param formatter The implementation of the formatter to apply on the picker.
     * @return The instance of the dialog for method call chaining.
     */
    public DurationDialog setHourFormatter(final NumberPicker.Formatter formatter) {
        picker.setHourFormatter(formatter);
        return this;
    }

    /**
     * Set the minimum and maximum range for the hour picker component.
     * @param range The minimum-maximum range for the picker component.
     * @return The instance of the dialog for method call chaining.
     */
    public DurationDialog setMinMaxHour(final DurationPicker.MinMaxRange range) {
        picker.setMinMaxHour(range);
        return this;
    }

    /**
     * Set the minimum and maximum range for the minute picker component.
     * @param range The minimum-maximum range for the picker component.
     * @return The instance of the dialog for method call chaining.
     */
    public DurationDialog setMinMaxMinute(final DurationPicker.MinMaxRange range) {
        picker.setMinMaxMinute(range);
        return this;
    }

    /**
     * Set the minimum and maximum range for the second picker component.
     * @param range The minimum-maximum range for the picker component.
     * @return The instance of the dialog for method call chaining.
     */
    public DurationDialog setMinMaxSecond(final DurationPicker.MinMaxRange range) {
        picker.setMinMaxSecond(range);
        return this;
    }

    /**
     * Set the value of the minute picker component.
     * @param minute The integer value to persist as the minute of the selectable duration.
     * @return The instance of the dialog for method call chaining.
     */
    public DurationDialog setMinute(final int minute) {
        picker.setMinute(minute);
        return this;
    }

    /**
     * Set the formatter to the minute picker component number picker.
     * @param formatter The implementation of the formatter to apply on the picker.
     * @return The instance of the dialog for method call chaining.
     */
    public DurationDialog setMinuteFormatter(final NumberPicker.Formatter formatter) {
        picker.setMinuteFormatter(formatter);
        return this;
    }

    /**
     * Callback interface that is called when the user confirms the duration value.
     */
    public interface OnDurationSetListener {

        /**
         * The method that will be called when the user has selected a duration value.
         * @param hours The number of hours selected by the user.
         * @param minutes The number of minutes selected by the user.
         * @param seconds The number of seconds selected by the user.
         */
        void onDurationSet(int hours,
                           int minutes,
                           int seconds);
    }
}
