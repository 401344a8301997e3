/*
 * Integer identifiers for strings, held as public static, non-final fields. Each name ends with
 * its value in hex; for example, 0x7F120001 = 2131886081.
 */
package app.resources2;

/**
 * Gaps in the sequence, such as 0x7F120002 to 0x7F120005, simply have no field.
 */
public abstract class StringIds
{
   public static int string7f120001 = 2131886081;
   public static int string7f120006 = 2131886086;
   public static int string7f120007 = 2131886087;
   public static int string7f120008 = 2131886088;
   public static int string7f120009 = 2131886089;
   public static int string7f12000a = 2131886090;
   public static int string7f12000b = 2131886091;
   public static int string7f12000c = 2131886092;
   public static int string7f12000d = 2131886093;
   public static int string7f12000e = 2131886094;
   public static int string7f12000f = 2131886095;
   public static int string7f120010 = 2131886096;
   public static int string7f120011 = 2131886097;
   public static int string7f120015 = 2131886101;
}
