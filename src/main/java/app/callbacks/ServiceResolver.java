/*
 * A resolver takes a class and a Firebase ComponentFactory and returns a resolver, so calls can be
 * chained.
 */
package app.callbacks;

import com.google.firebase.components.ComponentFactory;

public interface ServiceResolver {
    ServiceResolver resolve(final Class clazz, final ComponentFactory supplier);
}
