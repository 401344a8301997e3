/*
 * Creates a SynchronizedLazyImpl; the mask value 2 discards the lock argument, so each instance
 * locks on itself.
 */
package kotlin.core;

import app.functions.ValueGetter;
import kotlin.jvm.internal.Intrinsics;

abstract class LazyJvmKt {

    public static Lazy lazy(ValueGetter initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        return new SynchronizedLazyImpl(initializer, null, 2, null);
    }
}
