package licensecore;

/**
 * Entry points of the native licence core (library "core", loaded by
 * {@link app.util.NativeLoader#loadCore()} before any call).
 */
public final class LicenseCore {
    public static native void initialize();

    public static native void configure(String configuration);

    public static native String getAppId();

    public static native String getAppSecret();

    public static native void deserializeLicense(String encodedLicense) throws Exception;

    public static native int getStatus();

    public static native int getLicenseTypeCode();

    public static native int checkFeature(String feature);

    public static native boolean isValid();
}
