package app.media;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Generates view ids for views made in code. The last id given is saved with the
 * activity state so that after recreation new ids do not clash with restored ones.
 */
public final class IdGenerator {
    private static final String KEY = "app.media.IdGenerator.last";
    // Ids made by aapt are 0x7fxxxxxx; these stay below 0x00ffffff.
    private static final AtomicInteger next = new AtomicInteger(1);

    public static int nextId() {
        while (true) {
            int id = next.get();
            int following = id + 1 > 0x00ffffff ? 1 : id + 1;
            if (next.compareAndSet(id, following)) {
                return id;
            }
        }
    }

    public static int generateId() {
        return nextId();
    }

    public static int generateViewId() {
        return nextId();
    }

    public static void saveIds(Bundle out) {
        out.putInt(KEY, next.get());
    }

    public static void restoreIds(Bundle in) {
        if (in == null) {
            return;
        }
        int saved = in.getInt(KEY, 0);
        while (true) {
            int id = next.get();
            if (saved <= id || next.compareAndSet(id, saved)) {
                return;
            }
        }
    }
}
