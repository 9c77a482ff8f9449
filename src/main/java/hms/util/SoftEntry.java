/*
 * Entry view handed out by SoftValueMap.entrySet: the key comes from the backing entry, and the
 * value is the strong reference captured at that time.
 */
package hms.util;

import java.lang.ref.SoftReference;
import java.util.Map;

class SoftEntry implements Map.Entry {

    final Map.Entry entry;
    final Object value;
    final SoftValueMap owner;

    SoftEntry(SoftValueMap map, Map.Entry entry, Object value) {
        owner = map;
        this.entry = entry;
        this.value = value;
    }

    @Override
    public Object getKey() {
        return entry.getKey();
    }

    @Override
    public Object getValue() {
        // return the value we used in the entrySet
        return value;
    }

    @Override
    public Object setValue(Object object) {
        // The new value is held softly on the owner's queue, so it is purged like any other; the
        // returned value is the one captured when the entry was made.
        entry.setValue(new SoftReference<>(object, owner.refQueue));
        return value;
    }
}
