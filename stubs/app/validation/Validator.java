/*
 * Stand-in for the chart library's licence validator (the library is served by no registry).
 * The library checks the runtime licence key set through IxveVioSurface.setRuntimeLicenseKey with
 * its native core and the vendor's licence service. Neither is part of this build, so no key can
 * be verified here: like a licence server that cannot confirm a key, this validator refuses every
 * key, and app.draw.canvas.RenderSurface, which draws only for a valid licence with the default
 * feature, stays blank.
 */
package app.validation;

public class Validator
{
    /** The feature a chart surface needs in order to draw. */
    public static final String DEFAULT_FEATURE = "charting2d";

    private static volatile String runtimeLicenseKey;

    /** Keeps the runtime licence key for the checks. */
    public static void setRuntimeLicenseKey(String key)
    {
        runtimeLicenseKey = key;
    }

    /** True when a runtime licence key is set and has been verified. */
    protected boolean isValid()
    {
        String key = runtimeLicenseKey;
        return key != null && !key.isEmpty() && verify(key);
    }

    /** True when the verified licence grants {@code feature}. */
    protected boolean hasFeature(String feature)
    {
        return isValid() && feature != null;
    }

    /**
     * Verifies a key against the vendor's licence service. That service and the native core that
     * checks key signatures are not available to this build, so no key is confirmed.
     */
    private static boolean verify(String key)
    {
        return false;
    }
}
