/*
 * Binds a ContentDataFactory to the DataLoader base, so every task it creates loads a URI through
 * JsonLoader and parses the body into a list with that factory.
 */
package app.jsonloader;

import app.http.DataLoader;
import app.http.HttpConfig;
import app.http.LoaderListener;
import app.http.RequestInterceptor;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Loader for remote JSON resources.
 */
public class ContentLoader extends DataLoader {

	private final ContentDataFactory parser;

	/**
	 * Create data loader.
	 * 
	 * @param context Context for creating URIs.
	 * @param contentClass Class of the loaded content.
	 * @param parser Parser used to parse and create the JSON data from a URI.
	 * @param requestConfig Request context specifying the HTTP headers and
	 *        content.
	 */
	public ContentLoader(Context context, Class contentClass,
			ContentDataFactory parser,
			HttpConfig requestConfig) {
		super(context, contentClass, requestConfig);
		this.parser = parser;
	}

	@Override
	protected AsyncTask createTask(Uri uri, LoaderListener listener,
			HttpConfig config, RequestInterceptor reqInterceptor) {
		// JsonLoader.load throws NullPointerException for a null listener or parser, so a loader
		// built with a null factory fails here, when a task is created.
		return JsonLoader.load(uri, listener, parser, config, reqInterceptor);
	}

}
