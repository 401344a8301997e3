/*
 * Eight public static int id fields. They are not final, so any code can reassign them at runtime.
 */
package app.geo;

public abstract class PrimaryResourceIds {
	public static int resourceId1 = 2131362079;
	public static int resourceId2 = 2131362496;
	public static int resourceId3 = 2131362497;
	public static int resourceId4 = 2131362498;
	public static int resourceId5 = 2131362499;
	public static int resourceId6 = 2131362500;
	public static int resourceId7 = 2131362501;
	public static int resourceId8 = 2131362502;
}
