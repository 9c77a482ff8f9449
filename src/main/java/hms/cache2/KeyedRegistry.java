package hms.cache2;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Division of labor: the KeyedRegistry should be responsible for keeping track
 * of what is in the map.
 *
 * Anything regarding dispose of listeners or any other form of minimally paired
 * create & destroy operations should be handled by the outer class.
 *
 * @param <T> type of the stored values
 * @param <ID> type of the keys
 */
abstract class KeyedRegistry<T, ID> {

    protected abstract ID keyOf(T data);

    private final Map<ID, T> items = new ConcurrentHashMap<>();

    /**
     * @param in Must not be <code>null</code>.
     *
     * @return the stored value
     */
    public <S extends T> S save(S in) {
        // Saving a value whose key is already present replaces the earlier value.
        ID out = keyOf(in);
        items.put(out, in);
        return in;
    }

    public Optional<T> findById(ID key) {
        // ConcurrentHashMap rejects a null key, so findById(null) throws NullPointerException
        // instead of returning empty.
        return Optional.ofNullable(items.getOrDefault(key, null));
    }

    /**
     * Returns the live values view, so later saves and deletes show through it.
     */
    public Collection<T> findAll() {
        return items.values();
    }

    public void delete(T data) {
        ID out = keyOf(data);
        items.remove(out);
    }
}
