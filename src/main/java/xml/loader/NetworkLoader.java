/*
 * DataLoader variant that routes task creation through XmlLoaders.load with the NetworkDataFactory
 * given at construction, so each load is parsed by that factory.
 */
package xml.loader;

import app.http.DataLoader;
import app.http.HttpConfig;
import app.http.LoaderListener;
import app.http.RequestInterceptor;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Extends {@link DataLoader} to add support for loading XML data from network sources.
 */
public class NetworkLoader extends DataLoader {
    private final NetworkDataFactory parser;

    /**
     * @param context application source object
     * @param dataType the data class
     * @param parser the data factory
     */
    public NetworkLoader(Context context, Class dataType, NetworkDataFactory parser, HttpConfig config) {
        super(context, dataType, config);
        // The parser is not checked here; a null one makes XmlLoaders.load throw
        // NullPointerException only when createTask runs.
        this.parser = parser;
    }

    @Override
    protected AsyncTask createTask(Uri uri, LoaderListener listener, HttpConfig config, RequestInterceptor requestInterceptor) {
        return XmlLoaders.load(uri, listener, parser, config, requestInterceptor);
    }
}
