/*
 * Holds an app version as an integer code plus a name split into major, minor and bugfix numbers.
 * When the class loads, CURRENT is built from the installed package info with any suffix from the
 * application appended. STORED is then read from the preferences, and only after that are the
 * current code and name written back. Because of that order, STORED holds what the previous launch
 * saved (code 0 and a null name on a first run). Loading the class needs
 * MfrApplication.getInstance() to already return the application.
 */
package se.evrivik.lib.mapfragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Locale;

import logging.Logger2;

/**
 * Class encapsulating application version information. The 'current' and 'stored' version information is extracted by
 * using
 * this class directly.
 */
public class AppVersion
{
    /**
     * Both are set once by the static block and shared for the life of the process.
     */
    public static final AppVersion CURRENT;
    public static final AppVersion STORED;

    static {
        // Current App Version
        // ---------------------------------------------------------------------------------------------------------
        CURRENT = AppVersion.createCurrent();

        // Stored App Version
        // ---------------------------------------------------------------------------------------------------------
        STORED = new AppVersion(AppVersion.getStoredVersionCode(), AppVersion.getStoredVersionName());

        // Store the current app version
        // ---------------------------------------------------------------------------------------------------------
        AppVersion.storeVersionCode(AppVersion.CURRENT.getVersionCode());
        AppVersion.storeVersionName(AppVersion.CURRENT.getVersionName());
    }

    private final int versionCode;
    private final String versionName;
    private final int majorVersion;
    private final int minorVersion;
    private final int bugfixVersion;

    /**
     * Splits the name on dots and hyphens and parses the first three fields, each in its own try,
     * so one bad field zeroes only its own part. For example, "4.2.7-beta" gives 4, 2 and 7, and
     * "4.2" gives 4, 2 and 0 because the third field is missing. A null name makes split throw,
     * the outer catch logs it, and all three stay 0.
     */
    public AppVersion(final int versionCode, final String versionName)
    {
        int majorVersion = 0;
        int minorVersion = 0;
        int bugfixVersion = 0;
        this.versionCode = versionCode;
        this.versionName = versionName;

        try {
            final String[] versionFields = versionName.split("[.\\-]");
            try {
                majorVersion = Integer.parseInt(versionFields[0]);
            } catch (Exception e) {
                Logger2.info("Failed parsing major version from app version name: " + versionName);
            }
            try {
                minorVersion = Integer.parseInt(versionFields[1]);
            } catch (Exception e) {
                Logger2.info("Failed parsing minor version from app version name: " + versionName);
            }
            try {
                bugfixVersion = Integer.parseInt(versionFields[2]);
            } catch (Exception e) {
                Logger2.info("Failed parsing bugfix version from app version name: " + versionName);
            }
        } catch (Exception e) {
            Logger2.info("Failed parsing app version name: " + versionName);
        }
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.bugfixVersion = bugfixVersion;
    }

    /**
     * If the package lookup fails, it logs and falls back to code 0 and a null name, which the
     * constructor turns into 0.0.0.
     */
    private static AppVersion createCurrent()
    {
        // Current App Version
        // ---------------------------------------------------------------------------------------------------------
        int versionCode = 0;
        String versionName = null;
        final MfrApplication app = MfrApplication.getInstance();
        try {
            final PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
            // Append version suffix, if any.
            String suffix = app.getVersionSuffix();
            // With name "2.1.0" and suffix "-rc1" the name becomes "2.1.0-rc1". The constructor
            // also splits on hyphens, so the parsed numbers stay 2, 1 and 0.
            if (!TextUtils.isEmpty(suffix)) {
                versionName = String.format(Locale.US, "%s%s", versionName, suffix);
            }
        } catch (final PackageManager.NameNotFoundException e) {
            Logger2.error("Failed extracting current app version", e);
        }
        return new AppVersion(versionCode, versionName);
    }

    private static int getStoredVersionCode()
    {
        // Falls back to 0 when nothing has been saved yet, as on a first install.
        return AppVersion.getPrefs().getInt2("AppVersionCode", 0);
    }

    private static String getStoredVersionName()
    {
        return AppVersion.getPrefs().getString2("AppVersionName", null);
    }

    private static PrefsStore getPrefs()
    {
        return MfrApplication.getInstance().getPrefs();
    }

    private static void storeVersionCode(final int versionCode)
    {
        AppVersion.getPrefs().putInt2("AppVersionCode", versionCode);
    }

    private static void storeVersionName(final String versionName)
    {
        AppVersion.getPrefs().putString2("AppVersionName", versionName);
    }

    public int getMajorVersion()
    {
        return this.majorVersion;
    }

    public int getVersionCode()
    {
        return this.versionCode;
    }

    public String getVersionName()
    {
        return this.versionName;
    }
}
