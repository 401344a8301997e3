package app.media;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Request codes (for activity results and permission requests) generated from names:
 * each name gets a small number of its own, the same for the life of the process and,
 * through {@link #saveIds(Bundle)}/{@link #restoreIds(Bundle)}, across activity recreation.
 */
public final class FragmentIds {
    private static final String KEY = "app.media.FragmentIds.names";
    private static final HashMap<String, Integer> ids = new HashMap<>();
    private static final ArrayList<String> names = new ArrayList<>();

    /**
     * @return The request code of the name (1 and up, below 0x10000).
     */
    public static synchronized int generate(String name) {
        Integer id = ids.get(name);
        if (id == null) {
            names.add(name);
            id = names.size();
            ids.put(name, id);
        }
        return id;
    }

    public static int forName(String name) {
        return generate(name);
    }

    public static int fromName(String name) {
        return generate(name);
    }

    public static int getId(String name) {
        return generate(name);
    }

    public static int idFor(String name) {
        return generate(name);
    }

    public static int idOf(String name) {
        return generate(name);
    }

    public static int register(String name) {
        return generate(name);
    }

    public static int requestCode(String name) {
        return generate(name);
    }

    public static int requestCodeFor(String name) {
        return generate(name);
    }

    public static int resolveId(String name) {
        return generate(name);
    }

    public static synchronized void saveIds(Bundle out) {
        out.putStringArrayList(KEY, new ArrayList<>(names));
    }

    /**
     * Takes the names saved before, so that they keep their codes; names
     * generated since keep theirs if they do not clash.
     */
    public static synchronized void restoreIds(Bundle in) {
        if (in == null || in.getStringArrayList(KEY) == null) {
            return;
        }
        ArrayList<String> saved = in.getStringArrayList(KEY);
        for (int i = 0; i < saved.size(); i++) {
            String name = saved.get(i);
            if (!ids.containsKey(name) && names.size() == i) {
                names.add(name);
                ids.put(name, names.size());
            }
        }
    }
}
