package se.evrivik.lib.mapfragment;

/** View ids (id) of the auth screens read by name in app.auth; they point at the generated R. */
public abstract class ResIdP {
    public static int authMessage = R.id.authMessage;
    public static int authSubtitle = R.id.authSubtitle;
    public static int authTitle = R.id.authTitle;
    public static int cancelButton = R.id.cancelButton;
    public static int generateButton = R.id.generateButton;
    public static int headerText = R.id.headerText;
    public static int loginButton = R.id.loginButton;
    public static int loginPopup = R.id.loginPopup;
    public static int loginPopupBackground = R.id.loginPopupBackground;
    public static int loginPopupContainer = R.id.loginPopupContainer;
    public static int logoutButton = R.id.logoutButton;
    public static int logoutCheckBox = R.id.logoutCheckBox;
    public static int password = R.id.password;
    public static int registerLabel = R.id.registerLabel;
    public static int registerLink = R.id.registerLink;
    public static int registerText = R.id.registerText;
    public static int rememberCheckBox = R.id.rememberCheckBox;
    public static int username = R.id.username;
}
