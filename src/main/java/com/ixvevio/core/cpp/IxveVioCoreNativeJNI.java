/*
 * Declares static native entry points for licensing. They read feature names for 2D and 3D, set
 * runtime and design-time keys, and reset the runtime license. They also check validity, type,
 * days remaining and whether a feature is present.
 */
package com.ixvevio.core.cpp;

public abstract class IxveVioCoreNativeJNI
{
   public final static native String NativeCredentials_getLicenseFeatureNameAndroid2d();

   public final static native String NativeCredentials_getLicenseFeatureNameAndroid3d();

   public final static native boolean NativeCredentials_setRuntimeLicenseKeyW(String inKey);

   public final static native boolean NativeCredentials_setDesigntimeLicenseKeyW(String key);

   public static final native void NativeCredentials_resetRuntimeLicense();

   public final static native boolean NativeCredentials_checkLicenseValid();

   public final static native int NativeCredentials_getLicenseType();

   public final static native int NativeCredentials_getLicenseDaysRemaining();

   public final static native int NativeCredentials_hasFeature(String featureName);
}
