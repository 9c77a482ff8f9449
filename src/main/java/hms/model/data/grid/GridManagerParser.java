package hms.model.data.grid;

import hms.model.Project;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.entry.EntryType;
import hms.model.data.variant.SeriesRecord;
import hms.model.data.variant.SeriesValue;
import hms.model.io.Record;
import hms.model.io.TextFileReader;
import hms.util.FileUtil;
import hms.util.FilePaths;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import mil.army.usace.hec.vortex.util.UnitUtil;

import org.locationtech.jts.geom.Coordinate;

/**
 * Parses a legacy <code>.grid</code> file into a grid data set.
 */
public final class GridManagerParser {

  private static final Logger logger
      = Logger.getLogger(GridManagerParser.class.getName());

  private final String filePath;
  /**
   * Each with* call replaces options with the returned value, which lets the calls chain.
   */
  private ParseOptions options;

  /**
   * Prevents construction outside this class.
   *
   * @param filePath  a path to the <code>.grid</code> file.
   */
  private GridManagerParser(String filePath) {
    this.filePath = filePath;
    this.options = ParseOptions.DEFAULT;
  }

  /**
   * Creates a new parser for a particular <code>.grid</code> file.
   *
   * @param filePath  the path of <code>.grid</code> file to parse
   * @return a new parser
   */
  public static GridManagerParser forFile(String filePath) {
    return new GridManagerParser(filePath);
  }

  /**
   * Parses the file into a grid data set.
   *
   * @return a grid data set
   */
  public DataSetCollection build() {
    // Returns null when the path does not end in ".grid". Otherwise the parsed result is written
    // back over the same file.
    DataSetCollection newIR = readGridManager(filePath, options);
    if (newIR != null) {
      // Save the grid manager to disk and read the file back, so that paths are
      // written relative to the project.
      DataSetCollection.save(newIR, filePath);
      // The second read sees the paths as written relative to the project rather than as found in
      // the input file.
      return readGridManager(filePath, options);
    }
    return null;
  }

  /**
   * Sets the project used when parsing.
   * @param project the project
   * @return this parser
   */
  public GridManagerParser withProject(Project project) {
    options = options.withProject(project);
    return this;
  }

  /**
   * Sets the base directory used when parsing.
   * @param basePath the path when resolving relative filenames
   * @return this parser
   */
  public GridManagerParser withBaseDir(String basePath) {
    options = options.withBaseDir(basePath);
    return this;
  }

  /**
   * Sets the mapping of legacy grid filenames to data filenames. A mapped
   * filename is resolved against the base directory; a mapped filename whose
   * type is not recognized is given a {@code .dss} extension.
   *
   * @param fileNameMap a map of grid input filenames to data filenames
   * @return this parser
   */
  public GridManagerParser withFileMappings(Map<String, String> fileNameMap) {
    options = options.withFileMappings(fileNameMap);
    return this;
  }

  /**
   * Reads grid records from a file into a grid manager.
   *
   * @param filePath a file path
   * @param options converter configuration settings
   * @return a grid manager
   */
  private static DataSetCollection readGridManager(String filePath, ParseOptions options) {
    // The extension check is case-sensitive.
    if (!isGridFile(filePath)) {
      logger.warning(() -> "Invalid input: " + filePath);
      return null;
    }
    List<Record> recordList = TextFileReader.readRecords(filePath);
    // Read grids from grid records.
    DataSetCollection newManager = recordList.stream()
        .filter(section -> section.getName().equals("Grid Manager"))
        .findFirst()
        .map(GridManagerParser::createManager)
        .orElse(null);
    // If no manager could be parsed, create a blank manager.
    if (newManager == null) {
      newManager = newManager();
    }
    // Create new grids.
    Map<CropGrid, List<SeriesRecord>> gridMap = recordList.stream()
        .filter(section -> section.getName().equals("Grid"))
        .map(section -> readGrid(section, options))
        .flatMap(m -> m.entrySet().stream())
        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, GridManagerParser::mergeVariants));
    // Iterate grids and copy variants.
    for (Map.Entry<CropGrid, List<SeriesRecord>> entry : gridMap.entrySet()) {
      CropGrid grid = entry.getKey();
      newManager.addGrid(grid);
      grid.addEntries(entry.getValue());
    }
    return newManager;
  }

  private static List<SeriesRecord> mergeVariants(List<SeriesRecord> series1, List<SeriesRecord> series2) {
    List<SeriesRecord> newSeries = new ArrayList<>(series1);
    newSeries.addAll(series2);
    return newSeries;
  }

  private static DataSetCollection createManager(Record section) {
    String name = section.getValue("Grid Manager");
    String version = section.getValue("Version");
    String separator = section.getValue("Filepath Separator");
    DataSetCollection newManager = DataSetCollection.create();
    newManager.setName(name);
    newManager.setSavedModelVersion(version);
    newManager.setSavedFilepathSeparator(separator);
    return newManager;
  }

  private static DataSetCollection newManager() {
    return DataSetCollection.create();
  }

  /**
   * Returns a grid object from the given record section.
   *
   * @param section  the record section that contains grid information
   * @param options configuration options
   * @return a grid object
   */
  private static Map<CropGrid, List<SeriesRecord>> readGrid(Record section, ParseOptions options) {
    // Read grid info from record.
    String gridName = section.getValue("Grid");
    DataType dataType = DataType.fromInternalName(section.getValue("Grid Type"));
    String description = section.getValue("Description");
    String mTimeDate = section.getValue("Last Modified Date");
    String mTimeTime = section.getValue("Last Modified Time");
    String units = section.getValue("Units");
    String stormX = section.getValue("Storm Center X");
    String stormY = section.getValue("Storm Center Y");
    // Create grid data source.
    DataSourceFactory window = readDataSource(section, options);
    // If no units are stored in the record, read them from the data source.
    if (units == null) {
      // Falls back to the units stored in the data file. If the file is missing or unreadable,
      // this yields "".
      units = GridReaderCache.INSTANCE.getDataUnits(window);
    }
    Coordinate center = new Coordinate(Double.NaN, Double.NaN);
    // Both coordinates must be present, otherwise the default Coordinate is kept. A non-numeric
    // value makes parseDouble throw NumberFormatException.
    if (stormX != null && stormY != null) {
      double x = Double.parseDouble(stormX);
      double y = Double.parseDouble(stormY);
      center.setX(x);
      center.setY(y);
    }
    // Create a grid descriptor and variant list.
    CropGrid newGrid = CropGrid.create(gridName, dataType);
    newGrid.setDescription(description);
    newGrid.setWindow(window);
    newGrid.setUnit(UnitUtil.parse(units));
    newGrid.setLocation(center);
    // Add grid variant
    List<SeriesRecord> newVariants = new ArrayList<>();
    // Variants are read only for DSS sources. A section without a "Variant" key adds none.
    if (window.getType().isDss()) {
      SeriesRecord newVariant = readVariant(section, window);
      if (newVariant != null) {
        newVariants.add(newVariant);
      }
    }
    // Add grid snapshot date and time.
    newGrid.setTimeFromStrings(mTimeDate, mTimeTime);
    // Return the grid with its variants
    return Map.of(newGrid, newVariants);
  }

  private static DataSourceFactory readDataSource(Record section, ParseOptions options) {
    String type = section.getValue("Data Source Type");
    // Several key names are accepted for the file and the pathname.
    String fileName = section.getValue("Filename", "DSS File Name", "DSS File");
    String pathname = section.getValue("Pathname", "DSS Pathname");
    EntryType typeId = EntryType.fromInternalString(type);
    // Infer an unspecified source type from the file name.
    EntryType newType = typeId.equals(EntryType.UNSPECIFIED) ? EntryType.fromFileName(fileName) : typeId;
    return DataSourceFactory.of(newType, resolvePath(fileName, options), pathname);
  }

  private static SeriesRecord readVariant(Record section, DataSourceFactory filename) {
    String name = section.getValue("Variant");
    if (name == null) {
      return null;
    }
    String isLinked = section.getValue("Link To Model");
    String linkElement = section.getValue("Link Location");
    String linkParameter = section.getValue("Link Parameter");
    String linkFile = section.getValue("Link DSS File Name");
    // The link flag is set whenever a "Link To Model" key is present, whatever its value.
    SeriesValue value = SeriesValue.create().linked(isLinked != null).linkModel(isLinked)
        .linkLocation(linkElement).linkParameter(linkParameter).linkFile(linkFile);
    return SeriesRecord.create(name, filename, value);
  }

  private static boolean isGridFile(String filePath) {
    return filePath != null && filePath.endsWith(".grid");
  }

  /**
   * Returns an absolute version of the filename contained in the record. The
   * input string may contain both file separators (i.e., {@code \} and {@code /}).
   *
   * @param filename the file name from a .grid file
   * @param options the parsing options
   * @return a normalized filepath
   */
  private static String resolvePath(String filename, ParseOptions options) {
    // If present, the file mappings take precedence.
    String nonMixedSeparators = FilePaths.normalizeSeparators(filename);
    String sourceFileName = resolveFromMap(nonMixedSeparators, options);
    if (sourceFileName != null) {
      return sourceFileName;
    }
    Path fileNamePath = Path.of(nonMixedSeparators);
    // Relative names are resolved against the base directory. Absolute names are passed through
    // toAbsolutePath.
    if (!fileNamePath.isAbsolute()) {
      return resolveRelative(fileNamePath, options);
    }
    return fileNamePath.toAbsolutePath().toString();
  }

  private static String resolveFromMap(String filename, ParseOptions options) {
    if (options == null) {
      return null;
    }
    // Mappings are looked up by the bare file name, so the directory given in the record does not
    // affect the match.
    String dssFileName = Path.of(filename).getFileName().toString();
    String renamedFileName = Optional.ofNullable(options.fileMappings())
        .map(map -> map.getOrDefault(dssFileName, null))
        .orElse(null);
    if (renamedFileName == null) {
      return null;
    }
    // If the mapped filename has no recognized type, use the .dss extension.
    // Otherwise, use the mapped filename as is.
    if (EntryType.fromFileName(renamedFileName).equals(EntryType.UNSPECIFIED)) {
      // A mapped name whose type is not recognized is given the dss extension. In both branches
      // the name is joined to the base directory.
      renamedFileName = FileUtil.buildSafeFileName(renamedFileName, "dss");
      return FileUtil.joinPath(options.baseDir(), renamedFileName);
    } else {
      return FileUtil.joinPath(options.baseDir(), renamedFileName);
    }
  }

  private static String resolveRelative(Path filename, ParseOptions options) {
    return Path.of(options.baseDir()).resolve(filename).toString();
  }

}
