/*
 * Caches, per absolute path, whether a regular file exists and its last-modified time, and drops
 * entries when the file system reports changes. getStatus registers a watch on the file's
 * directory and fills the map on the first lookup. A daemon thread started in the constructor
 * blocks on the watch service and evicts the paths named by each event, so the next getStatus
 * reads them again. invalidate removes one path and cancels its directory watch when no other
 * cached path lives there. The single instance comes from getInstance.
 */
package hms.model.data;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Caches file existence and last modified time for efficiency.
 */
public final class FileStatusCache {
  private static final Logger LOGGER = Logger.getLogger(FileStatusCache.class.getName());
  /**
   * Keys are absolute paths, matching both parsePath and the resolved event targets.
   */
  private final Map<Path, FileStatus> fileStatuses = new ConcurrentHashMap<>();
  /**
   * One key per directory; watchDirectory checks for an existing key before registering.
   */
  private final Map<Path, WatchKey> watchKeys = new ConcurrentHashMap<>();
  private final WatchService watchService;

  FileStatusCache() throws IOException {
    watchService = FileSystems.getDefault().newWatchService();
    Thread thread = new Thread(this::processEvents);
    thread.setDaemon(true);
    thread.start();
  }

  public static FileStatusCache getInstance() {
    return FileStatusCacheHolder.instance;
  }

  public FileStatus getStatus(String pathString) {
    Path path = parsePath(pathString);
    // Null, blank or unparsable strings give a non-existent status that is not cached.
    if (path == null) {
      return new FileStatus(false, Instant.MIN);
    }
    // The watch is registered before the status is read, so a change made after registration
    // produces an event that evicts the entry.
    watchDirectory(path.getParent());
    return fileStatuses.computeIfAbsent(path, this::readStatus);
  }

  public void invalidate(String pathString) {
    Path path = Path.of(pathString).toAbsolutePath();
    fileStatuses.remove(path);
    Path parent = path.getParent();
    // The directory watch stays while any other cached file shares the parent; otherwise it is
    // cancelled and its key dropped.
    boolean isCachedParent = fileStatuses.keySet()
        .stream()
        .anyMatch(p -> Objects.equals(p.getParent(), parent));
    if (!isCachedParent) {
      WatchKey key = watchKeys.remove(parent);
      if (key != null) {
        key.cancel();
      }
    }
  }

  private FileStatus readStatus(Path path) {
    // Directories and missing files are cached as not existing, with Instant.MIN as the time.
    if (!Files.isRegularFile(path)) {
      return new FileStatus(false, Instant.MIN);
    }
    Instant lastModifiedTime;
    try {
      lastModifiedTime = Files.getLastModifiedTime(path).toInstant();
    } catch (IOException e) {
      LOGGER.finest(e.getMessage());
      // An unreadable time still counts as existing, with Instant.MIN as the time.
      lastModifiedTime = Instant.MIN;
    }
    return new FileStatus(true, lastModifiedTime);
  }

  private void watchDirectory(Path path) {
    if (path == null) {
      return;
    }
    path = path.toAbsolutePath();
    if (watchKeys.containsKey(path)) {
      return;
    }
    var kinds = new WatchEvent.Kind<?>[] {
        StandardWatchEventKinds.ENTRY_CREATE,
        StandardWatchEventKinds.ENTRY_MODIFY,
        StandardWatchEventKinds.ENTRY_DELETE
    };
    try {
      WatchKey watchKey = path.register(watchService, kinds);
      watchKeys.put(path, watchKey);
    } catch (IOException e) {
      LOGGER.finest(e.getMessage());
    }
  }

  private void processEvents() {
    // Runs until the thread is interrupted; takeKey returns null on interrupt, which ends the
    // loop.
    while (!Thread.currentThread().isInterrupted()) {
      WatchKey key = takeKey();
      if (key == null) {
        break;
      }
      evictChanged(key);
      resetKey(key);
    }
  }

  private WatchKey takeKey() {
    try {
      return watchService.take();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }
  }

  private void evictChanged(WatchKey key) {
    Path directory = (Path) key.watchable();
    for (WatchEvent<?> event : key.pollEvents()) {
      if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
        // Events were lost, so every cached status in this directory is evicted.
        fileStatuses.keySet().removeIf(p -> directory.equals(p.getParent()));
        continue;
      }
      // The event context is relative to the watched directory, so it is resolved against it to
      // match the map keys.
      Path target = directory.resolve((Path) event.context()).toAbsolutePath();
      fileStatuses.remove(target);
    }
  }

  private void resetKey(WatchKey key) {
    // A false reset means the key is no longer valid, so its entry is dropped and a later
    // getStatus registers the directory again.
    if (!key.reset()) {
      Path directory = (Path) key.watchable();
      watchKeys.remove(directory);
    }
  }

  private static Path parsePath(String pathString) {
    if (pathString == null || pathString.isBlank()) {
      return null;
    }
    try {
      return Path.of(pathString).toAbsolutePath();
    } catch (InvalidPathException e) {
      LOGGER.finest(e.getMessage());
      return null;
    }
  }
}
