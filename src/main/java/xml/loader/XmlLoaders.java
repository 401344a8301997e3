/*
 * Starts a background HTTP load of a URI and turns the response body into a list through a
 * NetworkDataFactory. load checks its arguments, builds an XmlLoaderTask and executes it. The
 * task's parseResponse decodes the bytes as UTF-8 and hands the text to the parser. The result
 * listener then gives the caller's LoaderListener either the parsed list or an error type built
 * from the HTTP status. Parse failures never reach the listener as errors: they are logged and
 * replaced by an empty list.
 */
package xml.loader;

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

public abstract class XmlLoaders {
    private static class XmlLoaderTask extends UriLoadTask {
        private final NetworkDataFactory parser;

        XmlLoaderTask(final Uri uri, final LoaderListener listener, NetworkDataFactory parser, HttpConfig config, RequestInterceptor requestInterceptor) {
            super(uri,
                    new UriLoadTask.ResultListener() {
                        @Override
                        public void onResult(UriLoadTask task) {
                            // Exceptions from reading the result are only logged, so in that case
                            // the LoaderListener receives neither onLoaded nor onError.
                            try {
                                if (HttpClient.isSuccess(task.getResponseCode())) {
                                    listener.onLoaded((List) task.get());
                                } else {
                                    listener.onError(ErrorType.fromStatusCode(task.getResponseCode()));
                                }
                            } catch(ExecutionException executionFailure) {
                                Logger2.d("Error retrieving data from loader of: " + String.valueOf(uri), executionFailure);
                            } catch(Exception exception) {
                                Logger2.d("Error in callback from loader of: " + String.valueOf(uri), exception);
                            }
                        }
                    }, config, requestInterceptor);
            this.parser = parser;
        }

        protected List emptyResult() {
            return new ArrayList<>();
        }

        @Override
        protected List parseResponse(byte[] data) {
            // Null data or any decoding or parsing exception leaves result null, which the check
            // below turns into a fresh list, so with the default emptyResult this method never
            // returns null.
            List result = null;

            if(data != null) {
                try {
                    result = parser.parse(new String(data, "UTF-8"));
                } catch (UnsupportedEncodingException unsupported) {
                    Logger2.d("Error decoding XML data string from: " + getUri(), unsupported);
                } catch (Exception exception) {
                    Logger2.d("Error parsing XML data from: " + getUri(), exception);
                }
            }

            if(result == null) {
                result = emptyResult();
            }

            return result;
        }
    }

    /**
     * @param uri load URI
     * @param listener data listener
     * @param parser data factory
     * @return async task
     */
    public static AsyncTask load(Uri uri, final LoaderListener listener, NetworkDataFactory parser, HttpConfig config, RequestInterceptor requestInterceptor) {
        // Both checks run before any task is created, so a bad call fails at once instead of
        // inside the background work.
        if(listener == null) {
            throw new NullPointerException("Null receiver.");
        }

        if(parser == null) {
            throw new NullPointerException("Null data factory.");
        }

        XmlLoaderTask loaderTask = new XmlLoaderTask(uri, listener, parser, config, requestInterceptor);
        return loaderTask.execute();
    }
}
