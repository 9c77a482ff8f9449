package hms.model.data.gage;

/**
 * Enumeration of cache entry types.
 *
 * <p>Distinguishes between different kinds of cached data to enable type-safe
 * storage and retrieval in the unified cache.</p>
 */
enum CacheKind {
    /**
     * Paired with the event in each CacheKey, so reader and metadata entries use separate keys.
     */
    HMS_TIME_SERIES,
    METADATA
}
