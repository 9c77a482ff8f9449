/*
 * Process-wide cache, as a single enum constant, of GridCellIndex objects keyed by file path
 * string. Each entry is tied to the file's last-modified time at storage. lookup returns an index
 * only while the file is still a regular file with that same timestamp, so a rewritten file misses
 * until it is stored again.
 */
package hms.basin.sqlite;

import app.grid.GridCellIndex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Basin cell caching mechanism.
 */
enum SourceCache {
    INSTANCE;

    private static final Logger logger = Logger.getLogger(SourceCache.class.getName());

    /**
     * Both maps are concurrent, so store and lookup can run from several threads. Keys are the
     * path strings exactly as given, so two spellings of one file make two entries.
     */
    private final Map<String, GridCellIndex> cache;
    private final Map<String, Instant> lastModifiedTimeCache;

    SourceCache() {
        this.cache = new ConcurrentHashMap<>();
        this.lastModifiedTimeCache = new ConcurrentHashMap<>();
    }

    void store(final String gisPath, final GridCellIndex gridCellIndex) {
        try {
            // The timestamp is read first. If reading it throws, neither map changes and the
            // failure is only logged.
            Instant lastModifiedTime =  Files.getLastModifiedTime(Path.of(gisPath)).toInstant();
            lastModifiedTimeCache.put(gisPath, lastModifiedTime);
            cache.put(gisPath, gridCellIndex);
        } catch (Exception e) {
            logger.log(Level.WARNING, e, e::getMessage);
        }
    }

    GridCellIndex lookup(String s) {
        Path p = Path.of(s);
        // A missing file or a directory misses without touching the maps.
        if (!Files.isRegularFile(p) ||
                Files.notExists(p)) {
            return null;
        }
        try {
            Instant lastModifiedTime =  Files.getLastModifiedTime(p).toInstant();
            // A path that was never stored compares against Instant.MIN and misses.
            Instant cachedTime = lastModifiedTimeCache.getOrDefault(s, Instant.MIN);
            if (!lastModifiedTime.equals(cachedTime)) {
                return null;
            }
            // Returns null after evict, because evict removes only the index and leaves the stored
            // timestamp.
            return this.cache.get(s);
        } catch (Exception exception) {
            // an unreadable timestamp counts as a cache miss
        }
        return null;
    }

    void evict(String s) {
        cache.remove(s);
    }
}
