/*
 * Caches, per DSS file name, the set of record pathnames in that file and the file's last-modified
 * time, and rereads the catalog only when the time on disk differs from the cached one.
 * findPathnames filters a cached catalog against a pathname pattern part by part, with * as a
 * wildcard and case ignored. The single enum instance and concurrent maps let callers share the
 * cache across threads; clearCaches makes the next lookup reread.
 */
package hms.model.data;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDssCatalog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A lazy, thread-safe cache of DSS catalogs and timestamps.
 */
public enum DssCatalogCache {
  INSTANCE;
  private final Map<String, Set<String>> catalogCache = new ConcurrentHashMap<>();
  private final Map<String, Instant> lastModifiedTimeCache = new ConcurrentHashMap<>();

  public Set<String> getCatalog(String fileName)  {
    Path path = Path.of(fileName);
    // Missing paths, directories and other non-regular files give an empty set without touching
    // the caches.
    if (!Files.isRegularFile(path) || Files.notExists(path)) {
      return Collections.emptySet();
    }
    try {
      Instant fileLastModifiedTime = Files.getLastModifiedTime(path).toInstant();
      // The Instant.MIN default makes a file never seen differ, so the first call reads. A file
      // cached at time t1 and written again at t2 is reread.
      if (fileLastModifiedTime.equals(lastModifiedTimeCache.getOrDefault(fileName, Instant.MIN))) {
        return catalogCache.get(fileName);
      } else {
        Set<String> result = readCatalog(fileName);
        lastModifiedTimeCache.put(fileName, fileLastModifiedTime);
        catalogCache.put(fileName, result);
        return result;
      }
    } catch (IOException e) {
      // If reading the time fails, an empty set is returned and earlier cache entries stay as they
      // were.
      return Collections.emptySet();
    }
  }

  /**
   * Returns the set of pathnames in the given DSS file that match
   * the given pattern (which can have wildcard characters).
   * @param fileName the path to a DSS file
   * @param pattern a path pattern with optional wildcard characters
   */
  public Set<String> findPathnames(String fileName, String pattern) {
    Set<String> catalog = getCatalog(fileName);
    DSSPathname pathname = new DSSPathname(pattern);
    // Each part becomes a case-insensitive regex with * turned into .*. Other characters are not
    // escaped, so a dot keeps its regex meaning; a part pattern PRECIP* matches precip-inc.
    String aPartRegex = "(?i)" + pathname.aPart().replace("*", ".*");
    String bPartRegex = "(?i)" + pathname.bPart().replace("*", ".*");
    String cPartRegex = "(?i)" + pathname.cPart().replace("*", ".*");
    String dPartRegex = "(?i)" + pathname.dPart().replace("*", ".*");
    String ePartRegex = "(?i)" + pathname.ePart().replace("*", ".*");
    String fPartRegex = "(?i)" + pathname.fPart().replace("*", ".*");
    Set<String> filtered = new HashSet<>();
    for (String catalogRecord : catalog) {
      DSSPathname path = new DSSPathname(catalogRecord);
      String a = path.aPart();
      String b = path.bPart();
      String c = path.cPart();
      String d = path.dPart();
      String e = path.ePart();
      String f = path.fPart();
      // A record is kept only when all six parts match in full, because String.matches covers the
      // whole string; an empty pattern part matches only an empty part.
      if (a.matches(aPartRegex)
        && b.matches(bPartRegex)
        && c.matches(cPartRegex)
        && d.matches(dPartRegex)
        && e.matches(ePartRegex)
        && f.matches(fPartRegex))
      {
        filtered.add(catalogRecord);
      }
    }
    // An immutable copy of the matches.
    return Set.copyOf(filtered);
  }

  private static Set<String> readCatalog(String fileName) {
    var catalog = new HecDssCatalog(fileName);
    String[] arr = catalog.getCatalog(false, null);
    // The catalog object is closed once the array is read; duplicate names collapse in the set,
    // and the set is unmodifiable.
    catalog.done();
    return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(arr)));
  }

  public void clearCaches() {
    catalogCache.clear();
    lastModifiedTimeCache.clear();
  }
}
