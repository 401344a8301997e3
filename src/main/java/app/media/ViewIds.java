/*
 * View ids read from R.id when the class initializes, each under its own field name; some names
 * differ from the R.id name, for example mainView reads R.id.mw_main_view.
 */
package app.media;

public abstract class ViewIds 
{ 
	public static int mainView = R.id.mw_main_view;
	public static int pageView = R.id.page_view;
	public static int pageViewContainer = R.id.page_view_container;
	public static int tabOverview = R.id.tab_overview;
	public static int tabViewHolder = R.id.tab_view_holder;
	public static int progressBar = R.id.webview_progressbar;
	public static int progressBarHolder = R.id.webview_progressbar_holder;
	/**
	 * Shares its name with LayoutIds.durationPicker, but this field holds a view id, not a layout
	 * id.
	 */
	public static int durationPicker = R.id.durationPicker;
	public static int hourContainer = R.id.hourContainer;
	public static int hourPicker = R.id.hourPicker;
	public static int minuteContainer = R.id.minuteContainer;
	public static int minutePicker = R.id.minutePicker;
	public static int secondContainer = R.id.secondContainer;
	public static int secondPicker = R.id.secondPicker;
}
