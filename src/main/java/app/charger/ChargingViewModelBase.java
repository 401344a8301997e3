/*
 * Exposes the statistics manager's enabled flag to a view as LiveData, and provides number-picker
 * formatters and parsers for hour/minute text. The constructor registers a listener that reposts
 * every enabled change and seeds the LiveData with the current value. onCleared removes that same
 * listener instance, so registration and removal must stay paired. The two parsers read the "H:M"
 * form and the "Nh Nm" form, which the formatters produce.
 */
package app.charger;

import android.app.Application;
import android.text.TextUtils;
import android.widget.NumberPicker;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Locale;

import controllers.StatisticsManager;

import se.evrivik.lib.ev_charger.EvChargerPlugin;

import logging.Logger2;
import callback.DataListener;

public class ChargingViewModelBase extends PluginViewModel {
    private final StatisticsManager policyRepository;
    private final DataListener<Boolean> enabledCallback;
    private final MutableLiveData<Boolean> enabled = new MutableLiveData<>();
    private final NumberPicker.Formatter hourFormatter;
    private final NumberPicker.Formatter minuteFormatter;

    public ChargingViewModelBase(Application application, EvChargerPlugin p) {
        super(application, p);

        policyRepository = p.getStatisticsManager();
        // Kept in a field so onCleared can remove exactly the instance that was registered.
        enabledCallback = new DataListener<Boolean>() {
            @Override
            public void complete(Boolean enabled) {
                publishEnabled(enabled);
            }
        };
        policyRepository.addEnabledListener(enabledCallback);

        // Publish the current enabled state
        enabled.setValue(policyRepository.isEnabled());

        hourFormatter = createFormatter("h");
        minuteFormatter = createFormatter("m");
    }

    /**
     * Appends the unit to the raw value, so 5 with "h" renders as "5h"; no padding is added.
     */
    private static NumberPicker.Formatter createFormatter(final String unit) {
        return new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value + unit;
            }
        };
    }

    /**
     * postValue accepts calls from any thread, so the listener works whichever thread the manager
     * notifies it on.
     */
    private void publishEnabled(Boolean enabled) {
        this.enabled.postValue(enabled);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        policyRepository.removeEnabledListener(enabledCallback);
    }

    public NumberPicker.Formatter getHourFormatter() {
        return hourFormatter;
    }

    public NumberPicker.Formatter getMinuteFormatter() {
        return minuteFormatter;
    }

    /**
     * Splits on ':' into {hours, minutes}. Null or empty text, or text without a colon, returns
     * null. A part that is not an integer is logged and left at 0, so "07:45" gives {7, 45} and
     * "ab:10" gives {0, 10}.
     */
    public int[] parseHourMinute(String timeStr) {
        if (TextUtils.isEmpty(timeStr)) {
            return null;
        }

        String[] timeComponents = timeStr.split(":");
        if (timeComponents.length < 2) {
            return null;
        }

        String hoursString = timeComponents[0];
        String minutesString = timeComponents[1];

        int hours = 0;
        int minutes = 0;

        try {
            hours = Integer.parseInt(hoursString);
        } catch (NumberFormatException ex) {
            Logger2.error(String.format(Locale.US, "Could not parse: %s to Integer!", hoursString), ex);
        }

        try {
            minutes = Integer.parseInt(minutesString);
        } catch (NumberFormatException ex) {
            Logger2.error(String.format(Locale.US, "Could not parse: %s to Integer!", minutesString), ex);
        }

        return new int[]{ hours, minutes };
    }

    /**
     * Reads each space-separated token up to its unit letter, so "2h 30m" gives {2, 30}. A token
     * without its letter stays 0 silently, and a non-numeric prefix is logged and stays 0.
     * Single-token input returns null.
     */
    public int[] parseHoursMinutes(String timeStr) {
        if (TextUtils.isEmpty(timeStr)) {
            return null;
        }

        String[] timeComponents = timeStr.split(" ");
        if (timeComponents.length < 2) {
            return null;
        }

        String hoursString = timeComponents[0];
        String minutesString = timeComponents[1];

        int hours = 0;
        int minutes = 0;

        int index = hoursString.indexOf("h");
        if (index >= 0) {
            try {
                hours = Integer.parseInt(hoursString.substring(0, index));
            } catch (NumberFormatException ex) {
                Logger2.error(String.format(Locale.US, "Could not parse: %s to Integer!", hoursString.substring(0, index)), ex);
            }
        }

        index = minutesString.indexOf("m");
        if (index >= 0) {
            try {
                minutes = Integer.parseInt(minutesString.substring(0, index));
            } catch (NumberFormatException ex) {
                Logger2.error(String.format(Locale.US, "Could not parse: %s to Integer!", minutesString.substring(0, index)), ex);
            }
        }

        return new int[]{ hours, minutes };
    }

    public LiveData<Boolean> getEnabled() {
        return enabled;
    }

    /**
     * Only forwards to the manager; the LiveData changes when the manager calls the registered
     * listener.
     */
    public void setEnabled(boolean value) {
        policyRepository.setEnabled(value);
    }
}
