package app.auth.login;

public abstract class IdRes
{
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
}
