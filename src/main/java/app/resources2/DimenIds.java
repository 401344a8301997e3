/*
 * Integer identifiers for dimensions, held as public static, non-final fields. Each name ends with
 * its value in hex; for example, 0x7F070016 = 2131165206.
 */
package app.resources2;

/**
 * Like the other identifier holders, it cannot be created directly, and its fields cannot be used
 * as switch labels.
 */
public abstract class DimenIds
{
   public static int dimen7f070016 = 2131165206;
   public static int dimen7f070017 = 2131165207;
   public static int dimen7f070029 = 2131165225;
   public static int dimen7f07002a = 2131165226;
   public static int dimen7f070036 = 2131165238;
   public static int dimen7f070037 = 2131165239;
   public static int dimen7f07003b = 2131165243;
   public static int dimen7f07003c = 2131165244;
   public static int dimen7f07003d = 2131165245;
   public static int dimen7f070710 = 2131166992;
   public static int dimen7f070711 = 2131166993;
   public static int dimen7f070713 = 2131166995;
   public static int dimen7f070714 = 2131166996;
}
