/*
 * String resource ids held in non-final static fields: the first five are fixed integer literals,
 * and the rest are read from R.string when the class initializes.
 */
package app.media;

public abstract class StringIds 
{ 
	public static int htmlUrlPrefix = 2131886112;
	public static int appName = 2131886887;
	public static int errorOccurredFormat = 2131887141;
	public static int httpErrorFormat = 2131887142;
	public static int sharedAppDataPrefix = 2131887264;
	public static int appLocale = R.string.appLocale;
	public static int connectivityDialogTitle = R.string.connectivityDialogTitle;
	public static int connectivityDialogMessage = R.string.connectivityDialogMessage;
	public static int openSettingsLabel = R.string.openSettingsLabel;
	public static int dismissLabel = R.string.dismissLabel;
}
