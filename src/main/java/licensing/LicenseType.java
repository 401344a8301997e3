package licensing;

public enum LicenseType {
  /**
   * The full license.
   */
  LicenseTypeFull,

  /**
   * No license.
   */
  LicenseTypeNoLicense,

  /**
   * Trial license.
   */
  LicenseTypeTrial,

  /**
   * Trial license expired.
   */
  LicenseTypeTrialExpired,

  /**
   * Subscription has expired.
   */
  LicenseTypeSubscriptionExpired,

  /**
   * Invalid developer license.
   */
  LicenseTypeInvalidDeveloperLicense,

  /**
   * Invalid license
   */
  LicenseTypeInvalidLicense;

  static LicenseType fromCode(int code) {
    switch (code) {
      case 0: return LicenseTypeNoLicense;
      case 2: return LicenseTypeTrial;
      case 15: return LicenseTypeInvalidDeveloperLicense;
      case 32: return LicenseTypeFull;
      case 64: return LicenseTypeTrialExpired;
      case 128: return LicenseTypeSubscriptionExpired;
      case 255: return LicenseTypeInvalidLicense;
      default: return LicenseTypeNoLicense;
    }
  }
}
