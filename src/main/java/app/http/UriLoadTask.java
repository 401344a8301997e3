package app.http;

import android.net.Uri;
import android.os.AsyncTask;

import logging.Logger2;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

public abstract class UriLoadTask extends AsyncTask
{
    /**
     *	Listener for responding to task completion
     */
    public interface ResultListener
    {
        /**
         *	Called on completion of the task, after the response has been parsed
         *
         *	@param task The task that was completed.
         */
        void onResult(UriLoadTask task);
    }


    private static final boolean DEBUG = false;

    private final ResultListener listener;
    private final Uri uri;
    private final RequestInterceptor interceptor;
    protected final HttpConfig transport;
    private int responseCode;


    protected UriLoadTask(Uri uri, ResultListener listener, HttpConfig transport, RequestInterceptor interceptor)
    {
        if (DEBUG)
            Logger2.debug("New loader for: " + uri);

        this.uri = uri;
        this.listener = listener;
        this.transport = transport;
        this.interceptor = interceptor;
    }


    protected Object loadInBackground(Void... params)
    {
        byte[] data = fetch(uri, null);
        return parseResponse(data);
    }


    /**
     *	Executes the task on the thread pool executor where available,
     *	otherwise with the default executor.
     *
     *	@return The task, for method-chaining.
     */
    public AsyncTask executeParallel()
    {
        try
            {
                Field fld = UriLoadTask.class.getField("THREAD_POOL_EXECUTOR");
                Method method = UriLoadTask.class.getMethod("executeOnExecutor", Executor.class, Object[].class);
                return (AsyncTask) method.invoke(this, fld.get(null), null);
            }
        catch (Exception e)
            {
                // Fall back to the default executor
                return super.execute(new Void[0]);
            }
    }


    /**
     *  Performs an HTTP GET request to the specified URI.
     *
     *  @param uri The URI to fetch.
     *  @param args Optional request parameters.
     *  @return A byte array containing the response data.
     */
    protected byte[] fetch(Uri uri, Map args)
    {
        // Any supplied parameters are added to the query
        HttpClient.HttpRequest req = new HttpClient(transport).newGet(uri, args);

        // Let any registered request interceptor modify the request
        if (interceptor != null)
            {
                interceptor.configure(req);
            }

        req.setSkipString(false);

        try
            {
                req.execute3();
            }
        catch (IOException e)
            {
                Logger2.error("HTTP GET request failed, response code: " + req.getStatusCode(), e);
            }

        this.responseCode = req.getStatusCode();
        return req.getBytes2();
    }


    public int getResponseCode()
    {
        return responseCode;
    }


    /**
     *	Subclasses should implement this to parse responses
     */
    protected abstract Object parseResponse(byte[] data);


    @Override
    protected Object doInBackground(Object[] params)
    {
        return loadInBackground((Void[])params);
    }


    public Uri getUri()
    {
        return this.uri;
    }


    @Override
    protected void onPostExecute(Object result)
    {
        if (listener != null)
            listener.onResult(this);
    }


    @Override
    protected void onPreExecute()
    {}
}
