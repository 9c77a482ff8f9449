/*
 * A map whose values may be reclaimed by the garbage collector under memory pressure. valueRefs
 * maps each key to a soft reference registered on refQueue, and keysByRef maps each reference back
 * to its key, so a cleared reference found on the queue can remove its entry. Every operation
 * except clear purges cleared references first, so size and entrySet count only live values.
 */
package hms.util;

import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map whose values of type V are held through soft references,
 * keyed by instances of K.
 */
public class SoftValueMap<K, V> extends AbstractMap<K, V> implements Serializable {
    /**
     * The internal HashMap that will hold the SoftReference.
     */
    protected final Map<K,SoftReference<V>> valueRefs;
    protected final Map<SoftReference<V>,K> keysByRef;

    /**
     * The ReferenceQueue is polled to determine which values were garbage collected.
     */
    protected final ReferenceQueue<V> refQueue;

    public SoftValueMap() {
        valueRefs = new HashMap<>();
        keysByRef = new HashMap<>();
        refQueue = new ReferenceQueue<>();
    }

    @Override
    public V get(Object key) {
        purgeCleared();
        V result = null;

        SoftReference<V> softReference = valueRefs.get(key);
        if (softReference != null) {
            result = softReference.get();
            // A value can be cleared before its reference reaches the queue, so a null here
            // removes the entry right away.
            if (result == null) {
                valueRefs.remove(key);
                keysByRef.remove(softReference);
            }
        }

        return result;
    }

    protected void purgeCleared() {
        Reference<? extends V> sv;
        while ((sv = refQueue.poll()) != null) {
            K key = keysByRef.remove(sv);
            valueRefs.remove(key);
        }
    }

    @Override
    public V put(K key, V value) {
        purgeCleared();
        SoftReference<V> softValue = new SoftReference<>(value, refQueue);
        keysByRef.put(softValue, key);
        SoftReference<V> oldValue = valueRefs.put(key, softValue);
        if (oldValue == null) {
            return null;
        }
        // Dropping the replaced reference from keysByRef means its later arrival on the queue
        // finds no key and cannot remove the new entry.
        keysByRef.remove(oldValue);
        return oldValue.get();
    }

    @Override
    public V remove(Object key) {
        purgeCleared();
        SoftReference<V> oldRef = valueRefs.remove(key);
        if (oldRef == null) {
            return null;
        }
        keysByRef.remove(oldRef);
        return oldRef.get();
    }

    @Override
    public void clear() {
        valueRefs.clear();
        keysByRef.clear();
    }

    @Override
    public int size() {
        purgeCleared();
        return valueRefs.size();
    }


    @Override
    public Set<Entry<K, V>> entrySet() {
        purgeCleared();
        Set<Entry<K, V>> entries = new LinkedHashSet<>();
        for (Entry<K,SoftReference<V>> refEntry : valueRefs.entrySet()) {
            // Each value is read once into a strong reference, so values in the returned set
            // cannot be reclaimed while the set is held.
            V value = refEntry.getValue().get();
            if (value != null) {
                SoftEntry softEntry = new SoftEntry(this, refEntry, value);
                entries.add(softEntry);
            }
        }
        return entries;
    }
}
