/*
 * Hands response parsing to the ResponseParser registered under the transaction key's parent,
 * passing the status code, raw body and sent event on unchanged. A missing parser logs a warning
 * and yields null, as does a parser that returns null.
 */
package app.transaction;

import logging.Logger2;

public class ResponseFactoryRegistry extends FactoryRegistry implements ResponseParser{
    @Override
    public TransactionResult createResponse(Transaction transaction, int statusCode, byte[] body, TransactionEvent requestBody) {
        ResponseParser factory = (ResponseParser) lookup(transaction.getKey().getParent());
        if(factory != null){
            TransactionResult response = factory.createResponse(transaction, statusCode, body, requestBody);
            if(response != null){
                return response;
            }
        }else{
            Logger2.logWarning(String.format("No response factory (of %d) to handle transaction: %s", handlers.size(), transaction));
        }

        return null;
    }
}
