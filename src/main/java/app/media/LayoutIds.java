/*
 * Layout resource ids: two written as fixed literals, two read from R.layout.
 */
package app.media;

public abstract class LayoutIds 
{ 
	public static int mainActivity = 2131558500;
	public static int progressView = 2131558501;
	public static int durationDialog = R.layout.duration_dialog;
	public static int durationPicker = R.layout.duration_picker;
}
