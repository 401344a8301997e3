/*
 * Starts a background HTTP load of a URI and turns the UTF-8 response body into a list through a
 * ContentDataFactory. load checks its arguments and starts a JsonDataTask. The task's
 * parseResponse runs the factory on the body. Its result listener then passes the list to onLoaded
 * for a success status code, or an ErrorType built from the code to onError otherwise.
 */
package app.jsonloader;

import app.http.ErrorType;
import app.http.HttpClient;
import app.http.HttpConfig;
import app.http.LoaderListener;
import app.http.RequestInterceptor;
import app.http.UriLoadTask;
import logging.Logger2;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Loads a JSON data from a URI.
 */
public abstract class JsonLoader {

	/**
	 * Starts loading data from the specified URI resource.
	 * 
	 * @param uri The URI of the resource.
	 * @param listener Specifies the callback that will afford the loaded
	 *        data.
	 * @param parser Parser used to parse the data into json data.
	 * @param context Context specifying the HTTP headers and content..
	 * @return The background task that is managing the load.
	 * @throws NullPointerException If {@code listener} or {@code parser} is {@code null}.
	 */
	public static AsyncTask load(Uri uri,
			LoaderListener listener, ContentDataFactory parser,
			HttpConfig context, RequestInterceptor requestInterceptor) {
		// Both checks run before any task is created, so a bad call starts no request.
		if (listener == null) throw new NullPointerException(
				"Null receiver.");
		if (parser == null) throw new NullPointerException(
				"Null data factory.");
		return new JsonDataTask(uri, listener, parser, context, requestInterceptor).executeParallel();
	}

	/**
	 * Background task for loading the JSON data from the specified URI resource.
	 */
	private static class JsonDataTask extends UriLoadTask {

		private final ContentDataFactory parser;

		/**
		 * Create a task that will parse the JSON data stored at the specified
		 * URI.
		 * 
		 * @param uri The URI of the resource.
		 * @param listener Specifies the callback that will afford the loaded
		 *        data, if the request succeeded; or the error type, if it
		 *        did not.
		 * @param parser Factory for creating the data object from the JSON Values.
		 * @param requestConfig Request context specifying the HTTP headers and content.
		 */
		JsonDataTask(
				final Uri uri,
				final LoaderListener listener,
				ContentDataFactory parser,
				HttpConfig requestConfig, RequestInterceptor requestInterceptor) {
			// The listener reads the status code first and calls get() only for a success code, so
			// onLoaded is reached only on success.
			super(uri, new ResultListener() {
				@Override
				public void onResult(UriLoadTask task) {
					try {
						if (HttpClient.isSuccess(task.getResponseCode())) {
							List item = (List) task.get();
							listener.onLoaded(item);
						} else {
							ErrorType errType = ErrorType.fromStatusCode(task.getResponseCode());
							listener.onError(errType);
						}
					} catch (ExecutionException ex) {
						// If get() throws, the failure is only logged and the listener hears
						// neither onLoaded nor onError.
						Logger2.error("Error retrieving data from loader of: " + uri, ex);
					} catch (Exception ex) {
						Logger2.error("Error in callback from loader of: " + uri, ex);
					}
				}
			}, requestConfig, requestInterceptor);
			this.parser = parser;
		}

		protected List createEmptyResult() {
			return new ArrayList();
		}

		@Override
		protected List parseResponse(byte[] data) {
			List parsed = null;
			// Null data, a decoding failure, any exception from the factory and a null list all
			// end in an empty list, so this method never returns null.
			if (data != null) {
				try {
					String str = new String(data, "UTF-8");
					parsed = parser.parseList(str);
				} catch (UnsupportedEncodingException ex) {
					Logger2.error("Error decoding JSON data string from: "+getUri(), ex);
				} catch (Exception ex) {
					Logger2.error("Error parsing JSON data from: "+getUri(), ex);
				}
			}
			if (parsed == null) {
				parsed = createEmptyResult();
			}
			return parsed;
		}

	}

}
