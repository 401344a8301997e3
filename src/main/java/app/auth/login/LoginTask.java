/*
 * Sends one login request in the background and reports the outcome to a TaskHelperFragment. The
 * request body is built once in the constructor from the credentials. AsyncTask then calls
 * onPreExecute, which may show a busy dialog, and doInBackground, which posts the body and records
 * the HTTP status in lastCode. Finally onPostExecute parses the reply, delivers a result code with
 * an optional Intent, and closes the dialog again when releaseOnFinish is set.
 */
package app.auth.login;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.AuthConfig;
import app.http.HttpClient;
import logging.Logger2;
import se.evrivik.lib.mapfragment.TaskHelperFragment;

public class LoginTask extends AsyncTask< Void, Void, String >
{
	private final TaskHelperFragment callback;
	private final TaskHelperFragment.TaskClientId target;
	private final boolean releaseOnFinish;
	private final int requestCode;
	private final Uri uri;
	private final String requestBody;
	/**
	 * Written by postLogin on the background thread and read by handleResponse afterwards. It
	 * stays 0 if the request fails before a status is read.
	 */
	private int lastCode;

	public LoginTask(
		final TaskHelperFragment callback,
		final TaskHelperFragment.TaskClientId target,
		final boolean releaseOnFinish,
		final int requestCode, final Uri uri,
		final Credentials credentials
	)
	{
		this.callback = callback;
		this.target = target;
		this.releaseOnFinish = releaseOnFinish;
		this.requestCode = requestCode;
		this.uri = uri;
		// Built eagerly, so a null body here means the credentials could not be encoded, and the
		// POST then carries null.
		this.requestBody = this.buildBody( credentials );
	}

	private String buildBody( final Credentials credentials )
	{
		try
		{
			String base64Creds;
			final JSONObject data = new JSONObject( );

			switch( credentials.getLoginType( ) )
			{
				case BankIdTest:
				case BankId:
					// Yields "bankid" or "bankidtest" from the enum name.
					data.put( "login_type", credentials.getLoginType( ).name( ).toLowerCase( ) );
					data.put( "personalnumber", credentials.getPersonalNumber( ) );
					data.put( "bankid_signature", credentials.getSignature( ) );
					data.put( "bankid_ocspresponse", credentials.getOcspResponse( ) );
					data.put( "username", credentials.getUsername( ) ); // Not encoded in BankID
					data.put( "password", "" );
					data.put( "caller", "SAMPLE_APP" );
					break;
				case UserPassword:
					data.put( "login_type", "userpwd" );
					// User name and password are each base64 encoded over their UTF-8 bytes before
					// going into the JSON.
					base64Creds = Base64.encodeToString(
						credentials.getPlainUsername( ).getBytes( "UTF-8" ), Base64.NO_WRAP );
					data.put( "username", base64Creds );
					base64Creds = Base64.encodeToString(
						credentials.getPlainPassword( ).getBytes( "UTF-8" ), Base64.NO_WRAP );
					data.put( "password", base64Creds );
					data.put( "personalnumber", "" ); // Not applicable
					data.put( "bankid_signature", "" ); // Not applicable
					data.put( "bankid_ocspresponse", "" ); // Not applicable
					data.put( "caller", "SAMPLE_APP" );
					break;
			}

			// The whole field object is encoded again as base64 and wrapped, so the server
			// receives {"request": "<base64 of the JSON>"}.
			final JSONObject req = new JSONObject( );
			final byte[] jsonBytes = data.toString( ).getBytes( "UTF-8" );
			final String base64 = Base64.encodeToString( jsonBytes, Base64.NO_WRAP );
			req.put( "request", base64 );
			final String reqBody = req.toString( );
			return reqBody;
		}
		catch( final Exception e )
			{ Logger2.error( "Error generating login JSON", e ); }
		// Reached only after an exception, which is logged.
		return null;
	}

	protected String postLogin( final Void... p )
	{
		try
		{
			final HttpClient client = new HttpClient( );
			final HttpClient.HttpRequest request = client.newJsonPost(
				this.uri,
				this.requestBody
			);
			request.execute3();
			this.lastCode = request.getStatusCode( );
			// When AuthConfig is enabled, the real HTTP status is replaced by the one it returns,
			// and that value also decides the success check below.
			if( AuthConfig.enabled )
				this.lastCode = AuthConfig.getStatus( AuthConfig.ServerType.AUTH_PROVIDER, this.lastCode, this );
			// A non-success status returns null without reading the body, and handleResponse then
			// falls back to lastCode.
			if( !HttpClient.isSuccess( this.lastCode ) ) return null;
			return new String( request.getBytes2(), "UTF-8" );
		}
		catch( final Exception e )
			{ Logger2.error( "Error posting login data", e ); }
		return null;
	}

	protected void handleResponse( final String result )
	{
		try
		{
			Intent data = null;
			ResultCode resultCode = ResultCode.Unknown;

			try
			{
				final boolean httpSuccess = HttpClient.isSuccess( this.lastCode );
				if( httpSuccess && result != null )
				{
					final JSONObject jsonResponse = new JSONObject( result );
					// The reply wraps a second JSON document as a string under "d", and the
					// status_code inside it picks the ResultCode.
					final String json = jsonResponse.getString( "d" );
					if( json != null )
					{
						final JSONObject jsonResult = new JSONObject( json );
						resultCode = ResultCode.fromStatusCode( jsonResult.getInt( "status_code" ) );

						switch( resultCode )
						{
							// Only success and the ambiguous-user case pass the inner JSON on to
							// the caller under the extra key.
							case Ok:
							case AmbiguousUser:
								data = new Intent( );
								data.putExtra( "LoginTaskExtraLoginResultJson", json );
								break;
							default:
								Logger2.warn( "Error in " + "PFU" + " login, code=" + resultCode.getStatusCode( ) );
								break;
						}
					}
				}
			}
			catch( final JSONException e )
			{
				Logger2.error( "Error parsing login response as JSON", e );
				// A malformed reply reports ParseFailed with no data, even if an Ok code had
				// already been read.
				resultCode = ResultCode.ParseFailed;
				data = null;
			}

			// Without a parsed result code, the HTTP status is reported instead
			final int code;
			// For example, HTTP 500 leaves the result Unknown and reports 500, and an unmatched
			// status_code 99 with HTTP 200 reports 200. An exception before any status was read
			// leaves lastCode at 0 and reports -1.
			if( resultCode != ResultCode.Unknown || this.lastCode == 0 )
				code = resultCode.getStatusCode( );
			else
				code = this.lastCode;
			this.callback.deliverResult(
				this.target, this.requestCode, code, data );
		}
		finally
		{
			// Runs even if delivering the result throws, so the dialog shown in onPreExecute is
			// dismissed.
			if( this.releaseOnFinish )
				this.callback.dismissBusyDialog( this.target, null );
		}
	}

	/***** AsyncTask *****/

	@Override protected String doInBackground( final Void... p )
		{ return this.postLogin( p ); }

	@Override protected void onPostExecute( final String result )
		{ this.handleResponse( result ); }

	@Override protected void onPreExecute( )
	{
		// The dialog is shown only when handleResponse will dismiss it.
		if( this.releaseOnFinish )
		{
			this.callback.showBusyDialogById(
				StringRes.stringClose, this.target, null );
		}
	}
}
