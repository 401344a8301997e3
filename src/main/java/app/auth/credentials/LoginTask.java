/*
 * Runs a login against a server over JSON HTTP posts on a background thread. It posts an
 * authenticate request. With a remembered device it launches the authentication app using the
 * returned auto-start token; otherwise it shows a QR code refreshed every second. It then polls a
 * collect endpoint every 1.5 seconds until a poll yields a final result or three minutes pass.
 * Poll and QR tasks run on a scheduled pool, share the URI fields and refreshTask, and return
 * results through a latch and atomic reference.
 */
package app.auth.credentials;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.TaskHelperFragment;
import app.media.AppExecutors;
import app.media.JsonUtil;
import app.http.HttpClient;
import app.auth.AuthConfig;
import logging.Logger2;

public class LoginTask extends BaseLoginTask
{

	public LoginTask( TaskHelperFragment host,
			TaskHelperFragment.TaskClientId clientId, boolean sessionOwned,
			int requestCode, Uri serverUri, BankIdCredentials options )
	{
		super( host, clientId, sessionOwned, requestCode, options );
		// Lowercased with dashes removed, the random id becomes 32 hex characters placed in the
		// authenticate path.
		UUID requestId = UUID.randomUUID();
		String requestIdText = requestId.toString().toLowerCase()
				.replace( "-", "" );
		this.authUri = Uri.withAppendedPath( serverUri, "Authenticate/"
				+ requestIdText + "/bankid/0" );
		// collectUri and qrUri are only bases here; runLogin later appends the order reference and
		// the QR tokens.
		this.collectUri = Uri.withAppendedPath( serverUri, "CollectRequest" );
		this.qrUri = Uri.withAppendedPath( serverUri, "GenerateQr/bankid" );
	}

	@Override
	protected Intent doInBackground( Void... params )
	{
		return runLogin( params );
	}

	private Bitmap decodeQrBitmap( String data )
	{
		if (data == null)
			return null;
		byte[] bytes = Base64.decode( data, Base64.NO_WRAP );
		if (bytes == null)
		{
			Logger2.alert( "Failed decoding bitmap data as Base64: " + data );
			return null;
		}
		// BitmapFactory returns null when the bytes are not a decodable image; this is logged and
		// null is returned.
		Bitmap bitmap = BitmapFactory.decodeByteArray( bytes, 0, bytes.length );
		if (bitmap == null)
			Logger2.alert( "Failed decoding bitmap" );
		return bitmap;
	}

	/**
	 * Each parse helper builds a fresh JSONObject from the whole reply; a missing key or bad JSON
	 * is logged and gives null.
	 */
	private String parseAutoStartToken( String result )
	{
		String value = null;
		if (result != null)
		{
			try
			{
				JSONObject json = new JSONObject( result );
				value = json.getJSONObject( "OrderResponseType" ).getString(
						"autoStartTokenField" );
			}
			catch (Exception e)
			{
				Logger2.error( "Error parsing login response for autostart token",
						e );
			}
		}
		return value;
	}

	/**
	 * A reply without a GrpFault object means OK. UNKNOWN covers null input and any parse failure,
	 * including a Message that names no constant. For example, Message "START_FAILED" without a
	 * remembered device becomes START_FAILED_EXTERNAL.
	 */
	private FaultStatus parseFault( String result )
	{
		FaultStatus status = FaultStatus.UNKNOWN;
		if (result != null)
		{
			try
			{
				JSONObject json = new JSONObject( result );
				json = json.optJSONObject( "GrpFault" );
				if (json == null)
				{
					status = FaultStatus.OK;
				}
				else
				{
					status = FaultStatus.valueOf( JsonUtil.getStringOrNull( json,
							"Message" ) );
					if (status == FaultStatus.START_FAILED
							&& !options.getRememberDevice())
						status = FaultStatus.START_FAILED_EXTERNAL;
				}
			}
			catch (Exception e)
			{
				Logger2.error( "Error parsing poll response for fault status", e );
			}
		}
		return status;
	}

	private String parseOcspResponse( String result )
	{
		String value = null;
		if (result != null)
		{
			try
			{
				JSONObject json = new JSONObject( result );
				JSONArray array = json.getJSONObject( "CollectResponseType" )
						.getJSONArray( "attributesField" );
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject info = array.getJSONObject( i );
					String name = JsonUtil.getStringOrNull( info, "nameField" );
					String v = JsonUtil.getStringOrNull( info, "valueField" );
					// The name check here is exact and case-sensitive; the first matching
					// attribute with a non-null value wins.
					if ("Validation.ocsp.response".equals( name ))
					{
						if (v != null)
						{
							value = v;
							break;
						}
					}
				}
			}
			catch (Exception e)
			{
				Logger2.error( "Error parsing poll response for OCSP-response", e );
			}
		}
		return value;
	}

	private String parseOrderRef( String result )
	{
		String value = null;
		if (result != null)
		{
			try
			{
				JSONObject json = new JSONObject( result );
				value = json.getJSONObject( "OrderResponseType" ).getString(
						"orderRefField" );
			}
			catch (Exception e)
			{
				Logger2.error( "Error parsing login response for order ref", e );
			}
		}
		return value;
	}

	private ProgressStatus parseProgressStatus( String result )
	{
		ProgressStatus status = ProgressStatus.UNKNOWN;
		if (result != null)
		{
			try
			{
				JSONObject json = new JSONObject( result );
				// progressStatusField is an index into ProgressStatus.values(), so the enum's
				// declaration order must match the server's numbering. Index 1 gives USER_SIGN; an
				// out-of-range index throws, is logged, and leaves UNKNOWN.
				int i = json.getJSONObject( "CollectResponseType" ).getInt(
						"progressStatusField" );

				status = ProgressStatus.values()[ i ];
				// With a remembered device, OUTSTANDING_TRANSACTION is reported as
				// OUTSTANDING_TRANSACTION_AUTOSTART.
				if (status == ProgressStatus.OUTSTANDING_TRANSACTION
						&& options.getRememberDevice())
					status = ProgressStatus.OUTSTANDING_TRANSACTION_AUTOSTART;
			}
			catch (Exception e)
			{
				Logger2.error( "Error parsing poll response for progress status",
						e );
			}
		}
		return status;
	}

	private String parseQrCode( String result )
	{
		String value = null;
		if (result != null)
		{
			try
			{
				JSONObject json = new JSONObject( result );
				// Turns any remaining "\/" sequence into "/", which belongs to the Base64
				// alphabet.
				value = json.getString( "QrCodeBase64" ).replace( "\\/", "/" );
			}
			catch (Exception e)
			{
				Logger2.error( "Error parsing login response for QR code base64 data",
						e );
			}
		}
		return value;
	}

	private String parseQrData( String result )
	{
		String value = null;
		if (result != null)
		{
			try
			{
				JSONObject json = new JSONObject( result );
				value = json.getString( "Data" ).replace( "\\/", "/" );
			}
			catch (Exception e)
			{
				Logger2.error( "Error parsing login response for QR request data",
						e );
			}
		}
		return value;
	}

	private String parseQrStartToken( String result )
	{
		String value = null;
		if (result != null)
		{
			try
			{
				JSONObject json = new JSONObject( result );
				value = json.getJSONObject( "OrderResponseType" ).getString(
						"qrStartTokenField" );
			}
			catch (Exception e)
			{
				Logger2.error( "Error parsing login response for QR start token",
						e );
			}
		}
		return value;
	}

	private String parseSignature( String result )
	{
		String value = null;
		if (result != null)
		{
			try
			{
				JSONObject json = new JSONObject( result );
				value = json.getJSONObject( "CollectResponseType" )
						.getJSONObject( "validationInfoField" ).getString(
								"signatureField" );
			}
			catch (Exception e)
			{
				Logger2.error( "Error parsing poll response for signature", e );
			}
		}
		return value;
	}

	private EnumMap< UserField, String > parseUserInfo( String result )
	{
		EnumMap< UserField, String > value = null;
		if (result != null)
		{
			try
			{
				JSONObject json = new JSONObject( result );
				JSONArray array = json.getJSONObject( "CollectResponseType" )
						.getJSONArray( "attributesField" );
				EnumMap< UserField, String > info = new EnumMap<>(
						UserField.class );
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject json2 = array.getJSONObject( i );
					String name = JsonUtil.getStringOrNull( json2, "nameField" );
					String v = JsonUtil.getStringOrNull( json2, "valueField" );
					// Attributes whose name fromName maps to null, or whose value is missing, are
					// skipped; an empty result is returned as null.
					UserField field = UserField.fromName( name );
					if (field != null && v != null)
						info.put( field, v );
				}
				if (!info.isEmpty())
					value = info;
			}
			catch (Exception e)
			{
				Logger2.error( "Error parsing poll response for user info", e );
			}
		}
		return value;
	}

	/**
	 * Returns null to keep polling, both when the HTTP post fails and for every in-progress
	 * status. Returns an Intent to stop: a fault Intent for any fault other than OK, or an OK
	 * Intent with signature, OCSP response and user info on COMPLETE.
	 */
	private Intent handlePollResponse( String orderRef )
	{
		Intent data = null;
		String result = postPoll( orderRef );
		if (result == null)
			return data;
		FaultStatus fault = parseFault( result );
		if (fault != FaultStatus.OK)
		{
			data = createResultIntent( fault );
			return data;
		}
		ProgressStatus progress = parseProgressStatus( result );
		switch (progress)
		{
			case UNKNOWN:
			case STARTED:
			case OUTSTANDING_TRANSACTION_AUTOSTART:
			case OUTSTANDING_TRANSACTION_V1:
			case NO_CLIENT:
			case OUTSTANDING_TRANSACTION:
			case USER_REQ:
			{
				publishProgress( new ProgressStatus[] { progress } );
			}
			break;
			// Once the user is signing, QR refreshing stops and a null bitmap is posted to the
			// host.
			case USER_SIGN:
			{
				cancelRefresh();
				publishProgress( new ProgressStatus[] { progress } );
			}
				break;
			case COMPLETE:
			{
				data = createResultIntent( FaultStatus.OK );
				String signature = parseSignature( result );
				data.putExtra( "LoginTaskExtraSignature", signature );
				String ocspResponse = parseOcspResponse( result );
				data.putExtra( "LoginTaskExtraOcspResponse", ocspResponse );
				EnumMap< UserField, String > userInfo = parseUserInfo( result );
				// userInfo may be null; EnumMap is Serializable, so it fits as an Intent extra.
				data.putExtra( "LoginTaskExtraUserInfo", userInfo );
			}
		}
		return data;
	}

	private void updateQrCode( int timeRemains )
	{
		String b64 = fetchQrCode( timeRemains );
		if (b64 != null)
		{
			// Strips double quotes, so a body of "\"abc\"" becomes abc before decoding.
			b64 = b64.replace( "\"", "" );
			Bitmap bitmap = decodeQrBitmap( b64 );
			if (bitmap != null)
			{
				// cancel(true) in cancelRefresh interrupts this thread. Checking the flag here
				// keeps a bitmap decoded after cancellation from being posted after the null one.
				if (Thread.interrupted())
				{
					Logger2.debug( "QR code task was interrupted, aborting update procedure" );
				}
				else
				{
					postBitmapResult( bitmap );
				}
			}
		}
	}

	/**
	 * Called from a pool thread on USER_SIGN and from runLogin's finally block; a second call does
	 * nothing because refreshTask is cleared.
	 */
	private void cancelRefresh()
	{
		if (refreshTask != null)
		{
			refreshTask.cancel( true );
			postBitmapResult( null );
			refreshTask = null;
		}
	}

	/**
	 * Returns an Intent for every outcome except an interrupted wait with no result set, which
	 * returns null. A failed login post reports ACCESS_DENIED_RP.
	 */
	protected Intent runLogin( Void... params )
	{
		Intent data = null;
		String result = postLogin();
		if (result == null)
		{
			data = createResultIntent( FaultStatus.ACCESS_DENIED_RP );
			return data;
		}
		ScheduledExecutorService pool = Executors
				.newScheduledThreadPool( options.getRememberDevice() ? 1 : 2 );
		try
		{
			if (options.getRememberDevice())
			{
				String autoStartToken = parseAutoStartToken( result );
				if (autoStartToken == null)
				{
					data = createResultIntent( FaultStatus.INVALID_PARAMETERS );
					return data;
				}
				// Launch failure is reported as START_FAILED, which parseFault-style mapping does
				// not touch here.
				Uri bankIdUri = Uri
						.parse( "https://app.bankid.com/?autostarttoken="
								+ autoStartToken + "&redirect=null" );
				Intent intent = new Intent();
				intent.setAction( Intent.ACTION_VIEW );
				intent.setData( bankIdUri );
				intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				try
				{
					host.startActivity( intent );
					Logger2.debug( "Autostarted BankID app with URI: " + bankIdUri );
				}
				catch (ActivityNotFoundException e)
				{
					Logger2.debug( "Failed to autostart BankID app with URI: "
							+ bankIdUri );
					data = createResultIntent( FaultStatus.START_FAILED );
					return data;
				}
			}
			else
			{
				String qrStartToken = parseQrStartToken( result );
				String qrData = parseQrData( result );
				if (qrStartToken == null || qrData == null)
				{
					qrData = null;
				}
				else
				{
					byte[] utf8Data = qrData.getBytes( StandardCharsets.UTF_8 );
					// URL-safe Base64 without line breaks keeps the data in one path segment; "+"
					// and "/" become "-" and "_".
					qrData = Base64.encodeToString( utf8Data, Base64.URL_SAFE
							| Base64.NO_WRAP );
				}
				qrUri = Uri.withAppendedPath( qrUri, qrStartToken + "/"
						+ qrData );
				// The first refresh runs after one second, and each later one a second after the
				// previous one finishes; attempt counts runs from 1.
				refreshTask = pool.scheduleWithFixedDelay( new Runnable()
				{
					private int attempt = 1;

					@Override
					public void run()
					{
						// Evaluates to attempt itself: run 3 gives 1000 * 3 / 1000 = 3.
						int timeRemains = 1000 * attempt / 1000;
						updateQrCode( timeRemains );
						attempt++;
					}
				}, 1000, 1000, TimeUnit.MILLISECONDS );
				// The first QR image comes from the login reply itself, and the scheduled refresh
				// replaces it later.
				Bitmap bitmap = decodeQrBitmap( parseQrCode( result ) );
				if (bitmap == null)
				{
					data = createResultIntent( FaultStatus.INVALID_PARAMETERS );
					return data;
				}
				postBitmapResult( bitmap );
			}
			String orderRef = parseOrderRef( result );
			if (orderRef == null)
			{
				data = createResultIntent( FaultStatus.INVALID_PARAMETERS );
				return data;
			}
			final String _orderRef = orderRef;
			final AtomicReference< Intent > resultRef = new AtomicReference<>();
			final CountDownLatch latch = new CountDownLatch( 1 );
			// postPoll posts to this field, so it must be set before the poll task is scheduled;
			// it becomes the base plus "<orderRef>/bankid".
			collectUri = Uri.withAppendedPath( collectUri, orderRef
					+ "/bankid" );
			// With a fixed delay, a slow poll pushes back the next one. The task keeps running
			// after the latch trips until the finally block shuts the pool down.
			pool.scheduleWithFixedDelay( new Runnable()
			{

				@Override
				public void run()
				{
					Intent data = handlePollResponse( _orderRef );
					if (data != null)
					{
						resultRef.set( data );
						latch.countDown();
					}
				}
			}, 1500, 1500, TimeUnit.MILLISECONDS );

			try
			{
				// On timeout, EXPIRED_TRANSACTION is stored only if no poll result arrived
				// meanwhile, which is why compareAndSet is used.
				if (!latch.await( 3, TimeUnit.MINUTES ))
					resultRef.compareAndSet( null,
							createResultIntent( FaultStatus.EXPIRED_TRANSACTION ) );
			}
			catch (InterruptedException e)
			{
				Logger2.warn( "Interrupted while waiting for result", e );
			}
			data = resultRef.get();
			return data;
		}
		finally
		{
			// shutdownNow interrupts running poll and QR tasks; cancelRefresh then posts the null
			// bitmap if a refresh was still scheduled.
			pool.shutdownNow();
			cancelRefresh();
		}
	}

	/**
	 * Sends an empty JSON post. When AuthConfig.enabled is set, the value returned by
	 * AuthConfig.getStatus replaces the real status code. Only a success code yields a body,
	 * decoded as UTF-8; failures and exceptions yield null.
	 */
	private String postLogin()
	{
		String result = null;
		try
		{
			HttpClient http = new HttpClient();
			HttpClient.HttpRequest request = http.newJsonPost( authUri, "" );
			request.addHeader( "Accept", "application/json" );
			request.execute3();
			int statusCode = request.getStatusCode();
			if (AuthConfig.enabled)
				statusCode = AuthConfig.getStatus(
						AuthConfig.ServerType.AUTH_PROVIDER, statusCode, this );
			if (HttpClient.isSuccess( statusCode ))
			{
				result = new String( request.getBytes2(), StandardCharsets.UTF_8 );
			}
		}
		catch (Exception e)
		{
			Logger2.error( "Error posting login data", e );
		}
		return result;
	}

	/**
	 * Same pattern as postLogin, posting to collectUri as set in runLogin.
	 */
	private String postPoll( String orderRef )
	{
		String result = null;
		try
		{
			HttpClient http = new HttpClient();
			HttpClient.HttpRequest request = http.newJsonPost( collectUri, "" );
			request.addHeader( "Accept", "application/json" );
			request.execute3();
			int statusCode = request.getStatusCode();
			if (AuthConfig.enabled)
				statusCode = AuthConfig.getStatus(
						AuthConfig.ServerType.AUTH_PROVIDER, statusCode, this );
			if (HttpClient.isSuccess( statusCode ))
			{
				result = new String( request.getBytes2(), StandardCharsets.UTF_8 );
			}
		}
		catch (Exception e)
		{
			Logger2.error( "Error posting poll request", e );
		}
		return result;
	}

	private String fetchQrCode( int timeRemains )
	{
		String result = null;
		try
		{
			// timeRemains becomes the last path segment, so the third refresh requests qrUri +
			// "/3".
			Uri uri = Uri.withAppendedPath( qrUri, String.valueOf( timeRemains ) );
			HttpClient http = new HttpClient();
			HttpClient.HttpRequest request = http.newJsonPost( uri, "" );
			request.addHeader( "Accept", "application/json" );
			request.execute3();
			int statusCode = request.getStatusCode();
			if (AuthConfig.enabled)
				statusCode = AuthConfig.getStatus(
						AuthConfig.ServerType.AUTH_PROVIDER, statusCode, this );
			if (HttpClient.isSuccess( statusCode ))
			{
				result = new String( request.getBytes2(), StandardCharsets.UTF_8 );
			}
		}
		catch (Exception e)
		{
			Logger2.error( "Error posting qr code request", e );
		}
		return result;
	}

	private void postBitmapResult( Bitmap bitmap )
	{
		// Delivery happens on the main-thread executor with result code -4. cancelRefresh posts a
		// null bitmap here.
		AppExecutors.mainThreadExecutor.execute( new Runnable()
		{

			@Override
			public void run()
			{
				Intent data = new Intent();
				data.putExtra( "LoginTaskExtraQrCodeBitmap", bitmap );
				host.deliverResult( callback, requestCode,
						-4, data );
			}
		} );
	}

	private Uri authUri;
	private Uri collectUri;
	private Uri qrUri;

	/**
	 * Written by runLogin and cleared by cancelRefresh, which can run on a pool thread or on the
	 * task thread.
	 */
	private ScheduledFuture refreshTask;

}
