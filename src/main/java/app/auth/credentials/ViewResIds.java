package app.auth.credentials;

/**
 * Holds four view resource ids as reassignable static ints.
 */
public abstract class ViewResIds
{
	static public int cancelButtonId = 2131361919;
	static public int okButtonId = 2131361924;
	static public int titleViewId = 2131362296;
	static public int messageViewId = 2131362297;
}
