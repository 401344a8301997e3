/*
 * Integer identifiers for views, held as public static, non-final fields. Each name ends with its
 * value in hexadecimal; for example, 0x7F0A0347 = 2131362631.
 */
package app.resources2;

/**
 * Non-final fields are not constant expressions, so code cannot switch on them and always reads
 * whatever value is current.
 */
public abstract class ViewIds
{
   /**
    * Entries are not in value order: the 0x7F0A03xx block comes before 0x7F0A0037 = 2131361847.
    * Order has no effect, because each field is read by name.
    */
   public static int id7f0a0347 = 2131362631;
   public static int id7f0a0348 = 2131362632;
   public static int id7f0a0349 = 2131362633;
   public static int id7f0a034a = 2131362634;
   public static int id7f0a034b = 2131362635;
   public static int id7f0a0385 = 2131362693;
   public static int id7f0a0398 = 2131362712;
   public static int id7f0a039c = 2131362716;
   public static int id7f0a03cd = 2131362765;
   public static int id7f0a03ce = 2131362766;
   public static int id7f0a03ea = 2131362794;
   public static int id7f0a03eb = 2131362795;
   public static int id7f0a03fc = 2131362812;
   public static int id7f0a03fd = 2131362813;
   public static int id7f0a0401 = 2131362817;
   public static int id7f0a0407 = 2131362823;
   public static int id7f0a0037 = 2131361847;
   public static int id7f0a0038 = 2131361848;
   public static int id7f0a0039 = 2131361849;
   public static int id7f0a003c = 2131361852;
   public static int id7f0a003d = 2131361853;
   public static int id7f0a003f = 2131361855;
   public static int id7f0a0044 = 2131361860;
   public static int id7f0a0046 = 2131361862;
   public static int id7f0a0047 = 2131361863;
   public static int id7f0a0055 = 2131361877;
   public static int id7f0a00a0 = 2131361952;
   public static int id7f0a00e6 = 2131362022;
   public static int id7f0a00e7 = 2131362023;
   public static int id7f0a0101 = 2131362049;
   public static int id7f0a0102 = 2131362050;
   public static int id7f0a0118 = 2131362072;
   public static int id7f0a0149 = 2131362121;
   public static int id7f0a0199 = 2131362201;
   public static int id7f0a022b = 2131362347;
   public static int id7f0a02a9 = 2131362473;
   public static int id7f0a033d = 2131362621;
   public static int id7f0a033e = 2131362622;
   public static int id7f0a033f = 2131362623;
   public static int id7f0a0344 = 2131362628;
   public static int id7f0a0345 = 2131362629;
   public static int id7f0a0346 = 2131362630;
}
