/*
 * Wraps the energy settings object, exposes two label strings from its selected-facility settings,
 * and keeps a set of Cancellable registrations. When handleState's binder applies a selection and
 * returns true, the settings are saved and every registered Cancellable is cancelled; otherwise
 * nothing changes.
 */
package app.datafeed;

import app.energy.ui.EnergyUsageSettings;

import se.evrivik.lib.mapfragment.MfrApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SessionManager {

    public interface Cancellable {
        void cancel();
    }

    private final HashSet activeListeners = new HashSet();
    private final EnergyUsageSettings session;

    public SessionManager(EnergyUsageSettings session) {
        this.session = session;
    }

    private void cancelAll() {
        // Iterating a copy lets a cancellable unregister itself inside cancel without a
        // ConcurrentModificationException.
        final List<Cancellable> cancellables = new ArrayList<>(activeListeners);
        for (final Cancellable cancellable : cancellables) {
            cancellable.cancel();
        }
    }

    public void register(final Cancellable cancellable) {
        activeListeners.add(cancellable);
    }

    public String getPrimaryLabel() {
        return session.selectedFacilityAddressSetting.getValue();
    }

    public String getSecondaryLabel() {
        return session.selectedFacilityIdSetting.getValue();
    }

    public EnergyUsageSettings getSession() {
        return session;
    }

    public void unregister(final Cancellable cancellable) {
        activeListeners.remove(cancellable);
    }

    public boolean handleState(EnergyUsageSettings.SettingsBinder binder) {
        if(binder.applySelection(session)) {
            // Saving comes before cancelling, so a cancellable that reads the settings sees the
            // applied selection.
            session.saveAll(MfrApplication.getInstance());
            cancelAll();
            return true;
        }
        return false;
    }
}
