/*
 * Base for license checks: class initialization loads the native core, initializes and configures
 * it, and reads the app id and secret into static fields. Instance helpers then query the core for
 * status, license type, feature access and validity.
 */
package licensing;

import app.util.NativeLoader;
import app.util.StringUtils;
import licensecore.LicenseCore;

public abstract class LicenseChecker {

  private static boolean licenseInvalid = false;

  protected static final String appId;
  protected static final String appSecret;

  static {
    NativeLoader.loadCore();

    LicenseCore.initialize();
    LicenseCore.configure("");

    appId = LicenseCore.getAppId();
    appSecret = LicenseCore.getAppSecret();
  }

  public static void loadLicense(String encodedLicense) throws Exception {
    // An empty license string is skipped silently; a deserialization failure is rethrown as a
    // checked Exception, with the original kept as its cause.
    if (!StringUtils.isEmpty(encodedLicense)) {
      try {
        LicenseCore.deserializeLicense(encodedLicense);
      } catch (Exception exc) {
        throw new Exception(
            "Error occurred deserializing a license",
            exc);
      }
    }
  }

  protected final int getStatus() {
    return LicenseCore.getStatus();
  }

  protected final LicenseType getLicenseType() {
    if (licenseInvalid) {
      return LicenseType.LicenseTypeInvalidLicense;
    }
    
    int type = LicenseCore.getLicenseTypeCode();
    return LicenseType.fromCode(type);
  }

  protected final boolean isAllowed(String feature) {
    int licenseType = LicenseCore.checkFeature(feature);
    
    // Codes 32 and 2 are the ones LicenseType.fromCode maps to Full and Trial; any other result
    // denies the feature.
    return (licenseType == 32) /* Full */ || (licenseType == 2) /* Trial */;
  }

  protected final boolean isValid() {
    return LicenseCore.isValid();
  }
}
