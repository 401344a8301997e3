/*
 * Maps each throwable, weakly and by identity, to a synchronized list of its suppressed
 * throwables, so entries vanish after the throwable is collected.
 */
package app.io;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

final class SuppressedExceptionStore {
    private final ConcurrentHashMap<Reference<Throwable>, List<Throwable>> referenceMap =
            new ConcurrentHashMap<>(16, 0.75F, 10);
    private final ReferenceQueue<Throwable> referenceQueue = new ReferenceQueue<>();

    public List<Throwable> suppressedFor(Throwable key, boolean collect) {
        // Drop entries whose throwables have been garbage collected
        Reference<? extends Throwable> stale = referenceQueue.poll();
        while (stale != null) {
            referenceMap.remove(stale);
            stale = referenceQueue.poll();
        }
        // The lookup key has no queue, so it is never enqueued; only keys that are actually stored
        // are registered for cleanup.
        Reference<Throwable> lookupRef = new ThrowableKeyReference(key, null);
        List<Throwable> existing = referenceMap.get(lookupRef);
        if (existing != null) {
            return existing;
        }
        List<Throwable> newList = new Vector<>(2);
        Reference<Throwable> newRef = new ThrowableKeyReference(key, referenceQueue);
        // putIfAbsent settles races: if another thread stored a list first, that list is returned,
        // so every caller shares one list.
        List<Throwable> oldList = referenceMap.putIfAbsent(newRef, newList);
        return oldList == null ? newList : oldList;
    }
}
