/*
 * Exposes color resource ids for the login views as static ints.
 */
package app.auth.login;

import se.lanrador.app.extern.R;

public abstract class ColorRes
{
    /**
     * The first three are literal ints; only option_ripple is read from R.
     */
    public static int colorAccent = 0x7f060038;
    public static int colorError = 0x7f060039;
    public static int colorNormal = 0x7f06003A;
    public static int option_ripple = R.color.auth_option_ripple;
}
