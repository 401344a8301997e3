/*
 * Shows read-only details for one charger. bindViewModel, run from the base onCreate, reads the
 * charger id from the arguments and calls select on the ChargerDataViewModel, or pops back when
 * the id is missing. onCreateView then observes the model's Charger results and fills the text
 * fields from the vehicle information, the charge state and the capability flags. A section whose
 * data object is null keeps its previous text, while the three capability rows are updated on
 * every non-null result.
 */
package se.evrivik.lib.ev_charger;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import app.charger.ChargerDataViewModel;
import enode.charger.Charger;

/**
 * Charger details fragment.
 */
public class ChargerSettingsFragment extends BasePluginFragment<ChargerDataViewModel> {

    @Override
    public boolean hasPendingPermissions() {
        return true;
    }

    @Override
    protected Class getModelClass() {
        return ChargerDataViewModel.class;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The model is null when onCreate found no plugin and popped back, so no view is built and
        // nothing is observed.
        if (viewModel == null) return null;
        final View result = inflater.inflate(LayoutIds.chargerSettings, container, false);
        final TextView modelText = result.findViewById(ViewIds.modelText);
        final TextView vendorId = result.findViewById(ViewIds.brandText);
        final TextView productionText = result.findViewById(ViewIds.yearText);
        final TextView enabledText = result.findViewById(ViewIds.reachableText);
        final TextView pluggedInText = result.findViewById(ViewIds.pluggedInText);
        final TextView modeText = result.findViewById(ViewIds.chargingText);
        final TextView rateText = result.findViewById(ViewIds.chargeRateText);
        final TextView maxText = result.findViewById(ViewIds.maxCurrentText);
        final TextView startText = result.findViewById(ViewIds.canStartText);
        final TextView stopText = result.findViewById(ViewIds.canStopText);
        final TextView setMaxText = result.findViewById(ViewIds.canSetMaxCurrentText);

        this.viewModel.getResults().observe(getViewLifecycleOwner(), new Observer<Charger>() {
            @Override
            public void onChanged(Charger charger) {
                // A null emission leaves every field as it was.
                if (charger == null) {
                    return;
                }

                final Charger.VehicleInformation information = charger.getInformation();

                if (information != null) {
                    modelText.setText(information.getModel());
                    vendorId.setText(information.getBrand());

                    // -1 marks an unknown year and shows the unknown-value string; any other value
                    // is shown as its decimal digits.
                    int year = information.getYear();
                    productionText.setText(
                            (year == -1) ? getString(StringIds.valueUnknown) : String.valueOf(year));

                    int wakeupString;

                    // Reachability is read from the charger itself but written only inside the
                    // information block, so it stays unchanged when information is null.
                    if (charger.isReachable()) {
                        wakeupString = StringIds.reachableYes;
                    } else {
                        wakeupString = StringIds.reachableNo;
                    }

                    enabledText.setText(wakeupString);
                }

                final Charger.ChargeState chargeState = charger.getChargeState();

                if (chargeState != null) {
                    pluggedInText.setText(chargeState.isPluggedIn() ? StringIds.pluggedInYes : StringIds.pluggedInNo);

                    modeText.setText(chargeState.isCharging() ? StringIds.chargingYes : StringIds.chargingNo);
                    // A rate of -1 means unknown; any other value is formatted through
                    // chargeRateFormat.
                    float rate = chargeState.getChargeRate();
                    rateText.setText(
                            (rate == -1) ?
                                    getString(StringIds.valueUnknown) :
                                    getString(StringIds.chargeRateFormat, chargeState.getChargeRate())
                    );
                    // Max current has no unknown marker and is always formatted.
                    maxText.setText(
                            getString(StringIds.maxCurrentFormat, chargeState.getMaxCurrent()));
                }
                startText.setText(charger.canStartCharging() ? StringIds.canStartYes : StringIds.canStartNo);
                stopText.setText(charger.canStopCharging() ? StringIds.canStopYes : StringIds.canStopNo);
                setMaxText.setText(charger.canSetMaxCurrent() ? StringIds.canSetMaxCurrentYes : StringIds.canSetMaxCurrentNo);
            }
        });

        return result;
    }

    @Override
    protected void bindViewModel(@NonNull final ChargerDataViewModel viewModel, @Nullable Bundle savedInstanceState) {
        super.bindViewModel(viewModel, savedInstanceState);
        // Runs during onCreate, before any view exists; an absent bundle and an empty id both lead
        // to popping back, and the model is then never asked to select.
        Bundle extras = getArguments();
        String chargerId = null;

        if (extras != null) {
            chargerId = extras.getString("se.evrivik.lib.ev_charger.EvChargerStationSettingsFragment.ChargerId", null);
        }

        if (TextUtils.isEmpty(chargerId)) {
            popToBackStackTag();
        } else {
            viewModel.select(chargerId);
        }
    }
}
