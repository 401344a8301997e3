/*
 * Computes a value once under a lock using double-checked locking, with
 * UNINITIALIZED_VALUE.INSTANCE marking the not-yet-set state.
 */
package kotlin.core;

import app.functions.ValueGetter;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

final class SynchronizedLazyImpl implements Lazy, Serializable {
    private ValueGetter initializer;
    /**
     * Volatile, so a value written inside the lock is seen by the unlocked fast path in getValue.
     */
    private volatile Object value;
    private final Object lock;

    public SynchronizedLazyImpl(ValueGetter initializer, Object lock) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this.value = UNINITIALIZED_VALUE.INSTANCE;
        this.lock = lock == null ? this : lock;
    }

    public SynchronizedLazyImpl(ValueGetter initializer, Object lock, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of the mask means the lock argument was not supplied, so null is passed on and the
        // instance locks on itself.
        this(initializer, (mask & 2) != 0 ? null : lock);
    }

    public Object getValue() {
        Object _v1 = this.value;
        UNINITIALIZED_VALUE uninitialized = UNINITIALIZED_VALUE.INSTANCE;
        if (_v1 != uninitialized) {
            return _v1;
        } else {
            Object monitor = this.lock;
            synchronized (monitor) {
                Object _v2 = this.value;
                // Rechecked under the lock because another thread may have finished initializing
                // between the first read and acquiring the monitor.
                if (_v2 == UNINITIALIZED_VALUE.INSTANCE) {
                    ValueGetter producer = this.initializer;
                    Intrinsics.checkNotNull(producer);
                    _v2 = producer.produce();
                    this.value = _v2;
                    // Dropping the initializer after success releases whatever it captured. If
                    // produce() throws, both fields stay unchanged and the next call retries.
                    this.initializer = null;
                }
                return _v2;
            }
        }
    }

    public boolean isInitialized() {
        return this.value != UNINITIALIZED_VALUE.INSTANCE;
    }

    public String toString() {
        // Does not force initialization, because getValue is reached here only once a value is
        // stored.
        return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
