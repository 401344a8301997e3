package app.http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.jsonloader.ContentDataFactory;
import app.jsonloader.ContentLoader;
import xml.loader.NetworkDataFactory;
import xml.loader.NetworkLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 *  Manages the state of an executing HTTP loader task.
 *  <p>
 *  Data loaders are cached per item class in the
 *  {@link #getLoader(Context, Class, DataFactory, HttpConfig)} method.
 *  Calls to {@link #load(Uri, RequestInterceptor)} with the URI that is
 *  already loading are no-ops; a different URI while loading is rejected.
 *  <p>
 *  Register {@link LoaderListener} callbacks to receive notification when a
 *  loader task completes, or use the {@link #isLoading()} method to get the
 *  current state of the loader.
 */
public abstract class DataLoader
{
    private static final HashMap LOADERS = new HashMap();


    protected final LoaderListener callback;
    protected boolean loading;
    protected boolean appendMode;
    protected Uri uri;
    protected AsyncTask currentTask;

    protected final List pendingCallbacks = new ArrayList();
    protected final List data = new ArrayList();
    protected final Context context;
    protected final Class itemClass;
    protected final List pendingData = new ArrayList();
    protected final HttpConfig factory;


    protected DataLoader(Context context, Class itemClass, HttpConfig factory)
    {
        this.context = context;
        this.itemClass = itemClass;
        this.factory = factory;
        this.callback = createCallback();
    }

    
    /**
     *	Creates a HTTP response listener for task completion
     *
     *	@return The new listener.
     */
    private LoaderListener createCallback()
    {
        return new LoaderListener() {
	        @Override
	        public void onLoaded(List data)
	        {
	            // Update the loaded data
	            pendingData.addAll(data);
	            mergeData(pendingData);
	            
	            ArrayList tmp = new ArrayList();
	            tmp.addAll(pendingCallbacks);
	            pendingCallbacks.clear();
	            
	            loading = false;
	            
	            Iterator i = tmp.iterator();
	            while (i.hasNext())
	            {
	                LoaderListener l = (LoaderListener) i.next();
	                l.onLoaded(DataLoader.this.data);
	            }
	        }
	        
	        @Override
	        public void onError(ErrorType error)
	        {
	            ArrayList tmp = new ArrayList();
	            tmp.addAll(pendingCallbacks);
	            pendingCallbacks.clear();
	            loading = false;
	            
	            Iterator i = tmp.iterator();
	            while (i.hasNext())
	            {
	                LoaderListener l = (LoaderListener) i.next();
	                l.onError(error);
	            }
	        }
        };
    }


    public static DataLoader getLoader(Context context, Class itemClass, DataFactory factory, HttpConfig transport)
    {
        DataLoader loader = (DataLoader) LOADERS.get(itemClass);
        if (loader == null)
            {
                if (factory instanceof ContentDataFactory)
                    {
                        loader = new ContentLoader(context, itemClass, (ContentDataFactory) factory, transport);
                    }
                else if (factory instanceof NetworkDataFactory)
                    {
                        loader = new NetworkLoader(context, itemClass, (NetworkDataFactory) factory, transport);
                    }
                else
                    {
                        throw new IllegalArgumentException("Unknown data factory type: " + factory.getClass().getName());
                    }
                
                LOADERS.put(itemClass, loader);
            }

        return loader;
    }


    /**
     * Cancels any current load operation and notifies
     * any waiting callbacks.
     *
     * @see #addCallback
     */
    public void cancel()
    {
    	if (currentTask != null)
    	{
    		this.currentTask.cancel(true);
            this.currentTask = null;
    	}
    	
	    this.appendMode = true;
        this.callback.onLoaded(new ArrayList());
        this.loading = false;
    }


    /**
     * Returns the current data set.
     *
     * @return The current data
     */
    public List getData()
    {
        return this.data;
    }


    /**
     *  Add the specified callback to be called back when
     *  the current load operation finishes.  If no load
     *  operation is in progress, the callback is executed
     *  immediately.
     *
     *  @param callback The callback
     *  @see #isLoading
     */
    public void addCallback(LoaderListener callback)
    {
        if (this.loading)
        {
            this.pendingCallbacks.add(callback);
        }
        else
        {
            callback.onLoaded(this.data);
        }
    }


    /**
     * Tries to find the data object whose {@link KeyedItem#getId()}
     * method matches the specified value.
     *
     * @param id The object ID to search for
     * @return The object, or null if none matches
     */
    public Object findById(String id)
    {
		Iterator i = this.data.iterator();
		while (i.hasNext())
        {
            Object obj = i.next();
            if (obj instanceof KeyedItem && ((KeyedItem) obj).getBody().equals(id))
            {
            	return obj;
            }
        }
		
		return null;
    }


    /**
     * Returns the current request URI
     *
     * @return The request URI
     */
    public Uri getUri()
    {
        return uri;
    }


    /**
     *  Returns true if this loader is currently loading data.
     *
     *  @return Boolean indicating whether this loader is loading.
     */
    public boolean isLoading()
    {
        return this.loading;
    }


    /**
     *  Starts loading content from the specified URI.  If this loader is
     *  already loading the same URI, this method call is a no-op.
     *
     *  @param uri The URI to load the content from.
     *  @param interceptor Optional request interceptor
     */
    public void load(Uri uri, RequestInterceptor interceptor)
    {
        startLoad(uri, interceptor, false);
    }


    /**
     * Creates a new background task to perform the actual load operation,
     * and starts it executing.
     *
     * @param uri The content URI to load
     * @param interceptor Optional request interceptor
     * @param appendMode Indicates whether or not the content should be kept
     *        with the existing data, or whether the current data set should be
     *        emptied first.
     */
    protected void startLoad(Uri uri, RequestInterceptor interceptor, boolean appendMode)
    {       
        if (uri == null)
        {
            throw new NullPointerException("Invalid URI: null");
        }
        else if (isLoading())
        {
            if (uri.equals(this.uri))
            {
                // Already loading, do nothing
                return;
            }
            else
            {
                throw new IllegalStateException("Cannot change URI while loading; old: " + this.uri + ", new: " + uri);
            }
        }

        this.uri = uri;
        this.appendMode = appendMode;
        this.loading = true;

        // Clear any pending data
        pendingData.clear();

        // Create the loader task
        this.currentTask = createTask(uri, this.callback, factory, interceptor);
    }


	/**
	 *  Replaces data in the current result set, keeping existing item
	 *  instances if the items implement {@link KeyedItem} to uniquely
	 *  identify them.
	 *
	 *  @param newData The new item set
	 */
	protected void mergeData(List newData)
	{
        List result = new ArrayList();

        for (Object obj : newData)
        {
            if (obj instanceof KeyedItem)
            {
                String newId = ((KeyedItem)obj).getBody();
                Object existItem = findById(newId);
                
                if (existItem != null)
                {
                    ((KeyedItem)existItem).setResult(obj);
                    result.add(existItem);
                }
                else
                {
                    result.add(obj);
                }
            }
            else
            {
                result.add(obj);
            }
        }

        if (!this.appendMode)
        {
            // Replace existing data
            this.data.clear();
        }
        else
        {
            // Items already held are kept once
            result.removeAll(this.data);
        }
        this.data.addAll(result);
    }


    /**
     *  Creates the background task used to load data.
     *
     *  @param uri The content URI
     *  @param callback The callback
     *  @param transport The transport to use for network access
     *  @param interceptor Optional request interceptor
     *  @return The new task
     */
    protected abstract AsyncTask createTask(
            Uri uri,
            LoaderListener callback,
            HttpConfig transport,
            RequestInterceptor interceptor);
}
