/*
 * Twelve public static int id fields, reached only through static access. None is final, so any
 * code may reassign them.
 */
package app.geo;

public abstract class TertiaryResourceIds {
	public static int resourceId1 = 2131886887;
	public static int resourceId2 = 2131886900;
	public static int resourceId3 = 2131886901;
	public static int resourceId4 = 2131886902;
	public static int resourceId5 = 2131886903;
	public static int resourceId6 = 2131886904;
	public static int resourceId7 = 2131886905;
	public static int resourceId8 = 2131886907;
	public static int resourceId9 = 2131886909;
	public static int resourceId10 = 2131887143;
	public static int resourceId11 = 2131887144;
	public static int resourceId12 = 2131887264;
}
