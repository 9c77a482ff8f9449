package hms.model.data.grid;

import hec.heclib.dss.DSSPathname;

import hms.grid.GridDefinition;
import hms.model.data.entry.DataSourceFactory;

import java.lang.ref.SoftReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import mil.army.usace.hec.vortex.VortexGrid;
import mil.army.usace.hec.vortex.io.DataReader;
import mil.army.usace.hec.vortex.io.TemporalDataReader;

/**
 * Cache of grid data for improved response times. Uses {@link TemporalDataReader} 
 * to read grid metadata and data, and maintains a cache of grid data identified 
 * by time window.
 * <p>
 * Implemented as an enum singleton.
 */
enum GridReaderCache {
  INSTANCE;

  private static final Logger logger
      = Logger.getLogger(GridReaderCache.class.getName());

  /**
   * One open reader per data source. Equal DataSourceFactory keys share a reader.
   */
  private final Map<DataSourceFactory, TemporalDataReader> readerCache;
  /**
   * Grids are held through soft references, so the JVM may reclaim them under memory pressure. A
   * cleared reference counts as a cache miss.
   */
  private final Map<GridCacheKey, SoftReference<VortexGrid>> gridDataCache;
  /**
   * File modification time seen when each reader was last created. Any change triggers a new
   * reader.
   */
  private final Map<DataSourceFactory, Instant> lastModifiedTimeCache;

  /**
   * Creates the empty caches.
   */
  GridReaderCache() {
    readerCache = new ConcurrentHashMap<>();
    gridDataCache = new ConcurrentHashMap<>();
    lastModifiedTimeCache = new ConcurrentHashMap<>();
  }

  /**
   * Removes all items from the grid cache.
   */
  void clearAll() {
    // Readers are closed before the map is cleared so their files are released.
    readerCache.values()
        .forEach(GridReaderCache::closeReader);
    readerCache.clear();
    gridDataCache.clear();
    lastModifiedTimeCache.clear();
  }

  /**
   * Invalidates cache items that reference the given data source.
   *
   * @param source  the data source
   */
  void invalidate(DataSourceFactory source) {
    // Remove reader from cache.
    TemporalDataReader reader = readerCache.remove(source);
    if (reader != null) {
      closeReader(reader);
    }
    // Remove grids for this reader from cache.
    for (GridCacheKey key : gridDataCache.keySet()) {
      if (Objects.equals(key.source(), source)) {
        gridDataCache.remove(key);
      }
    }
    // Remove modified timestamp from cache.
    lastModifiedTimeCache.remove(source);
  }

  /**
   * Returns the internal unit string, if present, or an empty string.
   *
   * @param source  the grid data source
   * @return a unit string or empty string if not found
   */
  String getDataUnits(DataSourceFactory source) {
    // A missing file or a reader that failed to open gives "" here.
    return Optional.ofNullable(refreshReader(source))
        .flatMap(TemporalDataReader::getDataUnits)
        .orElse("");
  }

  /**
   * Returns the grid start time.
   *
   * @param source  the grid data source
   * @return a {@link ZonedDateTime} or null if not found
   */
  ZonedDateTime getStartTime(DataSourceFactory source) {
    return Optional.ofNullable(refreshReader(source))
        .flatMap(TemporalDataReader::getStartTime)
        .orElse(null);
  }

  /**
   * Returns the grid end time.
   *
   * @param source  the grid data source
   * @return a {@link ZonedDateTime} or null if not found
   */
  ZonedDateTime getEndTime(DataSourceFactory source) {
    return Optional.ofNullable(refreshReader(source))
        .flatMap(TemporalDataReader::getEndTime)
        .orElse(null);
  }

  /**
   * Returns the grid geometry of the given data source.
   *
   * @param source  the grid data source
   * @return a {@link GridDefinition}, or null if not found
   */
  GridDefinition getGridDefinition(DataSourceFactory source) {
    return Optional.ofNullable(refreshReader(source))
        .flatMap(TemporalDataReader::getGridDefinition)
        .map(GridDefinition::fromGrid)
        .orElse(null);
  }

  /**
   * Returns a {@code VortexGrid} between the start and end time.
   *
   * @param source  the grid data source
   * @param start   the start {@code ZonedDateTime}
   * @param end     the end {@code ZonedDateTime}
   * @return a {@code VortexGrid} or null if no grid data is found
   */
  VortexGrid getGrid(DataSourceFactory source, ZonedDateTime start, ZonedDateTime end) {
    // Update the reader, if necessary.
    TemporalDataReader reader = refreshReader(source);
    if (reader == null) {
      return null;
    }
    // Check the cache for this start and end time.
    GridCacheKey key = new GridCacheKey(source, start, end);
    // A missing entry and a reclaimed soft reference are both treated as a miss.
    VortexGrid cachedGrid = Optional.ofNullable(gridDataCache.get(key))
        .map(SoftReference::get)
        .orElse(null);
    // If a valid cached grid was found, return it immediately.
    if (cachedGrid != null) {
      return cachedGrid;
    }
    // Read grid from reader.
    VortexGrid newGrid = reader.read(start, end).orElse(null);
    if (newGrid != null) {
      gridDataCache.put(key, new SoftReference<>(newGrid));
    }
    return newGrid;
  }

  /**
   * Returns a {@code VortexGrid} nearest to the provided time.
   *
   * @param source  the grid data source
   * @param time    the {@code ZonedDateTime}
   * @return a {@code VortexGrid} or null if no grid data is found
   */
  VortexGrid getNearestGrid(DataSourceFactory source, ZonedDateTime time) {
    // Update the reader, if necessary.
    TemporalDataReader reader = refreshReader(source);
    if (reader == null) {
      return null;
    }
    // Nearest-time reads bypass the grid cache.
    return reader.readNearest(time).orElse(null);
  }

  /**
   * Returns a {@code VortexGrid} containing the entire period of record data.
   *
   * @param source  the grid data source
   * @return a {@code VortexGrid} or null if no grid data is found
   */
  VortexGrid getDefaultGrid(DataSourceFactory source) {
    // Update the reader, if necessary.
    TemporalDataReader reader = refreshReader(source);
    if (reader == null) {
      return null;
    }
    // Read start and end dates from metadata.
    ZonedDateTime startTime = reader.getStartTime().orElse(null);
    ZonedDateTime endTime = reader.getEndTime().orElse(null);
    // Read grid from the grid cache.
    return getGrid(source, startTime, endTime);
  }

  /**
   * Returns an array containing the minimum and maximum grid data points.
   *
   * @param source  the grid data source
   * @param start   the start {@code ZonedDateTime}
   * @param end     the end {@code ZonedDateTime}
   * @return a 2-member array containing the minimum and maximum grids
   */
  VortexGrid[] getMinMaxGrids(DataSourceFactory source, ZonedDateTime start,
                              ZonedDateTime end) {
    // Update the reader, if necessary.
    TemporalDataReader reader = refreshReader(source);
    if (reader == null) {
      // An empty array, not null, is returned when there is no reader.
      return new VortexGrid[]{};
    }
    return reader.getMinMaxGridData(start, end);
  }

  /**
   * Returns the grid value at the provided grid index.
   *
   * @param source  the grid data source
   * @param start   the start {@code ZonedDateTime}
   * @param end     the end {@code ZonedDateTime}
   * @param index   the index of the desired grid point
   * @return the value or {@code NaN}
   */
  double getValue(DataSourceFactory source, ZonedDateTime start, ZonedDateTime end, int index) {
    // NaN is returned when no grid exists for the window.
    return Optional.ofNullable(getGrid(source, start, end))
        .map(grid -> grid.getValue(index))
        .orElse(Double.NaN);
  }

  /**
   * Returns a {@link TemporalDataReader} given a {@code DataSourceFactory}.
   *
   * @param source  the grid data source
   * @return a reader or null if not found
   */
  private TemporalDataReader refreshReader(DataSourceFactory source) {
    // If the filename isn't a file, return null.
    Path path = Path.of(source.getFilename());
    // A missing file or a directory returns null before the caches are touched. A reader already
    // cached for that source stays cached until invalidated or cleared.
    if (!Files.isRegularFile(path) || Files.notExists(path)) {
      return null;
    }
    // If it has been modified since the last read, get new reader.
    Instant filterInstant = DataSourceFactory.lastModified(source);
    // The Instant.MIN default makes the first call for a source always create a reader. Any
    // different time, earlier or later, also forces a new reader.
    if (!filterInstant.equals(lastModifiedTimeCache.getOrDefault(source, Instant.MIN))) {
      TemporalDataReader newReader = createReader(source);
      // Cache the new reader and its last modified time.
      lastModifiedTimeCache.put(source, filterInstant);
      TemporalDataReader oldReader;
      if (newReader != null) {
        oldReader = readerCache.put(source, newReader);
      } else {
        oldReader = readerCache.remove(source);
      }
      if (oldReader != null) {
        closeReader(oldReader);
      }
      // Clear all grids associated with this source.
      gridDataCache.keySet()
          .removeIf(key -> key.source().equals(source));
      // Return new reader
      return newReader;
    }
    // If not modified, return cached reader if present
    else return readerCache.get(source);
  }

  /**
   * Creates and returns a new {@link TemporalDataReader} given a {@code DataSourceFactory}.
   *
   * @param source  the grid data source
   * @return a reader or null if not found
   */
  private static TemporalDataReader createReader(DataSourceFactory source) {
    String filename = source.getFilename();
    String pathname = source.getPathname();
    // Modify pathnames if DSS file
    if (source.getType().isDss()) {
      DSSPathname path = new DSSPathname(pathname);
      path.setDPart("*");
      path.setEPart("*");
      pathname = path.toString();
    }
    // Create the reader.
    try {
      return TemporalDataReader.create(DataReader.builder()
          .path(filename)
          .variable(pathname)
          .build()
      );
    } catch (Exception e) {
      logger.severe("Failed to create TemporalDataReader from DataSource:" + source);
      return null;
    }
  }

  /**
   * Closes the data reader without throwing an I/O exception.
   *
   * @param reader  the reader to close
   */
  private static void closeReader(TemporalDataReader reader) {
    // Exceptions are swallowed so that clearAll keeps closing the remaining readers.
    try {
      reader.close();
    } catch (Exception e) {
      logger.warning(e.getMessage());
    }
  }

}
