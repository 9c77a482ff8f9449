package hms.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.logging.Logger;

/**
 * A LinkedHashMap-based cache in access order. If more than limit number of
 * entries are in the cache, the least recently used entry is removed and
 * passed to the eviction handler.
 */
public class LruCache<K, V> extends LinkedHashMap<K, V> {
	  /** logging. */
    private static final Logger LOG =
        Logger.getLogger(LruCache.class.getName());

  /** the max entries allowed when the cache grows. */
	private final int maxEntries;
	
	/**
	 * Remove operation listener for eviction handling.
	 */
	private final transient BiConsumer<? super K, ? super V> evictionListener;

	/**
	 * constructs a LruCache.
   *
	 * @param max maximum allowable entries in the cache. When exceeded, the
	 *            least recently used entry is removed.
	 * @param handler BiConsumer receives callback notifications having a 
	 *        key-value pair as arguments    
	 */
	public LruCache(int max, BiConsumer<? super K, ? super V> handler) {
		// true selects access order, so get and put move an entry to the end and the eldest entry
		// is the least recently used.
		super(16, (float) 0.75, true);
		this.maxEntries = max;
		this.evictionListener = handler;
	}

	/**
	 * checks whether the eldest entry should be removed.
	 * @param eldest Least recently used entry
	 * @return boolean return true when there are too many entries in the map.
	 */
	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
    // Called after each insertion, so at most one entry is evicted per put. With max 3, the fourth
    // distinct key evicts one entry. With max 0, every put evicts the entry it just added.
    if (size() > maxEntries) {
			try {
				// The handler sees the entry while it is still in the map. If the handler throws,
				// including when it is null, the entry is still removed.
				evictionListener.accept(eldest.getKey(), eldest.getValue());
			}
			catch (Exception e) {
        LOG.finest("Failed to remove the eldest entry");
        LOG.finest(e.getMessage());
      }
			return true;
    }
    else {
      return false;
    }
	}
}
