/*
 * Holds the editable settings of one facility and drives the dongle lookup and threshold alarm
 * registration that follow a change. loadFacility copies the stored settings into the setting
 * models and fetches the current alarm. checkDongle clears the meter ID when the dongle changed
 * and starts lookupDongle, whose VALID result stores the meter ID and then calls registerFacility.
 * Each lookup or registration attempt ends by posting its outcome followed by UNKNOWN, so
 * observers see the outcome as a single event while the stored value rests at UNKNOWN. The
 * lookingUp and registering flags drop calls made while an attempt is still running.
 */
package se.evrivik.lib.power_usage.viewmodel;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.regex.Pattern;

import se.evrivik.lib.mfr.setting.BooleanSetting;
import se.evrivik.lib.mfr.setting.TextSetting;
import se.evrivik.lib.power_usage.AlarmClient;
import se.evrivik.lib.power_usage.PowerUsageFacilitySettings;
import se.evrivik.lib.power_usage.PowerUsageMonitor;
import se.evrivik.lib.power_usage.PowerUsagePlugin;
import se.evrivik.lib.power_usage.PowerUsageStrings;
import util.CollectionUtils;
import logging.Logger2;

public class FacilitySettingsViewModel extends AbstractPluginViewModel {
  /**
   * Six pairs of hex digits joined by colons, in either case: "0a:1B:2c:3D:4e:5F" matches, while
   * dashes, a trailing colon or only five pairs do not.
   */
  private static final Pattern macPattern = Pattern.compile("^([0-9A-Fa-f]{2}[:]){5}([0-9A-Fa-f]{2})$");
  private final MutableLiveData registrationState = new MutableLiveData();
  private final MutableLiveData lookupState = new MutableLiveData();
  private final MutableLiveData registrationResult = new MutableLiveData();

  private final TextSetting.TextEntry fuseSetting;
  private final TextSetting.TextEntry dongleSetting;
  private final PowerUsageFacilitySettings.PowerThresholdSetting.PowerThresholdModel powerThresholdSetting;
  private final BooleanSetting.BooleanViewModel thresholdAlarmSetting;
  private final BooleanSetting.BooleanViewModel ownProductionSetting;
  private final AlarmClient registrationService;
  /**
   * Facility being edited; it is null until loadFacility gets a non-empty id, and every use below
   * checks for that.
   */
  private PowerUsageFacilitySettings facility;
  private boolean registering;
  private boolean lookingUp;
  /**
   * Set only through setDongleAddress; it is the address sent along with an alarm registration.
   */
  private String dongleAddress;

  public FacilitySettingsViewModel(Application application, PowerUsagePlugin monitor) {
    super(application, monitor);

    registrationService = monitor.getMeterHelper();
    // Both status LiveData start at UNKNOWN, the resting value that each attempt returns to.
    registrationState.setValue(new RegistrationStatus(RegistrationStep.UNKNOWN, null));
    lookupState.setValue(new LookupStatus(LookupState.UNKNOWN, null));

    fuseSetting = new TextSetting.TextEntry(application, PowerUsageStrings.fuse, 2);
    dongleSetting = new TextSetting.TextEntry(application, PowerUsageStrings.dongle, 1);
    powerThresholdSetting = new PowerUsageFacilitySettings.PowerThresholdSetting.PowerThresholdModel(application);
    thresholdAlarmSetting = new BooleanSetting.BooleanViewModel(application, PowerUsageStrings.powerThresholdAlarm);
    ownProductionSetting = new BooleanSetting.BooleanViewModel(application, PowerUsageStrings.ownProduction);
  }

  private String resolveString(int resource) {
    return getApplication().getString(resource);
  }

  /**
   * Asks the usage provider to validate the dongle address. previousMeterId matters only on
   * SERVER_ERROR: with an earlier meter ID no failure is posted, and without one the lookup is
   * reported as failed. Every callback result resets lookingUp and posts UNKNOWN.
   */
  private void lookupDongle(final String address, String previousMeterId) {
    if (lookingUp) {
      return;
    }
    lookingUp = true;
    lookupState.setValue(new LookupStatus(LookupState.STARTED, null));

    PowerUsageMonitor monitor = getPlugin().getUsageProvider();
    // With no usage provider the lookup fails at once, and lookingUp is reset so that a later call
    // can retry.
    if (monitor == null) {
      String message = resolveString(PowerUsageStrings.dongleLookupError);
      lookupState.setValue(new LookupStatus(LookupState.LOOKUP_FAILED, message));
      lookingUp = false;
      lookupState.setValue(new LookupStatus(LookupState.UNKNOWN, null));
      return;
    }
    monitor.validateSettings(address, new PowerUsageMonitor.ValidationCallback() {
      @Override
      public void onValidation(PowerUsageMonitor.ValidationResult result, String meterId) {
        switch (result) {
          case VALID:
            Logger2.log("Dongle IoT node looked up, dongle: " + address + ", meterId: " + meterId);
            // The meter ID is stored before registering because registerFacility reads it from the
            // facility and fails without one.
            storeMeterId(meterId);

            // Register the facility on the same meter ID/Dongle pair.
            registerFacility();

            String message = resolveString(PowerUsageStrings.dongleLookupSucceeded);
            lookupState.setValue(new LookupStatus(LookupState.LOOKUP_SUCCEEDED, message));
            break;

          case INVALID:
          case MISSING_SETTINGS:
            Logger2.log("Dongle IoT node lookup failed: " + address + ", prevMeterId: " + previousMeterId);
            message = resolveString(PowerUsageStrings.dongleLookupFailed);
            lookupState.setValue(new LookupStatus(LookupState.LOOKUP_FAILED, message));
            break;

          case SERVER_ERROR:
            Logger2.log("Dongle IoT node lookup error, dongle: " + address + ", prevMeterId: " + previousMeterId);
            if (previousMeterId == null) {
              message = resolveString(PowerUsageStrings.dongleLookupError);
              lookupState.setValue(new LookupStatus(LookupState.LOOKUP_FAILED, message));
            }
            break;
        }

        lookingUp = false;
        lookupState.setValue(new LookupStatus(LookupState.UNKNOWN, null));
      }
    });
  }

  /*
   * Registers or unregisters the power threshold alarm of the facility.
   */
  private void registerFacility() {
    // A second call while a registration runs is ignored; registering is cleared again on every
    // exit path below.
    if (registering) {
      return;
    }
    registering = true;

    registrationState.setValue(new RegistrationStatus(RegistrationStep.STARTED, null));
    // Examine current configuration.
    boolean created = false;
    String meterId = null;
    if (facility != null) {
      created = facility.powerThresholdAlarm.getValue();
      meterId = facility.meterId.getValue();
    }

    // Are we prepared to perform the operation?
    if ((registrationService == null) || (facility == null) || TextUtils.isEmpty(meterId)) {
      // The failure kind follows the alarm switch: REGISTER_FAILED when it is on and
      // UNREGISTER_FAILED when it is off. A missing service, facility or meter ID all end here,
      // with no message.
      registrationState.setValue(
        new RegistrationStatus(created ? RegistrationStep.REGISTER_FAILED : RegistrationStep.UNREGISTER_FAILED, null));
      registering = false;
      registrationState.setValue(new RegistrationStatus(RegistrationStep.UNKNOWN, null));
      return;
    }

    // Register the alarm with the power threshold, or remove it.
    if (created) {
      // percentToPower gets the threshold model's percent value, which loadFacility sets to the
      // fuse, and the result is truncated to whole watts for the total phase.
      int value = (int) facility.percentToPower(powerThresholdSetting.getPercent());
      registrationService.registerAlarm(meterId, getDongleAddress(), value, PowerUsageMonitor.Phase.Total, new AlarmClient.AlarmCallback() {
        @Override
        public void onSuccess() {
          registrationState.setValue(new RegistrationStatus(RegistrationStep.REGISTER_SUCCESS, null));
          registering = false;
          registrationState.setValue(new RegistrationStatus(RegistrationStep.UNKNOWN, null));
        }

        @Override
        public void onFailure(String message) {
          registrationState.setValue(new RegistrationStatus(RegistrationStep.REGISTER_FAILED, message));
          registering = false;
          registrationState.setValue(new RegistrationStatus(RegistrationStep.UNKNOWN, null));
        }
      });
    } else {
      // With the alarm switched off, the alarm for this meter ID is removed instead.
      registrationService.unregisterAlarm(meterId, new AlarmClient.AlarmCallback() {
        @Override
        public void onSuccess() {
          registrationState.setValue(new RegistrationStatus(RegistrationStep.UNREGISTER_SUCCESS, null));
          registering = false;
          registrationState.setValue(new RegistrationStatus(RegistrationStep.UNKNOWN, null));
        }

        @Override
        public void onFailure(String message) {
          registrationState.setValue(new RegistrationStatus(RegistrationStep.UNREGISTER_FAILED, message));
          registering = false;
          registrationState.setValue(new RegistrationStatus(RegistrationStep.UNKNOWN, null));
        }
      });
    }
  }

  /**
   * Saves every facility setting, not only the meter ID; a null ID clears the stored one.
   */
  private void storeMeterId(String meterId) {
    if (facility != null) {
      facility.meterId.setValue(meterId);
      facility.saveAll(getApplication());
    }
  }

  public String getFacilityId() {
    return facility != null ? facility.getFacilityId() : null;
  }

  public TextSetting.TextEntry getFuseSetting() {
    return fuseSetting;
  }

  public BooleanSetting.BooleanViewModel getOwnProductionSetting() {
    return ownProductionSetting;
  }

  public BooleanSetting.BooleanViewModel getThresholdAlarmSetting() {
    return thresholdAlarmSetting;
  }

  public PowerUsageFacilitySettings.PowerThresholdSetting.PowerThresholdModel getPowerThresholdSetting() {
    return powerThresholdSetting;
  }

  public PowerUsageFacilitySettings getFacility() {
    return facility;
  }

  /**
   * Called for validating a dongle's MAC address.
   * @param address the value to validate.
   * @return true, if the value is considered a valid Mac address.
   */
  public boolean isValidMacAddress(String address) {
    // Null or empty input returns false before the pattern is tried.
    if (TextUtils.isEmpty(address)) {
      return false;
    }
    return macPattern.matcher(address).matches();
  }

  /**
   * Keys must match those written by saveState; both cover the five setting models but not the
   * loaded facility itself.
   */
  public void restoreState(Bundle savedState) {
    fuseSetting.restoreValue(savedState, "se.evrivik.lib.power_usage.PowerUsageFacilitySettingsViewModel.Fuse");
    dongleSetting.restoreValue(savedState, "se.evrivik.lib.power_usage.PowerUsageFacilitySettingsViewModel.Dongle");
    powerThresholdSetting.restoreState(savedState, "se.evrivik.lib.power_usage.PowerUsageFacilitySettingsViewModel.PowerThreshold");
    thresholdAlarmSetting.restoreState(savedState, "se.evrivik.lib.power_usage.PowerUsageFacilitySettingsViewModel.PowerThresholdAlarm");
    ownProductionSetting.restoreState(savedState, "se.evrivik.lib.power_usage.PowerUsageFacilitySettingsViewModel.OwnProduction");
  }

  public void saveState(Bundle outState) {
    fuseSetting.saveValue(outState, "se.evrivik.lib.power_usage.PowerUsageFacilitySettingsViewModel.Fuse");
    dongleSetting.saveValue(outState, "se.evrivik.lib.power_usage.PowerUsageFacilitySettingsViewModel.Dongle");
    powerThresholdSetting.saveState(outState, "se.evrivik.lib.power_usage.PowerUsageFacilitySettingsViewModel.PowerThreshold");
    thresholdAlarmSetting.saveState(outState, "se.evrivik.lib.power_usage.PowerUsageFacilitySettingsViewModel.PowerThresholdAlarm");
    ownProductionSetting.saveState(outState, "se.evrivik.lib.power_usage.PowerUsageFacilitySettingsViewModel.OwnProduction");
  }

  /**
   * Returns true when no lookup is needed because no facility is loaded or the stored dongle is
   * empty. Otherwise it returns false and the outcome arrives through getLookupState. For example,
   * a stored dongle "B" checked against "A" clears the meter ID, so a later SERVER_ERROR is
   * reported as a failure.
   */
  public boolean checkDongle(String dongleAddress) {
    if (facility != null) {
      facility.saveAll(getApplication());
      // Check if the meter ID should be preserved.
      String meterId = facility.meterId.getValue();
      String newDongle = facility.dongle.getValue();
      if (!CollectionUtils.areEqual(newDongle, dongleAddress)) {
        meterId = null;
        storeMeterId(null);
      }

      // Lookup the meter in the server - this will update the meterId
      // and trigger the registration.
      if (TextUtils.isEmpty(newDongle)) {
        return true;
      } else {
        lookupDongle(newDongle, meterId);
      }
      return false;
    }
    return true;
  }

  public void setDongleAddress(String address) {
    this.dongleAddress = address;
  }

  /**
   * Configures the view model to edit the settings of the argument facility.
   * @param facilityId the facility to configure.
   */
  public void loadFacility(String facilityId) {
    // An empty id is ignored and the facility already loaded is not reloaded, so edited setting
    // values survive repeated calls.
    if (TextUtils.isEmpty(facilityId)) {
      return;
    }
    if ((facility != null) && facilityId.equals(facility.getFacilityId())) {
      return;
    }
    // A new settings object built with the plugin's default dongle, then filled from storage.
    facility = new PowerUsageFacilitySettings(facilityId, getPlugin().getDefaultDongle());
    facility.loadAll(getApplication());

    fuseSetting.setValue(facility.fuse.getValue());
    dongleSetting.setValue(facility.dongle.getValue());
    powerThresholdSetting.setValue(facility.powerThreshold.getValue());
    // The model's "percent" holds the fuse (A) that the threshold percentage applies to.
    String fuse = facility.fuse.getValue();
    // A fuse that is empty or not all digits gives 0: "16" gives 16, while "16A" gives 0.
    powerThresholdSetting.setPercent(TextUtils.isEmpty(fuse) || !TextUtils.isDigitsOnly(fuse) ? 0 : Integer.parseInt(fuse));
    thresholdAlarmSetting.setValue(facility.powerThresholdAlarm.getValue());

    if (registrationService != null) {
      // The fetched alarm is posted to registrationResult unchanged.
      registrationService.fetchAlarm(facility.meterId.getValue(), new AlarmClient.AlarmFetchCallback() {
        @Override
        public void onFetched(AlarmClient.Alarm info) {
          registrationResult.setValue(info);
        }
      });
    }

    ownProductionSetting.setValue(facility.ownProduction.getValue());
  }

  public LiveData<AlarmClient.Alarm> getRegistrationResult() {
    return registrationResult;
  }

  public LiveData<RegistrationStatus> getRegistrationState() {
    return registrationState;
  }

  public LiveData<LookupStatus> getLookupState() {
    return lookupState;
  }

  public TextSetting.TextEntry getDongleSetting() {
    return dongleSetting;
  }

  public String getDongleAddress() {
    return dongleAddress;
  }

  public enum LookupState {
    STARTED,
    LOOKUP_SUCCEEDED,
    LOOKUP_FAILED,
    UNKNOWN
  }


  /**
   * Pairs a lookup state with a message; the message is null for STARTED and UNKNOWN and set for
   * the success and failure states.
   */
  public static class LookupStatus {
    public final LookupState state;
    public final String message;

    LookupStatus(LookupState state, String message) {
      this.state = state;
      this.message = message;
    }
  }

  public enum RegistrationStep {
    STARTED,
    REGISTER_SUCCESS,
    REGISTER_FAILED,
    UNREGISTER_SUCCESS,
    UNREGISTER_FAILED,
    UNKNOWN,
  }

  /**
   * The message holds failure text from the alarm service; it is null for every other step and for
   * failures caught before a request is made.
   */
  public static class RegistrationStatus {
    public final RegistrationStep state;
    public final String message;

    RegistrationStatus(RegistrationStep state, String message) {
      this.state = state;
      this.message = message;
    }
  }
}
