/*
 * Queues transactions keyed by CompoundKey and runs each through a cache-then-server pipeline on
 * background threads, keeping paused ones in its own "tx" table. submit enqueues a transaction and
 * schedules processNextTransaction, which picks a ready transaction and reads cached data through
 * the CacheStore registered for its key. It may then send a DataRequest over HttpURLConnection and
 * turn the reply into a TransactionResult. Among transactions sharing a parent key, a
 * positive-priority one runs only while it has the lowest nonzero priority, and holding or
 * completing it holds or releases those with higher priority. Interceptors hear of state changes
 * through AppExecutors.mainThreadExecutor, database work goes through
 * TransactionExecutors.INSTANCE, and connectivity changes and a retry Timer return held
 * transactions to pending.
 */
package app.transaction;

import logging.Logger2;
import app.media.AppExecutors;
import app.transaction.Column.DataType;
import app.transaction.Transaction.CachePolicy;
import app.transaction.Transaction.TransactionState;
import util.CollectionUtils;

import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import se.evrivik.lib.mapfragment.MfrApplication;
import app.media.ConnectivityMonitor;

/**
 * Extends CacheStore so the manager gets its own database, keyed by managerGuid; the getVersion,
 * createTables and onOpen hooks below define that database's tx table and reload it.
 */
public class TransactionManager extends CacheStore
{
    /**
     * Lazily created by getInstance, which is synchronized so concurrent first calls build only
     * one manager.
     */
    private static TransactionManager instance;

    private static final Column guidColumn = new Column("guid", DataType.Text, "TEXT NOT NULL");
    private static final Column attributesColumn = new Column("request_attributes", DataType.Text, "TEXT");
    private static final Column cacheControlColumn = new Column("cache_control", DataType.Text, "TEXT NOT NULL");
    private static final Column sequenceColumn = new Column("sequence", DataType.Integer, "INTEGER NOT NULL");

    /**
     * Schema of the tx table, used both to create it and as the projection when onOpen reads it
     * back; each row holds one paused transaction's key string, JSON attributes, cache policy name
     * and priority.
     */
    private static final Column[] columns = new Column[]{guidColumn, attributesColumn, cacheControlColumn, sequenceColumn};
    /**
     * Key of this manager's own CacheStore database, passed to the superclass constructor and
     * shown in the no-database error logs.
     */
    private static final CompoundKey managerGuid = CompoundKey.of("Transaction", "Manager");
    /**
     * True while the connectivity listener last reported no connection; performRequest also clears
     * it, and resumes held work, when a request it sends is not put on hold.
     */
    private boolean useCacheDisabled;

    /**
     * One timer thread for the delayed retries started by scheduleRetry; its tasks only change
     * state and schedule processing.
     */
    private final Timer retryTimer = new Timer("tx_retry_scheduler");
    /**
     * Per-key CacheStores used to read cached payloads and stored outgoing requests, and to write
     * successful responses.
     */
    private final DbHandlerRegistry cacheHandlers = new DbHandlerRegistry();
    /**
     * Builds a DataRequest for a transaction; resumeOnHold also uses lookup here to decide whether
     * a held transaction may run again.
     */
    private final RequestFactoryRegistry requestBuilders = new RequestFactoryRegistry();
    /**
     * Turns an HTTP code, body and cached event into a TransactionResult; code 0 is passed when
     * the server is not contacted and -1 for an unsupported request type.
     */
    private final ResponseFactoryRegistry responseFilters = new ResponseFactoryRegistry();
    /**
     * Shared queue of all live transactions; its methods synchronize on the queue object.
     */
    private final TransactionQueue transactionQueue = new TransactionQueue();

    /**
     * Private so the only instance comes from getInstance, built with the application context.
     */
    private TransactionManager(Context context)
    {
        super(context, managerGuid);
        registerConnectivityListener();
        initialize();
    }

    /**
     * Writes the transaction's extras as a JSON object string; deleteCachedTransaction recomputes
     * this string to find the row that saveQueueToCache stored, so both rely on it giving the same
     * text for the same extras.
     */
    private String serializeAttributes(Transaction transaction) throws JSONException
    {
        // Serialize the attributes
        JSONObject requestAttributes = new JSONObject();
        for (Map.Entry<String, ?> entry : transaction.getExtras().entrySet())
        {
            requestAttributes.put(entry.getKey(), entry.getValue());
        }
        return requestAttributes.toString();
    }

    /**
     * Returns the response body, or null when there is no stream to read: a 2xx code reads the
     * input stream, 400 to 599 reads the error stream, and any other code, including the 0 left
     * after a failed request, yields null.
     */
    private byte[] readResponseBody(HttpURLConnection connection, int code) throws IOException
    {
        // Read the response data
        InputStream responseStream = null;
        try
        {
            if (code >= HttpURLConnection.HTTP_OK && code < 300)
            {
                responseStream = connection.getInputStream();
            }
            else if (code >= 400 && code < 600)
            {
                responseStream = connection.getErrorStream();
            }
        }
        catch (IOException ex)
        {
            // Do nothing
        }

        byte[] responseData = null;
        InputStream stream = null;
        if (responseStream != null)
        {
            // A gzip Content-Encoding is decoded here, before the bytes are copied.
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding()))
            {
                stream = new GZIPInputStream(responseStream);
            }
            else
            {
                stream = responseStream;
            }

            // Copy the stream to a array
            int length = connection.getContentLength();
            // The content length only sizes the starting buffer: -1 means unknown and gives 1024,
            // while a reply declaring 5000 bytes starts with a 5000-byte buffer, which still grows
            // if more data arrives.
            if (length == -1)
            {
                length = 1024;
            }

            ByteArrayOutputStream bOut = new ByteArrayOutputStream(length);
            try
            {
                CollectionUtils.copy(stream, bOut, 1024);
            }
            finally
            {
                // Closing the wrapper in finally also closes the connection stream beneath it,
                // even when the copy fails.
                stream.close();
            }
            responseData = bOut.toByteArray();
        }
        return responseData;
    }

    /**
     * Builds the single manager from the MfrApplication instance on the first call and returns the
     * same one afterwards.
     */
    public static synchronized TransactionManager getInstance()
    {
        if (TransactionManager.instance == null)
        {
            TransactionManager.instance = new TransactionManager(MfrApplication.getInstance());
        }
        return TransactionManager.instance;
    }

    /**
     * Builds the result for one HTTP reply and decides what follows. A success is written to the
     * key's CacheStore, and a failed paused transaction with a cacheable result gets a timed
     * retry. Any other failure may be retried at once by calling performRequest again. Returns
     * null if the response parser produced no result.
     */
    private TransactionResult handleResponse(final ImageRequest request, Transaction transaction, int httpCode, byte[] data, final CacheStore store, TransactionEvent event)
    {
        TransactionResult result = responseFilters.createResponse(transaction, httpCode, data, event);
        if(result != null)
        {
            if(result.isSuccess())
            {
                // Cache this event if an adapter is registered
                if(store != null)
                {
                    // Cache the data
                    final TransactionEvent cached = result.getRequest();
                    // The write runs on the single transaction executor so database access stays
                    // on one thread; the event the result reports through getRequest is what gets
                    // stored.
                    TransactionExecutors.INSTANCE.executeAndWait(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            store.onPayloadReady(cached, transaction, store.getDatabase());
                        }
                    });
                }
                else
                {
                    Logger2.warn(String.format("No DB handler - could not write cache for transaction: %s", transaction));
                }
            }
            else if(transaction.isPaused() && result.isCacheable())
            {
                // The failed result is still returned after the retry is scheduled.
                scheduleRetry(transaction);
            }
            else
            {
                int retryCount = transaction.getRetryCount();
                if(retryCount >= 3)
                {
                    // Do not retry if we have retried 3 times
                    return result;
                }

                // Blocks this worker thread until the result's callback reports; true means retry.
                // If the wait is interrupted, retry stays false and the current result is
                // returned.
                final CountDownLatch latch = new CountDownLatch(1);
                final AtomicBoolean retry = new AtomicBoolean();
                result.addCallback(new TransactionResult.Callback()
                {
                    @Override
                    public void onComplete(boolean success)
                    {
                        retry.set(success);
                        latch.countDown();
                    }
                });
                try
                {
                    latch.await();
                }
                catch (InterruptedException ex)
                {
                    // Do nothing, just return the result
                }

                if(retry.get())
                {
                    // If the count starts at 0, successive retries set it to 1, 2 and 3, so at
                    // most four requests are sent before the check above returns the last result;
                    // the cached event is passed on unchanged.
                    transaction.setRetryCount(retryCount + 1);
                    result = performRequest(request, transaction, store, event);
                }
            }
        }
        return result;
    }

    /**
     * Loads cached data through the key's CacheStore on the transaction executor and, if something
     * was found and the transaction is still unfinished, lets interceptors see it before any
     * server call. Returns null when no store is registered or nothing is cached.
     */
    private TransactionEvent readCachedResponse(Transaction transaction)
    {
        TransactionEvent cached = null;
        final AtomicReference<TransactionEvent> result = new AtomicReference<>();
        final CacheStore store = cacheHandlers.getCache(transaction.getKey());
        if(store != null)
        {
            TransactionExecutors.INSTANCE.executeAndWait(new Runnable()
            {
                @Override
                public void run()
                {
                    TransactionEvent cache = store.preparePayload(transaction, store.getDatabase());
                    // The AtomicReference carries the value out of the runnable, which runs on the
                    // executor thread, and is read after executeAndWait returns.
                    result.set(cache);
                }
            });
        }
        else
        {
            Logger2.warn(String.format("No DB handler - could not read cached data for transaction: %s", transaction));
        }
        if((cached = result.get()) != null && !transaction.isFinished())
        {
            // Notify the interceptors about the cached data
            notifyReadListeners(transaction, cached);
        }
        return cached;
    }

    /**
     * Builds and sends the server request. The key's CacheStore may supply a stored outgoing event
     * through prepareErrorPayload, the request builder turns the transaction and that event,
     * possibly null, into a DataRequest, and performRequest sends it. Returns null when no request
     * is built.
     */
    private TransactionResult sendOutgoingRequest(Transaction transaction, TransactionEvent cached)
    {
        // Read the outgoing request if it is stored in the DB
        TransactionEvent request = null;
        final AtomicReference<TransactionEvent> result = new AtomicReference<>();
        final CacheStore store = cacheHandlers.getCache(transaction.getKey());
        if(store != null)
        {
            TransactionExecutors.INSTANCE.executeAndWait(new Runnable()
            {
                @Override
                public void run()
                {
                    TransactionEvent request = store.prepareErrorPayload(transaction, store.getDatabase());
                    result.set(request);
                }
            });
        }
        else
        {
            Logger2.warn(String.format("No DB handler - could not read outgoing data for transaction: %s", transaction));
        }
        request = result.get();

        // Build the request
        DataRequest dataRequest = requestBuilders.createRequest(transaction, request);

        TransactionResult transactionResult = null;
        if(dataRequest != null)
        {
            // Send the request
            transactionResult = performRequest(dataRequest, transaction, store, cached);
        }
        else
        {
            Logger2.warn(String.format("No request produced for transaction: %s", transaction));
        }
        return transactionResult;
    }

    /**
     * Skips the cache read entirely when the transaction does not allow cache use.
     */
    private TransactionEvent getCachedResponse(Transaction transaction)
    {
        return transaction.allowsCache() ? readCachedResponse(transaction) : null;
    }

    /**
     * Contacts the server only if that is allowed and either nothing was cached or the policy is
     * TX_CACHE_AND_SERVER; otherwise the parser gets code 0, no body and the cached event. A cache
     * hit under any other policy, for example, never touches the network.
     */
    private TransactionResult executeTransaction(Transaction transaction, TransactionEvent cached)
    {
        return (transaction.allowsServer()
            && (cached == null || transaction.getCachePolicy() == CachePolicy.TX_CACHE_AND_SERVER))
            ? sendOutgoingRequest(transaction, cached)
            : responseFilters.createResponse(transaction, 0, null, cached);
    }

    /**
     * Moves held transactions whose parent key matches guid back to pending when a request builder
     * exists for that parent key; a null guid covers every held transaction. Processing is
     * scheduled once per resumed transaction, and those without a builder stay on hold.
     */
    private void resumeOnHold(CompoundKey guid)
    {
        List<Transaction> onHold = transactionQueue.getOnHoldFor(guid);
        for(Transaction trans : onHold)
        {
            CompoundKey transGuid = trans.getKey();
            if(requestBuilders.lookup(transGuid.getParent()) != null)
            {
                trans.setState(TransactionState.TX_PENDING);
                scheduleProcessing();
            }
        }
    }

    /**
     * Runs each interceptor's shouldProceed on the main-thread executor; an interceptor that
     * returns false is removed, so it hears nothing further about this transaction.
     */
    private void notifyReadListeners(final Transaction transaction, final TransactionEvent cached)
    {
        AppExecutors.mainThreadExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Iterating a copy lets interceptors be removed from the live list without
                // breaking the loop.
                List<TransactionInterceptor> copy = new ArrayList<>(transaction.getInterceptors());
                for(TransactionInterceptor interceptor : copy)
                {
                    if(!interceptor.shouldProceed(transaction, cached))
                    {
                        transaction.getInterceptors().remove(interceptor);
                    }
                }
            }
        });
    }

    /**
     * Marks the transaction complete, reports the result through each interceptor's handleError,
     * releases held dependants, and removes the transaction from the queue and the tx table.
     */
    private void completeTransaction(final Transaction transaction, final TransactionResult result)
    {
        transaction.setState(TransactionState.TX_COMPLETE);

        // Notify the interception handler about the changed state
        // We post this to give the interceptors a chance to intercept before
        // we proceed
        AppExecutors.mainThreadExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                List<TransactionInterceptor> copy = new ArrayList<>(transaction.getInterceptors());
                for(TransactionInterceptor interceptor : copy)
                {
                    if(!interceptor.handleError(transaction, result))
                    {
                        transaction.getInterceptors().remove(interceptor);
                    }
                }
            }
        });

        // If this was a master transaction resume other hold transactions for this guid
        if(transaction.getPriority() > 0)
        {
            // Dependants share the parent key and have a larger nonzero priority; only those on
            // hold go back to pending, and removeFromQueue below schedules processing because they
            // are still queued.
            List<Transaction> dependants = transactionQueue.findDependents(transaction);
            for(Transaction dependant : dependants)
            {
                if(dependant.getState() == TransactionState.TX_ON_HOLD)
                {
                    dependant.setState(TransactionState.TX_PENDING);
                }
            }
        }

        // Remove from the queue
        removeFromQueue(transaction);
    }

    /**
     * Puts the transaction on hold and asks interceptors shouldRetry, dropping any that answer
     * false. For a positive priority the hold spreads to every dependant not already held; each
     * recursive call holds that dependant's own dependants, and the state check keeps a
     * transaction from being held twice. Processing is then scheduled so other ready work
     * continues.
     */
    private void holdTransaction(final Transaction transaction)
    {
        transaction.setState(TransactionState.TX_ON_HOLD);

        // Notify the interception handler about the changed state
        // We post this to give the interceptors a chance to intercept before
        // we proceed
        AppExecutors.mainThreadExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                List<TransactionInterceptor> copy = new ArrayList<>(transaction.getInterceptors());
                for(TransactionInterceptor interceptor : copy)
                {
                    if(!interceptor.shouldRetry(transaction))
                    {
                        transaction.getInterceptors().remove(interceptor);
                    }
                }
            }
        });

        // If this was a master transaction then other transactions must be put on hold
        if(transaction.getPriority() > 0)
        {
            List<Transaction> dependants = transactionQueue.findDependents(transaction);
            for(Transaction dependant : dependants)
            {
                if(dependant.getState() != TransactionState.TX_ON_HOLD)
                {
                    // Put the dependant transaction on hold
                    holdTransaction(dependant);
                }
            }
        }

        // Order the transaction dispatcher
        scheduleProcessing();
    }

    /**
     * Marks the transaction executing and posts shouldExecute to the interceptors; it does not
     * wait for them, so the pipeline goes on at once.
     */
    private void executeTransactionAsync(final Transaction transaction)
    {
        transaction.setState(TransactionState.TX_EXECUTING);

        // Notify the interception handler about the changed state
        // We post this to give the interceptors a chance to intercept before
        // we proceed
        AppExecutors.mainThreadExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                List<TransactionInterceptor> copy = new ArrayList<>(transaction.getInterceptors());
                for(TransactionInterceptor interceptor : copy)
                {
                    if(!interceptor.shouldExecute(transaction))
                    {
                        transaction.getInterceptors().remove(interceptor);
                    }
                }
            }
        });
    }

    /**
     * Each call queues one processNextTransaction run on the background executor, and that run
     * handles at most one transaction, so every state change that may free work calls this again.
     */
    private void scheduleProcessing()
    {
        AppExecutors.backgroundExecutor.execute(() -> TransactionManager.this.processNextTransaction());
    }

    /**
     * Replaces the whole tx table with the currently paused transactions; with none paused, the
     * table ends up empty.
     */
    private void saveQueueToCache()
    {
        // Store the current state of the queue in the cache store
        Database database = getDatabase();
        if(database == null)
        {
            Logger2.error(String.format(Locale.US, "No db handle for guid %s", managerGuid));
            return;
        }
        // Clearing first makes transactions that are no longer paused, or no longer queued, drop
        // out of the stored queue.
        database.delete("tx", null, null);

        // One map is reused for every row, and each put overwrites the previous row's value.
        Map<Column, Object> values = new HashMap<>();
        // getAllFor(null) returns a copy of every queued transaction, so this loop does not hold
        // the queue lock.
        for(Transaction transaction : (List<Transaction>) transactionQueue.getAllFor(null))
        {
            // We only store paused transactions
            if(!transaction.isPaused())
            {
                continue;
            }

            // Setup & store the data
            values.put(guidColumn, transaction.getKey().toString());

            // Serialize the atrributes to JSON for storage
            try
            {
                values.put(attributesColumn, serializeAttributes(transaction));
            }
            catch (JSONException ex)
            {
                Logger2.error(String.format(Locale.US, "Error serializing request attributes to JSON from trans: %s", transaction));
                // Removing the key keeps the previous row's attributes out of this row, which is
                // still inserted without them.
                values.remove(attributesColumn);
            }

            // onOpen reads this back with CachePolicy.valueOf, so the text must be the constant's
            // name.
            values.put(cacheControlColumn, transaction.getCachePolicy().toString());
            values.put(sequenceColumn, transaction.getPriority());
            database.insert("tx", values);
        }
    }

    /**
     * Drops the transaction from memory, schedules another pass only if anything is still queued,
     * then deletes its stored row.
     */
    private void removeFromQueue(Transaction transaction)
    {
        transactionQueue.dequeue(transaction);
        if(transactionQueue.size() > 0)
        {
            scheduleProcessing();
        }
        deleteCachedTransaction(transaction);
    }

    private void deleteCachedTransaction(Transaction transaction)
    {
        // Remove the transaction from the cache store
        final Database database = getDatabase();
        if(database == null)
        {
            Logger2.error(String.format(Locale.US, "No db handle for guid %s", managerGuid));
            return;
        }

        // The delete runs on the transaction executor and matches the row by key string and
        // freshly serialized attributes; if serialization fails, nothing is deleted and the error
        // is logged.
        TransactionExecutors.INSTANCE.executeAndWait(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String where = String.format(Locale.US, "%s = ? AND %s = ?", guidColumn.getName(), attributesColumn.getName());
                    String[] args = new String[] {transaction.getKey().toString(), serializeAttributes(transaction)};
                    database.delete("tx", where, args);
                }
                catch (JSONException ex)
                {
                    Logger2.error("Error removing completed transaction from cache", ex);
                }
            }
        });

    }

    /**
     * Holds the transaction, counts the attempt and starts a timer for getRetryDelay milliseconds.
     * When the timer fires, the transaction returns to pending only if it is still on hold, so it
     * is left alone if something else has already moved it out of hold.
     */
    private void scheduleRetry(final Transaction transaction)
    {
        // We set the transaction state to TX_ON_HOLD
        holdTransaction(transaction);

        transaction.setRetryCount(transaction.getRetryCount() + 1);
        long nextTry = transaction.getRetryDelay();
        retryTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // This will trigger a complete transaction processing on the next try
                if(transaction.getState() == TransactionState.TX_ON_HOLD)
                {
                    transaction.setState(TransactionState.TX_PENDING);
                    scheduleProcessing();
                }
            }
        }, nextTry);
    }

    /**
     * Tracks connectivity: going offline sets useCacheDisabled, and reconnecting clears it and
     * resumes every held transaction that has a request builder.
     */
    private void registerConnectivityListener()
    {
        ConnectivityMonitor monitor = MfrApplication.getInstance().getConnection();
        monitor.addListener(new ConnectivityMonitor.ConnectivityListener()
        {
            @Override
            public void onConnectivityChanged(boolean connected)
            {
                useCacheDisabled = !connected;
                if(connected)
                {
                    resumeAll();
                }
            }
        }, true);
    }

    /**
     * Processing is scheduled even when nothing was resumed, so pending work left from earlier is
     * picked up.
     */
    private void resumeAll()
    {
        // Resume all transactions
        resumeOnHold(null);

        // Notify the dispatcher that it needs to re-process
        scheduleProcessing();
    }

    /**
     * Runs one transaction through the pipeline: announce execution, read the cache, contact the
     * server or build a cache-only result, then finish. Each step rechecks isFinished because the
     * state can change while earlier steps run. A transaction put on hold during the steps stays
     * queued, a finished one is only removed, and any other is completed with the result, which
     * may be null.
     */
    private void processNextTransaction()
    {
        Transaction transaction = transactionQueue.nextPending();
        // Returns quietly when nothing is ready; a later state change schedules another pass.
        if(transaction == null)
        {
            return;
        }

        // Notify the transaction listener that the transaction is now executing
        if(!transaction.isFinished())
        {
            executeTransactionAsync(transaction);
        }

        TransactionResult result = null;
        TransactionEvent cached = null;

        // Step 1: Attempt to read cached data, this will notify any interceptor of the
        // read event
        if(!transaction.isFinished())
        {
            cached = getCachedResponse(transaction);
        }

        // Step 2: Execute the transaction and if successful cache the result
        if(!transaction.isFinished())
        {
            // A timed retry or an offline hold inside performRequest can leave the state at
            // TX_ON_HOLD, which the check below respects.
            result = executeTransaction(transaction, cached);
        }

        // Step 3: Notify the transaction listener about transaction completion or failure
        if (transaction.getState() != TransactionState.TX_ON_HOLD)
        {
            if(transaction.isFinished())
            {
                removeFromQueue(transaction);
            }
            else
            {
                completeTransaction(transaction, result);
            }
        }

    }

    /**
     * Sends an ImageRequest over HttpURLConnection and hands the code and body to handleResponse;
     * any other DataRequest type gets a parser result with code -1 and no body. Returns null for a
     * finished transaction, or when a failure while offline has put the transaction on hold.
     */
    private TransactionResult performRequest(DataRequest request, Transaction transaction, CacheStore store, TransactionEvent cached)
    {
        if(transaction.isFinished())
        {
            return null;
        }

        TransactionResult result = null;
        if(request instanceof ImageRequest)
        {
            ImageRequest imageRequest = (ImageRequest)request;

            HttpURLConnection urlConnection = null;
            byte[] data = null;
            int code = 0;
            try
            {
                try
                {
                    // Setup the request
                    URL url = new URL(imageRequest.getUri().toString());
                    urlConnection = (HttpURLConnection)url.openConnection();
                    if(useCacheDisabled)
                    {
                        // Bypass the HTTP cache while offline
                        urlConnection.setUseCaches(false);
                    }

                    // Push the configurator to set headers
                    urlConnection.setRequestMethod(imageRequest.getMethod());
                    if(imageRequest.getCallback() != null)
                    {
                        imageRequest.getCallback().onRequest(urlConnection);
                    }

                    // Write the body
                    if(imageRequest.getBody() != null)
                    {
                        // Push the request
                        urlConnection.setDoOutput(true);
                        urlConnection.setRequestProperty("Content-Type", imageRequest.getContentType());
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(imageRequest.getBody().length));
                        OutputStream stream = urlConnection.getOutputStream();
                        stream.write(imageRequest.getBody());
                        stream.flush();
                        stream.close();
                    }

                    // getResponseCode connects and sends the request if that has not happened yet;
                    // an IOException here or above leaves code at 0.
                    code = urlConnection.getResponseCode();
                }
                catch (IOException ex)
                {
                    // Only failures while offline hold the transaction. An online failure falls
                    // through with code 0, so readResponseBody returns null and handleResponse
                    // decides about retries.
                    if(useCacheDisabled && !transaction.isFinished())
                    {
                        // Put the transaction on hold to wait for connectivity
                        holdTransaction(transaction);
                    }
                }

                // Finish the connection up
                if (transaction.getState() != TransactionState.TX_ON_HOLD && urlConnection != null)
                {
                    // We were not put on hold, so connectivity is back
                    if(useCacheDisabled)
                    {
                        useCacheDisabled = false;
                        resumeAll();
                    }

                    // Allow the configurator to finish the request
                    if (imageRequest.getCallback() != null)
                    {
                        imageRequest.getCallback().onResponse(urlConnection);
                    }

                    // HttpURLConnection reads input by default, so the body is skipped only if a
                    // callback turned input off.
                    if (urlConnection.getDoInput())
                    {
                        data = readResponseBody(urlConnection, code);
                    }
                }
            }
            catch (IOException ex)
            {
                // The response could not be read
                data = null;
            }
            finally
            {
                if (urlConnection != null)
                {
                    urlConnection.disconnect();
                }
            }

            // Read the data and handle the response
            if(transaction.getState() != TransactionState.TX_ON_HOLD)
            {
                // A hold set during this attempt skips handleResponse, so no retry is counted and
                // the transaction waits for connectivity instead.
                result = handleResponse(imageRequest, transaction, code, data, store, cached);
            }
        }
        else
        {
            Logger2.warn("Unhandled transaction request type: " + request.getClass());
            result = responseFilters.createResponse(transaction, -1, null, cached);
        }
        return result;
    }

    /**
     * <p>Asynchronous transaction management - non blocking interface</p>
     */

    private static class TransactionQueue implements Transaction.Callback
    {
        /**
         * Raw list of queued Transactions in insertion order, which decides which ready
         * transaction nextPending returns first; the queue subscribes to each transaction so
         * onComplete can drop it.
         */
        private final ArrayList transactions = new ArrayList();

        /**
         * Adds a transaction, first replacing any queued one it matches that is pending or on
         * hold. The newer transaction takes over the old one's interceptors and goes to the end of
         * the list, while the old one is dequeued and marked TX_DISCARDED.
         */
        private synchronized void enqueue(Transaction transaction)
        {
            Transaction existing = findMergeable(transaction);
            if(existing != null)
            {
                transaction.getInterceptors().addAll(existing.getInterceptors());
                existing.getInterceptors().clear();
                // Dequeuing before the state change also unsubscribes the queue from the discarded
                // transaction.
                dequeue(existing);
                existing.setState(TransactionState.TX_DISCARDED);
            }
            transactions.add(transaction);

            // Subscribe to state changes
            transaction.addCallback(this);
        }

        /**
         * Returns the first transaction in list order that isReady, or null; with a held A queued
         * before a pending B, B is returned.
         */
        private synchronized Transaction nextPending()
        {
            Transaction pending = null;
            for(Object object : transactions)
            {
                Transaction candidate = (Transaction)object;
                if(isReady(candidate))
                {
                    pending = candidate;
                    break;
                }
            }
            return pending;
        }

        /**
         * Among transactions with the given parent key, or all when guid is null, returns the one
         * with the smallest nonzero priority in any state. Ties go to the earliest queued because
         * the comparison is strict: with priorities 3, 1 and 1 queued in that order, the first 1
         * wins.
         */
        private synchronized Transaction nextForGuid(CompoundKey guid)
        {
            Transaction pending = null;
            for(Object object : transactions)
            {
                Transaction candidate = (Transaction)object;
                if((guid == null || guid.sameAs(candidate.getKey().getParent()))
                    && candidate.getPriority() != 0)
                {
                    if(pending == null || candidate.getPriority() < pending.getPriority())
                    {
                        pending = candidate;
                    }
                }
            }
            return pending;
        }

        /**
         * Finds the first queued transaction that trans matches and whose state allows merging.
         */
        private synchronized Transaction findMergeable(Transaction trans)
        {
            Transaction merge = null;
            for(Object object : transactions)
            {
                Transaction candidate = (Transaction)object;
                if(trans.matches(candidate) && isCompatible(trans, candidate.getState()))
                {
                    merge = candidate;
                    break;
                }
            }
            return merge;
        }

        /**
         * Collects queued transactions with the same parent key whose nonzero priority exceeds
         * that of trans, whatever their state; with trans at 2, siblings at 0, 1 and 5 yield only
         * the 5, and trans itself never qualifies.
         */
        private synchronized List findDependents(Transaction trans)
        {
            ArrayList dependents = new ArrayList();

            // Collect all pending dependent transactions
            CompoundKey guid = trans.getKey().getParent();
            for (Object object : transactions)
            {
                Transaction candidate = (Transaction)object;
                if(guid.sameAs(candidate.getKey().getParent())
                    && candidate.getPriority() != 0
                    && candidate.getPriority() > trans.getPriority())
                {
                    dependents.add(candidate);
                }
            }

            return dependents;
        }

        /**
         * A pending transaction with priority 0 or below is ready at once. A positive priority
         * must also be nextForGuid for its parent, so with 1 and 2 queued under one parent, 2
         * waits until 1 leaves the queue, even while 1 is on hold. This is called only under
         * nextPending's lock, which nextForGuid re-enters.
         */
        private boolean isReady(Transaction transaction)
        {
            if(transaction.getState() != TransactionState.TX_PENDING)
            {
                return false;
            }

            // A priority transaction must be the first one for its guid
            if(transaction.getPriority() > 0)
            {
                return transaction == nextForGuid(transaction.getKey().getParent());
            }
            return true;
        }

        /**
         * The incoming transaction must itself be pending or on hold, which submit and onOpen both
         * arrange before enqueueing. The candidate must be pending or on hold too, so an executing
         * or completed transaction is never replaced.
         */
        private synchronized boolean isCompatible(Transaction transaction, TransactionState state)
        {
            // Only a pending or on-hold transaction can be merged
            if(transaction.getState() != TransactionState.TX_PENDING
                && transaction.getState() != TransactionState.TX_ON_HOLD)
            {
                return false;
            }

            // A pending candidate can be merged
            if(state == TransactionState.TX_PENDING)
            {
                return true;
            }

            // An on-hold candidate can be merged
            if(state == TransactionState.TX_ON_HOLD)
            {
                return true;
            }

            // Any other candidate cannot be merged
            return false;
        }

        /**
         * Removes the transaction and always unsubscribes the queue from it, returning whether it
         * was in the list.
         */
        private synchronized boolean dequeue(Transaction transaction)
        {
            boolean removed = transactions.remove(transaction);
            transaction.removeCallback(this);
            return removed;
        }

        private int size()
        {
            return transactions.size();
        }

        /**
         * Returns a new list, so callers can iterate and change transactions without holding the
         * lock; a null guid selects all.
         */
        private synchronized List getAllFor(CompoundKey guid)
        {
            ArrayList copy = new ArrayList();
            for(Object trans : transactions)
            {
                if(guid == null || guid.sameAs(((Transaction)trans).getKey().getParent()))
                {
                    copy.add(trans);
                }
            }
            return copy;
        }

        private synchronized List getOnHoldFor(CompoundKey guid)
        {
            ArrayList copy = new ArrayList();
            for(Object trans : transactions)
            {
                if(((Transaction)trans).getState() == TransactionState.TX_ON_HOLD &&
                    (guid == null || guid.sameAs(((Transaction)trans).getKey().getParent())))
                {
                    copy.add(trans);
                }
            }
            return copy;
        }

        /**
         * Called by a transaction the queue is subscribed to; drops it from the list.
         */
        @Override
        public void onComplete(Transaction transaction)
        {
            dequeue(transaction);
        }
    }

    /**
     * Marks the transaction pending, enqueues it, possibly replacing a matching queued one, and
     * schedules processing. The exception is a positive priority while the first priority
     * transaction under its parent key is another one that is on hold; then it is held at once.
     */
    public void submit(Transaction transaction)
    {
        transaction.setState(TransactionState.TX_PENDING);
        transactionQueue.enqueue(transaction);

        // A priority transaction is held while the first priority transaction
        // for the same guid is on hold
        if(transaction.getPriority() > 0)
        {
            Transaction first = transactionQueue.nextForGuid(transaction.getKey().getParent());
            if(transaction != first && first.getState() == TransactionState.TX_ON_HOLD)
            {
                holdTransaction(transaction);
                return;
            }
        }

        // We have a good running transaction, we can process it
        scheduleProcessing();
    }

    /**
     * <p>Synchronous transaction management - blocks the calling thread</p>
     */

    public TransactionResult fetchSynchronized(Transaction transaction)
    {
        // This method must never be called from the main thread
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            throw new IllegalStateException("Blocking method fetchSynchronized called on Main thread.");
        }

        // Capture the result with an interceptor
        final AtomicReference<TransactionResult> result = new AtomicReference<>();
        // Submits the transaction and blocks until either an interceptor receives the final result
        // or the transaction finishes in a state other than TX_COMPLETE, in which case null is
        // returned, as it is on interrupt. The main-thread check is needed because handleError is
        // delivered through AppExecutors.mainThreadExecutor, so waiting on that thread could keep
        // the latch closed.
        final CountDownLatch latch = new CountDownLatch(1);
        TransactionInterceptorAdapter adapter = new TransactionInterceptorAdapter()
        {
            @Override
            public boolean handleError(Transaction transaction, TransactionResult latest)
            {
                result.set(latest);
                latch.countDown();
                // Returning false removes the adapter after its first call, since
                // completeTransaction drops interceptors that answer false.
                return false;
            }
        };
        transaction.getInterceptors().add(adapter);
        transaction.addCallback(new Transaction.Callback()
        {
            @Override
            public void onComplete(Transaction finished)
            {
                // A completed transaction is left to the adapter, so the result is set before the
                // latch opens.
                if(finished.isFinished() && finished.getState() != TransactionState.TX_COMPLETE)
                {
                    latch.countDown();
                }
            }
        });

        // Submit the transaction to resolve the data
        submit(transaction);

        // Wait for the transaction to be resolved and then return the latest result
        try
        {
            latch.await();
            return result.get();
        }
        catch (InterruptedException ex)
        {
            return null;
        }
    }

    /**
     * <p>CacheStore implementation - manages the lifetime of the transaction processor</p>
     */

    @Override
    protected int getVersion()
    {
        // Schema version of this manager's own database.
        return 1;
    }

    /**
     * Creates the tx table that saveQueueToCache fills and onOpen reads.
     */
    @Override
    protected void createTables(Database database)
    {
        // Create the transaction table
        database.createTable("tx", columns);
    }

    /**
     * Rebuilds each stored row as a paused transaction on hold and enqueues it, so none runs until
     * resumeOnHold or a connectivity change releases it.
     */
    @Override
    protected void onOpen(Database database)
    {
        // Restore the stored transactions, on hold and paused
        database.query("tx", columns, null, null, new Database.RowHandler()
        {
            @Override
            public void onRow(int index, Map values)
            {
                // Setup the Transaction
                CompoundKey guid = CompoundKey.parse(values.get(guidColumn).toString());

                Map attributes = null;
                String request = values.get(attributesColumn).toString();
                try
                {
                    JSONObject json = new JSONObject(request);
                    // An empty object leaves attributes null rather than an empty map, and every
                    // value is read back as a string.
                    if (json.length() > 0)
                    {
                        attributes = new HashMap();
                        Iterator keys = json.keys();
                        while (keys.hasNext())
                        {
                            String key = (String)keys.next();
                            attributes.put(key, json.getString(key));
                        }
                    }
                }
                catch (JSONException ex)
                {
                    // A parse failure leaves attributes null, and the row is still restored.
                    Logger2.error("Could not parse stored transaction request attributes as JSON: " + request, ex);
                }
                CachePolicy cachePolicy = CachePolicy.valueOf(values.get(cacheControlColumn).toString());
                Transaction transaction = new Transaction(guid, attributes, null, cachePolicy);
                transaction.setState(TransactionState.TX_ON_HOLD);
                transaction.setPaused(true);

                Object seqObj = values.get(sequenceColumn);
                // A sequence value that is not an Integer falls back to priority 0.
                transaction.setPriority(seqObj instanceof Integer ? (Integer)seqObj : 0);

                // Setup the in memory structures
                TransactionQueue queue = transactionQueue;
                // Enqueueing may merge the restored transaction with a matching queued one that is
                // pending or on hold.
                queue.enqueue(transaction);
            }
        });
    }

    /**
     * Registers each non-null handler for guid: requestFactory in cacheHandlers, requestBuilder in
     * requestBuilders and responseFilter in responseFilters. Afterwards, held transactions whose
     * parent key equals guid's parent are resumed if a request builder is found for their own
     * parent key.
     */
    public void registerHandlers(CompoundKey guid, RequestFactory requestFactory, CacheProvider requestBuilder, ResponseParser responseFilter)
    {
        // Store the handlers
        if(guid == null)
        {
            throw new IllegalArgumentException("guid must be specified!");
        }

        if(requestFactory != null)
        {
            cacheHandlers.register(requestFactory, guid);
        }

        if(requestBuilder != null)
        {
            requestBuilders.register(requestBuilder, guid);
        }

        if(responseFilter != null)
        {
            responseFilters.register(responseFilter, guid);
        }

        // Now that handlers have been set up we can resume transactions of the specified guid
        resumeOnHold(guid.getParent());
    }

    /**
     * Discards every non-paused queued transaction whose parent key is guid, or every non-paused
     * one when guid is null; paused transactions stay queued.
     */
    public void failPendingTransactions(CompoundKey guid)
    {
        // Fail all non paused transactions
        List allFor = transactionQueue.getAllFor(guid);
        for(Object o : allFor)
        {
            Transaction transaction = (Transaction)o;
            if(!transaction.isPaused())
            {
                transaction.discard();
            }
        }
    }

    /**
     * Writes the paused transactions to the tx table by running saveQueueToCache through
     * executeAndWait on the single transaction executor thread.
     */
    public void restoreQueueFromCache()
    {
        final TransactionManager context = this;
        TransactionExecutors.INSTANCE.executeAndWait(new Runnable()
        {
            @Override
            public void run()
            {
                context.saveQueueToCache();
            }
        });
    }
}
