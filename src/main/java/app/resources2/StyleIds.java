/*
 * Integer identifiers for styles, named by their hex values; for example, 0x7F13000C = 2131951628.
 */
package app.resources2;

public abstract class StyleIds
{
   public static int style7f13000c = 2131951628;
   public static int style7f1302b2 = 2131952306;
   public static int style7f1302be = 2131952318;
   public static int style7f1302bf = 2131952319;
}
