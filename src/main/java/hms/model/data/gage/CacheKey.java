/*
 * Pairs a cache kind with the event naming the source, so one event can key several cached items,
 * one for each kind. Kinds match by reference with ==, and events match through their equals; a
 * null event equals only another null.
 */
package hms.model.data.gage;

import java.util.Objects;

/**
 * The key of AbutmentType's caches: the kind of cached item and the event naming the source.
 */
final class CacheKey {

    private final CacheKind kind;
    private final DataEntryChangedEvent event;

    CacheKey(CacheKind kind, DataEntryChangedEvent event) {
        this.kind = kind;
        this.event = event;
    }

    CacheKind getKind() {
        return kind;
    }

    DataEntryChangedEvent getEvent() {
        return event;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CacheKey)) {
            return false;
        }
        CacheKey other = (CacheKey) o;
        return kind == other.kind && Objects.equals(event, other.event);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, event);
    }
}
