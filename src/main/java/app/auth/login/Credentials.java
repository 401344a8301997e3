/*
 * Holds login credentials of one of three login types and turns them into a single string and
 * back. BankID data lives in a delegated BankIdCredentials and user/password data in a separate
 * credentials object, and the personal number and remember-device calls are forwarded to the
 * former. serialize and deserialize share one colon-separated four-field layout. Signature and
 * OCSP response are kept in memory only and are not part of that layout.
 */
package app.auth.login;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import app.auth.credentials.BankIdCredentials;
import logging.Logger2;

public class Credentials extends BankIdCredentials
{
	public enum LoginType
	{
		BankId,
		BankIdTest,
		UserPassword
	}

	private LoginType loginType;
	private String username;
	/**
	 * Receives the personal number and remember-device calls, so those overrides work on this
	 * object rather than on the inherited state.
	 */
	private BankIdCredentials basic;
	private app.auth.Credentials userPassword;
	private String signature;
	private String ocspResponse;

	public Credentials( )
		{ this( LoginType.BankId ); }

	/**
	 * Starts with no username and empty delegate objects, so serialize and the getters always have
	 * non-null objects to forward to.
	 */
	public Credentials( final LoginType loginType )
		{ this( loginType, null, new BankIdCredentials( ), new app.auth.Credentials( ) ); }

	public Credentials(
		final LoginType loginType,
		final String username,
		final BankIdCredentials basic,
		final app.auth.Credentials userPw
	)
	{
		this.loginType = loginType;
		this.username = username;
		this.basic = basic;
		this.userPassword = userPw;
	}

	@Override public boolean getRememberDevice( )
		{ return this.basic.getRememberDevice( ); }

	@Override public String serialize( final boolean v )
	{
		// Each delegate's serialization is turned into UTF-8 bytes and base64 encoded, so the JSON
		// it holds cannot add colons to the joined result.
		final String json1 = this.basic.serialize( v );
		byte[] json1bytes;
		try
			{ json1bytes = json1.getBytes( "UTF-8" ); }
		catch( final UnsupportedEncodingException e )
		{
			Logger2.error( "UTF-8 not available?!", e );
			// Falls back to the platform default charset, while deserialize always decodes the
			// field as UTF-8.
			json1bytes = json1.getBytes( );
		}

		final String json2 = this.userPassword.serialize( v );
		byte[] json2bytes;
		if( json2 != null )
		{
			try
				{ json2bytes = json2.getBytes( "UTF-8" ); }
			catch( final UnsupportedEncodingException e )
			{
				Logger2.error( "UTF-8 not available?!", e );
				json2bytes = json2.getBytes( );
			}
		}
		else
			{ json2bytes = new byte[ 0 ]; }

		// Field order is type, username, basic JSON, user/password JSON, for example
		// "BankId:u1:<b64>:<b64>", or "BankId::<b64>:<b64>" with no username.
		final String[] parts = new String[]
		{
			this.loginType.name( ),
			(this.username == null) ? "" : this.username,
			Base64.encodeToString( json1bytes, Base64.NO_WRAP ),
			Base64.encodeToString( json2bytes, Base64.NO_WRAP )
		};
		final String paired = TextUtils.join( ":", parts );

		return paired;
	}

	@Override public void deserialize( final String serialized )
	{
		try
		{
			// Empty fields, such as a blank username or an empty last field, must stay in the
			// array for the count check and the index arithmetic below to line up.
			final String[] parts = TextUtils.split( serialized, ":" );
			if( parts.length < 4 )
				{ throw new IllegalArgumentException( "Too few parts" ); }
			final LoginType type = LoginType.valueOf( parts[ 0 ] );
			// Everything between the type and the two base64 fields is the username, rejoined with
			// colons, so "BankId:a:b:X:Y" restores the username "a:b", because base64 never
			// contains a colon.
			final String name = TextUtils.join( ":", Arrays.copyOfRange( parts, 1, parts.length - 2 ) );
			final String j1 = parts[ parts.length - 2 ];
			final String j2 = parts[ parts.length - 1 ];

			final String s1 = new String(
				Base64.decode( j1, Base64.NO_WRAP ), "UTF-8" );
			final String s2 = new String(
				Base64.decode( j2, Base64.NO_WRAP ), "UTF-8" );

			// Fields are assigned only after both fields decode, so a malformed string caught
			// below leaves type and username unchanged.
			this.loginType = type;
			this.username = name;
			this.basic.deserialize( s1 );
			this.userPassword.deserialize( s2 );
		}
		catch( final Exception e )
			{ Logger2.log( "Error decoding credentials", e ); }
	}

	@Override public String getPersonalNumber( )
		{ return this.basic.getPersonalNumber( ); }

	public LoginType getLoginType( )
		{ return this.loginType; }

	public String getOcspResponse( )
		{ return this.ocspResponse; }

	public String getSignature( )
		{ return this.signature; }

	/**
	 * Returns a null username as an empty string, matching what serialize writes.
	 */
	public String getUsername( )
		{ return (this.username == null) ? "" : this.username; }

	public String getPlainPassword( )
		{ return this.userPassword.password; }

	public String getPlainUsername( )
		{ return this.userPassword.username; }

	@Override public void setPersonalNumber( final String v )
		{ this.basic.setPersonalNumber( v ); }

	public void setOcspResponse( final String value )
		{ this.ocspResponse = value; }

	public void setSignature( final String value )
		{ this.signature = value; }
}
