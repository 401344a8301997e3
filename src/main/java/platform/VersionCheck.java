package platform;

import android.os.Build;

/**
 * Checks of the platform version for optional APIs.
 */
public final class VersionCheck {
    /** @return True on API 26 and later, where instant apps can be detected. */
    public static boolean supportsInstantApps() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** @return True on API 19 and later, where AppOpsManager.checkPackage exists. */
    public static boolean supportsCheckPackage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
