/*
 * Weak map key that compares throwables by identity. The identity hash is cached because get()
 * returns null after collection, and the hash must stay the same so that the polled reference,
 * matched by this == o, can still be removed from the map.
 */
package app.io;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

final class ThrowableKeyReference extends WeakReference<Throwable> {
    private final int identityHash;

    public ThrowableKeyReference(Throwable key, ReferenceQueue<Throwable> queue) {
        super(key, queue);
        identityHash = System.identityHashCode(key);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null || o.getClass() != ThrowableKeyReference.class) return false;
        if (this == o) return true;
        ThrowableKeyReference other = (ThrowableKeyReference) o;
        return identityHash == other.identityHash && get() == other.get();
    }

    @Override
    public final int hashCode() {
        return identityHash;
    }
}
