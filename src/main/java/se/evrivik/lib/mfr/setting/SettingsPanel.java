/*
 * Base for a panel that lists its settings and loads or saves them all at once through the
 * application's PrefsStore.
 */
package se.evrivik.lib.mfr.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.PrefsStore;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;

public abstract class SettingsPanel {

    // Inflates the separator layout and appends it to the parent
    public static View inflateInto(LayoutInflater inflater, ViewGroup parent) {
        final View ret = inflater.inflate(ResourceIdsTertiary.layoutSettingDivider, parent, false);
        parent.addView(ret);
        return ret;
    }

    private static PrefsStore getStore(Context context) {
        // Expects the application context to be an MfrApplication; the cast fails otherwise.
        return ((MfrApplication) context.getApplicationContext()).getPrefs();
    }

    public void loadAll(Context context) {
        PrefsStore store = getStore(context);
        // Settings load in the order getSettings returns them, each reading its own key.
        for (Setting setting : getSettings()) {
            setting.load(store);
        }
    }
    public void saveAll(Context context) {
        PrefsStore store = getStore(context);
        for (Setting setting : getSettings()) {
            setting.save(store);
        }
    }

    /**
     * Called on every loadAll and saveAll.
     */
    protected abstract Setting[] getSettings();
}
