package app.auth.credentials;

/**
 * Holds two string resource ids as reassignable static ints.
 */
public abstract class StringResIds
{
	static public int loginTitleId = 2131099700;
	static public int loginHintId = 2131099702;
}
