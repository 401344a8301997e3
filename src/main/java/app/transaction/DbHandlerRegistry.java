/*
 * Routes cache lookups by key. getCache finds the RequestFactory registered under the key's parent
 * and asks it for the store; when no factory is registered, it logs a warning and returns null.
 * reinitialize registers a factory under a key's parent and opens that factory's store in the
 * background.
 */
package app.transaction;

import logging.Logger2;

public class DbHandlerRegistry extends FactoryRegistry implements RequestFactory {
    public DbHandlerRegistry() {
    }

    @Override
    public CacheStore getCache(CompoundKey key) {
        RequestFactory factory = (RequestFactory) lookup(key.getParent());
        if(factory != null){
            CacheStore db = factory.getCache(key);
            if(db != null){
                return db;
            }
        }else{
            Logger2.logWarning(String.format("No DB handler factory (of %d) to handle guid: %s", handlers.size(), key));
        }

        return null;
    }

    public void reinitialize(RequestFactory factory, CompoundKey key){
        super.register(factory, key.getParent());
        CacheStore db = factory.getCache(key.getParent());
        if(db != null){
            db.initialize();
        }
    }
}
