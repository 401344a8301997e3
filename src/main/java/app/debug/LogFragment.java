/*
 * Shows the device log captured from logcat and posts it to a server as a multipart form, along
 * with contact and device details. onCreateView reads the log once into logText and the text view,
 * then scrolls to the end. The send button builds the form from that stored text, so the log sent
 * is the one shown, not a fresh capture. The post runs in LogPostTask off the UI thread and
 * reports success or failure in a toast, and the plugin can supply its own post address and extra
 * form fields.
 */
package app.debug;

import app.http.HttpClient;
import app.http.FilePart;
import app.http.MultipartBody;
import app.http.ResponseHandler;
import app.http.StringPart;
import util.CollectionUtils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.AppVersion;
import se.evrivik.lib.mapfragment.PluginHolder;
import se.evrivik.lib.mapfragment.ResourceIds;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mapfragment.SettingsStore;
import se.evrivik.lib.mfr.plugin.DebugPlugin;

/**
 * Fragment displaying the device log.
 *
 */
public class LogFragment extends PluginHolder<DebugPlugin>
{
	/**
	 * Starts empty, so a send after a failed load posts an empty log file.
	 */
	private String logText = "";

	/**
	 * Load the device log from logcat.
	 */
	private void loadLog(final TextView textView)
	{
		Process process = null;
		InputStream source = null;

		try
		{
			// "-d" dumps the current log and exits, and "-v time" prefixes each line with its
			// time. The whole output is read here on the caller's thread before the method
			// returns.
			process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
			source = process.getInputStream();

			final ByteArrayOutputStream byte_array_output_stream = new ByteArrayOutputStream();
			CollectionUtils.copy(source, byte_array_output_stream, 1024);

			// Decoded as UTF-8; on IOException, logText and the view keep their previous content.
			logText = new String(byte_array_output_stream.toByteArray(), "UTF-8");

			textView.setText(logText);
		}
		catch (IOException ex)
		{
			logging.Logger2.error("Error accessing device log.", ex);
		}
		finally
		{
			// Runs on both success and failure, closing the stream and then ending the process.
			if (source != null)
			{
				try
				{
					source.close();
				}
				catch (IOException ex)
				{
					logging.Logger2.error("Error closing device log.", ex);
				}
			}
			if (process != null)
			{
				process.destroy();
			}
		}
	}

	private View.OnClickListener createSendListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendLog();
			}
		};
	}

	private void sendLog()
	{
		final TreeMap<String, String> params;
		// A TreeMap sends the form parts sorted by key. Plugin parameters are added afterwards, so
		// they replace default values that use the same key.
		params = new TreeMap<>();

		params.put("name", SettingsStore.getInstance().contactName.getValue());

		
		// Yields text such as "M D B (REL 13), App 2.0 (57)": manufacturer, model, brand, then
		// codename and release in parentheses, then app name, version name and version code.
		params.put("version", String.format(Locale.US, "%s, %s", String.format(Locale.US, "%s %s %s (%s %s)",
				Build.MANUFACTURER, Build.MODEL,
				Build.BRAND, Build.VERSION.CODENAME, Build.VERSION.RELEASE), String.format(Locale.US, "%s %s (%s)",
				getString(ResourceIds.appName),
				AppVersion.CURRENT.getVersionName(),
				AppVersion.CURRENT.getVersionCode())));

		params.put("to", "developer@mail.example");
		params.put("from", getString(ResourceIds.appName));
		params.put("subject", "Loggfil");

		final String url;
		// The plugin's address is used only when a plugin exists and returns a non-null URL;
		// otherwise a fixed default is posted to.
		url = getPlugin() == null || ((DebugPlugin) getPlugin()).getPostUrl() == null?
				"https://server.example/app/message.php" : ((DebugPlugin) getPlugin()).getPostUrl();

		final Map map = getPlugin() == null? null : ((DebugPlugin) getPlugin()).getPostParams();
		if (map != null)
		{
			params.putAll(map);
		}

		final MultipartBody multipartContent = new MultipartBody();
		final Charset charset = Charset.forName("UTF-8");
		
		try
		{
			for(final Map.Entry<String, String> entry : params.entrySet())
			{
				multipartContent.addPart(new StringPart(entry.getKey(), entry.getValue(), charset));
			}

			// The stored log is attached as a plain text file part named logcat.txt.
			final InputStream logStream = new ByteArrayInputStream(logText.getBytes("UTF-8"));
			multipartContent.addPart(new FilePart(
					"logfile", logStream, "logcat.txt", "text/plain; charset=utf-8"));
		}
		catch (final UnsupportedEncodingException ex)
		{
			logging.Logger2.error( "Could not create multipart entity", ex );
		}

		// The activity is passed as the context, so the static task can show its toast without
		// holding the fragment.
		new LogPostTask(requireActivity(), url).execute( multipartContent );
	}

	/**
	 * Asynchronous task used to post the device log to an application server instance.
	 */
	private static class LogPostTask extends AsyncTask< MultipartBody, Void, Boolean >
	{
		private final String url;
		private final Context context;

		LogPostTask( Context context, String url )
		{
			this.context = context;
			this.url = url;
		}

		@Override
		protected Boolean doInBackground( MultipartBody... multipartEntity )
		{
			return postLog( multipartEntity );
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onPostExecute( Boolean success )
		{
			showResult(success);
		}

		protected Boolean postLog( MultipartBody... multipartEntity )
		{
			Boolean success = false;

			try
			{
				final Uri uri;
				uri = Uri.parse( url );

				final HttpClient httpClient = new HttpClient();
				final ResponseHandler.Response response;
				// The single body passed to execute arrives as the first vararg element.
				response = httpClient.post(uri, null, multipartEntity[ 0 ] );

				final String responseBody = response.getBody();
				final int responseCode = response.getStatusCode();
				// Success requires both a 2xx status and a JSON body with a "success" key. An
				// "error" key is logged, and a 2xx body with neither key returns false without a
				// log.
				if ( 200 <= responseCode && responseCode < 300 )
				{
					final JSONObject object;
					object = new JSONObject(responseBody );

					if ( object.has("success" ))
					{
						logging.Logger2.info( "Log POST succeeded" );
						success = true;
					}
					else if ( object.has("error" ))
					{
						logging.Logger2.info( "Log POST error: " + object.get("error" ));
					}
				}
				else
				{
					logging.Logger2.error( "Received error (" + responseCode + ") when posting message." );
				}
			}
			catch ( IOException ex )
			{
				logging.Logger2.error( "Could not send POST request", ex );
			}
			catch ( JSONException ex )
			{
				// IO and parse failures are logged and leave success false.
				logging.Logger2.error( "Could not parse POST response", ex );
			}

			return success;
		}

		protected void showResult(final Boolean success)
		{
			final Integer messageResId;

			// postLog always returns a non-null Boolean, so unboxing here cannot fail.
			messageResId = success ? ResourceIds.logSent : ResourceIds.logSendFailed;

			Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;
		view = inflater.inflate(ResourceIdsTertiary.logFragment, container, false);

		view.findViewById(ResourceIdsPrimary.sendLogButton).setOnClickListener(createSendListener());

		final TextView textView;
		textView = view.findViewById(ResourceIdsPrimary.logText);

		loadLog(textView);

		final ScrollView scrollView;
		scrollView = view.findViewById(ResourceIdsPrimary.logScroll);
		// Posting defers the scroll until the text view has been laid out; scrolling now would use
		// the height from before the log was set.
		scrollView.post(new Runnable()
		{
			@Override
			public void run()
			{
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

		return view;
	}
}
