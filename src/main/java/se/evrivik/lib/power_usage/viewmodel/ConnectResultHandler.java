package se.evrivik.lib.power_usage.viewmodel;

import android.os.Build;

import app.media.AppExecutors;
import se.evrivik.lib.power_usage.PowerUsageStrings;

/**
 ** Connects to the dongle hotspot when the dongle is not reachable and reports the result on the main thread.
 **/

class ConnectResultHandler implements SetupDongleWizardViewModel.ConnectCallback {
    final       SetupDongleWizardViewModel viewModel;
    final SetupDongleWizardViewModel.ConnectCallback callback;

    ConnectResultHandler(SetupDongleWizardViewModel viewModel, SetupDongleWizardViewModel.ConnectCallback callback) {
        this.viewModel = viewModel;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean connected)
        {
        // Check if connection is verified.
        if (connected)
            { viewModel.connected.postValue(connected); }
        else
            {
            viewModel.progressMessage.postValue(viewModel.getText(PowerUsageStrings.connectingToDongle));
            viewModel.errorMessage.postValue(null);
            // Choose connection method by API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                { viewModel.connectViaNetworkRequest(); }
            else
                { viewModel.connectViaWifiManager(); }
            // Wait for connection to change.
            synchronized (viewModel.connecting)
                {
                while (viewModel.connecting.get())
                    {
                    try
                        { viewModel.connecting.wait(); }
                    catch (InterruptedException error)
                        {}
                    }
                }
            }
        // Report result to callback.
        AppExecutors.mainThreadExecutor.execute(new ResultNotifier(this));
        }

    }
