/*
 * Public entry point that forwards creation of a lazy value to LazyJvmKt unchanged.
 */
package kotlin.core;

import app.functions.ValueGetter;

public abstract class LazyKt extends LazyJvmKt {

    public static Lazy lazy(ValueGetter initializer) {
        return LazyJvmKt.lazy(initializer);
    }
}
