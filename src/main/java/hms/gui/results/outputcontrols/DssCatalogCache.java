/*
 * Process-wide cache of HEC-DSS catalogs, keyed by pathname string and refreshed when the file's
 * last-modified time changes. getCatalog compares the file's current timestamp with the stored
 * one, returns the stored set on a match, and otherwise rereads the file through readCatalog and
 * stores both the timestamp and the catalog; clear empties both maps.
 */
package hms.gui.results.outputcontrols;

import hec.heclib.dss.HecDssCatalog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public enum DssCatalogCache {
    INSTANCE;
    private final Map<String, Set<String>> catalogCache = new ConcurrentHashMap<>();
    private final Map<String, Instant> lastModifiedTimeCache = new ConcurrentHashMap<>();

    /**
     * Get the cached DSS catalog
     * @param pathname DSS file pathname
     * @return cached DSS catalog
     * */
    public Set<String> getCatalog(String pathname) {
        Set<String> newCatalog;
        Path path = Path.of(pathname);
        if (!Files.isRegularFile(path) || Files.notExists(path)) {
            return Collections.emptySet();
        }

        try {
            Instant lastModified = Files.getLastModifiedTime(path).toInstant();
            // An unseen path compares against Instant.MIN, which no file time equals, so the first
            // call for a path always reads.
            if (lastModified.equals(lastModifiedTimeCache.getOrDefault(pathname, Instant.MIN))) {
                return catalogCache.get(pathname);
            }

            newCatalog = readCatalog(pathname);
            lastModifiedTimeCache.put(pathname, lastModified);
            catalogCache.put(pathname, newCatalog);
            return newCatalog;
        } catch (IOException e) {
            // A timestamp failure yields an empty set and leaves both maps unchanged.
            return Collections.emptySet();
        }
    }

    /**
     * DssCatalogCache.getCatalog() helper function to read a modified catalog.
     *  @param pathname DSS file pathname
     * */
    private static Set<String> readCatalog(String pathname) {
        HecDssCatalog catalog = new HecDssCatalog(pathname);
        String[] catalogList = catalog.getCatalog(false,null);
        catalog.done();
        Set<String> newCatalog = new HashSet<> ();
        for (String pathName : catalogList) {
            
            // Limit 8 keeps the trailing empty piece: "/A/B/C/D/E/F/" splits into "", A, B, C, D,
            // E, F, ""; blanking index 4 and joining gives "/A/B/C//E/F/", which is then
            // uppercased, and an E of "15Minute" becomes "15MIN". Each entry needs at least six
            // slashes for index 5 to exist.
            String[] parts = pathName.split("/",8);
            parts[4] = "";
            parts[5] = parts[5].replace("Minute","MIN");
            newCatalog.add(String.join("/",parts).toUpperCase());
        }
        return newCatalog;
    }

    /**
     * Clears the catalog cache
     * */
    public void clear() {
        catalogCache.clear();
        lastModifiedTimeCache.clear();
    }

}
