/*
 * Collects a fixed set of app and device identification headers once, at construction, and copies
 * them onto every outgoing connection together with a fresh timestamp header; responses are left
 * untouched. Because onRequest writes whatever the map holds at call time, entries added to the
 * protected map after construction are sent as well.
 */
package app.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import logging.Logger2;
import app.media.StringIds;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Interceptor that adds default app and device headers to a request and does not do anything to the response.
 */
public abstract class BaseHeaderInterceptor implements HttpConfig {
    /**
     * Raw map from header name to value; onRequest casts both to String, so only String keys and
     * values may be stored here.
     */
    protected final HashMap headers;

    protected BaseHeaderInterceptor(Context context) {
        headers = new HashMap();

        headers.put("se-evrivik-Platform", "Android");
        headers.put("se-evrivik-System-Locale", Locale.getDefault().toString());
        headers.put("se-evrivik-App-Locale", context.getString(StringIds.appLocale));
        headers.put("se-evrivik-App-Id", context.getPackageName());
        // The test flag is always sent as the string "false".
        headers.put("se-evrivik-App-Is-Test", String.valueOf(false));

        // If the package lookup fails, only the two app version headers are missing and
        // construction still completes.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            headers.put("se-evrivik-App-Version-Nr", String.valueOf(packageInfo.versionCode));
            headers.put("se-evrivik-App-Version-Label", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.warn("Could not get package info", e);
        }

        headers.put("se-evrivik-Os-Info", Build.VERSION.CODENAME);
        headers.put("se-evrivik-Os-Version-Nr", String.valueOf(Build.VERSION.SDK_INT));
        headers.put("se-evrivik-Os-Version-Label", Build.VERSION.RELEASE);
        headers.put("se-evrivik-Hardware-Manufacturer", Build.MANUFACTURER);
        headers.put("se-evrivik-Hardware-Model", Build.MODEL);
        headers.put("se-evrivik-Hardware-Brand", Build.BRAND);
    }

    @Override
    public void onResponse(HttpURLConnection connection) {
    }

    /**
     * This implementation adds the current time and the default headers to the request.
     */
    @Override
    public void onRequest(HttpURLConnection connection) {
        // Set on each call in epoch milliseconds instead of being stored in the map, so every
        // request carries its own send time.
        connection.setRequestProperty("se-evrivik-Time", String.valueOf(System.currentTimeMillis()));

        Set<Map.Entry> headerSet = headers.entrySet();
        // Map entries are applied after the timestamp, so an entry with the same name would
        // replace it.
        for (Map.Entry entry : headerSet) {
            connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
        }
    }
}
