package hms.geo;

import hec.heclib.util.HecTime;

import hms.HmsVersion;
import hms.Strings;
import hms.basin.delineation.BasinDelineator;
import hms.basin.delineation.ExternalProcess;
import hms.grid.FloatGrid;
import hms.grid.GridDefinition;
import app.raster.algebra.Operation;
import app.raster.algebra.RasterCalculator;
import app.raster.io2.GdalUtils;
import app.raster.io.AbstractRaster;
import app.raster.io.RasterSource;
import app.raster.io.TiffRasterWriter;
import app.terrain.recondition.SunExposureCalculator;
import app.terrain.recondition.TerrainExporter;
import hms.model.ProjectListenerAdapter;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.util.FilePaths;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.UnitConverter;
import javax.measure.quantity.Area;
import javax.measure.quantity.Length;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.TranslateOptions;
import org.gdal.gdal.WarpOptions;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

import systems.uom.common.USCustomary;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

/**
 * Represents terrain (elevation) data for a basin, stored in a directory
 * containing one subdirectory per coordinate reference system.
 */
public class MathUtil implements Comparable {

  private static final Logger LOGGER = Logger.getLogger(MathUtil.class.getName());
  private static final String threadCount;
  public static final Unit<Area> SQUARE_KILOMETRE;
  public static final Unit<Area> SQUARE_MILE;

  private static final ExecutorService executor;

  private String name;
  private String description;
  private String directory;
  /**
   * Maps a directory index to the CRS string of the elevation file in that index's directory.
   * Index 0 holds the source terrain, and every reprojection is made from it. A concurrent map
   * because warp tasks write to it from the executor thread while other threads read it.
   */
  private final Map<Integer, String> directoryByIndex = new ConcurrentHashMap<>();
  private ElevationModel units;
  private Quantity<Area> streamThreshold;
  private final List<Integer> solarShadingDays;
  private final HecTime lastModified;
  private boolean created;
  private final List<TerrainHandle> listeners;
  private ProjectListenerAdapter model;
  private final PropertyChangeSupport changeSupport;
  private final ReentrantLock lock = new ReentrantLock();

  // initialize static fields
  static {
    if (USCustomary.getInstance() == null) {
      LOGGER.warning("USCustomary system of units not initialized");
    }
    // Leaves one processor free, with a floor of one: 8 processors give "7" and a single processor
    // gives "1". Kept as a string because it is passed as the mpiexec -n argument.
    threadCount = Integer.toString(Math.max(1, Runtime.getRuntime()
        .availableProcessors() - 1));
    // writeReport and parseAreaUnit compare against these exact constants.
    SQUARE_KILOMETRE =
        MetricPrefix.KILO(Units.METRE).multiply(MetricPrefix.KILO(Units.METRE)).asType(Area.class);
    SQUARE_MILE =
        USCustomary.MILE.multiply(USCustomary.MILE).asType(Area.class);
    // One thread is shared by every instance, so reprojections run one at a time across all
    // terrain boxes. warpTask relies on this when it rechecks the cache before creating a
    // directory.
    executor = Executors.newSingleThreadExecutor();
  }

  /**
   * Constructs a new terrain box with a given name.
   *
   * @param name the terrain name
   */
  public MathUtil(String name) {
    this.name = name;
    this.description = "";
    this.directory = buildDirectory(name);
    this.solarShadingDays = new ArrayList<>();

    // Unit system 1 selects feet; any other value selects metres.
    if (ProjectDataRegistry.getSettings().getUnitSystem() == 1) {
      this.units = ElevationModel.FEET;
    } else {
      this.units = ElevationModel.METERS;
    }

    this.lastModified = new HecTime(10);
    this.lastModified.setCurrent();
    this.created = true;

    this.listeners = new ArrayList<>();
    initModel();

    this.changeSupport = new PropertyChangeSupport(this);
  }

  /**
   * Constructs a new terrain box by reusing an existing terrain dataset.
   *
   * @param terrain the terrain dataset to reuse
   * @param name    the name for the new terrain box
   */
  public MathUtil(MathUtil terrain, String name) {
    this.created = false;
    this.name = name;
    this.description = terrain.getDescription();
    this.directory = buildDirectory(this.name);

    // Copy the default (index 0/explicit) terrain file CRS entry.
    this.directoryByIndex.put(0, terrain.directoryByIndex.get(0));

    this.units = terrain.getUnits();
    this.solarShadingDays = new ArrayList<>();
    this.solarShadingDays.addAll(terrain.getSolarShadingDays());
    this.lastModified = new HecTime(10);
    this.lastModified.setCurrent();
    this.listeners = new ArrayList<>();
    this.created = true;
    this.changeSupport = new PropertyChangeSupport(this);
    initModel();

    // use path objects so we don't have to manually insert file separators
    Path p1 = Path.of(terrain.getTerrainFile());
    // Only the base elevation file in directory 00 is copied. Only index 0 is in the cache, so
    // other index directories are recreated by reprojection on demand.
    Path p2 = Path.of(getTerrainFile());

    // copy files to new terrain directory
    copyFiles(Map.ofEntries(Map.entry(p1, p2)));
  }

  // build the terrain model to serve as a project change listener
  private void initModel() {
    model = new TerrainComponent(this, ProjectDataRegistry.getProject());
  }

  // allows us to clean up resources internally
  public void dispose() {
    // Released from a snapshot, so a listener that removes itself during release does not disturb
    // the iteration.
    for (TerrainHandle l : snapshotListeners()) {
      l.release();
    }

    synchronized (listeners) {
      listeners.clear();
    }

    // release the project listener
    if (model != null) {
      model.onProjectClosing();
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MathUtil terrainBox = (MathUtil) o;
    // Identity is the name alone, matching hashCode; directory, units and all other fields are
    // ignored.
    return Objects.equals(this.name, terrainBox.name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name);
  }

  /**
   * Register the specified listener for notifications of changes to this
   * terrain box instance.
   *
   * @param l the terrain listener
   */
  public void addListener(TerrainHandle l) {
    synchronized (listeners) {
      listeners.add(l);
    }
  }

  /**
   * Removes the specified listener from the internal listener list.
   *
   * @param l the terrain listener
   */
  public void removeListener(TerrainHandle l) {
    synchronized (listeners) {
      listeners.remove(l);
    }
  }

  /**
   * Compares two terrain box instances using their names.
   *
   * @param other an Object whose name must be non-null
   * @return a negative integer, zero, or a positive integer as this name is
   * less than, equal to, or greater than the specified name
   */
  public int compareByName(MathUtil other) {
    String thisName = this.getName();
    String otherName = other.getName();

    return DataUtil.getCollator()
        .compare(thisName, otherName);
  }

  /**
   * Returns the terrain box name.
   *
   * @return the name
   */
  public String getName() {
    lock.lock();
    try {
      return name;
    } finally {
      lock.unlock();
    }
  }

  /** The terrain's name, under which the terrain tasks find it (the selected terrain's, for the GIS menu). */
  public String getBasinName() {
    return getName();
  }

  /**
   * Sets the terrain box name.
   *
   * @param name the new name
   */
  public void setName(String name) {
    String oldName = this.name;

    lock.lock();
    try {
      // prevent unnecessary notification when the names match
      if (DataUtil.getCollator()
          .equals(oldName, name)) {
        return;
      }

      // move existing files to the directory for the new name
      Path existingRoot = Path.of(directory);
      this.name = name;
      this.directory = buildDirectory(this.name);
      var newRoot = Path.of(directory);
      // Files follow the new name, and the old directory is removed once emptied.
      moveTree(existingRoot, newRoot);
    } finally {
      lock.unlock();
    }

    // Fired after unlock and after the files have moved, so listeners see the new directory.
    fireNameChanged(oldName, name);
  }

  /**
   * Returns the terrain box description.
   *
   * @return the description
   */
  public String getDescription() {
    lock.lock();
    try {
      return description;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Sets the terrain box description.
   *
   * @param description the new description
   */
  public void setDescription(String description) {
    lock.lock();
    try {
      if (Objects.equals(this.description, description)) {
        return;
      }
      this.description = description;
    } finally {
      lock.unlock();
    }

    fireDescriptionChanged(description);
  }

  /**
   * Loads grid geometry information from the terrain dataset.
   *
   * @param projection coordinate reference system identifier string for
   *                   terrain file
   */
  public GridDefinition loadGridDefinition(String projection) {
    String dataFile = getDataFilePath(projection);

    try (AbstractRaster p = AbstractRaster.open(dataFile)) {
      return p.getGridDefinition();
    } catch (IOException e) {
      LOGGER.log(Level.SEVERE, e, e::getMessage);
    }

    // Reached only after a read failure, which is logged before this throws.
    throw new IllegalStateException("GridDefinition could not be read");
  }

  public String getCrs() {
    String demFile = getTerrainFile();
    return GdalUtils.getProjection(demFile);
  }

  // read no data value from terrain file
  private double readNoDataValue() {
    String demFile = getTerrainFile();

    try (AbstractRaster p = AbstractRaster.open(demFile)) {
      return p.getOutputNoData();
    } catch (IOException e) {
      LOGGER.log(Level.SEVERE, e, e::getMessage);
    }

    throw new IllegalStateException("No data value could not be read");
  }

  /**
   * Returns the vertical units (elevation model).
   *
   * @return the units
   */
  public ElevationModel getUnits() {
    lock.lock();
    try {
      return units;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Sets the vertical units (elevation model).
   *
   * @param units the new units
   */
  private void setUnits(ElevationModel units) {
    lock.lock();
    try {
      if (this.units.equals(units)) {
        return;
      }

      this.units = units;
    } finally {
      lock.unlock();
    }

    // Fires only when the unit actually changes; existing files are not rescaled by this call.
    fireUnitsChanged(units);
  }

  /**
   * Determines whether the vertical units are meters.
   *
   * @return true if the units are meters
   */
  public boolean isMeters() {
    lock.lock();
    try {
      return units.equals(ElevationModel.METERS);
    } finally {
      lock.unlock();
    }
  }

  /**
   * Determines whether the vertical units are feet.
   *
   * @return true if the units are feet, otherwise false
   */
  public boolean isFeet() {
    lock.lock();
    try {
      return units.equals(ElevationModel.FEET);
    } finally {
      lock.unlock();
    }
  }

  /**
   * Gets the full path to the GIS data file.
   *
   * @param projection coordinate reference system identifier string for
   *                   terrain file
   * @return the full path
   */
  public String getDataFilePath(String projection) {
    lock.lock();
    try {
      // May block while a reprojection for an uncached CRS runs; see findOrWarpIndex.
      return terrainFileForIndex(directoryIndexFor(projection));
    } finally {
      lock.unlock();
    }
  }

  /**
   * Gets the terrain directory.
   *
   * @return the terrain directory
   */
  public String getTerrainDirectory() {
    lock.lock();
    try {
      return this.directory;
    } finally {
      lock.unlock();
    }
  }

  // builds the default directory based on the terrain name
  private static String buildDirectory(String name) {
    String dataDir = DataUtil.getTerrainDir();
    String saveName = FileUtil.sanitizeName(name);
    return Paths.get(dataDir, saveName)
        .toString();
  }

  /**
   * Sets the terrain directory and rescans it for terrain files.
   *
   * @param directory the terrain directory
   */
  public void setTerrainDirectory(String directory) {
    lock.lock();
    try {
      var name = FileUtil.sanitizeName(this.name);
      // The sanitized name is appended unless the path already ends with it: "/proj/terrain" with
      // name "Ridge" becomes "/proj/terrain/Ridge".
      this.directory = directory.endsWith(name) ? directory : Paths.get(directory, name)
          .toString();
      directoryByIndex.clear();
      reloadCachedIndex();
    } finally {
      lock.unlock();
    }
  }

  // moves files to a new location. If source and destination paths are the
  // same we move the files to a temporary location first.
  private void moveTree(Path source, Path target) {
    // Insertion order matters: when a temporary directory is used, source-to-temp must run before
    // temp-to-target.
    Map<Path, Path> pathMap = new LinkedHashMap<>();
    if (source.toString()
        .equalsIgnoreCase(target.toString())) {
      // Paths that differ only in case, as when "ridge" is renamed to "Ridge", are moved in two
      // steps through a temporary directory.
      var temp = createTempDirectory();
      // If no temporary directory can be made, nothing is moved.
      if (temp == null) {
        return;
      }
      pathMap.put(source, temp);
      pathMap.put(temp, target);
    } else {
      pathMap.put(source, target);
    }

    for (Map.Entry<Path, Path> entry : pathMap.entrySet()) {
      Path s = entry.getKey();
      Path t = entry.getValue();

      Map<Path, Path> fileMap = new HashMap<>();
      List<Path> emptyDirs = new ArrayList<>();

      // retrieve file paths
      try (Stream<Path> walk = Files.walk(s)) {
        // Everything that is not a regular file is collected as a directory, including the walk
        // root. So s itself is removed once its files have moved out.
        walk.forEach(p -> {
          if (Files.isRegularFile(p)) {
            fileMap.put(p, t.resolve(s.relativize(p)));
          } else {
            emptyDirs.add(p);
          }
        });
      } catch (IOException e) {
        LOGGER.log(Level.WARNING, e, e::getMessage);
      }

      // move files
      moveFiles(fileMap);

      // delete empty directories
      Collections.reverse(emptyDirs);
      // Files.walk lists parents before children. The reversal above deletes the deepest
      // directories first, so each one is empty when its turn comes.
      deleteFiles(emptyDirs);
    }
  }

  // creates a temporary directory to store files while moving
  private static Path createTempDirectory() {
    try {
      var root = Path.of(DataUtil.getTerrainDir());
      return Files.createTempDirectory(root, "temp_");
    } catch (IOException e) {
      LOGGER.log(Level.SEVERE, e, e::getMessage);
    }

    return null;
  }

  /**
   * Gets the path to a coordinate reference system specific terrain
   * directory.
   *
   * @param projection coordinate reference system identifier string for
   *                   terrain file
   * @return the full path
   */
  public String getCrsDirectoryPath(String projection) {
    return indexDirectory(directoryIndexFor(projection));
  }

  // builds a terrain directory path for the supplied directory index
  private String indexDirectory(int directoryIndex) {
    // Index 3 gives "03", 12 gives "12" and 100 gives "100". The -1 returned when no index can be
    // found gives a "-1" directory.
    String dir = String.format("%02d", directoryIndex);
    return Paths.get(this.directory, dir)
        .toString();
  }

  // builds the directory path for the original terrain file
  private String baseDirectory() {
    return indexDirectory(0);
  }

  /**
   * Gets the path to the explicit terrain file for this box.
   *
   * @return the full path to the elevation file
   */
  public String getTerrainFile() {
    return terrainFileForIndex(0);
  }

  /** The elevation raster of the terrain; see getTerrainFile. */
  public String getPath() {
    return getTerrainFile();
  }

  // builds a terrain file path for the supplied directory index
  private String terrainFileForIndex(int directoryIndex) {
    lock.lock();
    try {
      String directoryPath = indexDirectory(directoryIndex);
      String elevationName = DataUtil.getElevationTif();
      return Paths.get(directoryPath, elevationName)
          .toString();
    } finally {
      lock.unlock();
    }
  }

  /**
   * Gets the path to the north-south slope file.
   *
   * @return the full path to the north-south slope file
   */
  String getNorthSouthSlopeFile() {
    String dir = baseDirectory();
    return Paths.get(dir, "northsouthslope.tif")
        .toString();
  }

  /**
   * Gets the path to the west-east slope file.
   *
   * @return the full path to the west-east slope file
   */
  public String getWestEastSlopeFile() {
    String dir = baseDirectory();
    return Paths.get(dir, "westeastslope.tif")
        .toString();
  }

  /**
   * Gets the path to the aspect file.
   *
   * @return the full path to the aspect file
   */
  public String getAspectFile() {
    String dir = baseDirectory();
    return Paths.get(dir, "aspect.tif")
        .toString();
  }

  /**
   * Returns a list of solar shading days.
   *
   * @return the solar shading days
   */
  private List<Integer> getSolarShadingDays() {
    lock.lock();
    try {
      return List.copyOf(solarShadingDays);
    } finally {
      lock.unlock();
    }
  }

  /**
   * Adds a specific day to produce a solar shading terrain file for.
   *
   * @param day ordinal day of year
   * @return true if the day is valid and was not previously added to the set
   */
  private boolean addSolarShadingDay(int day) {
    int count = 0;

    lock.lock();
    try {
      // Day 366 is rejected, so the last day of a leap year is never stored. hasSolarShadingDay
      // below takes lock again, which ReentrantLock allows.
      if (day < 1 || day > 365) {
        return false;
      }

      // we don't add duplicate solar shading days
      if (hasSolarShadingDay(day)) {
        return false;
      }

      var value = Integer.valueOf(day);
      solarShadingDays.add(value);
      // Kept in ascending order, so writeReport lists days in order.
      Collections.sort(solarShadingDays);
      return true;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Determines whether this terrain box has any solar shading files.
   *
   * @return true if this box has any shading files
   */
  public boolean hasShadingFiles() {
    // Checks every day from 1 to 365 in directory 00, whether or not the day is in
    // solarShadingDays.
    for (int day = 1; day < 366; day++) {
      Path p = Path.of(dayFilePath(day));
      if (Files.isRegularFile(p) && Files.exists(p)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Determines whether the supplied calendar day is in the list of solar
   * shading days.
   *
   * @param day ordinal day
   * @return true if the day is a solar shading day
   */
  public boolean hasSolarShadingDay(int day) {
    boolean result = false;

    lock.lock();
    try {
      if (day < 1 || day > 365) {
        return false;
      }

      for (var d : solarShadingDays) {
        if (d == day) {
          result = true;
          break;
        }
      }

      return result;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Obtains an array of TIFF filenames for this terrain box.
   *
   * @return the TIFF file paths
   */
  public String[] getTifFiles() {
    return findTifFiles(directory);
  }

  // finds TIFF files relative to the supplied search path
  private String[] findTifFiles(String baseDirectory) {
    var dir = Path.of(baseDirectory);
    if (Files.notExists(dir)) {
      return new String[0];
    }

    var matcher = FileSystems.getDefault()
        .getPathMatcher("glob:**/*.{tif,tiff}");
    List<String> saveList = new ArrayList<>();

    try (Stream<Path> walk = Files.walk(dir)) {
      walk.forEach(p -> {
        if (matcher.matches(p)) {
          saveList.add(p.toString());
        }
      });
    } catch (IOException e) {
      LOGGER.log(Level.WARNING, e, e::getMessage);
    }

    return saveList.toArray(String[]::new);
  }

  /**
   * An array of *.tif* files beneath the terrain directory.
   *
   * @return an array of TIFF file names
   */
  String[] listTifFiles() {
    var dir = Path.of(getTerrainDirectory());
    if (Files.notExists(dir)) {
      return new String[0];
    }

    // The trailing * also matches auxiliary files such as "elevation.tif.aux.xml", which
    // findTifFiles leaves out.
    var matcher = FileSystems.getDefault()
        .getPathMatcher("glob:**/*.{tif,tiff}*");
    List<String> saveList = new ArrayList<>();

    try (Stream<Path> walk = Files.walk(dir)) {
      walk.forEach(p -> {
        if (matcher.matches(p)) {
          saveList.add(p.toString());
        }
      });
    } catch (IOException e) {
      LOGGER.log(Level.WARNING, e, e::getMessage);
    }

    return saveList.toArray(String[]::new);
  }

  /**
   * Delete this terrain box's directory and its contents.
   */
  void deleteDirectory() {
    var dir = Path.of(this.directory);
    try (Stream<Path> walk = Files.walk(dir)) {
      walk.sorted(Comparator.reverseOrder()) // reverse for deletion
          .forEach(p -> {
            try {
              Files.deleteIfExists(p);
            } catch (IOException e) {
              LOGGER.warning(e::getMessage);
            }
          });
    } catch (IOException e) {
      LOGGER.log(Level.WARNING, e, e::getMessage);
    }
  }

  // delete a single terrain data file directory
  private void deleteCrsDirectory(String projection) {
    if (projection == null) {
      return;
    }

    var dir = Path.of(getCrsDirectoryPath(projection));
    // If the directory is already gone, the cache entry is left as it is.
    if (Files.notExists(dir)) {
      return;
    }

    try (Stream<Path> walk = Files.walk(dir)) {
      walk.sorted(Comparator.reverseOrder()) // reverse for deletion
          .forEach(p -> {
            try {
              Files.deleteIfExists(p);
            } catch (IOException e) {
              LOGGER.warning(e::getMessage);
            }
          });
    } catch (IOException e) {
      LOGGER.log(Level.WARNING, e, e::getMessage);
    }

    // The directory has just been deleted, so isRegularFile is false and the index comes from the
    // directory name itself.
    int index = parseDirectoryIndex(dir);
    directoryByIndex.remove(index);
  }

  // deletes the supplied files
  private static void deleteFiles(List<Path> files) {
    var fileArray = files.stream()
        .map(Path::toString)
        .toArray(String[]::new);
    deleteFilesMatching(fileArray);
  }

  // deletes the supplied files and files matching them using glob patterns
  private static void deleteFilesMatching(String... files) {
    for (String file : files) {
      var filePath = Path.of(file);
      var pattern = String.format("glob:**/%s.*", file);
      var matcher = FileSystems.getDefault()
          .getPathMatcher(pattern);
      List<Path> pathList = new ArrayList<>();

      pathList.add(filePath);

      // The sidecar search walks the whole parent directory tree. If the parent does not exist,
      // the walk fails and is logged, and the file itself is still passed to deleteIfExists.
      try (Stream<Path> walk = Files.walk(filePath.getParent())) {
        walk.forEach(path -> {
          if (matcher.matches(path)) {
            pathList.add(path);
          }
        });
      } catch (IOException e) {
        LOGGER.log(Level.WARNING, e, e::getMessage);
      }

      for (Path p : pathList) {
        try {
          Files.deleteIfExists(p);
        } catch (IOException e) {
          LOGGER.log(Level.WARNING, e, e::getMessage);
        }
      }
    }
  }

  /**
   * Determines whether this terrain box has a data file associated with it.
   *
   * @return true if the data file exists and is a regular file
   */
  public boolean hasTerrainFile() {
    Path p = Path.of(getTerrainFile());
    return Files.isRegularFile(p) && Files.exists(p);
  }

  /**
   * Determines whether this terrain box has a data file for the specified
   * coordinate reference system.
   *
   * @param crs the coordinate reference system
   * @return true if the data file exists for the coordinate reference system
   */
  private boolean hasDataFile(String crs) {
    Path p = Path.of(getDataFilePath(crs));
    return Files.isRegularFile(p) && Files.exists(p);
  }

  /**
   * Determines whether this terrain box has a reconditioned terrain file.
   *
   * @return true if the data file exists and is a regular file
   */
  private boolean hasReconditionedFile(String projection) {
    Path p = Path.of(reconditionedFilePath(projection));
    return Files.isRegularFile(p) && Files.exists(p);
  }

  /**
   * Determines whether this terrain box has a sink fill file.
   *
   * @param projection coordinate reference system identifier string for
   *                   terrain file
   * @return true if the sink fill file exists and is a regular file
   */
  public boolean hasSinkFillFile(String projection) {
    Path p = Path.of(sinkFillFilePath(projection));
    return Files.isRegularFile(p) && Files.exists(p);
  }

  /**
   * Determines whether this terrain box has a location of sinks file.
   *
   * @param projection coordinate reference system identifier string for
   *                   terrain file
   * @return true if the sinks file exists and is a regular file
   */
  private boolean hasSinkLocationsFile(String projection) {
    Path p = Path.of(sinkLocationsFilePath(projection));
    return Files.isRegularFile(p) && Files.exists(p);
  }

  /**
   * Determines whether this terrain box has a flow direction file.
   *
   * @param projection coordinate reference system identifier string for
   *                   terrain file
   * @return true if the file exists and is a regular file
   */
  private boolean hasFlowDirectionFile(String projection) {
    Path p = Path.of(flowDirectionFilePath(projection));
    return Files.isRegularFile(p) && Files.exists(p);
  }

  /**
   * Determines whether this terrain box has a slope file for the specified
   * coordinate reference system.
   *
   * @param projection coordinate reference system identifier string
   * @return true if the file exists and is a regular file
   */
  private boolean hasSlopeFile(String projection) {
    Path p = Path.of(slopeFilePath(projection));
    return Files.isRegularFile(p) && Files.exists(p);
  }

  /**
   * Determines whether this terrain box has a flow accumulation file.
   *
   * @param projection coordinate reference system identifier string for
   *                   terrain file
   * @return true if the flow accumulation file exists and is a regular file
   */
  private boolean hasFlowAccumulationFile(String projection) {
    Path p = Path.of(flowAccumulationFilePath(projection));
    return Files.isRegularFile(p) && Files.exists(p);
  }

  /**
   * Determines if this terrain box has flow direction, slope, and flow
   * accumulation files associated with it.
   *
   * @param projection coordinate reference system identifier string for
   *                   terrain file
   * @return true if all files exist, otherwise false
   */
  public boolean hasFlowDirectionSlopeAndAccumulationFiles(String projection) {
    return hasFlowDirectionFile(projection) &&
        hasSlopeFile(projection) &&
        hasFlowAccumulationFile(projection);
  }

  /**
   * Determines whether this terrain box has a streams file.
   *
   * @param projection coordinate reference system identifier string for
   *                   terrain file
   * @return true if the streams file exists and is a regular file
   */
  public boolean hasStreamsFile(String projection) {
    Path p = Path.of(streamsFilePath(projection));
    return Files.isRegularFile(p) && Files.exists(p);
  }

  /**
   * Determines whether this terrain box has a binary stream file.
   *
   * @return true if the binary stream file exists and is a regular file
   */
  public boolean hasBinaryStreamsFileFor(String projection) {
    Path p = Path.of(binaryStreamsFilePath(projection));
    return Files.isRegularFile(p) && Files.exists(p);
  }

  /**
   * Determines whether this terrain box has a north-south slope file.
   *
   * @return true if the file exists and is a regular file
   */
  private boolean hasNorthSouthSlopeFile() {
    Path p = Path.of(getNorthSouthSlopeFile());
    return Files.isRegularFile(p) && Files.exists(p);
  }

  /**
   * Determines whether this terrain box has a west-east slope file.
   *
   * @return true if the file exists and is a regular file
   */
  private boolean hasWestEastSlopeFile() {
    Path p = Path.of(getWestEastSlopeFile());
    return Files.isRegularFile(p) && Files.exists(p);
  }

  /**
   * Determines whether this terrain box has an aspect file.
   *
   * @return true if the aspect file exists and is a regular file
   */
  private boolean hasAspectFile() {
    Path p = Path.of(getAspectFile());
    return Files.isRegularFile(p) && Files.exists(p);
  }

  /**
   * Determines whether this terrain box has all slope files.
   *
   * @return true if all files exist, otherwise false
   */
  public boolean hasAllSlopeFiles() {
    return hasNorthSouthSlopeFile() &&
        hasWestEastSlopeFile() &&
        hasAspectFile();
  }

  public boolean hasSlopeAspect() {
    return hasAllSlopeFiles();
  }

  public boolean hasSolarShading() {
    return hasShadingFiles();
  }

  /**
   * True while another thread holds the terrain (its files are being written), so a new
   * elevation processing must not start.
   */
  public boolean isUnavailable() {
    return lock.isLocked() && !lock.isHeldByCurrentThread();
  }

  /** Processes the elevation file the user chose into this terrain's data file. */
  public void processElevation(String filePath) {
    createTerrainFile(filePath);
  }

  /**
   * Creates a terrain file (first time). Non-TIFF source data is translated
   * to GeoTIFF and the coordinate reference system is stored for later use.
   *
   * @param filePath the terrain data file name
   */
  public void createTerrainFile(String filePath) {
    var dst = Path.of(getTerrainFile());

    // create the parent directory as needed
    try {
      Files.createDirectories(dst.getParent());
    } catch (IOException e) {
      LOGGER.log(Level.WARNING, e, e::getMessage);
    }

    // acquire lock and delete any existing dataset
    boolean reportChange = false;
    lock.lock();
    try {
      try {
        Files.deleteIfExists(dst);
      } catch (IOException e) {
        LOGGER.log(Level.SEVERE, e, e::getMessage);
      }

      // make sure the coordinate reference system is set on the source
      // file
      var srcCrs = GdalUtils.getProjection(filePath);
      if (srcCrs == null) {
        LOGGER.log(Level.SEVERE, "CRS is null for input terrain file");
        // Returning here skips fireChanged, and any previous terrain file has already been
        // deleted.
        return;
      }

      String fileExt = FileUtil.getExtension(filePath);
      // Only an extension equal to "tif" is copied unchanged; every other extension goes through
      // gdal.Translate.
      if (fileExt.equals("tif")) {
        try {
          var src = Path.of(filePath);
          Files.copy(src, dst);
        } catch (IOException e) {
          LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
      } else {
        List<String> optList = new ArrayList<>();

        // only set GeoTIFF format and compression for now
        optList.add("-of");
        optList.add("GTiff");
        optList.add("-co");
        optList.add("COMPRESS=DEFLATE");

        Vector<String> options = new Vector<>(optList);
        TranslateOptions opt = new TranslateOptions(options);

        // open dataset
        Dataset src = gdal.Open(filePath);

        // translate file
        Dataset translated = gdal.Translate(dst.toString(), src, opt);

        // clean up
        opt.delete();
        if (translated != null) {
          translated.delete();
        }
        src.delete();
      }

      // The index 0 CRS is read from the written file, not from the source.
      String crs = GdalUtils.getProjection(dst.toString());
      directoryByIndex.put(0, crs);

      // recondition terrain as needed
      reconditionElevation(dst);

      reportChange = true;
    } finally {
      lock.unlock();

      // Listeners are notified only after unlock, so listener work never runs while lock is held.
      if (reportChange) {
        fireChanged();
      }
    }
  }

  // adjusts the vertical units of a reprojected terrain file
  private void registerTerrainFile(String filePath) {
    var p = Path.of(filePath);
    reconditionElevation(p);
  }

  // Checks elevation (z) units and makes adjustments as needed. If the
  // horizontal units of the file match the vertical units no changes are
  // made.
  private void reconditionElevation(Path dst) {
    String crs = GdalUtils.getProjection(dst.toString());
    Unit<Length> sourceUnits = Strings.lengthUnitOf(crs);

    var targetUnits = this.units.getUnit();
    // Matching units leave the file untouched; the temporary copy is made only when a scale is
    // needed.
    if (sourceUnits.equals(targetUnits)) {
      return;
    }

    // Converts one vertical unit into the horizontal unit of the CRS. With vertical units of feet
    // and a metre-based CRS, one foot converts to 0.3048 m, so a cell of 1000 is rewritten as
    // 304.8.
    double scale = targetUnits.getConverterTo(sourceUnits)
        .convert(1.0);
    var dstParent = dst.getParent();
    var scaleTemp = Paths.get(dstParent.toString(), "elev_pre_zconv.tif");
    try {
      // The file is copied aside and removed so the writer below can create a new file at dst
      // while reading from the copy. The copy is deleted at the end and never kept.
      Files.deleteIfExists(scaleTemp);
      Files.copy(dst, scaleTemp);
      Files.deleteIfExists(dst);
    } catch (IOException e) {
      LOGGER.log(Level.SEVERE, e, e::getMessage);
    }

    try (RasterSource raster = RasterSource.open(scaleTemp.toString());) {
      GridDefinition grid = raster.getGrid();
      double nd = raster.getNoDataValue();

      try (TiffRasterWriter writer =
              TiffRasterWriter.builder()
                  .path(dst.toString())
                  .grid(grid)
                  .noData(nd)
                  .build()) {

        // Multiplied as long so the count cannot overflow int: 50000 columns by 50000 rows is 2.5
        // billion cells.
        long cellCount = (long) grid.getColumns() * grid.getRows();
        for (int i = 0; i < cellCount; i++) {
          float value = raster.valueAt(i);

          // save no data value rather than scaling
          float saveValue = (float) nd;

          // Nodata cells are written unchanged, because scaling the sentinel would turn it into an
          // ordinary elevation.
          if (value != nd) {
            // scale source values
            saveValue = (float) (value * scale);
          }

          writer.setValue(i, saveValue);
        }
      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, e, e::getMessage);
    }

    try {
      Files.deleteIfExists(scaleTemp);
    } catch (IOException e) {
      LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }

  /** Creates the slope and aspect files; see computeSlopes. */
  public void computeSlopeAspect() {
    computeSlopes();
  }

  // creates slope and aspect files
  public void computeSlopes() {
    boolean completed = false;
    lock.lock();

    try {
      // bail if slope files exist
      if (hasAllSlopeFiles()) {
        // Returns only when all three files exist. If any one is missing, all three are deleted
        // and rebuilt.
        return;
      }

      // source file and destination files
      var src = getTerrainFile();
      var dst1 = getNorthSouthSlopeFile();
      var dst2 = getWestEastSlopeFile();
      var dst3 = getAspectFile();

      // delete files if they exist
      deleteFilesMatching(dst1, dst2, dst3);

      // The argument order is west-east before north-south, then aspect.
      int status = new BasinDelineator().computeSlopeAndAspect(src, dst2, dst1, dst3);
      if (status != 0) {
        LOGGER.warning("Non-zero status");
      }
      completed = true;
    } finally {
      lock.unlock();

      if (completed) {
        fireFailed();
      }
    }
  }

  public void computeSolarShading(List<Integer> newDays, Quantity<Length> minAltitude) {
    Instant start = Instant.now();

    // terrain procedure completed status indicator
    AtomicBoolean status = new AtomicBoolean(false);

    lock.lock();
    try {
      // copy the list for manipulation
      List<Integer> days = new ArrayList<>();
      for (Integer d : newDays) {
        days.add(d);
      }

      // the terrain file must exist before processing
      var src = getTerrainFile();
      FloatGrid dem;
      // The terrain is read once, and the same grid is handed to every day's calculator.
      try (AbstractRaster s = AbstractRaster.open(src)) {
        dem = s.toFloatCoverage();
      } catch (IOException e) {
        Level l = Level.SEVERE;
        LOGGER.log(l, e, e::getMessage);
        // Returning here leaves status false, so no completion event fires. The finally block
        // still logs the elapsed time.
        return;
      }

      // set up exporter tasks
      List<TerrainExporter> tasks = new ArrayList<>();

      // Any existing output for a requested day is deleted before that day's task is built.
      days.forEach(d -> {
        // delete files that match the working filename
        String dst = dayFilePath(d);
        var dstPath = Path.of(dst);
        try {
          Files.deleteIfExists(dstPath);
        } catch (IOException e) {
          LOGGER.warning(e::getMessage);
        }

        // create exporter objects
        SunExposureCalculator calc =
            SunExposureCalculator.builder()
                .terrain(dem)
                .units(getUnits())
                .day(d)
                .minAltitude(minAltitude)
                .build();
        tasks.add(TerrainExporter.builder()
                .calculator(calc)
                .output(dst)
                .build());
      });

      AtomicInteger completedCount = new AtomicInteger();
      List<Integer> completedDays = Collections.synchronizedList(new ArrayList<>());

      // Process tasks in parallel, reporting progress as each one completes
      int totalCount = tasks.size();
      // Tasks run on the common fork-join pool while this thread keeps lock. Each task touches
      // only its own exporter, the counters and the synchronized list.
      tasks.parallelStream()
          .forEach(t -> {
            t.addListener(e -> {
              int currentCount = completedCount.incrementAndGet();
              // 3 of 8 tasks done gives 37.5, truncated to 37. The listener runs on worker
              // threads, so progress events can arrive out of order.
              float percent = (float) currentCount / totalCount * 100;
              int intPercent = (int) percent;
              // With a null old value, PropertyChangeSupport fires every time, even when the
              // percent repeats.
              changeSupport.firePropertyChange("shadingProgress", null, intPercent);
            });
            t.export();
            // Days are gathered here and added to solarShadingDays only after all tasks finish.
            // addSolarShadingDay drops duplicates and days outside 1 to 365.
            completedDays.add(t.getDay());
            status.set(true); // at least one process was successful
          });

      // add all completed days to shading list
      completedDays.forEach(this::addSolarShadingDay);

    } finally {
      lock.unlock();

      // Fired after unlock; a single finished task is enough.
      if (status.get()) {
        fireCompleted();
      }

      // 3725 seconds is logged as 1:02:05.
      long elapsedTime = Duration.between(start, Instant.now())
          .toSeconds();

      LOGGER.info(
          () ->
              String.format(
                  "Solar shading processing time: %d:%02d:%02d%n",
                  elapsedTime / 3600, (elapsedTime % 3600) / 60, (elapsedTime % 60)));
    }
  }

  /**
   * Sets the vertical units to meters.
   */
  public void setMetricUnits() {
    setUnits(ElevationModel.METERS);
  }

  /**
   * Sets the vertical units to feet.
   */
  public void setImperialUnits() {
    setUnits(ElevationModel.FEET);
  }

  // returns the index directories directly beneath the terrain directory
  private String[] listIndexDirectories() {
    var rootDir = Path.of(getTerrainDirectory());
    if (Files.notExists(rootDir)) {
      return new String[0];
    }

    // get directories at the next level beneath terrain directory
    try (Stream<Path> walk = Files.walk(rootDir, 1)) {
      // the first match is the terrain directory (parent)
      return walk.filter(p -> Files.isDirectory(p))
          .skip(1)
          .map(Path::toString)
          .toArray(String[]::new);
    } catch (IOException e) {
      LOGGER.log(Level.WARNING, e, e::getMessage);
    }

    return new String[0];
  }

  // Determine the corresponding directory index, reprojecting the source
  // terrain data as needed. When the source elevation file is missing we
  // return -1.
  private int directoryIndexFor(String projection) {
    // we already have a directory index that matches the projection
    int index = findCachedIndex(projection);
    // Every path getter and file check that takes a projection comes through here. For a CRS not
    // yet cached, the call blocks until that CRS has been reprojected.
    if (index >= 0) {
      return index;
    }

    // reproject elevation data
    return findOrWarpIndex(projection);
  }

  // searches the directory-index cache for an entry whose CRS matches,
  // returns the directory index or -1 when no match is found
  private int findCachedIndex(String projection) {
    for (var entry : directoryByIndex.entrySet()) {
      int index = entry.getKey();
      String crs = entry.getValue();

      // matching coordinate reference system strings
      if (Strings.isSameCrs(crs, projection)) {
        return index;
      }
    }

    return -1;
  }

  /**
   * A path to a regular file is resolved to its directory first. "03" parses to 3; a non-numeric
   * name such as "temp_123" gives -1.
   */
  private int parseDirectoryIndex(Path path) {
    // we could have a *.tif file or a directory
    var dir = Files.isRegularFile(path) ? path.getParent() : path;
    var sFileName = dir.getName(dir.getNameCount() - 1)
        .toString();
    try {
      return Integer.parseInt(sFileName);
    } catch (NumberFormatException e) {
      LOGGER.warning(e::getMessage);
    }

    // the directory is not named with an int
    return -1;
  }

  // returns the next directory index available for reprojecting data
  private int nextFreeIndex() {
    // Returns the lowest index in 0..size-1 that has no entry, otherwise size. With keys {0, 1, 3}
    // the size is 3 and index 2 is free, so 2 is returned; with {0, 1, 2} it returns 3.
    for (int i = 0; i < directoryByIndex.size(); i++) {
      String crs = directoryByIndex.get(Integer.valueOf(i));
      if (crs == null) {
        return i;
      }
    }

    // no directories are "free" so we add one
    return directoryByIndex.size();
  }

  // migrates legacy terrain files (elevation and basin elevation) to the
  // indexed directory scheme.
  public void upgradeLegacyLayout() {
    // only migrate files when they were saved using older software
    String version =
        ProjectDataRegistry.getTaskManager()
            .savedModelVersion();
    // Both migrations run only for projects saved before 4.12.0. Elevation files go first because
    // basin migration resolves directory indexes from the directory 00 elevation file and its
    // cache entry.
    if (HmsVersion.compareVersions(version, "4.12.0") < 0) {
      migrateElevationFiles();
      migrateBasinFiles();
    }
  }

  private void migrateElevationFiles() {
    final Map<Path, Path> fileMap = new HashMap<>();

    // Move top-level terrain files of this box to Terrain/<name>/00/<filename>
    var src = Path.of(DataUtil.getTerrainDir());
    var globString =
        "glob:**/*"
            + FileUtil.sanitizeName(this.name)
            + ".{elevation,northsouthslope,westeastslope,aspect,shading*}.tif*";
    var globMatcher = FileSystems.getDefault()
        .getPathMatcher(globString);

    // Depth 1 keeps files already inside terrain box directories from matching.
    try (Stream<Path> walk = Files.walk(src, 1)) { // only walk top-level
      walk.forEach(
          p -> {
            if (globMatcher.matches(p)) {
              var elements = p.toString()
                  .split("\\.");
              // Keeps the last two dot-separated parts of the path: "Terrain/Ridge.elevation.tif"
              // becomes "elevation.tif", and "Ridge.shading120.tif" becomes "shading120.tif".
              var legacyFilename = elements[elements.length - 2] + "." + elements[elements.length - 1];
              Path target = Paths.get(baseDirectory(), legacyFilename);
              fileMap.put(p, target);
            }
          });
    } catch (IOException e) {
      LOGGER.log(Level.WARNING, e, e::getMessage);
    }

    // move files to new locations
    moveFiles(fileMap);

    // read values from elevation file (if it exists)
    findElevationFile(fileMap.values())
        .ifPresent(
            f -> {
              // set the crs as this directory projection
              directoryByIndex.put(0, GdalUtils.getProjection(f.toString()));

              // we also need to make sure the elevation data has z
              // values consistent with the horizontal units of the
              // dataset
              reconditionElevation(f);
            });
  }

  private void migrateBasinFiles() {
    final Map<Path, Path> fileMap = new HashMap<>();

    // Basin elevation files; not stored with terrain data
    var globString =
        "glob:**/*{elevation,reconditioned,demsd8,flowaccum,flowdir,sinkfill,sinklocs,str_bin,streams}.tif*";
    var globMatcher = FileSystems.getDefault()
        .getPathMatcher(globString);

    // basin files are stored in the basin directory
    var basinList = ProjectDataRegistry.getProject()
        .getBasinProxyList();
    for (var basinProxy : basinList) {
      var basinModel = basinProxy.acquire();
      try {
        // we are only interested in basins assigned to this terrain box
        var extent = basinModel.getExtent();
        if (!extent
            .getTerrainName()
            .equals(this.name)) {
          continue;
        }

        // the projection for the basin determines the directory where
        // we write supporting elevation data
        int dirIndex = directoryIndexFor(extent.getCrs());
        // When the CRS cannot be resolved, the basin files go to directory 00 rather than a "-1"
        // directory.
        String dayDir = indexDirectory(Math.max(dirIndex, 0));

        var basinDirectory = Path.of(basinModel.getGisStore()
            .getStorageFilePath());

        // skip a basin of this terrain box that has no directory
        if (Files.notExists(basinDirectory)) {
          // The remaining basins are still processed. The finally block still releases this
          // proxy.
          continue;
        }

        // move *.tif elevation files to the same index directory
        try (Stream<Path> walk = Files.walk(basinDirectory, 1)) {
          // only produce source/destination paths for matching
          // .tif files
          walk.forEach(
              p -> {
                if (globMatcher.matches(p)) {
                  var fileName = p.getFileName()
                      .toString();
                  Path target = Paths.get(dayDir, fileName);
                  fileMap.put(p, target);
                }
              });
        }

        // delete the saved elevation file that has not been
        // re-conditioned
        Files.deleteIfExists(Paths.get(basinDirectory.toString(), "elev_pre_zconv.tif"));
      } catch (IOException e) {
        LOGGER.log(Level.SEVERE, e, e::getMessage);
      } finally {
        basinProxy.release();
      }
    }

    // move files to new locations
    moveFiles(fileMap);

    // read values from elevation file (if it exists)
    findElevationFile(fileMap.values())
        .ifPresent(
            f -> {
              // set the crs as this directory projection
              directoryByIndex.put(0, GdalUtils.getProjection(f.toString()));

              // we also need to make sure the elevation data has z
              // values consistent with the horizontal units of the
              // dataset
              reconditionElevation(f);
            });
  }

  // looks for elevation.tif in the supplied collection
  private Optional<Path> findElevationFile(Collection<Path> values) {
    // Only a target inside a directory named 00 counts. Basin elevation files moved to a
    // reprojected index directory therefore do not reset the index 0 CRS.
    var ef = FileSystems.getDefault()
        .getPathMatcher("glob:**/00/*elevation.tif");

    return values.stream()
        .filter(ef::matches)
        .findAny();
  }

  // Moves files according to the supplied map. If the containing directory
  // for the destination does not exist it is created. If the source does
  // not exist or the destination already exists, the source is deleted.
  private void moveFiles(Map<Path, Path> fileMap) {
    // move files to new locations
    for (Map.Entry<Path, Path> entry : fileMap.entrySet()) {
      var key = entry.getKey();
      var value = entry.getValue();
      try {
        if (Files.exists(key) && Files.notExists(value)) {
          Files.createDirectories(value.getParent());
          Files.move(key, value);
        } else {
          // delete source file
          Files.deleteIfExists(key);
        }
      } catch (IOException e) {
        LOGGER.log(Level.SEVERE, e, e::getMessage);
      }
    }
  }

  private void copyFiles(Map<Path, Path> fileMap) {
    // copy files to new locations
    for (Map.Entry<Path, Path> entry : fileMap.entrySet()) {
      var key = entry.getKey();
      var value = entry.getValue();
      try {
        // Unlike moveFiles, the source is left in place when the target already exists.
        if (Files.exists(key) && Files.notExists(value)) {
          Files.createDirectories(value.getParent());
          Files.copy(key, value);
        }
      } catch (IOException e) {
        LOGGER.log(Level.SEVERE, e, e::getMessage);
      }
    }
  }

  // rebuilds the directory-index cache from the terrain files on disk
  private void reloadCachedIndex() {
    // Only index directories that contain the standard elevation file contribute. Entries are
    // added or overwritten but never removed, which is why setTerrainDirectory clears the map
    // first.
    var elevationFiles = listTerrainFiles();
    for (String elevationFile : elevationFiles) {
      Path p = Path.of(elevationFile);
      if (Files.notExists(p)) {
        continue;
      }

      // A directory whose name is not numeric is recorded under key -1.
      int index = parseDirectoryIndex(p);
      var crs = GdalUtils.getProjection(elevationFile);
      directoryByIndex.put(Integer.valueOf(index), crs);
    }
  }

  // Retrieves terrain data file paths based on the known terrain
  // directories and a standard terrain file name.
  private String[] listTerrainFiles() {
    String tifName = DataUtil.getElevationTif();
    String[] dataDirectories = listIndexDirectories();
    String[] filesToCheck = new String[dataDirectories.length];

    for (int i = 0; i < dataDirectories.length; i++) {
      String eachFolder = dataDirectories[i];
      filesToCheck[i] = eachFolder + File.separator + tifName;
    }

    return filesToCheck;
  }

  // Reprojects the terrain data into a new directory on the single-thread
  // executor and returns its index, or -1 on failure.
  private int findOrWarpIndex(String projection) {
    // we need the source data file in order for this method to work
    if (!hasTerrainFile()) {
      return -1;
    }

    // reproject the data and add a directory
    var warpTask = warpTask(projection);
    // The caller blocks until the warp finishes. The warp task never takes lock, so callers such
    // as getDataFilePath can wait here while holding lock without deadlocking with it.
    var task = executor.submit(warpTask);

    try {
      // wait for completion
      return task.get();
    } catch (InterruptedException e) {
      LOGGER.severe(e::getMessage);
      Thread.currentThread()
          .interrupt();
    } catch (ExecutionException e) {
      LOGGER.severe(e::getMessage);
    }

    // Interruption and task failure both end here with -1.
    return -1;
  }

  // builds a single task that reprojects elevation data to the supplied
  // projection
  private Callable<Integer> warpTask(String projection) {
    return () -> {
      // the projection may be assigned to a directory by the time the
      // task is executed
      int index = findCachedIndex(projection);
      // No other warp task can run between this check and the cache put below, because the
      // executor has one thread. Two requests for the same CRS therefore produce one directory.
      if (index >= 0) {
        return index;
      }

      // we need to verify projection details before reprojecting data
      if (!Strings.isValidCrs(projection)) {
        LOGGER.warning("Invalid Coordinate Referencing System");
        return -1;
      }

      // we can use the index as the folder/directory
      int newIndex = nextFreeIndex();
      // Uses the same "%02d" naming as indexDirectory, so the index maps back to this directory.
      String newFolder = String.format("%02d", newIndex);
      String newDir = Paths.get(directory, newFolder)
          .toString();

      // create the new directory as necessary
      try {
        Files.createDirectories(Path.of(newDir));
      } catch (IOException e) {
        LOGGER.log(Level.SEVERE, e, e::getMessage);
      }

      // reproject needs source and destination file paths
      var elevString = DataUtil.getElevationTif();
      // Reprojections are always made from the original in directory 00, never from another
      // reprojected copy.
      var src = Paths.get(directory, "00", elevString)
          .toString();
      var dst = Paths.get(newDir, elevString)
          .toString();

      var options = warpOptions(projection);
      Dataset elevData = gdal.Open(src, gdalconstConstants.GA_ReadOnly);
      // Warp writes dst directly. The returned and source datasets are deleted to release their
      // native handles.
      Dataset warped = gdal.Warp(dst, new Dataset[] {elevData}, new WarpOptions(new Vector<>(options)));
      warped.delete();
      elevData.delete();

      // data have been reprojected
      directoryByIndex.put(Integer.valueOf(newIndex), projection);

      // adjust terrain as necessary
      registerTerrainFile(dst);

      return newIndex;
    };
  }

  // terrain file options for reprojected terrain data
  private List<String> warpOptions(String projection) {
    List<String> list = new ArrayList<>();
    list.add("-of");
    list.add("GTiff");
    list.add("-t_srs");
    list.add(projection);
    list.add("-r");
    list.add("bilinear");
    list.add("-co");
    list.add("COMPRESS=DEFLATE");
    list.add("TILED=YES");
    list.add("ZLEVEL=1");
    list.add("BIGTIFF=YES");
    return list;
  }

  // deletes index directories whose projection no basin of this terrain uses
  public void removeUnusedDirectories() {
    Collection<String> crsUsed = new HashSet<>();

    // collect the coordinate reference systems used by basins assigned to
    // this terrain box
    var projProxy = ProjectDataRegistry.getProject();
    var basinList = projProxy.getBasinProxyList();
    for (var proxy : basinList) {
      var model = proxy.acquire();
      try {
        var extent = model.getExtent();
        if (extent
            .getTerrainName()
            .equals(name)) {
          crsUsed.add(extent.getCrs());
        }
      } finally {
        proxy.release();
      }
    }

    // now delete any directories that were not found
    List<String> deleteList = new ArrayList<>();
    var entries = directoryByIndex.entrySet();
    for (var entry : entries) {
      int index = entry.getKey();
      String crs = entry.getValue();

      // the original terrain directory is always kept
      boolean found = index == 0;

      for (String c : crsUsed) {
        if (Strings.isSameCrs(crs, c)) {
          found = true;
          break;
        }
      }

      if (!found) {
        deleteList.add(crs);
      }
    }

    // Deletion waits until the scan is done. deleteCrsDirectory resolves each CRS back to its
    // index and removes that cache entry.
    for (var crs : deleteList) {
      deleteCrsDirectory(crs);
    }
  }

  /**
   * Applies the specified properties to this terrain box.
   *
   * @param lines the lines of text to apply
   */
  public void applyProperties(List<ParsedLine> lines) {
    // created stays false while properties load and becomes true again at the end.
    setCreated(false);
    var dateTime = new HecTime(10);

    for (ParsedLine line : lines) {
      // don't process lines that were previously used
      if (line.used) {
        continue;
      }

      if (line.key.equalsIgnoreCase("Description")) {
        setDescription(line.value);
        line.used = true;
      } else if (line.key.equalsIgnoreCase("TerrainFileName")) {
        // discontinued
        line.used = true;
      } else if (line.key.equalsIgnoreCase("VerticalUnits")) {
        if (line.value.equalsIgnoreCase("Feet")) {
          setImperialUnits();
        } else if (line.value.equalsIgnoreCase("Meters")) {
          setMetricUnits();
        }
      } else if (line.key.equalsIgnoreCase("StreamThreshold")) {
        applyStreamThreshold(line.value);
        line.used = true;
      } else if (line.key.equalsIgnoreCase("TerrainDirectory")) {
        // handle directory separators that belong to other
        // operating systems
        var sourceDirectory = FilePaths.normalizeSeparators(line.value);

        // relative directories are based on the working directory
        var directoryPath = Path.of(sourceDirectory);
        // The reloadCachedIndex call after the loop scans whatever directory this leaves in place.
        directory =
            directoryPath.isAbsolute() ?
                directoryPath.toString() :
                DataUtil.getWorkingDir() + File.separator + directoryPath;

        line.used = true;
      } else if (line.key.equalsIgnoreCase("ElevationFileName")) {
        // discontinued; do nothing
        line.used = true;
      } else if (line.key.equalsIgnoreCase("NorthSouthSlopeFileName")) {
        // discontinued; do nothing
        line.used = true;
      } else if (line.key.equalsIgnoreCase("WestEastSlopeFileName")) {
        // discontinued; do nothing
        line.used = true;
      } else if (line.key.equalsIgnoreCase("AspectFileName")) {
        // discontinued; do nothing
        line.used = true;
      } else if (line.key.equalsIgnoreCase("SolarShadingDay")) {
        // A value that is not an integer throws NumberFormatException out of this method. An
        // integer outside 1 to 365 is dropped by addSolarShadingDay.
        int day = Integer.parseInt(line.value);
        addSolarShadingDay(day);
        line.used = true;
      } else if (line.key.equalsIgnoreCase("LastModifiedDate")) {
        if (line.value != null && line.value.length() > 0) {
          dateTime.setDate(line.value);
          line.used = true;
        }
      } else if (line.key.equalsIgnoreCase("LastModifiedTime")) {
        if (line.value != null && line.value.length() > 0) {
          dateTime.setTime(line.value);
          line.used = true;
        }
      } else if (line.key.equalsIgnoreCase("End")) {
        line.used = true;
      }
    }

    // scan the terrain directory for files
    reloadCachedIndex();

    // update modified date
    if (dateTime.isDefined()) {
      // The file stores UTC (see writeReport), so the parsed time is converted back to local time.
      HecTime modifiedTime = FileUtil.toLocalTime(dateTime);
      setLastModified(modifiedTime);
    }
    setCreated(true);
  }

  /**
   * Writes out terrain report information to the print writer.
   *
   * @param out the print writer
   */
  public void writeReport(PrintWriter out) {
    out.println();
    out.println("Terrain Data: " + this.getName());
    out.println("     Description: " + this.getDescription());

    // report directories relative to the program working directory
    var workingDir = DataUtil.getWorkingDir();
    out.println(
        "     Terrain Directory: " + FileUtil.stripParentPath(workingDir, getTerrainDirectory()));

    if (isFeet()) {
      out.println("     Vertical Units: Feet");
    } else if (isMeters()) {
      out.println("     Vertical Units: Meters");
    }

    // report stream threshold if available
    if (streamThreshold != null) {
      var unit = streamThreshold.getUnit();
      // Any unit other than SQUARE_KILOMETRE is reported as "mi2". The "value unit" form written
      // here is what applyStreamThreshold reads back.
      String units = unit.equals(MathUtil.SQUARE_KILOMETRE) ? "km2" : "mi2";
      var unformatted = streamThreshold.getValue()
          .toString();
      var report = unformatted + " " + units;
      out.println("     Stream Threshold: " + report);
    }

    // report exported solar shading days
    List<Integer> solarShadingDays = getSolarShadingDays();
    for (Integer integer : solarShadingDays) {
      String shadingDay = integer.toString();
      out.println("     Solar Shading Day: " + shadingDay);
    }

    // write out last modified date/time
    HecTime d = getLastModified();
    if (d.isDefined()) {
      // d is local time but we write UTC time (default format)
      HecTime timeDate = FileUtil.toUtcTime(d);
      out.println("     Last Modified Date: " + timeDate.date());
      out.println("     Last Modified Time: " + timeDate.time());
    }

    // end objects tags with the keyword "End"
    out.println("End:");
  }

  // overwrites last modified date with the specified time
  private void setLastModified(HecTime t) {
    lastModified.set(t);
  }

  // sets the "created" state of this terrain box
  private void setCreated(boolean b) {
    created = b;
  }

  /**
   * Returns the date and time of the last modification made to this object.
   *
   * @return the last modified time
   */
  public HecTime getLastModified() {
    return new HecTime(lastModified);
  }

  // create a snapshot of cached listeners for use in notifications
  private List<TerrainHandle> snapshotListeners() {
    synchronized (listeners) {
      // Copied under the monitor, so a listener can add or remove listeners during a notification
      // without a ConcurrentModificationException.
      return new ArrayList<>(listeners);
    }
  }

  // fires event notification of name change
  private void fireNameChanged(String oldName, String newName) {
    for (var l : snapshotListeners()) {
      l.onRenamed(oldName, newName);
    }
  }

  // fires event notification of description change
  private void fireDescriptionChanged(String description) {
    for (var l : snapshotListeners()) {
      l.onPathChanged(description);
    }
  }

  // fires event notification of units change
  private void fireUnitsChanged(ElevationModel units) {
    for (var l : snapshotListeners()) {
      l.onUnitsChanged(units);
    }
  }

  // fires event notification of a generic change
  private void fireChanged() {
    for (var l : snapshotListeners()) {
      l.onChanged();
    }
  }

  // fires event notification that the slope files were computed
  private void fireFailed() {
    for (var l : snapshotListeners()) {
      l.onLoaded();
    }
  }

  // fires event notification that solar shading has completed
  private void fireCompleted() {
    for (var l : snapshotListeners()) {
      l.onReset();
    }
  }

  /**
   * Helper method that produces the days for shading terrain files over a
   * range of days. The start day is always included; further days are
   * spaced by the specified interval and stay below 365.
   *
   * @param startDay int representing ordinal day
   * @param interval number of days between output datasets
   * @return list of ordinal days, empty if the start day is out of range
   */
  public static List<Integer> daysWithInterval(int startDay, int interval) {
    List<Integer> saveSet = new ArrayList<>();
    if (startDay < 1 || startDay > 365) {
      return saveSet;
    }

    saveSet.add(Integer.valueOf(startDay));
    int day = startDay;

    // Start 1 with interval 30 gives 1, 31, ..., 361, which is 13 days. Start 360 with interval 10
    // gives only 360, since 370 is not below 365.
    while (day + interval < 365) {
      day += interval;
      saveSet.add(Integer.valueOf(day));
    }

    return saveSet;
  }

  // build the exported shading file path
  String dayFilePath(int day) {
    String filename = "shading" + day + ".tif";
    return Paths.get(baseDirectory(), filename)
        .toString();
  }

  // sets the stream threshold for this terrain box
  private void applyStreamThreshold(String s) {
    // "12.5 km2" splits into the value 12.5 and the unit km². Value and unit are separated by a
    // single space, and a line with no space throws ArrayIndexOutOfBoundsException.
    String[] thresholds = s.split(" ");
    double value = parseAreaValue(thresholds[0]);
    var areaUnit = parseAreaUnit(thresholds[1]);
    setStreamThresholdValue(value, areaUnit);
  }

  // prevent the stream threshold function from throwing an exception when
  // parsing a line. The function returns a NaN when the value cannot be
  // parsed.
  private static double parseAreaValue(String value) {
    try {
      return Double.parseDouble(value);
    } catch (NumberFormatException e) {
      LOGGER.log(Level.SEVERE, e, e::getMessage);
    }

    // An unparseable value becomes a NaN threshold instead of aborting the load.
    return Double.NaN;
  }

  private static Unit<Area> parseAreaUnit(String unit) {
    // validate input prior to assigning units
    unit = unit.trim()
        .toLowerCase();

    // Anything not starting with "km", including "mi2" or an unknown unit, is read as square
    // miles.
    boolean isKilometers = unit.startsWith("km");
    return isKilometers ? SQUARE_KILOMETRE : SQUARE_MILE;
  }

  /**
   * Sets the stream threshold for this terrain box.
   *
   * @param threshold stream threshold
   */
  private void setStreamThreshold(Quantity<Area> threshold) {
    // prevents unnecessary processing
    if (Objects.equals(this.streamThreshold, threshold)) {
      return;
    }

    lock.lock();
    try {
      this.streamThreshold = threshold;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Sets the stream threshold for this terrain box. The threshold can be
   * specified in either square kilometers or square miles.
   *
   * @param value     stream threshold value
   * @param areaUnits stream threshold units
   */
  public void setStreamThresholdValue(double value, Unit<Area> areaUnits) {
    setStreamThreshold(Quantities.getQuantity(value, areaUnits));
  }

  /**
   * Returns the stream threshold for this terrain box.
   *
   * @return stream threshold value
   */
  public Quantity<Area> getStreamThreshold() {
    return streamThreshold;
  }

  /**
   * Determines whether this terrain box has a stream threshold value.
   *
   * @return true if this terrain box has a stream threshold
   */
  public boolean hasStreamThreshold() {
    return streamThreshold != null;
  }

  // path to a terrain file with reconditioned elevation data
  public String reconditionedFilePath(String projection) {
    return reconditionedPathForIndex(directoryIndexFor(projection));
  }

  // builds the path for a reprojected, reconditioned elevation dataset
  private String reconditionedPathForIndex(int directoryIndex) {
    String directoryPath = indexDirectory(directoryIndex);
    String sinkfillString = DataUtil.getReconditionedTif();
    return Paths.get(directoryPath, sinkfillString)
        .toString();
  }

  // path to a terrain file with sink-filled elevation data
  public String sinkFillFilePath(String projection) {
    return sinkFillPathForIndex(directoryIndexFor(projection));
  }

  // builds the path for a reprojected, sink-filled elevation dataset
  private String sinkFillPathForIndex(int directoryIndex) {
    String dayDir = indexDirectory(directoryIndex);
    String sinkfillString = DataUtil.getSinkfillTif();
    return Paths.get(dayDir, sinkfillString)
        .toString();
  }

  // path to a terrain file with sink locations
  public String sinkLocationsFilePath(String projection) {
    return sinkLocationsPathForIndex(directoryIndexFor(projection));
  }

  // builds the path for sink locations for a reprojected elevation dataset
  private String sinkLocationsPathForIndex(int directoryIndex) {
    String dayDir = indexDirectory(directoryIndex);
    String sinklocsString = DataUtil.getSinklocsTif();
    return Paths.get(dayDir, sinklocsString)
        .toString();
  }

  // path to a terrain file with flow direction data
  public String flowDirectionFilePath(String projection) {
    return flowDirectionPathForIndex(directoryIndexFor(projection));
  }

  // builds the path for flow direction data associated with a reprojected
  // elevation dataset
  private String flowDirectionPathForIndex(int directoryIndex) {
    String dayDir = indexDirectory(directoryIndex);
    String flowdirString = DataUtil.getFlowdirTif();
    return Paths.get(dayDir, flowdirString)
        .toString();
  }

  // path to a terrain file with slope data
  private String slopeFilePath(String projection) {
    return slopePathForIndex(directoryIndexFor(projection));
  }

  // builds the path for slope data associated with a reprojected
  // elevation dataset
  private String slopePathForIndex(int directoryIndex) {
    String dayDir = indexDirectory(directoryIndex);
    String filename = DataUtil.getDemsd8Tif();
    return Paths.get(dayDir, filename)
        .toString();
  }

  // path to a terrain file with flow accumulation data
  public String flowAccumulationFilePath(String projection) {
    return flowAccumulationPathForIndex(directoryIndexFor(projection));
  }

  // builds the path for flow accumulation data associated with a
  // reprojected elevation dataset
  private String flowAccumulationPathForIndex(int directoryIndex) {
    String dayDir = indexDirectory(directoryIndex);
    String filename = DataUtil.getFlowaccumTif();
    return Paths.get(dayDir, filename)
        .toString();
  }

  // path to a terrain file with stream data
  public String streamsFilePath(String projection) {
    return streamsPathForIndex(directoryIndexFor(projection));
  }

  // builds the path for stream data associated with a reprojected
  // elevation dataset
  private String streamsPathForIndex(int directoryIndex) {
    String dayDir = indexDirectory(directoryIndex);
    String filename = DataUtil.getStreamsTif();
    return Paths.get(dayDir, filename)
        .toString();
  }

  // path to a terrain file with binary stream data
  public String binaryStreamsFilePath(String projection) {
    return binaryStreamsPathForIndex(directoryIndexFor(projection));
  }

  // builds the path for binary stream data associated with a reprojected
  // elevation dataset
  private String binaryStreamsPathForIndex(int directoryIndex) {
    String dayDir = indexDirectory(directoryIndex);
    String filename = DataUtil.getStrBinTif();
    return Paths.get(dayDir, filename)
        .toString();
  }

  /**
   * Creates a pit-removed (sink filled) elevation dataset and a sink
   * locations dataset from the difference between filled and source data.
   */
  public void computeDayTerrain(String projection) {
    // Basin caches are cleared before any file is deleted and refreshed only after all outputs are
    // written.
    clearBasinCaches();

    // source and destination files
    var src =
        hasReconditionedFile(projection) ? reconditionedFilePath(projection) : getDataFilePath(projection);
    var dst1 = sinkFillFilePath(projection);
    var dst2 = sinkLocationsFilePath(projection);

    // delete files if they exist
    deleteFilesMatching(dst1, dst2);

    // remove pits from elevation model
    var command = pitRemoveCommand(src, dst1);
    new ExternalProcess().runCommand(command);

    // build a raster calculator to find places where removing pits
    // changed the original elevation data
    var grid = loadGridDefinition(projection);
    // The nodata value comes from the index 0 terrain file, even when the projection maps to
    // another directory.
    float ndValue = (float) readNoDataValue();

    // subtract original data from filled data using a tolerance of 0.01
    RasterCalculator.builder()
        .output(dst2)
        .grid(grid)
        .noData(ndValue)
        .first(dst1)
        .second(src)
        .operation(Operation.SUBTRACT)
        .tolerance(0.01f)
        .build()
        .run();

    // clear/refresh basin data caches
    refreshBasinCaches();
  }

  /**
   * Procedure for calculating both flow direction and flow accumulation grids.
   *
   * @param projection coordinate reference string identifier
   */
  public void computeDayFlow(String projection) {
    // clear basin data caches so we can write new data
    clearBasinCaches();

    // Determine the slope and direction of water flow away from each cell
    // in the terrain (D8 algorithm). Delete files if needed.
    computeFlowDirection(projection);

    // Determines the number of upstream cells draining into each cell.
    // Delete files if needed.
    computeFlowAccumulation(projection);

    // clear/refresh basin data caches
    refreshBasinCaches();
  }

  // Determine the slope and direction of water flow away from each cell in
  // the terrain (D8 algorithm). Delete files if needed.
  private void computeFlowDirection(String projection) {
    // delete files if they exist
    var dst1 = flowDirectionFilePath(projection);
    var dst2 = slopeFilePath(projection);
    deleteFilesMatching(dst1, dst2);

    // prefer sink fill data
    var src = hasSinkFillFile(projection) ? sinkFillFilePath(projection) : getDataFilePath(projection);
    var command = d8FlowDirCommand(src, dst1, dst2);
    new ExternalProcess().runCommand(command);
  }

  // Determines the number of upstream cells draining into each cell.
  // Delete files if needed.
  private void computeFlowAccumulation(String projection) {
    // delete files if they exist
    var src = flowDirectionFilePath(projection);
    // Reads the flow direction output, so computeFlowDirection must run first.
    var dst = flowAccumulationFilePath(projection);
    deleteFilesMatching(dst);

    var command = areaD8Command(src, dst);
    new ExternalProcess().runCommand(command);
  }

  /**
   * Stream computation procedure for this terrain box.
   *
   * @param projection coordinate reference string identifier
   */
  public void computeStreams(String projection) {
    // clear basin data caches so we can write new data
    clearBasinCaches();

    // computes streams that are above the stream threshold for this
    // terrain box
    var dst1 = binaryStreamsFilePath(projection);
    deleteFilesMatching(dst1);

    // Flow direction and flow accumulation data are required
    var src = flowAccumulationFilePath(projection);

    // Convert the threshold area to the number of cells on which this
    // threshold should apply
    int value = computeThresholdCells();
    // computeSinkFill below reads this command's output, so the order of these steps is fixed.
    var command = thresholdCommand(src, dst1, value);
    new ExternalProcess().runCommand(command);

    // compute streams file
    computeSinkFill(projection);

    // clear/refresh basin data caches
    refreshBasinCaches();
  }

  /**
   * Estimates a stream threshold as one tenth of the largest contributing
   * area in the flow accumulation data of the original terrain.
   *
   * @return the estimated threshold, or 100 square miles if the data cannot
   * be read
   */
  public Quantity<Area> estimateStreamThreshold() {
    String accumFile = flowAccumulationPathForIndex(0);
    try (RasterSource raster = RasterSource.open(accumFile)) {
      GridDefinition grid = raster.getGrid();
      double cellArea = Math.abs(grid.getCellWidth()) * Math.abs(grid.getCellHeight());
      double maxValue = raster.getMaxValue();
      Unit<Length> units = Strings.lengthUnitOf(grid.getCrs());
      // Maximum cell count times cell area, converted to km², times 0.1. For example, 1,000,000
      // cells of 30 m by 30 m is 900 km², giving 90 km².
      return Quantities.getQuantity(maxValue * cellArea
          * (float) units.multiply(units).asType(Area.class).getConverterTo(SQUARE_KILOMETRE).convert(1.0)
          * 0.1, SQUARE_KILOMETRE);
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, e, e::getMessage);
      return Quantities.getQuantity(100, SQUARE_MILE);
    }
  }

  // converts the stream threshold area to the number of cells on which this
  // threshold should apply
  private int computeThresholdCells() {
    // retrieve cell area from the original terrain data
    String crs = directoryByIndex.get(Integer.valueOf(0));
    Unit<Length> units = Strings.lengthUnitOf(crs);
    Unit<Area> areaUnit = units.multiply(units)
        .asType(Area.class);

    var grid = loadGridDefinition(crs);
    double width = Math.abs(grid.getCellWidth());
    double height = Math.abs(grid.getCellHeight());
    double area = width * height;
    var cellArea = Quantities.getQuantity(area, areaUnit);

    // Requires a stream threshold to be set. The threshold is converted to the squared horizontal
    // unit of the index 0 CRS: 1 km² over 30 m cells is 1,000,000 / 900 = 1111.1 cells, truncated
    // to 1111.
    var v1 = streamThreshold.to(areaUnit);
    var v2 = v1.divide(cellArea)
        .getValue();
    return v2.intValue();
  }

  // writes the streams file: scaled flow accumulation values where the
  // binary stream data marks a stream, no data elsewhere
  private void computeSinkFill(String projection) {
    // delete files if they exist
    var src1 = flowAccumulationFilePath(projection);
    var src2 = binaryStreamsFilePath(projection);
    var dst = streamsFilePath(projection);
    deleteFilesMatching(dst);

    // set up for flow accumulated values
    var grid = loadGridDefinition(projection);
    float ndValue = (float) readNoDataValue();

    try (RasterSource accum = RasterSource.open(src1);
        RasterSource bug = RasterSource.open(src2);
        TiffRasterWriter writer = TiffRasterWriter.builder()
            .path(dst)
            .grid(grid)
            .noData(ndValue)
            .build()) {
      // conversion factor from the horizontal units to kilometres
      Unit<Length> u1 = Strings.lengthUnitOf(accum.getGrid()
          .getCrs());
      UnitConverter c1 = u1.getConverterTo(MetricPrefix.KILO(Units.METRE));
      float areaOfOneCell = (float) (c1.convert(Math.abs(grid.getCellWidth())) * c1.convert(Math.abs(grid.getCellHeight())));

      int size = grid.getCellCount();
      for (int i = 0; i < size; i += 1) {
        float val = bug.valueAt(i);
        // Only cells exactly equal to 1 are stream cells; every other value, nodata included, is
        // written as ndValue.
        if (val == 1) {
          float cellCount = accum.valueAt(i);
          float area = cellCount * areaOfOneCell;

          // set feature value
          writer.setValue(i, area);
        } else {
          // set no data value
          writer.setValue(i, ndValue);
        }
      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }

  // builds the pit removal command
  private List<String> pitRemoveCommand(String src, String dst) {
    return Arrays.asList("mpiexec", "-n", threadCount, "pitremove", "-z", src, "-fel", dst);
  }

  // builds the D8 flow direction and slope command
  private List<String> d8FlowDirCommand(String src, String dst1, String dst2) {
    return Arrays.asList("mpiexec", "-n", threadCount, "d8flowdir", "-fel", src, "-p", dst1, "-sd8", dst2);
  }

  // builds the D8 contributing area command
  private List<String> areaD8Command(String src, String dst1) {
    return Arrays.asList("mpiexec", "-n", threadCount, "aread8", "-p", src, "-ad8", dst1, "-nc");
  }

  // stream definition command using contributing areas and the threshold
  // of stream cells
  private List<String> thresholdCommand(String src, String dst, int threshold) {
    return Arrays.asList("mpiexec", "-n", threadCount, "threshold", "-ssa", src, "-src", dst, "-thresh",
        Integer.toString(threshold));
  }

  // clear basin caches so we can write new data
  private void clearBasinCaches() {
    var projProxy = ProjectDataRegistry.getProject();
    var basinList = projProxy.getBasinProxyList();
    for (var proxy : basinList) {
      var model = proxy.acquire();
      try {
        // Matches basins by exact name with equals, not by the collator that setName uses.
        if (model.getExtent().getTerrainName().equals(name)) {
          model.getExtent().fireBeforeTerrainChange();
        }
      } finally {
        proxy.release();
      }
    }
  }

  // refresh basin data caches
  private void refreshBasinCaches() {
    var projProxy = ProjectDataRegistry.getProject();
    var basinList = projProxy.getBasinProxyList();
    for (var proxy : basinList) {
      var model = proxy.acquire();
      try {
        if (model.getExtent().getTerrainName().equals(name)) {
          model.getExtent().fireAfterTerrainChange();
        }
      } finally {
        proxy.release();
      }
    }
  }

  /**
   * An array of files that exist for this terrain box.
   *
   * @return array of existing terrain data for the supplied coordinate
   * reference system
   */
  public TerrainLayer[] availableTerrainFiles(String ids) {
    List<TerrainLayer> existing = new ArrayList<>();
    if (hasDataFile(ids)) {
      existing.add(TerrainLayer.TERRAIN);
    }
    if (hasReconditionedFile(ids)) {
      existing.add(TerrainLayer.RECONDITIONED_TERRAIN);
    }
    if (hasSinkFillFile(ids)) {
      existing.add(TerrainLayer.SINK_FILL);
    }
    if (hasSinkLocationsFile(ids)) {
      existing.add(TerrainLayer.SINK_LOCATIONS);
    }
    if (hasFlowDirectionFile(ids)) {
      existing.add(TerrainLayer.FLOW_DIRECTION);
    }
    if (hasFlowAccumulationFile(ids)) {
      existing.add(TerrainLayer.FLOW_ACCUMULATION);
    }
    if (hasStreamsFile(ids)) {
      existing.add(TerrainLayer.STREAMS);
    }

    return existing.toArray(TerrainLayer[]::new);
  }

  /**
   * Terrain data can be associated with projects that were previously
   * saved. When this is the case we locate the original data files and
   * copy them to the terrain cache directory.
   */
  public void relocateCachedFiles() {
    var rootDir = DataUtil.getTerrainDir();

    // files in the default directory never need relocating
    Map<Path, Path> pathMap = new HashMap<>();
    var name = FileUtil.sanitizeName(this.name);
    var fileArray = listTifFiles();
    for (String f : fileArray) {
      // Any file whose path contains the cache root is treated as already relocated.
      if (f.contains(rootDir)) {
        continue;
      }

      int index = f.indexOf(name);
      // The target keeps everything from the first occurrence of the sanitized name:
      // "/proj/data/Ridge/00/elevation.tif" becomes "<root>/Ridge/00/elevation.tif".
      var target = f.substring(index);
      String dstString = rootDir + File.separator + target;
      Path src = Path.of(f);
      Path dst = Path.of(dstString);
      pathMap.put(src, dst);
    }

    // copy files from project to a new location in the cache
    copyFiles(pathMap);

    // point the terrain directory at the cache
    var newDir = rootDir + File.separator + name;
    // Files are copied, not moved, so the project copies stay; setTerrainDirectory then rescans
    // the cache copy.
    setTerrainDirectory(newDir);
  }

  /**
   * Adds a property change listener to this object.
   *
   * @param listener the listener to add
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  /**
   * Removes a property change listener from this object.
   *
   * @param listener the listener to remove
   */
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  @Override
  public int compareTo(Object o) {
    // Throws ClassCastException for anything that is not a MathUtil.
    return this.compareByName((MathUtil) o);
  }

  /*
   * The forms the basin GIS store calls, by coordinate reference system: the terrain layers in
   * the order availableTerrainFiles lists them, then the binary streams.
   */

  public String getTerrainFilePath(String projection) {
    return getDataFilePath(projection);
  }

  /** The terrain's folder for the reference system, the one its files are in; see getCrsDirectoryPath. */
  public String getCrsDirectory(String projection) {
    return getCrsDirectoryPath(projection);
  }

  public String getReconditionedFilePath(String projection) {
    return reconditionedFilePath(projection);
  }

  public String getSinkFillFilePath(String projection) {
    return sinkFillFilePath(projection);
  }

  public String getSinkLocationsFilePath(String projection) {
    return sinkLocationsFilePath(projection);
  }

  public String getFlowDirectionFilePath(String projection) {
    return flowDirectionFilePath(projection);
  }

  public String getFlowAccumulationFilePath(String projection) {
    return flowAccumulationFilePath(projection);
  }

  public String getStreamsFilePath(String projection) {
    return streamsFilePath(projection);
  }

  public String getBinaryStreamsFilePath(String projection) {
    return binaryStreamsFilePath(projection);
  }

  public boolean hasSinkFill(String projection) {
    return hasSinkFillFile(projection);
  }

  public boolean hasStreams(String projection) {
    return hasStreamsFile(projection);
  }

  public boolean hasBinaryStreams(String projection) {
    return hasBinaryStreamsFileFor(projection);
  }

  /** The stream threshold area. */
  public boolean hasThresholdArea() {
    return hasStreamThreshold();
  }

  public Quantity<Area> getThresholdArea() {
    return getStreamThreshold();
  }

  /** The path of the terrain file. */
  public String getFilePath() {
    return getTerrainFile();
  }

  /** The coordinate reference system of the terrain file. */
  public String getSpatialReference() {
    return getCrs();
  }
}
