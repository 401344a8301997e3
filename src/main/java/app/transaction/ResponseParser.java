/*
 * Turns a transaction's HTTP status, raw body and sent event into a result.
 */
package app.transaction;

public interface ResponseParser {
    TransactionResult createResponse(Transaction transaction, int statusCode, byte[] body, TransactionEvent sent);
}
