/*
 * Holds the per-facility settings of the power usage feature and the UI that edits them.
 * PowerUsageFacilitySettings creates six settings whose keys carry the facility id, and turns a
 * fuse rating and a percentage into watts at 690 W per ampere. FacilitySettingsController binds
 * views for those settings to the models supplied by FacilitySettingsViewModel and fills them
 * through setThreshold and updatePowerUsage. On save it validates the entered text before copying
 * view values back into the settings. bindViews must run before setMeterId, updatePowerUsage or
 * save, since those use the view holders it creates without null checks.
 */
package se.evrivik.lib.power_usage;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Locale;

import se.evrivik.lib.common.widget.CustomBgButton;
import se.evrivik.lib.mfr.setting.BooleanSetting;
import se.evrivik.lib.mfr.setting.ButtonSetting;
import se.evrivik.lib.mfr.setting.IntSetting;
import se.evrivik.lib.mfr.setting.Setting;
import se.evrivik.lib.mfr.setting.SettingListener;
import se.evrivik.lib.mfr.setting.SettingsPanel;
import se.evrivik.lib.mfr.setting.TextSetting;
import se.evrivik.lib.power_usage.viewmodel.FacilitySettingsViewModel;

/**
 * Each instance owns the settings of one facility, built once in the constructor and never
 * replaced.
 */
public class PowerUsageFacilitySettings
        extends SettingsPanel
{
    /**
     * Fuse rating kept as text with no default; save writes the raw fuse field text, which
     * validation accepts only when empty or parseable as an int.
     */
    public final TextSetting fuse;

    /**
     * Percentage of the fuse's maximum power, 0 by default; percentToPower turns it into watts.
     */
    public final PowerThresholdSetting powerThreshold;

    public final BooleanSetting powerThresholdAlarm;

    /**
     * Dongle address seeded from the constructor argument; save stores it trimmed and upper-cased.
     */
    public final ButtonSetting dongle;

    public final TextSetting meterId;

    public final BooleanSetting ownProduction;

    private final String facilityId;

    /**
     * Same six objects as the public fields, in the order getSettings returns them.
     */
    private final Setting[] settings;

    // 690 W per ampere of fuse rating, scaled by the percentage
    private static double calculatePower(int value, int percent)
    {
        // The int product is formed before dividing by 100.0, so a fraction appears only at the
        // end: value 16 and percent 25 give 16*690*25 = 276000, then 2760.0 W.
        return value * 690 * percent / 100.0;
    }

    public static double maxPowerForFuse(int value)
    {
        // Full rating at 100 percent, so a 16 A fuse gives 11040.0 W; updatePowerUsage divides
        // alarm thresholds by this.
        return calculatePower(value, 100);
    }

    public PowerUsageFacilitySettings(String facilityId, String address)
    {
        // Must be assigned first, because settingKey reads it for every key built below.
        this.facilityId = facilityId;

        fuse = new TextSetting(settingKey("fuse"), null);

        dongle = new ButtonSetting(settingKey("dongle"), address);

        meterId = new TextSetting(settingKey("meter_id"), null);

        powerThreshold = new PowerThresholdSetting(settingKey("power_threshold"), 0);

        powerThresholdAlarm = new BooleanSetting(settingKey("power_threshold_alarm"), false);

        ownProduction = new BooleanSetting(settingKey("own_production"), false);

        settings = new Setting[]{fuse, dongle, meterId, powerThreshold, powerThresholdAlarm, ownProduction};
    }

    public String getFacilityId()
    {
        return facilityId;
    }

    @Override
    protected Setting[] getSettings()
    {
        return settings;
    }

    public boolean isOwnProductionEnabled()
    {
        return ownProduction.getValue();
    }

    public double percentToPower(int fuse)
    {
        // Uses the stored threshold percentage: fuse 25 with threshold 40 gives 25*690*40/100.0 =
        // 6900.0 W.
        return calculatePower(fuse, powerThreshold.getValue());
    }

    private String settingKey(String key)
    {
        // Locale.US keeps the key text independent of the device locale; facility "f1" and key
        // "fuse" give "power_usage.f1.fuse", so each facility gets distinct keys.
        return String.format(Locale.US, "power_usage.%s.%s", facilityId, key);
    }

    public static class PowerThresholdSetting
            extends IntSetting
    {
        PowerThresholdSetting(String key, int value)
        {
            super(key, value);
        }

        public PowerThresholdViewHolder createViewHolder(PowerThresholdModel model, LayoutInflater layoutInflater, ViewGroup container)
        {
            // The holder is built around the given model rather than this setting, and is bound
            // into container before it is returned.
            PowerThresholdViewHolder viewHolder = new PowerThresholdViewHolder(model);
            viewHolder.bindView(layoutInflater, container);
            return viewHolder;
        }

        public static class PowerThresholdModel
                extends IntSetting.IntViewModel
        {
            /**
             * Raw LiveData holding the int passed to setPercent.
             */
            private final androidx.lifecycle.MutableLiveData percentValue = new androidx.lifecycle.MutableLiveData();

            public PowerThresholdModel(Application app)
            {
                super(app, 0, 100, PowerUsageStrings.powerThresholdTitle, -1, PowerUsageStrings.powerThresholdSummary, -1);
                // Starting at 0 means the unboxing cast in getPercent does not meet null before
                // setPercent is first called.
                percentValue.setValue(0);
            }

            public int getPercent()
            {
                return (Integer) percentValue.getValue();
            }

            public void setPercent(int percent)
            {
                Setting.SettingViewModel.setLiveValue(percentValue, percent);
                // Re-assigns the unchanged seek bar value after the percent changes, since the
                // text from getPluralText depends on both.
                setValue(getValue());
            }

            @Override
            protected String getPluralText(int min, int value)
            {
                int percent = getPercent();
                // The stored percent goes in as the amperage argument and the seek bar value as
                // the percentage: stored 16 with value 50 gives 16*690*50/100.0 = 5520.0.
                double power = PowerUsageFacilitySettings.calculatePower(percent, value);

                // Under 1000 W the watt string is used; 5520.0 would instead go through the
                // kilowatt string as 5.52.
                if (power < 1000)
                {
                    return getApplication().getString(PowerUsageStrings.powerThresholdWatts, value, power);
                }
                return getApplication().getString(PowerUsageStrings.powerThresholdKilowatts, value, power / 1000.0);
            }
        }

        static class PowerThresholdViewHolder
                extends IntSetting.SeekBarView
        {
            PowerThresholdViewHolder(PowerThresholdModel setting)
            {
                super(setting);
            }

            void setThreshold(int threshold)
            {
                // The cast holds because the constructor only accepts a PowerThresholdModel.
                PowerThresholdModel model = (PowerThresholdModel) setting;
                model.setPercent(threshold);
                // Redraws after the model change so the displayed text reflects the new percent.
                refreshViews();
            }
        }
    }

    public static class FacilitySettingsController
    {
        private final FragmentActivity activity;

        private final FacilitySettingsViewModel viewModel;

        /**
         * All view holders stay null until bindViews creates them.
         */
        private PowerThresholdSetting.PowerThresholdViewHolder thresholdViewHolder;

        private BooleanSetting.BooleanView alarmViewHolder;

        private BooleanSetting.BooleanView ownProductionViewHolder;

        private MeterIdViewHolder meterIdViewHolder;

        private ButtonSetting.ButtonView dongleViewHolder;

        private CustomBgButton applyButton;

        public FacilitySettingsController(FragmentActivity activity, FacilitySettingsViewModel viewModel)
        {
            this.activity = activity;
            this.viewModel = viewModel;
        }

        public void bindViews(final PowerUsageFacilitySettings settings, View rootView, LayoutInflater layoutInflater, ButtonSetting.ButtonClickListener clickListener, final MeterIdListener listener)
        {
            LinearLayout container = (LinearLayout) rootView.findViewById(PowerUsageIds.settingsContainer);
            // This holder is built on the view model's fuse setting, and its text is what save
            // writes into settings.fuse.
            meterIdViewHolder = new MeterIdViewHolder(viewModel.getFuseSetting(), layoutInflater, container);

            dongleViewHolder = settings.dongle.createView(viewModel.getDongleSetting(), layoutInflater, container);
            dongleViewHolder.setClickListener(clickListener);

            // Inflated with attachToRoot false and added explicitly, so the submit row is appended
            // after the views already in the container.
            View bottomView = layoutInflater.inflate(PowerUsageLayouts.submitButtonRow, container, false);
            container.addView(bottomView);
            applyButton = bottomView.findViewById(PowerUsageIds.submitButton);
            // The apply button is enabled only while the dongle text is a valid MAC address
            // according to the view model; the call after the listener sets the initial state
            // before any edit.
            dongleViewHolder.setListener(new SettingListener()
            {
                @Override
                public void onSettingChanged(Setting.SettingView settingView)
                {
                    applyButton.setEnabled(viewModel.isValidMacAddress(dongleViewHolder.getText()));
                }
            });
            applyButton.setEnabled(viewModel.isValidMacAddress(dongleViewHolder.getText()));
            applyButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Submit passes the raw dongle text to the listener without going through save
                    // or its validation.
                    listener.onSubmit(dongleViewHolder.getText());
                }
            });

            LinearLayout thresholdContainer = (LinearLayout) rootView.findViewById(PowerUsageIds.thresholdContainer);
            thresholdViewHolder = settings.powerThreshold.createViewHolder(viewModel.getPowerThresholdSetting(), layoutInflater, thresholdContainer);

            SettingsPanel.inflateInto(layoutInflater, thresholdContainer);

            alarmViewHolder = settings.powerThresholdAlarm.createView(viewModel.getThresholdAlarmSetting(), layoutInflater, thresholdContainer);

            LinearLayout ownProductionContainer = (LinearLayout) rootView.findViewById(PowerUsageIds.ownProductionContainer);
            // Layouts without this container get no own-production view; the holder stays null and
            // save leaves ownProduction unchanged.
            if (ownProductionContainer != null)
            {
                ownProductionViewHolder = settings.ownProduction.createView(viewModel.getOwnProductionSetting(), layoutInflater, ownProductionContainer);
            }
        }

        public void setMeterId(String meterId)
        {
            // The value goes into the dongle address field, the same text the apply button checks
            // and save stores as the dongle setting.
            dongleViewHolder.setText(meterId);
        }

        public void setThreshold(int threshold)
        {
            // Writes the threshold into the fuse field and locks it, then gives the same number to
            // the threshold holder as its percent; each step is skipped before bindViews.
            if (meterIdViewHolder != null)
            {
                meterIdViewHolder.setText(String.valueOf(threshold));
                meterIdViewHolder.setInputEnabled(false);
            }
            if (thresholdViewHolder != null)
            {
                thresholdViewHolder.setThreshold(threshold);
            }
        }

        public void updatePowerUsage(AlarmClient.Alarm alarm)
        {
            if (alarm != null)
            {
                alarmViewHolder.setValue(true);
                final String fuseValue = meterIdViewHolder.getText();
                if (!TextUtils.isEmpty(fuseValue) && isInteger(fuseValue))
                {
                    int connection = Integer.parseInt(fuseValue);
                    if (connection > 0)
                    {
                        // Converts the alarm threshold back to a percentage of the fuse maximum:
                        // threshold 5520 with a 16 A fuse gives 5520*100/11040 = 50. Fuse text
                        // that is empty, not an int or not positive leaves the slider as it is,
                        // which also avoids dividing by zero.
                        int percent = (int) Math.round((alarm.threshold * 100.0) / PowerUsageFacilitySettings.maxPowerForFuse(connection));
                        thresholdViewHolder.setValue(percent);
                    }
                }
            }
            else
            {
                // Without an alarm only the checkbox is cleared; the slider keeps its value.
                alarmViewHolder.setValue(false);
            }
        }

        public boolean save(final PowerUsageFacilitySettings settings)
        {
            // Nothing is written unless every check passes; otherwise the combined message is
            // shown in a dialog and false tells the caller the save did not happen.
            String validationProblem = getValidationProblems();
            if (!TextUtils.isEmpty(validationProblem))
            {
                ValidationProblemsDialog dialog = new ValidationProblemsDialog();
                Bundle arguments = new Bundle();
                arguments.putString(ValidationProblemsDialog.KEY_validationProblems, validationProblem);
                dialog.setArguments(arguments);
                dialog.show(activity.getSupportFragmentManager(), "PowerUsageFacilitySettingsValidationProblem");
                return false;
            }

            // Empty fuse text passes validation and is stored as it is.
            settings.fuse.setValue(meterIdViewHolder.getText());

            final String dongleAddress = dongleViewHolder.getText();
            // Locale.ROOT keeps upper-casing independent of the device language; a null address is
            // stored as null.
            settings.dongle.setValue(dongleAddress != null ? dongleAddress.trim().toUpperCase(Locale.ROOT) : dongleAddress);

            // The threshold is stored even with the alarm off; validation rejects 0 only when the
            // alarm is enabled.
            settings.powerThreshold.setValue(thresholdViewHolder.getValue());

            settings.powerThresholdAlarm.setValue(alarmViewHolder.isChecked());

            if (ownProductionViewHolder != null)
            {
                settings.ownProduction.setValue(ownProductionViewHolder.isChecked());
            }

            return true;
        }

        private String getValidationProblems()
        {
            // Each check adds at most one message, so the list holds zero to three entries; empty
            // fields are not flagged.
            ArrayList issues = new ArrayList();
            final String fuseValue = meterIdViewHolder.getText();
            if (!TextUtils.isEmpty(fuseValue) && !isInteger(fuseValue))
            {
                issues.add(activity.getString(PowerUsageStrings.invalidFuse));
            }

            final String dongleAddress = dongleViewHolder.getText();
            if (!TextUtils.isEmpty(dongleAddress) && !viewModel.isValidMacAddress(dongleAddress))
            {
                issues.add(activity.getString(PowerUsageStrings.invalidDongleAddress));
            }

            final boolean alarmEnabled = alarmViewHolder.isChecked();
            final int alarmValue = thresholdViewHolder.getValue();
            if (alarmEnabled && alarmValue == 0)
            {
                issues.add(activity.getString(PowerUsageStrings.missingPowerThreshold));
            }

            // Three entries is the maximum, so default is reached only for an empty list and
            // yields null, which save treats as valid.
            switch (issues.size())
            {
                case 1:
                    return activity.getString(PowerUsageStrings.oneValidationProblem, issues.get(0));
                case 2:
                    return activity.getString(PowerUsageStrings.twoValidationProblems, issues.get(0), issues.get(1));
                case 3:
                    return activity.getString(PowerUsageStrings.threeValidationProblems, issues.get(0), issues.get(1), issues.get(2));
                default:
                    return null;
            }
        }

        private boolean isInteger(String value)
        {
            try
            {
                // Accepts an optional sign and rejects text outside the int range, so
                // "99999999999" counts as invalid; any exception means not an integer.
                Integer.parseInt(value);
                return true;
            }
            catch (Exception e)
            {
            }
            return false;
        }

        public interface MeterIdListener
        {
            public void onSubmit(String value);
        }
    }

    private static class MeterIdViewHolder
            extends TextSetting.TextEditor
    {
        private EditText meterIdInput;

        public MeterIdViewHolder(TextSetting.TextEntry setting, LayoutInflater layoutInflater, ViewGroup container)
        {
            // Binding right away means meterIdInput is looked up during construction.
            super(setting);
            bindView(layoutInflater, container);
        }

        @Override
        public void bindView(LayoutInflater layoutInflater, ViewGroup container)
        {
            super.bindView(layoutInflater, container);
            // Looked up after the superclass has bound the root view; if the layout lacks this id
            // the field stays null and setInputEnabled does nothing.
            meterIdInput = getRootView().findViewById(PowerUsageIds.textInput);
        }

        void setInputEnabled(boolean enabled)
        {
            if (meterIdInput != null)
            {
                meterIdInput.setEnabled(enabled);
            }
        }
    }

    public static class ValidationProblemsDialog
            extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // The message comes from the fragment arguments, so it is still there when the
            // fragment manager recreates the dialog; the positive button has no listener and only
            // dismisses.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(PowerUsageStrings.validationProblemsTitle)
                    .setMessage(getProblemsMessage())
                    .setPositiveButton(PowerUsageStrings.dialogButton, null)
                    .create();
        }

        private String getProblemsMessage()
        {
            return getArguments().getString(KEY_validationProblems);
        }

        /**
         * Private, but the enclosing class can still use it in save to pass the message.
         */
        private static final String KEY_validationProblems = "se.evrivik.lib.power_usage.PowerUsageFacilitySettings.ValidationProblemsDialog.validationProblems";
    }
}
