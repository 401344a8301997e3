/*
 * Creates a SynchronizedLazyImpl; the mask value 2 discards the lock argument, so each instance
 * locks on itself.
 */
package kotlin.core;

import app.functions.ValueGetter;
import internal.Checks;

abstract class LazyJvmKt {

    public static Lazy lazy(ValueGetter initializer) {
        Checks.checkParameterNotNull(initializer, "initializer");
        return new SynchronizedLazyImpl(initializer, null, 2, null);
    }
}
