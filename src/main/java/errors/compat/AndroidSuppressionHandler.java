/*
 * Sends suppressed-exception recording to Throwable.addSuppressed when the detected Android SDK
 * level is at least 19, and to the ThrowableSuppressor base otherwise. The SDK level is read once,
 * by reflection, when the nested holder class is initialized.
 */
package errors.compat;

import app.exceptions.ThrowableSuppressor;

public class AndroidSuppressionHandler extends ThrowableSuppressor {
    private final boolean isAtLeastSdk(int sdk) {
        Integer sdkInt = SdkVersionHolder.sdkInt;
        // An unknown SDK level (null) counts as new enough, so off Android the JDK method is used.
        return sdkInt == null || sdkInt.intValue() >= sdk;
    }

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        if (isAtLeastSdk(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }

    private static final class SdkVersionHolder {
        public static final SdkVersionHolder INSTANCE = new SdkVersionHolder();
        // Read reflectively; stays null when not running on Android.
        public static final Integer sdkInt;

        private SdkVersionHolder() {
        }

        static {
            Integer safeGetSdkInt;
            try {
                Class<?> versionClass = Class.forName("android.os.Build$VERSION");
                // A static field, so get takes null as its target.
                Object sdkValue = versionClass.getField("SDK_INT").get(null);
                safeGetSdkInt = sdkValue instanceof Integer ? (Integer) sdkValue : null;
            } catch (Throwable ignored) {
                safeGetSdkInt = null;
            }
            // Values of zero or below are treated as unknown, like a failed lookup.
            sdkInt = safeGetSdkInt != null && safeGetSdkInt.intValue() > 0 ? safeGetSdkInt : null;
        }
    }
}
