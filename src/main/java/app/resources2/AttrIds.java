/*
 * Holds integer identifiers for attributes as public static fields. Each name ends with its own
 * value in hexadecimal; for example, 0x7F040004 = 2130968580.
 */
package app.resources2;

/**
 * Being abstract, the class cannot be created directly with new, so its fields are read
 * statically. They are not final, so they are not compile-time constants: they cannot serve as
 * switch case labels, and any code may reassign them at run time.
 */
public abstract class AttrIds
{
   /**
    * When adding an entry, keep the name's hex suffix equal to its value so the two can be checked
    * against each other.
    */
   public static int attr7f040004 = 2130968580;
   public static int attr7f040005 = 2130968581;
   public static int attr7f040007 = 2130968583;
   public static int attr7f04000b = 2130968587;
   public static int attr7f04000c = 2130968588;
   public static int attr7f04001a = 2130968602;
   public static int attr7f04001e = 2130968606;
   public static int attr7f040021 = 2130968609;
   public static int attr7f040022 = 2130968610;
   public static int attr7f04002e = 2130968622;
   public static int attr7f04002f = 2130968623;
   public static int attr7f040030 = 2130968624;
   public static int attr7f040048 = 2130968648;
   public static int attr7f0400ac = 2130968748;
   public static int attr7f0400d4 = 2130968788;
   public static int attr7f0400df = 2130968799;
   public static int attr7f040117 = 2130968855;
   public static int attr7f040119 = 2130968857;
   public static int attr7f04011b = 2130968859;
   public static int attr7f04011c = 2130968860;
   public static int attr7f04011d = 2130968861;
   public static int attr7f04014f = 2130968911;
   public static int attr7f0401b4 = 2130969012;
   public static int attr7f0401d5 = 2130969045;
   public static int attr7f0401dd = 2130969053;
   public static int attr7f04027f = 2130969215;
   public static int attr7f04031f = 2130969375;
   public static int attr7f040320 = 2130969376;
   public static int attr7f0403da = 2130969562;
   public static int attr7f04040f = 2130969615;
   public static int attr7f040411 = 2130969617;
   public static int attr7f040438 = 2130969656;
   public static int attr7f04043d = 2130969661;
   public static int attr7f040475 = 2130969717;
   public static int attr7f0404c0 = 2130969792;
   public static int attr7f040514 = 2130969876;
   public static int attr7f04055d = 2130969949;
   public static int attr7f04055e = 2130969950;
}
