/*
 * Chooses the fallback RandomSource: a ThreadLocalRandomSource when the SDK level is 34 or higher
 * or unknown, otherwise whatever the superclass creates. The level is read once by reflection when
 * SdkVersion is first loaded.
 */
package app.compat;

import java.lang.reflect.Field;

import errors.compat.AndroidSuppressionHandler;
import util.random2.RandomSource;
import util.random.ThreadLocalRandomSource;

public class CompatProvider extends AndroidSuppressionHandler {
    @Override
    public RandomSource createFallback() {
        if (isAtLeastSdk(34)) {
            return new ThreadLocalRandomSource();
        }
        return super.createFallback();
    }

    private boolean isAtLeastSdk(int minSdk) {
        final Integer sdk = SdkVersion.SDK_INT;
        // An unknown level counts as new enough, so where the lookup fails, for example outside
        // Android, ThreadLocalRandomSource is chosen.
        return sdk == null || sdk >= minSdk;
    }

    private static final class SdkVersion {
        public static final SdkVersion INSTANCE = new SdkVersion();
        /**
         * Computed once during class initialization and reused for the life of the process.
         */
        public static final Integer SDK_INT = lookupSdkInt();

        private SdkVersion() {
        }

        // Reads Build.VERSION.SDK_INT by reflection; null when it is not available or not positive.
        private static Integer lookupSdkInt() {
            try {
                final Class buildVersionClass =
                        Class.forName("android.os.Build$VERSION");
                final Field sdkIntValue = buildVersionClass.getField("SDK_INT");
                final Object numValue = sdkIntValue.get(null);
                final Integer boxedValue = numValue instanceof Integer ? (Integer) numValue : null;
                return boxedValue != null && boxedValue > 0 ? boxedValue : null;
            } catch (final Throwable e) {
                return null;
            }
        }
    }
}
