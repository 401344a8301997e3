/*
 * Gives layout resource ids to inflate; layoutReminder backs PfuLostPasswordFragment and layoutWeb
 * backs PfuWebFragment.
 */
package app.auth.login;

import se.lanrador.app.extern.R;

public abstract class LayoutRes
{
    public static int layoutLogin = 0x7f0D0032;
    public static int layoutRefresh = 0x7f0D0033;
    public static int layoutReminder = 0x7f0D0034;
    public static int layoutWeb = 0x7f0D0036;
    public static int layoutProgress = 0x7f0D010D;
    /**
     * The last three come from R under a different name; for example login_fragment maps to
     * auth_pfu_login_fragment.
     */
    public static int login_fragment = R.layout.auth_pfu_login_fragment;
    public static int login_options_fragment = R.layout.auth_pfu_login_options;
    public static int login_option_item = R.layout.auth_pfu_login_option_item;
}
