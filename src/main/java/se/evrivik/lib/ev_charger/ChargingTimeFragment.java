/*
 * Shows a smart charging screen: a circular progress indicator sized once after layout, a status
 * icon and texts bound to view model LiveData, and buttons that open a stop-time picker or a
 * duration picker as child dialogs. The two nested dialog fragments post their picks to this
 * fragment's child FragmentManager under private request keys. onFragmentResult passes the stop
 * time to setStopTime and the duration to setStartTime. onResume starts polling and registers the
 * result listeners, and onPause stops polling and detaches the layout listener. When the view
 * model is null, every lifecycle step here returns early, so the buttons are never wired.
 */
package se.evrivik.lib.ev_charger;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Observer;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.Calendar;
import java.util.Locale;

import logging.Logger2;

import app.charger.ChargingViewModelBase;
import app.charger.SmartChargingViewModel;

import enode.charger.SmartChargingStatusModel;

import se.evrivik.lib.common.DurationDialog;
import se.evrivik.lib.common.DurationPicker;

public class ChargingTimeFragment extends ChargerPluginFragment<SmartChargingViewModel> implements FragmentResultListener {
    /**
     * The fragment's base name.
     */
    public static final String BASE_NAME = "se.evrivik.lib.ev_charger.v";
    /**
     * Fragment result keys used to transfer the charging stop time and the charging duration.
     */
    private static final String CHARGING_STOP_TIME_KEY = String.format(Locale.US, "%s.ChargingStopTime", ChargingTimeFragment.class.getName());
    /**
     * Both keys are prefixed with this class's fully qualified name, and the nested dialogs post
     * results under these same constants, so sender and listener must keep using them.
     */
    private static final String CHARGING_DURATION_KEY = String.format(Locale.US, "%s.ChargingDuration", ChargingTimeFragment.class.getName());
    /**
     * The indicator layout container view.
     */
    private View layoutView;
    /**
     * The charging progress indicator.
     */
    private CircularProgressIndicator progressIndicator;
    /**
     * The progress indicator container.
     */
    private View indicatorContainer;
    /**
     * The status code icon.
     */
    private ImageView iconView;

    /**
     * The layout change listener instance.
     */
    private View.OnLayoutChangeListener layoutChangeListener;

    /**
     * Return the layout change listener instance. Creates the instance if it has not been
     * initialized yet.
     *
     * @return The layout change listener instance.
     */
    @NonNull
    private View.OnLayoutChangeListener getLayoutChangeListener() {
        // A single cached instance is kept so that onPause removes exactly the listener that
        // onViewCreated added; a new instance on each call would never match the registered one.
        if (this.layoutChangeListener == null) {
            this.layoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(@NonNull View view,
                                           int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Until the indicator has been found, the listener stays attached and tries
                    // again on the next layout pass.
                    if (progressIndicator == null) {
                        return;
                    }
                    // The listener detaches itself after its first successful sizing, so later
                    // layout changes do not resize the indicator again.
                    view.removeOnLayoutChangeListener(this);
                    // Portrait uses two thirds of the padded width and landscape uses one third.
                    // For example, a width of 1080 with 40 padding on each side gives 1000 × 0.66,
                    // about 660.0, which truncates to 660.
                    final double multiplier =
                            view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 0.66F : 0.33F;
                    final int layoutWidth = (int)
                            ((double) (right - left - view.getPaddingLeft() - view.getPaddingRight()) * multiplier);
                    progressIndicator.setIndicatorSize(layoutWidth);
                    // The icon is resized only when the container was found, and only inside that
                    // branch.
                    if (indicatorContainer != null) {
                        ViewGroup.LayoutParams layoutParams;
                        layoutParams = indicatorContainer.getLayoutParams();
                        layoutParams.width = layoutWidth;
                        indicatorContainer.setLayoutParams(layoutParams);
                        layoutParams = iconView.getLayoutParams();
                        // The icon is a square a quarter of the indicator width; 660 gives 165 by
                        // integer division.
                        layoutParams.width = layoutParams.height = layoutWidth / 4;
                        iconView.setLayoutParams(layoutParams);
                    }
                }
            };
        }
        return this.layoutChangeListener;
    }

    /**
     * Register to receive fragment results from the child fragments.
     */
    private void registerResultListeners() {
        // The child manager is used because showTimePicker adds the dialogs to it, and a child
        // dialog's getParentFragmentManager is this same manager.
        final FragmentManager fragmentManager = getChildFragmentManager();
        // Registration happens on every resume. A second registration for the same key replaces
        // the earlier listener, and tying it to the view lifecycle drops it when the view is
        // destroyed.
        fragmentManager.setFragmentResultListener(CHARGING_STOP_TIME_KEY, getViewLifecycleOwner(), this);
        fragmentManager.setFragmentResultListener(CHARGING_DURATION_KEY, getViewLifecycleOwner(), this);
    }

    /**
     * Initialize the progress indicator.
     *
     * @param indicator The indicator.
     */
    private static void configureProgressIndicator(@NonNull final CircularProgressIndicator indicator) {
        // ProgressBar.setMin exists only from API 26; older levels keep their default minimum of
        // 0. The 0 to 100 range matches the clamped percentage set by the progress observer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            indicator.setMin(0);
        }
        indicator.setMax(100);
    }

    /**
     * Show the picker dialog identified by the given tag, unless it is already shown.
     *
     * @param pickerTag The fragment tag.
     */
    private void showTimePicker(@NonNull final String pickerTag) {
        final FragmentManager fragmentManager = getChildFragmentManager();
        // A dialog that is already showing, or was restored under this tag after recreation, is
        // not shown a second time.
        if (fragmentManager.findFragmentByTag(pickerTag) != null) {
            return;
        }
        DialogFragment pickerFragment = null;
        if (StopTimePickerFragment.TAG.equals(pickerTag)) {
            // viewModel is non-null here, because the buttons that call this method are wired only
            // after the null check in onViewCreated. The schedule text is parsed into hour and
            // minute, and the current time is used when parsing gives null or fewer than two
            // values.
            int[] startTime = this.viewModel.parseHourMinute(this.viewModel.getSchedule().getValue());
            int hour, minute;
            if (startTime == null || startTime.length < 2) {
                Calendar calendar = Calendar.getInstance();
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
            } else {
                hour = startTime[0];
                minute = startTime[1];
            }
            pickerFragment = StopTimePickerFragment.newInstance(hour, minute);
        } else if (DurationPickerFragment.TAG.equals(pickerTag)) {
            // The duration is parsed from the schedule summary text and falls back to 0 hours 0
            // minutes.
            int[] duration = this.viewModel.parseHoursMinutes(this.viewModel.getScheduleSummary().getValue());
            int hour, minute;
            if (duration == null || duration.length < 2) {
                hour = minute = 0;
            } else {
                hour = duration[0];
                minute = duration[1];
            }
            pickerFragment = DurationPickerFragment.newInstance(hour, minute);
        }
        // Any other tag leaves pickerFragment null, so nothing is shown.
        if (pickerFragment != null) {
            pickerFragment.show(fragmentManager, pickerTag);
        }
    }

    @Nullable
    @Override
    protected Class getModelClass() {
        // The returned class matches the SmartChargingViewModel type parameter of the base class.
        return SmartChargingViewModel.class;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflation happens here; views are looked up and bound in onViewCreated.
        return inflater.inflate(LayoutIds.chargingTimeFragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null view model means onResume started nothing, so there is nothing to stop.
        if (viewModel == null) return;
        this.viewModel.stopPolicyPolling();
        this.viewModel.stopStatusPolling();
        if (this.layoutView != null) {
            // Removal uses the cached instance. If the listener has already detached itself after
            // sizing, this removal does nothing. The listener is added again only when
            // onViewCreated runs again, not on resume.
            this.layoutView.removeOnLayoutChangeListener(getLayoutChangeListener());
        }
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // Bundle.getInt returns 0 for a missing key, so a result without a key sets 0 for that
        // value.
        if (CHARGING_STOP_TIME_KEY.equals(requestKey)) {
            int hour = result.getInt(StopTimePickerFragment.RESULT_HOUR_KEY);
            int minute = result.getInt(StopTimePickerFragment.RESULT_MINUTE_KEY);
            this.viewModel.setStopTime(hour, minute);
        } else if (CHARGING_DURATION_KEY.equals(requestKey)) {
            int hours = result.getInt(DurationPickerFragment.RESULT_HOUR_KEY);
            int minutes = result.getInt(DurationPickerFragment.RESULT_MINUTE_KEY);
            // The duration picker's hours and minutes go to setStartTime, not to a separate
            // duration setter.
            this.viewModel.setStartTime(hours, minutes);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewModel == null) return;
        // Polling runs only between resume and pause. Registering the listeners here means results
        // stored while no listener was active are delivered once the fragment is started again.
        this.viewModel.startPolicyPolling();
        this.viewModel.resumePolling();
        this.registerResultListeners();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning here leaves every button without a click listener and every LiveData
        // unobserved.
        if (viewModel == null) return;

        this.layoutView = view.findViewById(ViewIds.progressLayout);
        // The listener is added before the indicator fields below are assigned. It first fires on
        // the next layout pass, by which time this method has set them.
        this.layoutView.addOnLayoutChangeListener(this.getLayoutChangeListener());

        this.progressIndicator = view.findViewById(ViewIds.progressIndicator);
        configureProgressIndicator(this.progressIndicator);
        this.indicatorContainer = view.findViewById(ViewIds.progressContainer);
        this.iconView = view.findViewById(ViewIds.statusIcon);

        final View scheduleStopButton = view.findViewById(ViewIds.stopTimeButton);
        scheduleStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(StopTimePickerFragment.TAG);
            }
        });

        final View scheduleStartButton = view.findViewById(ViewIds.durationButton);
        scheduleStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(DurationPickerFragment.TAG);
            }
        });

        final Button stopButton = view.findViewById(ViewIds.stopButton);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.setChargingEnabled(false);
            }
        });

        // The three buttons are enabled only when the loading value is exactly TRUE; false or null
        // disables all of them.
        this.viewModel.getLoading().observe(this.getViewLifecycleOwner(),
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean enabled) {
                        boolean isEnabled = Boolean.TRUE.equals(enabled);
                        scheduleStopButton.setEnabled(isEnabled);
                        scheduleStartButton.setEnabled(isEnabled);
                        stopButton.setEnabled(isEnabled);
                    }
                });

        this.viewModel.getProgress().observe(this.getViewLifecycleOwner(),
                new Observer<Double>() {
                    @Override
                    public void onChanged(Double progress) {
                        progressIndicator.setIndeterminate(false);
                        // Progress is a fraction scaled to percent. For example, 0.425 gives 42.5,
                        // which truncates to 42; 1.2 gives 120, which clamps to 100; null gives 0.
                        final double percent = progress == null ? 0F : ((progress) * 100F);
                        progressIndicator.setProgress((int) (percent >= 100F ? 100F : percent));
                    }
                });

        final TextView statusTextView = view.findViewById(ViewIds.statusText);
        this.viewModel.getStatusText().observe(this.getViewLifecycleOwner(),
                new Observer<String>() {
                    @Override
                    public void onChanged(String text) {
                        // Null or empty text hides the view with GONE, so it takes no space.
                        statusTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                        statusTextView.setText(text);
                    }
                });

        final TextView statusCodeView = view.findViewById(ViewIds.statusCodeText);
        this.viewModel.getStatusCode().observe(this.getViewLifecycleOwner(),
                new Observer<SmartChargingStatusModel.ChargingState>() {
                    @Override
                    public void onChanged(SmartChargingStatusModel.ChargingState chargingState) {

                        // UNKNOWN, CHARGER_NOT_REACHABLE and VEHICLE_NOT_PLUGGED_IN share the
                        // not-charging display. AWAITING_PRICES shows the paused icon with the
                        // not-charging text. Any other constant is logged as a warning and shown
                        // as not charging.
                        switch (chargingState) {
                            case CHARGING:
                                iconView.setImageResource(DrawableIds.chargingIcon);
                                statusCodeView.setText(StringIds.chargingStatus);
                                break;
                            case UNKNOWN:
                            case CHARGER_NOT_REACHABLE:
                            case VEHICLE_NOT_PLUGGED_IN:
                                iconView.setImageResource(DrawableIds.notChargingIcon);
                                statusCodeView.setText(StringIds.notChargingStatus);
                                break;
                            case DISABLED:
                                iconView.setImageResource(DrawableIds.disabledIcon);
                                statusCodeView.setText(StringIds.disabledStatus);
                                break;
                            case CHARGING_PAUSED:
                                iconView.setImageResource(DrawableIds.pausedIcon);
                                statusCodeView.setText(StringIds.pausedStatus);
                                break;
                            case AWAITING_PRICES:
                                iconView.setImageResource(DrawableIds.pausedIcon);
                                statusCodeView.setText(StringIds.notChargingStatus);
                                break;
                            default:
                                Logger2.warn(String.format(Locale.US, "Unhandled state: %s", chargingState));
                                iconView.setImageResource(DrawableIds.notChargingIcon);
                                statusCodeView.setText(StringIds.notChargingStatus);
                        }
                    }
                });

        final TextView scheduleView = view.findViewById(ViewIds.scheduleText);
        this.viewModel.getSchedule().observe(this.getViewLifecycleOwner(),
                new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        // An empty or null schedule keeps the previous text instead of clearing
                        // it.
                        if (!TextUtils.isEmpty(s)) {
                            scheduleView.setText(s);
                        }
                    }
                });

        final TextView scheduleSummaryView = view.findViewById(ViewIds.scheduleSummaryText);
        this.viewModel.getScheduleSummary().observe(this.getViewLifecycleOwner(),
                new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        // As with the schedule, an empty or null summary leaves the old text in
                        // place.
                        if (!TextUtils.isEmpty(s)) {
                            scheduleSummaryView.setText(s);
                        }
                    }
                });
    }

    /**
     * Shows a time picker seeded from its arguments and posts the chosen hour and minute to its
     * parent FragmentManager under the outer class's stop-time key.
     */
    public static class StopTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        public static final String TAG = BASE_NAME + "$m";
        /**
         * These keys are prefixed with this nested class's name, so they differ from the duration
         * picker's keys that end in the same suffixes.
         */
        public static final String ARG_HOUR_KEY = String.format(Locale.US, "%s.ArgHour", StopTimePickerFragment.class.getName());
        public static final String ARG_MINUTE_KEY = String.format(Locale.US, "%s.ArgMinute", StopTimePickerFragment.class.getName());
        public static final String RESULT_HOUR_KEY = String.format(Locale.US, "%s.ResultHour", StopTimePickerFragment.class.getName());
        public static final String RESULT_MINUTE_KEY = String.format(Locale.US, "%s.ResultMinute", StopTimePickerFragment.class.getName());

        /**
         * Returns the caller's default when there are no arguments or the hour key is absent.
         */
        private int readArgHour(final int defaultHour) {
            final Bundle arguments = getArguments();
            return arguments == null ? defaultHour : arguments.getInt(ARG_HOUR_KEY, defaultHour);
        }

        /**
         * Return the minute argument supplied to the fragment. If the argument has not been set
         * the given default is returned.
         */
        private int readArgMinute(final int defaultMinute) {
            final Bundle arguments = getArguments();
            return arguments == null ? defaultMinute : arguments.getInt(ARG_MINUTE_KEY, defaultMinute);
        }

        /**
         * The values travel in the arguments Bundle so they are available again when the framework
         * recreates the dialog through its no-argument constructor.
         */
        public static StopTimePickerFragment newInstance(final int hourOfDay, final int minute) {
            final StopTimePickerFragment fragment = new StopTimePickerFragment();
            final Bundle arguments = new Bundle();
            arguments.putInt(ARG_HOUR_KEY, hourOfDay);
            arguments.putInt(ARG_MINUTE_KEY, minute);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // For a child dialog this is ChargingTimeFragment's child manager, where the stop-time
            // listener is registered.
            final FragmentManager fragmentManager = this.getParentFragmentManager();
            final Bundle result = new Bundle();
            result.putInt(RESULT_HOUR_KEY, hour);
            result.putInt(RESULT_MINUTE_KEY, minute);
            fragmentManager.setFragmentResult(CHARGING_STOP_TIME_KEY, result);
        }

        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // The current time is only a fallback for missing arguments. The 12- or 24-hour
            // display follows the device setting.
            final Calendar calendar = Calendar.getInstance();
            final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            final int currentMinute = calendar.get(Calendar.MINUTE);
            final int defaultHour = this.readArgHour(currentHour);
            final int defaultMinute = this.readArgMinute(currentMinute);
            return new TimePickerDialog(this.requireContext(),
                    this, defaultHour, defaultMinute,
                    DateFormat.is24HourFormat(this.requireContext()));
        }
    }

    /**
     * Shows an hours-and-minutes duration dialog and posts the chosen values under the outer
     * class's duration key.
     */
    public static class DurationPickerFragment extends DialogFragment implements DurationDialog.OnDurationSetListener {

        public static final String TAG = BASE_NAME + "$l";
        public static final String ARG_HOUR_KEY = String.format(Locale.US, "%s.ArgHour", DurationPickerFragment.class.getName());
        public static final String ARG_MINUTE_KEY = String.format(Locale.US, "%s.ArgMinute", DurationPickerFragment.class.getName());
        public static final String RESULT_HOUR_KEY = String.format(Locale.US, "%s.ResultHour", DurationPickerFragment.class.getName());
        public static final String RESULT_MINUTE_KEY = String.format(Locale.US, "%s.ResultMinute", DurationPickerFragment.class.getName());

        /**
         * With no arguments or no hour key, the duration starts at 0 hours; the minute reader
         * below works the same way.
         */
        private int readArgHour() {
            final Bundle arguments = getArguments();
            return arguments == null ? 0 : arguments.getInt(ARG_HOUR_KEY, 0);
        }

        private int readArgMinute() {
            final Bundle arguments = getArguments();
            return arguments == null ? 0 : arguments.getInt(ARG_MINUTE_KEY, 0);
        }

        @Nullable
        private SmartChargingViewModel getParentPresenter() {
            // The view model is taken from the parent only when the parent is a
            // ChargingTimeFragment; any other parent yields null, and a null view model in that
            // parent also comes back as null.
            final Fragment parentFragment = this.getParentFragment();
            return parentFragment instanceof ChargingTimeFragment
                    ? (SmartChargingViewModel) ((ChargingTimeFragment) parentFragment).viewModel
                    : null;
        }

        public static DurationPickerFragment newInstance(final int hours, final int minutes) {
            final DurationPickerFragment fragment = new DurationPickerFragment();
            final Bundle arguments = new Bundle();
            arguments.putInt(ARG_HOUR_KEY, hours);
            arguments.putInt(ARG_MINUTE_KEY, minutes);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public void onDurationSet(int hours, int minutes, int seconds) {
            final FragmentManager fragmentManager = this.getParentFragmentManager();
            final Bundle result = new Bundle();
            result.putInt(RESULT_HOUR_KEY, hours);
            result.putInt(RESULT_MINUTE_KEY, minutes);
            fragmentManager.setFragmentResult(CHARGING_DURATION_KEY, result);
        }

        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            final ChargingViewModelBase presenter = this.getParentPresenter();
            // Hours are limited to 0 to 23 and minutes to 0 to 59, which caps a duration below 24
            // hours.
            final DurationDialog durationDialog = new DurationDialog(this.requireContext(), this)
                    .setMinMaxHour(new DurationPicker.MinMaxRange(0, 23))
                    .setMinMaxMinute(new DurationPicker.MinMaxRange(0, 59))
                    .setMinMaxSecond(null);
            // Without a parent view model, the dialog keeps its own default formatters.
            if (presenter != null) {
                durationDialog
                        .setHourFormatter(presenter.getHourFormatter())
                        .setMinuteFormatter(presenter.getMinuteFormatter());
            }
            if (savedInstanceState == null) { // Initial values are only applied when no state is being restored.
                final int hours = this.readArgHour();
                final int minutes = this.readArgMinute();
                durationDialog.setHour(hours).setMinute(minutes);
            }
            return durationDialog;
        }
    }
}
