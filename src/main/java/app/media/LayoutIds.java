package app.media;

public abstract class LayoutIds 
{ 
	public static int mainActivity = 2131558500;
	public static int progressView = 2131558501;
}
