/*
 * Posts one prebuilt JSON body to a given URI as a queued task, calling succeed when the HTTP
 * callback delivers a non-null response and fail otherwise. The HTTP client is built once from the
 * configuration in the constructor. execute then builds the JSON POST request and hands it to that
 * client along with the callback.
 */
package app.statistics;

import app.http.HttpClient;
import app.http.HttpConfig;
import app.http.ResponseHandler;

import tasks.Precondition;
import tasks.Task;

import android.net.Uri;

import se.evrivik.lib.mapfragment.SendPrecondition;

public class ReportSendTask extends Task {
    private final Uri uri;
    private final String body;
    private final Precondition[] preconditions;
    private final HttpClient client;

    public ReportSendTask(
            final Uri uri,
            final HttpConfig config,
            final String body) {
        this.uri = uri;
        this.body = body;
        // Holds the shared send precondition that getPreconditions returns for every run of this
        // task.
        preconditions = new Precondition[] {
                SendPrecondition.getInstance(),
        };
        client = new HttpClient(config);
    }

    @Override
    protected Precondition getPrecondition() {
        return null;
    }

    @Override
    protected Precondition[] getPreconditions() {
        return preconditions;
    }

    @Override
    public void execute() {
        final HttpClient.Request request = client.newJsonPost(uri, body);

        client.execute2(
                request,
                new ResponseHandler.ResponseCallback() {
                    @Override
                    public void onResult(final String response) {
                        // Only null counts as failure here, so an empty response body still
                        // succeeds.
                        if (response != null) {
                            succeed();
                        } else {
                            fail();
                        }
                    }
                });
    }

    @Override
    public void cancel() {
        // Can't be canceled
    }
}
