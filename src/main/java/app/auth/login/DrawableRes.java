/*
 * Holds drawable resource ids for the login icons: two literal ints and two read from R.
 */
package app.auth.login;

import se.lanrador.app.extern.R;

public abstract class DrawableRes
{
    public static int iconExpired = 0x7f080084;
    public static int iconLogin = 0x7f080087;
    public static int bankid_icon = R.drawable.auth_bankid_icon;
    public static int user_password_icon = R.drawable.auth_user_password_icon;
}
