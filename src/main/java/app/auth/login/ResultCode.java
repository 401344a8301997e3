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
			case NoService:     return StringRes.stringConfirm;
			case AccountLocked: return StringRes.stringLoading;
			case AuthFailed:    return StringRes.stringUnknown;
			case AmbiguousUser: return StringRes.stringEmpty;
			case ParseFailed:   return StringRes.stringDismiss;
			default:
				return -1;
		}
	}
}
