/*
 * Entry-set view backed by a CompactMap, with no state of its own beyond the map reference. When
 * the map has a delegate Map, every operation is forwarded to that delegate's entry set. Otherwise
 * contains and remove work directly on the map's hash table and its parallel key and value arrays.
 * clear and size always go to the map itself.
 */
package app.model;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

final class EntrySetView extends AbstractSet {
    final CompactMap map;

    EntrySetView(CompactMap map) {
        this.map = map;
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        Map delegate = this.map.delegateOrNull();
        if (delegate != null) {
            return delegate.entrySet().contains(obj);
        }
        if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry)obj;
            int index = CompactMap.indexOf(this.map, entry.getKey());
            // An entry matches only when its key is present and the value stored at that index
            // equals the entry's value under Equality.equal.
            if (index != -1 && Equality.equal(this.map.values[index], entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Iterator iterator() {
        CompactMap current = this.map;
        Map delegate = current.delegateOrNull();
        return delegate != null ? delegate.entrySet().iterator() : new EntrySetIterator(current);
    }

    @Override
    public final boolean remove(Object obj) {
        Map delegate = this.map.delegateOrNull();
        if (delegate != null) {
            return delegate.entrySet().remove(obj);
        }
        if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry)obj;
            CompactMap current = this.map;
            // An unallocated map has no tables to search, so nothing can be removed.
            if (current.isUnallocated()) {
                return false;
            }
            int mask = CompactMap.hashTableMask(current);
            Object key = entry.getKey();
            Object value = entry.getValue();
            Object table = CompactMap.hashTable(this.map);
            int[] entries = this.map.entries;
            Object[] keys = this.map.keys;
            Object[] values = this.map.values;
            // Returns the freed slot, or -1 when the key is absent or its stored value differs
            // from the entry's value.
            int index = CompactTables.removeEntry(key, value, mask, table, entries, keys, values);
            if (index != -1) {
                // Called with the freed index while the old size still holds; the size then drops
                // by one and the mod count rises last to record the structural change.
                this.map.moveLastEntry(index, mask);
                CompactMap target = this.map;
                CompactMap.setSize(target, CompactMap.sizeOf(target) - 1);
                this.map.incrementModCount();
                return true;
            }
        }
        return false;
    }

    @Override
    public final int size() {
        return this.map.size();
    }
}
