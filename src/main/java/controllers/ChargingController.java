/*
 * Asks the charging API to refresh the selected charger (refresh hint) before its smart charging
 * policy or status is read. The request runs on a background thread and the callback is delivered
 * on the main thread with true when the hint was accepted.
 */
package controllers;

import android.text.TextUtils;

import app.charging.ChargingSettings;
import app.charging.EnodeFacade;
import app.media.AppExecutors;

import callback.DataListener;

import se.evrivik.lib.enode.ApiClient;

public class ChargingController {
    private final EnodeFacade enodeFacade;
    private final ChargingSettings settings;

    private ChargingController(EnodeFacade enodeFacade, ChargingSettings settings) {
        this.enodeFacade = enodeFacade;
        this.settings = settings;
    }

    public static ChargingController create(EnodeFacade enodeFacade, ChargingSettings settings) {
        return new ChargingController(enodeFacade, settings);
    }

    public void refreshCharger(final DataListener<Boolean> callback) {
        final String chargerId = settings.settingItem.getValue();
        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean refreshed = false;
                if (!TextUtils.isEmpty(chargerId)) {
                    final ApiClient.ApiResult result = enodeFacade.loadSibling(chargerId);
                    refreshed = result != null && result.error == null;
                }
                final boolean value = refreshed;
                AppExecutors.mainThreadExecutor.execute(() -> callback.complete(value));
            }
        });
    }
}
