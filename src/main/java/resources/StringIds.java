package resources;

/** Texts of the energy saving tips page. */
public abstract class StringIds {
    public static int yes = se.lanrador.app.extern.R.string.power_tips_yes;
    public static int no = se.lanrador.app.extern.R.string.power_tips_no;
    public static int ok = se.lanrador.app.extern.R.string.power_tips_ok;
    public static int unknownSender = se.lanrador.app.extern.R.string.power_tips_unknownSender;
    public static int titleFormat = se.lanrador.app.extern.R.string.power_tips_titleFormat;
    public static int messageFormat = se.lanrador.app.extern.R.string.power_tips_messageFormat;
    public static int defaultPostUrl = se.lanrador.app.extern.R.string.power_tips_defaultPostUrl;
    public static int sendingTitle = se.lanrador.app.extern.R.string.power_tips_sendingTitle;
    public static int sendSucceededTitle = se.lanrador.app.extern.R.string.power_tips_sendSucceededTitle;
    public static int sendFailedTitle = se.lanrador.app.extern.R.string.power_tips_sendFailedTitle;
    public static int sendFailedMessage = se.lanrador.app.extern.R.string.power_tips_sendFailedMessage;
}
