/*
 * Shows the chargers from the view model's schedule data as one inflated row per charger, next to
 * a settings panel bound through a ChargingSettings.SettingsBinder, a refresh button, an action
 * button and a loading indicator. onCreateView looks up the views and registers LiveData observers
 * tied to the view lifecycle. Each schedule update rebuilds the rows and switches the panels'
 * visibility, and a detail value that is not true clears the settings binding. Tapping a row
 * launches a station settings page through the application's data store. hasPendingPermissions
 * confirms the settings before saving them, and the view model's state goes through the instance
 * state bundle.
 */
package se.evrivik.lib.ev_charger;

import se.evrivik.lib.mapfragment.MfrApplication;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import java.util.List;

import enode.charger.Charger;
import enode.charger.PaginationModel;
import logging.Logger2;
import se.evrivik.lib.mapfragment.DotsActivityIndicator;
import app.charging.ChargingSettings;
import app.charger.SettingsViewModel;

/**
 * Shows the linked chargers and the charger settings.
 */
public class ChargerOverviewFragment extends BasePluginFragment<SettingsViewModel> {

    /**
     * Binds the charger settings panel.
     */
    private ChargingSettings.SettingsBinder stationsHelper;

    /**
     * Status text shown when no chargers are listed.
     */
    private TextView statusText;
    /**
     * EV Charger settings.
     */
    private View settingsPanel;
    /**
     * Holds one inflated row per charger; it is emptied and refilled on every schedule update.
     */
    private ViewGroup stationContainer;
    /**
     * Container shown when more than one charger is listed.
     */
    private ViewGroup listContainer;

    /**
     * Kept as a field so that the observers and clearStations can change its visibility and
     * enabled state after onCreateView returns.
     */
    private Button actionButton;

    /**
     * Updates the list of chargers and the visibility of the status panels.
     */
    private void updateStationsStatus(PaginationModel model, LayoutInflater inflater) {

        // Falls back to an inflater built from the fragment's context when the caller passes none.
        if (inflater == null) {
            inflater = LayoutInflater.from(requireContext());
        }

        // A null model is handled like an empty list, so the not-linked branch runs.
        List<Charger> chargers = model == null ? null : model.getData();

        // The binder gets the raw list, which can be null, before any visibility changes.
        stationsHelper.populateEntries(chargers);

        //  Remove existing views.
        stationContainer.removeAllViews();

        // isLinked needs one or more chargers, and hasList needs two or more. With 1 charger the
        // row is shown but listContainer stays hidden; with 3 chargers listContainer becomes
        // visible as well.
        final boolean isLinked = chargers != null && !chargers.isEmpty();
        final boolean hasList  = isLinked && chargers.size() > 1;

        //  Update visibility of the station list.
        if (isLinked) {

            //  Show the action button and the settings panel.
            actionButton.setVisibility(View.VISIBLE);
            settingsPanel.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);

            // Adds one row per charger, in list order.
            for( final Charger station : chargers) {

                // Inflated with attachToRoot false, so the layout params come from
                // stationContainer; the row is then added explicitly.
                View view = inflater.inflate(LayoutIds.layoutIdLowerM, stationContainer, false);

                stationContainer.addView(view);

                TextView tv = view.findViewById(ViewIds.viewIdLowerI);

                // The text is only set if the row layout has the title view.
                if (tv != null) {

                    Charger.VehicleInformation vi = station.getInformation();

                    // Brand and model are passed as format arguments to the string resource.
                    tv.setText(getString(StringIds.stringIdT, vi.getBrand(), vi.getModel()));
                }

                // Each listener captures its own final station, so a tap opens that row's charger.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openStationSettings(station);
                    }
                });
            }
        } else {

            statusText.setVisibility(View.VISIBLE);

            // Without a user id the settings panel is hidden as well; with one, the panel keeps
            // its current visibility.
            if( TextUtils.isEmpty( viewModel.getUserId())) {

                settingsPanel.setVisibility(View.GONE);
            }
        }
        //  Make the list visible if the user has more than one station to show.
        listContainer.setVisibility(hasList ? View.VISIBLE : View.GONE );
    }

    /**
     * Clears the displayed list of stations.
     */
    private void clearStations() {

        // Only the binder, the settings panel and the action button are reset; the rows and the
        // status text are left as they are.
        stationsHelper.unbind();
        settingsPanel.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    /**
     * Requests opening the station specific settings page.
     *
     */
    private void openStationSettings(Charger station) {

        // Builds the header title as "brand - model".
        String  title = station.getInformation().getBrand() + " - " + station.getInformation().getModel();
        // Starts from a copy of this fragment's arguments, so the extras added below don't change
        // the fragment's own bundle.
        Bundle  args  = new Bundle( getArguments());

        args.putInt( "view_type", 6);
        args.putString( "se.evrivik.lib.mfr.HeaderFragment.Title", title);
        args.putString( "se.evrivik.lib.ev_charger.EvChargerStationSettingsFragment.ChargerId", station.getId());
        // Launched into the host's manager: this overview sits inside the dashboard's child manager.
        MfrApplication.getInstance().getDataStore().launchAsync(getPlugin(), args, null, getHostFragmentManager());
    }

    /**
     * Requests a refresh from the view model.
     */
    private void requestRefresh() {

        ((SettingsViewModel) viewModel).resume();
    }

    @Override
    public boolean hasPendingPermissions() {

        // Saves only when the binder confirms the charger config and returns the save result;
        // otherwise it returns false.
        if( stationsHelper.confirm( viewModel.getChargerConfig())) {
            return viewModel.saveSettings();
        }

        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, so the same binder stays with the fragment when its view is
        // recreated.
        stationsHelper = new ChargingSettings.SettingsBinder();
    }

    @NonNull
    @Override
    protected Class<SettingsViewModel> getModelClass() {
        return SettingsViewModel.class;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No view is created while the view model is unavailable.
        if (viewModel == null) return null;
        View    v = inflater.inflate(LayoutIds.layoutIdLowerN, container, false);
        View vSettings  = v.findViewById(ViewIds.viewIdLowerV0);

        statusText  = v.findViewById(ViewIds.viewIdLowerZ);

        listContainer = v.findViewById(ViewIds.viewIdLowerL);

        stationContainer = v.findViewById(ViewIds.viewIdT);

        settingsPanel = v.findViewById(ViewIds.viewIdF);

        // The inflater from this call is passed on so that rows are inflated with it.
        viewModel.getScheduleData().observe(getViewLifecycleOwner(), new Observer<PaginationModel>() {

            @Override
            public void onChanged(PaginationModel schedules) {

                updateStationsStatus(schedules, inflater);
            }
        });

        final DotsActivityIndicator activityIndicator = v.findViewById(ViewIds.viewIdM);

        viewModel.isLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {

                // A null loading value counts as not loading.
                if( loading != null && loading) {

                    activityIndicator.setVisibility(View.VISIBLE);
                    // The status text switches between two strings according to the loading state.
                    statusText.setText( StringIds.stringIdV);

                } else {

                    activityIndicator.setVisibility(View.GONE);
                    statusText.setText( StringIds.stringIdU);
                }
            }
        });

        //  Populate the settings panel.
        stationsHelper.bindView(viewModel.getChargerConfig(), viewModel, vSettings, inflater);

        //  Button used to trigger refresh.
        Button btn = v.findViewById(ViewIds.viewIdK);

        if( btn != null) {

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    requestRefresh();
                }
            });
        }

        btn = v.findViewById(ViewIds.viewIdL0);
        actionButton = btn;

        if( btn != null) {

            // Starts hidden when there is no user id; later schedule updates may show it.
            btn.setVisibility( TextUtils.isEmpty( viewModel.getUserId()) ? View.GONE : View.VISIBLE);

            viewModel.getHasSchedules().observe(getViewLifecycleOwner(), new Observer<Boolean>() {

                @Override
                public void onChanged(Boolean enable) {
                    // Enabled only when the value is true; null disables it.
                    actionButton.setEnabled( enable != null && enable);
                }
            });

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Pauses the view model, while requestRefresh on the other button resumes it.
                    viewModel.pause();
                }
            });
        }
        //  Bind the linked property to the UI.
        viewModel.getDetail().observe(getViewLifecycleOwner(), new Observer<Boolean>() {

            @Override
            public void onChanged(Boolean isLinked) {

                 // Null is handled as not linked, which clears the settings.
                 if( isLinked != null && isLinked) {

                    Logger2.log( "User is linked.");
                }
                else {
                    Logger2.log( "User is not linked.");

                     clearStations();
                }
            }
        });

        return v;
    }

    @Override
    protected void restoreState(SettingsViewModel model, Bundle savedInstanceState) {
        super.restoreState( model, savedInstanceState);

        // The model is restored only when a saved bundle exists, that is, when the fragment is
        // recreated.
        if( savedInstanceState != null) {

            model.restoreState(savedInstanceState);
        }
    }

    /**
     * Stores the view model state.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when there is no view model.
        if (viewModel == null) return;
        viewModel.saveState(outState);
    }
}
