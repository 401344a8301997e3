/*
 * Maps CompoundKey values to handler objects. Registering a key again replaces its handler, and
 * lookup returns null when the key is absent.
 */
package app.transaction;

import java.util.HashMap;

public abstract class FactoryRegistry {
    protected HashMap handlers = new HashMap();

    public void register(Object handler, CompoundKey key){
        handlers.put(key, handler);
    }

    public Object lookup(CompoundKey key){
        return handlers.get(key);
    }
}
