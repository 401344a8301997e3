/*
 * Maps the numeric status codes of a login reply to named outcomes, and each outcome to a message
 * string resource. ParseFailed and Unknown carry negative codes that the reply itself does not
 * use.
 */
package app.auth.login;

public enum ResultCode
{
	Ok( 0 ),
	NoService( 10 ),
	AccountLocked( 20 ),
	AuthFailed( 30 ),
	AmbiguousUser( 40 ),
	ParseFailed( -2 ),
	Unknown( -1 );

	private final int statusCode;

	ResultCode( final int code ) { this.statusCode = code; }

	public static ResultCode fromStatusCode( final int code )
	{
		// Linear search over all constants. Any code without a match, such as 99, gives Unknown.
		for( final ResultCode c : values( ) )
			{ if( c.statusCode == code ) return c; }
		return ResultCode.Unknown;
	}

	public int getStatusCode( ) { return this.statusCode; }

	public int getMessageResId( )
	{
		switch( this )
		{
			case Ok:            return StringRes.stringContinue;
			case NoService:     return StringRes.stringLoginNoService;
			case AccountLocked: return StringRes.stringLoginAccountLocked;
			case AuthFailed:    return StringRes.stringLoginAuthFailed;
			case AmbiguousUser: return StringRes.stringLoginAmbiguousUser;
			case ParseFailed:   return StringRes.stringLoginParseFailed;
			default:
				// Unknown has no message and yields -1.
				return -1;
		}
	}
}
