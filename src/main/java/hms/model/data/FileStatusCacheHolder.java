/*
 * Holds the single FileStatusCache, built when getInstance first initializes this class; class
 * initialization makes that creation happen once.
 */
package hms.model.data;

import java.io.IOException;

/**
 * An initialization-on-demand holder for FileStatusCache.
 * Used internally by FileStatusCache.
 */
class FileStatusCacheHolder {
  static final FileStatusCache instance = createInstance();

  private static FileStatusCache createInstance() {
    try {
      return new FileStatusCache();
    } catch (IOException e) {
      // A failed watch service surfaces as an initializer error when the holder is first used.
      throw new ExceptionInInitializerError(
          "Failed to initialize FileStatusCache: " + e.getMessage());
    }
  }
}
