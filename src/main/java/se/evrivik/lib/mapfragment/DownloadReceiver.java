/*
 * Runs one DownloadManager download and turns its completion into a result for TaskHelperFragment.
 * start() registers this receiver and then enqueues the request, keeping the returned id.
 * onReceive ignores broadcasts for other ids; for its own it unregisters and calls
 * onDownloadComplete. That method queries the download's local URI and media type, puts them on
 * the caller's intent and picks a result code. The code is delivered directly, or first passed
 * through AuthConfig.checkStatus when AuthConfig.enabled is set.
 */
package se.evrivik.lib.mapfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.io.File;

import app.auth.AuthConfig;
import logging.Logger2;

/** Receiver for a finished download. */
public class DownloadReceiver
        extends BroadcastReceiver
{
    private final TaskHelperFragment fragment;
    private final TaskHelperFragment.TaskClientId listener;
    private final int requestCode;

    private final DownloadManager downloadManager;
    private final DownloadManager.Request request;

    /**
     * Set by start(); onReceive compares each completion broadcast's id with it, so it holds 0
     * until the request is enqueued.
     */
    private long downloadId;

    private final Context context;
    private Intent intent;

    public DownloadReceiver(TaskHelperFragment fragment, TaskHelperFragment.TaskClientId listener,
            int requestCode, DownloadManager.Request request, Intent intent)
    {
        // The fragment's activity is used to register and unregister; if getActivity returns null,
        // the next line throws.
        this.context = fragment.getActivity();
        this.downloadManager = context.getSystemService(DownloadManager.class);
        this.fragment = fragment;
        this.listener = listener;
        this.requestCode = requestCode;
        this.request = request;
        this.intent = intent;
    }

    private Uri toFileUri(String uriString)
    {
        Uri uri = Uri.parse(uriString);
        if ("file".equalsIgnoreCase(uri.getScheme()))
        {
            return toContentUri(new File(uri.getPath()));
        }
        return uri;
    }

    private Uri toContentUri(File file)
    {
        return MfrFileProvider.getUri(context, file);
    }

    private void registerReceiver()
    {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From UPSIDE_DOWN_CAKE on, registerReceiver needs an explicit export flag;
        // RECEIVER_EXPORTED lets the download manager's broadcast reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        {
            context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        }
        else
        {
            context.registerReceiver(this, filter);
        }
    }

    private void unregisterReceiver()
    {
        context.unregisterReceiver(this);
    }

    public void start()
    {
        // Registering before enqueuing keeps a quickly finished download from sending its
        // broadcast before anyone listens.
        registerReceiver();
        downloadId = downloadManager.enqueue(request);
    }

    @SuppressLint("Range")
    protected void onDownloadComplete()
    {
        final Intent i = this.intent;
        // deliver result and clean up.
        int resultCode = 0;
        try
        {
            DownloadManager.Query downloadQuery = new DownloadManager.Query();
            downloadQuery.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(downloadQuery);
            final String mimetype;
            final String downloadedPackageUriString;
            // No row for the id, or a null cursor, leaves both values null, so no data is set and
            // the code stays 0.
            if (cursor != null && cursor.moveToFirst())
            {
                downloadedPackageUriString =
                        cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                mimetype = cursor.getString(cursor.getColumnIndex(
                        DownloadManager.COLUMN_MEDIA_TYPE));
                cursor.close();
            }
            else
            {
                if (cursor != null)
                {
                    cursor.close();
                }
                downloadedPackageUriString = null;
                mimetype = null;
            }
            if (downloadedPackageUriString != null && mimetype != null)
            {
                i.setDataAndType(toFileUri(downloadedPackageUriString), mimetype);
                // setFlags replaces any flags the caller already put on the intent.
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                resultCode = Activity.RESULT_OK;
            }
        }
        catch (Exception e)
        {
            // Any exception during the query is only logged; a result with code 0 is still
            // delivered below.
            Logger2.error("Error handling downloaded file", e);
        }

        if (AuthConfig.enabled)
        {
            // With auth enabled, the code delivered is the status the callback reports, not
            // resultCode itself.
            AuthConfig.checkStatus(AuthConfig.ServerType.RESOURCE_PROVIDER,
                    resultCode, this, new AuthConfig.StatusCallback()
            {
                @Override
                public void onStatus(int status)
                {
                    DownloadReceiver.this.deliverResult(status, i);
                }
            });
        }
        else
        {
            deliverResult(resultCode, i);
        }
    }

    protected void deliverResult(int resultCode, Intent i)
    {
        fragment.deliverResult(listener, requestCode, resultCode, i);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
        {
            return;
        }
        // A broadcast with no id extra reads as -1.
        long downloadIdNew = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        if (downloadIdNew != downloadId)
        {
            return;
        }

        // Unregistering first means this receiver handles its download only once.
        unregisterReceiver();
        onDownloadComplete();
    }
}
