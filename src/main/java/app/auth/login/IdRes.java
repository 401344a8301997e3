/*
 * Lists view ids used to find widgets in the login layouts with findViewById.
 * PfuLostPasswordFragment reads statusText, progressBar and messageText, and PfuWebFragment reads
 * webView.
 */
package app.auth.login;

import se.lanrador.app.extern.R;

public abstract class IdRes
{
    /**
     * Literal ids in this block; findViewById returns null for an id absent from the inflated
     * layout, which is why the fragments null-check every view they get this way.
     */
    public static int actionButton = 0x7f0A0032;
    public static int progressBar = 0x7f0A004B;
    public static int messageText = 0x7f0A006F;
    public static int callButton = 0x7f0A0073;
    public static int emailField = 0x7f0A0074;
    public static int passwordField = 0x7f0A0075;
    public static int submitButton = 0x7f0A007F;
    public static int cancelButton = 0x7f0A0080;
    public static int helpLink = 0x7f0A0081;
    public static int logoImage = 0x7f0A0082;
    public static int refreshButton = 0x7f0A0083;
    public static int statusText = 0x7f0A01CA;
    public static int subtitleText = 0x7f0A01EA;
    public static int titleText = 0x7f0A02CB;
    public static int toolbar = 0x7f0A02CE;
    public static int tabLayout = 0x7f0A02CF;
    public static int footerText = 0x7f0A02D2;
    public static int dividerView = 0x7f0A0427;
    public static int headerView = 0x7f0A0428;
    public static int contentView = 0x7f0A0429;
    public static int spinnerView = 0x7f0A042A;
    public static int iconView = 0x7f0A042B;
    public static int logoView = 0x7f0A042C;
    public static int webView = 0x7f0A0439;
    /**
     * From here the ids are read from R, and each name matches its R.id name exactly; for example
     * option_title is R.id.option_title.
     */
    public static int bankid_logo = R.id.bankid_logo;
    public static int bankid_panel = R.id.bankid_panel;
    public static int customer_id = R.id.customer_id;
    public static int customer_id_label = R.id.customer_id_label;
    public static int info_text = R.id.info_text;
    public static int login_options_list = R.id.login_options_list;
    public static int login_type_bankid = R.id.login_type_bankid;
    public static int login_type_group = R.id.login_type_group;
    public static int login_type_user_password = R.id.login_type_user_password;
    public static int lookup_customer = R.id.lookup_customer;
    public static int option_background = R.id.option_background;
    public static int option_end_icon = R.id.option_end_icon;
    public static int option_extra_icon = R.id.option_extra_icon;
    public static int option_icon = R.id.option_icon;
    public static int option_title = R.id.option_title;
    public static int password = R.id.password;
    public static int password_label = R.id.password_label;
    public static int personal_number = R.id.personal_number;
    public static int remember_checkbox = R.id.remember_checkbox;
    public static int user_password_panel = R.id.user_password_panel;
}
