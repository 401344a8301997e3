/*
 * Reloads the application's plugin list on a background thread and reports the outcome to a
 * TaskHelperFragment. doInBackground blocks on a latch until the list listener fires.
 * onPostExecute then delivers RESULT_OK, or RESULT_CANCELED if the wait was interrupted, to the
 * target with the stored request code.
 */
package app.auth;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.http.GroupListListener;
import logging.Logger2;
import se.evrivik.lib.mapfragment.MfrApplication;
import se.evrivik.lib.mapfragment.TaskHelperFragment;

public class PluginReloadTask extends AsyncTask<Void, Void, Boolean> {

    private final TaskHelperFragment.TaskClientId target;
    private final TaskHelperFragment host;
    private final int requestCode;

    public PluginReloadTask(int requestCode, TaskHelperFragment host, TaskHelperFragment.TaskClientId target) {
        this.requestCode = requestCode;
        this.host = host;
        this.target = target;
    }

    protected Boolean reloadPlugins(Void... params) {
        MfrApplication app = MfrApplication.getInstance();
        // A count of one lets the background thread wait for the single onLoaded callback.
        final CountDownLatch latch = new CountDownLatch(1);

        app.loadPluginList(true, new GroupListListener() {

            @Override
            public void onLoaded(List groups) {
                latch.countDown();
            }
        });

        try {
            // await has no timeout, so the task ends only after onLoaded runs or the thread is
            // interrupted.
            latch.await();

            return Boolean.TRUE;
        } catch (InterruptedException ie) {
            Logger2.warn("Task interrupted while waiting for plugins to reload.", ie);
        }

        return Boolean.FALSE;
    }

    protected void deliverResult(Boolean success) {
        // AsyncTask runs onPostExecute on the main thread, so the host receives the result there.
        int resultCode = success ? Activity.RESULT_OK : Activity.RESULT_CANCELED;

        host.deliverResult(target, requestCode, resultCode, null);
    }

    @Override
    protected Boolean doInBackground(Void... param) {
        return reloadPlugins(param);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }
}
