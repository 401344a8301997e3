/*
 * Runs a Request either on the calling thread or on an AsyncTask, turning an IOException into a
 * logged null result on both paths. The asynchronous path executes the request in the background
 * and hands the string, possibly null, to the callback on the main thread through onPostExecute.
 */
package app.http;

import android.os.AsyncTask;

import logging.Logger2;

import java.io.IOException;

/**
 * A simple HTTP client that executes a request. Provides methods to execute a request synchronously or asynchronously.
 */
public abstract class ResponseHandler {
    public interface Request {
        String execute3() throws IOException;

        int getStatusCode();
    }

    /**
     * An executed request: its status and its response body as text.
     */
    public interface Response {
        String getBody();

        int getStatusCode();
    }

    // Receives the response of an asynchronous request.
    public interface ResponseCallback {
        void onResult(String response);
    }

    /**
     * @param request Request to execute
     */
    public void execute2(Request request, ResponseCallback callback) {
        // Returns at once; a new task is created per call because an AsyncTask can only run once,
        // and the callback fires later on the main thread.
        new AsyncRequest(request, callback).execute();
    }

    /**
     * @param request Generic request to execute
     * @return Simple text response.
     */
    public String executeSync(Request request) {
        // Null covers both a failed request and one that produced no body; the request's
        // getStatusCode can tell them apart.
        String response = null;

        try {
            response = request.execute3();
        } catch (IOException e) {
            Logger2.error("Could not execute request: " + request, e);
        }

        return response;
    }

    private static class AsyncRequest extends AsyncTask<Void, Void, String> {
        private Request request;
        private ResponseCallback callback;

        public AsyncRequest(Request request, ResponseCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        protected String doRequest(Void... nothing) {
            String response = null;

            try {
                response = request.execute3();
            } catch (IOException e) {
                Logger2.error("Could not execute request: " + request, e);
            }

            return response;
        }

        protected void deliver(String data) {
            callback.onResult(data);
        }

        @Override
        protected void onPostExecute(String data) {
            deliver(data);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on the background thread; the result reaches deliver only through onPostExecute
            // on the main thread.
            return doRequest(voids);
        }
    }
}
