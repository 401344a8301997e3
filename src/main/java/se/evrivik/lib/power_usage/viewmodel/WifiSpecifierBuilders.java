/*
 * Hands out a fresh WifiNetworkSpecifier.Builder from a static method on each call.
 */
package se.evrivik.lib.power_usage.viewmodel;

import android.net.wifi.WifiNetworkSpecifier;

public abstract class WifiSpecifierBuilders {
    public static WifiNetworkSpecifier.Builder newBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }
}
