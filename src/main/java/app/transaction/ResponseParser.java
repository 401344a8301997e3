package app.transaction;

public interface ResponseParser {
    default TransactionResult createResponse(Transaction transaction, int statusCode, byte[] body, TransactionEvent sent) {
        return parseResponse(transaction, statusCode, body, sent);
    }

    default TransactionResult parseResponse(Transaction transaction, int statusCode, byte[] body, TransactionEvent sent) {
        return null;
    }
}
