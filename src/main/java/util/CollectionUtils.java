package util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import android.text.Html;

import util.callbacks.Predicate;

/**
 * Helpers for comparing values, merging lists and copying streams.
 */
public final class CollectionUtils {

    /**
     * Receives the changes found by {@link #merge(List, List, ChangeListener)}.
     */
    public interface ChangeListener {
        boolean isSameItem(Object o1, Object o2);

        boolean hasChanged(Object o1, Object o2);

        void onAdded(Object o);

        void onRemoved(Object o);
    }

    /**
     * @return True if both are null or equal.
     */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqual(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return areEqual(a, b);
    }

    /**
     * Makes the target list hold the items of the source list, in its order. Items
     * kept from the target that are unchanged stay; new items are reported as added,
     * items gone as removed, and changed items as removed (the old) and added (the new);
     * all removals are reported before the additions.
     *
     * @return True if the target list changed.
     */
    @SuppressWarnings("unchecked")
    public static boolean merge(List target, List source, ChangeListener listener) {
        boolean changed = false;
        List result = new ArrayList(source.size());
        boolean[] kept = new boolean[target.size()];
        List added = new ArrayList();

        for (Object item : source) {
            int found = -1;
            for (int i = 0; i < target.size(); i++) {
                if (!kept[i] && listener.isSameItem(target.get(i), item)) {
                    found = i;
                    break;
                }
            }
            if (found < 0) {
                result.add(item);
                added.add(item);
                changed = true;
            } else {
                kept[found] = true;
                Object old = target.get(found);
                if (listener.hasChanged(old, item)) {
                    result.add(item);
                    listener.onRemoved(old);
                    added.add(item);
                    changed = true;
                } else {
                    result.add(old);
                }
            }
        }

        for (int i = 0; i < target.size(); i++) {
            if (!kept[i]) {
                listener.onRemoved(target.get(i));
                changed = true;
            }
        }
        for (Object item : added) {
            listener.onAdded(item);
        }

        if (!changed && !result.equals(target)) {
            changed = true;
        }

        target.clear();
        target.addAll(result);
        return changed;
    }

    /**
     * Copies the input to the output, bufferSize bytes at a time.
     */
    public static void copy(InputStream input, OutputStream output, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
        }
    }

    /**
     * Splits str at each separator that is not escaped by the escape char, and adds the
     * unescaped parts to the collection (the reverse of {@link #join(Collection, char, char)}).
     */
    @SuppressWarnings("unchecked")
    public static void splitInto(Collection out, String str, char escape, char separator) {
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == escape && i + 1 < str.length()) {
                part.append(str.charAt(++i));
            } else if (c == separator) {
                out.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        if (part.length() > 0 || str.length() > 0) {
            out.add(part.toString());
        }
    }

    /**
     * Joins the values with the separator; escape and separator chars within a value are
     * preceded by the escape char.
     */
    public static String join(Collection values, char escape, char separator) {
        StringBuilder joined = new StringBuilder();
        for (Iterator it = values.iterator(); it.hasNext(); ) {
            String value = String.valueOf(it.next());
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == escape || c == separator) {
                    joined.append(escape);
                }
                joined.append(c);
            }
            if (it.hasNext()) {
                joined.append(separator);
            }
        }
        return joined.toString();
    }

    /**
     * @return The text with its markup and entities resolved, embedded objects dropped and
     * white space collapsed, or null for null.
     */
    public static String cleanText(String text) {
        if (text == null) {
            return null;
        }
        String plain = Html.fromHtml(text).toString().replace('\uFFFC', ' ');
        return plain.replaceAll("\\s+", " ").trim();
    }

    /**
     * @return The template with each {NAME} placeholder replaced by the value of NAME in the
     * variables; placeholders without a value are left as they are.
     */
    public static String fillTemplate(String template, Map variables) {
        String filled = template;
        for (Object key : variables.keySet()) {
            filled = filled.replace("{" + key + "}", String.valueOf(variables.get(key)));
        }
        return filled;
    }

    /**
     * @return A new list of the items that pass the predicate.
     */
    @SuppressWarnings("unchecked")
    public static Iterable filter(Iterable items, Predicate predicate) {
        List result = new ArrayList();
        for (Object item : items) {
            if (predicate.test(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
