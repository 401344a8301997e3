/*
 * Two public static int id fields that are not final.
 */
package app.geo;

public abstract class SecondaryResourceIds {
	public static int resourceId1 = 2131558662;
	public static int resourceId2 = 2131558663;
}
