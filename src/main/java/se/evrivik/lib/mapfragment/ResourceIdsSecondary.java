/*
 * Holds mutable static int fields with resource identifiers, some taken from generated integer
 * resources and others stored as literal values, for other code to read.
 */
package se.evrivik.lib.mapfragment;

public abstract class ResourceIdsSecondary
    {
    public static int neighbourShowThreshold = R.integer.neighbourShowThreshold;
    public static int neighbourHideThreshold = R.integer.neighbourHideThreshold;
    /**
     * These values are literal numbers rather than generated resource references.
     */
    public static int resIdLowerA = 2131427374;
    public static int resIdLowerB = 2131427375;
    public static int resIdLowerC = 2131427378;
    public static int resIdLowerD = 2131427379;

    public ResourceIdsSecondary()
        {
        }
        public static int connectivityPort = R.integer.connectivityPort;
}
