/*
 * Shows a screen with a button that launches the EV charger plugin, plus a status fragment added
 * as a child. onCreate reads the plugin and leaves the screen through popToBackStackTag when there
 * is none. onCreateView inflates the layout, wires the button and commits whatever the status
 * helper adds.
 */
package se.evrivik.lib.ev_charger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import se.evrivik.lib.mapfragment.MfrApplication;

/**
 * Fragment for the EV charger plugin with a button that opens the plugin.
 */
public class ChargingPluginFragment extends SmartChargingFragment {
    /**
     * The Fragment's tag.
     */
    public static final String FRAGMENT_TAG = "se.evrivik.lib.ev_charger.x";
    /**
     * The plugin instance.
     */
    private EvChargerPlugin plugin;

    /**
     * Open the plugin.
     *
     * @param view The clicked button.
     */
    private void openPluginSettings(@NonNull final View view) {
        // Each click launches the plugin stored in onCreate, passing an empty Bundle.
        MfrApplication.getInstance().getDataStore().launch(this.plugin, new Bundle());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if getPlugin returns some other plugin type; a null
        // result passes the cast and is handled below.
        this.plugin = (EvChargerPlugin) this.getPlugin();
        if (this.plugin == null) {
            this.popToBackStackTag();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.chargingPluginFragment, container, false);

        final Button openPluginButton = view.findViewById(ViewIds.openPluginButton);

        // The button lookup may return null, in which case the screen has no click handling.
        if (openPluginButton != null) {
            openPluginButton.setOnClickListener(
                    clickedView ->
                            openPluginSettings(clickedView)
            );
        }

        final FragmentManager fragmentManager = this.getChildFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();

        this.addStatusFragment(view, fragmentManager, ft);
        // The transaction is committed only when addStatusFragment queued an operation.
        if (!ft.isEmpty()) {
            ft.commit();
        }

        return view;
    }
}
