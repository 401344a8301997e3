package se.evrivik.lib.enode;

import android.net.Uri;

import se.evrivik.lib.mapfragment.MfrApplication;

abstract class ApiEndpoint {

    /**
     * The charging API base address, a setting: string resource charger_api_base_url.
     */
    static Uri getProxyUri() {
        return Uri.parse(MfrApplication.getInstance().getString(se.lanrador.app.extern.R.string.charger_api_base_url));
    }
}
