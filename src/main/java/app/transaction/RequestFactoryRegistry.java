/*
 * Hands request creation to the CacheProvider registered under the transaction key's parent. A
 * missing provider logs a warning and gives null. A null from a registered provider is passed
 * through with no warning.
 */
package app.transaction;

import logging.Logger2;

public class RequestFactoryRegistry extends FactoryRegistry implements CacheProvider {
    @Override
    public DataRequest createRequest(Transaction transaction, TransactionEvent payload) {
        CacheProvider factory = (CacheProvider) lookup(transaction.getKey().getParent());
        if(factory != null){
            DataRequest request = factory.createRequest(transaction, payload);
            if(request != null){
                return request;
            }
        }else{
            Logger2.logWarning(String.format("No request factory (of %d) to handle transaction: %s", handlers.size(), transaction));
        }

        return null;
    }
}
