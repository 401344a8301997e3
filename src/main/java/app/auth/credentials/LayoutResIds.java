package app.auth.credentials;

/**
 * Holds two layout resource ids as reassignable static ints.
 */
public abstract class LayoutResIds
{
	static public int loginLayoutId = 2131558447;
	static public int progressLayoutId = 2131558448;
}
