/*
 * Describes one transaction's outcome: success and cacheability flags, request and response
 * events, and completion callbacks that receive a boolean.
 */
package app.transaction;

public interface TransactionResult
{
    public static interface Callback
    {
        void onComplete(boolean success);
    }

    boolean isSuccess();

    boolean isCacheable();

    TransactionEvent getRequest();

    TransactionEvent getResponse();

    void addCallback(Callback callback);
}
