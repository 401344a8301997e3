package app.transaction;

/**
 * A request built by a CacheProvider for a transaction; TransactionManager sends the ones that are
 * an ImageRequest over HTTP.
 */
public interface DataRequest {
}
