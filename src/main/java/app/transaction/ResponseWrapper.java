/*
 * Result holder filled through setters; success and cacheability both come from the status code.
 */
package app.transaction;

public class ResponseWrapper implements TransactionResult {
    private TransactionEvent body;
    private TransactionEvent errorBody;
    private int statusCode;

    @Override
    public TransactionEvent getRequest() {
        return body;
    }

    @Override
    public boolean isSuccess() {
        // Only 2xx counts as success, e.g. 204 does and 304 does not.
        return statusCode >= 200 && statusCode < 300;
    }

    @Override
    public void addCallback(Callback callback) {
        // Runs the callback at once on the calling thread with false and does not keep it.
        callback.onComplete(false);
    }

    @Override
    public TransactionEvent getResponse() {
        return errorBody;
    }

    @Override
    public boolean isCacheable() {
        // True for a zero or negative status or any 5xx, e.g. 503 but not 404.
        return statusCode <= 0 || (statusCode >= 500 && statusCode < 600);
    }

    public void setErrorBody(TransactionEvent errorBody) {
        this.errorBody = errorBody;
    }

    public void setBody(TransactionEvent body) {
        this.body = body;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
