/*
 * Builds the outgoing request for a transaction and its payload.
 */
package app.transaction;

public interface CacheProvider {
    DataRequest createRequest(Transaction transaction, TransactionEvent payload);
}
