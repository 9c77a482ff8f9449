package hms.model.data.grid;

import hec.heclib.util.HecTime;

import hms.model.data.entry.DataSourceFactory;
import hms.model.io.Record;
import hms.model.io.TextFileWriter;
import hms.util.DataFileUtils;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.List;

import mil.army.usace.hec.vortex.io.DataReader;
import mil.army.usace.hec.vortex.util.DssUtil;

import org.locationtech.jts.geom.Coordinate;

/**
 * Saves a grid manager to a {@code .grid} file.
 */
final class GridManagerWriter {

  private final DataSetCollection manager;
  private final String filepath;

  private GridManagerWriter(DataSetCollection manager, String filepath) {
    this.manager = manager;
    this.filepath = filepath;
  }

  static GridManagerWriter create(DataSetCollection manager, String filepath) {
    return new GridManagerWriter(manager, filepath);
  }

  void write() {
    // Writes the header record first, followed by one record per grid in getGrids order.
    TextFileWriter.write(toRecords(manager), filepath);
  }

  /**
   * Returns a list of records organized according to the HEC-HMS grid file
   * structure.
   *
   * @param manager  the grid manager
   * @return a list of records
   */
  private static List<Record> toRecords(DataSetCollection manager) {
    List<Record> list = new ArrayList<>();
    list.add(buildHeader(manager));
    for (CropGrid descriptor : manager.getGrids()) {
      Record record = buildGridRecord(descriptor);
      list.add(record);
    }
    return list;
  }

  /**
   * Builds the grid manager portion of a {@code .grid} file.
   *
   * @param manager  the grid manager
   * @return a Record for the {@code .grid} file header
   */
  private static Record buildHeader(DataSetCollection manager) {
    List<ParsedLine> records = new ArrayList<>();
    records.add(ParsedLine.of("Grid Manager", manager.name()));
    records.add(ParsedLine.of("Version", manager.savedModelVersion()));
    // Records the separator of the platform doing the write, for use when the file is read back.
    records.add(ParsedLine.of("Filepath Separator", FileSystems.getDefault().getSeparator()));
    return Record.of(records);
  }

  /**
   * Returns a record for the given grid.
   *
   * @param grid  a CropGrid object
   * @return a record
   */
  private static Record buildGridRecord(CropGrid grid) {
    List<ParsedLine> records = new ArrayList<>();
    records.add(ParsedLine.of("Grid", grid.getName()));
    records.add(ParsedLine.of("Grid Type", grid.getType().toString()));
    // Description is optional.
    if (grid.getDescription() != null) {
      records.add(ParsedLine.of("Description", grid.getDescription()));
    }
    // Grid modified time.
    HecTime gridMTime = grid.getLastModified();
    if (gridMTime.isDefined()) {
      // The modified time is stored in UTC and is written only when it is defined.
      HecTime utcMTime = FileUtil.toUtcTime(gridMTime);
      String mTimeDate = utcMTime.date();
      String mTimeTime = utcMTime.time();
      records.add(ParsedLine.of("Last Modified Date", mTimeDate));
      records.add(ParsedLine.of("Last Modified Time", mTimeTime));
    }
    // Storm center coordinates.
    Coordinate location = grid.getLocation();
    double stormX = location.getX();
    double stormY = location.getY();
    // The storm center is written only when both coordinates are numbers. A NaN in either
    // coordinate omits both lines.
    if (!Double.isNaN(stormX) && !Double.isNaN(stormY)) {
      records.add(ParsedLine.of("Storm Center X", String.valueOf(stormX)));
      records.add(ParsedLine.of("Storm Center Y", String.valueOf(stormY)));
    }
    // Write grid source information.
    records.addAll(buildSourceRecords(grid.getWindow()));
    // Write the grid units when the source type uses stored units.
    if (grid.getWindow().getType().usesStoredUnits()) {
      String unit = DssUtil.getUnitsString(grid.getUnit());
      records.add(ParsedLine.of("Units", unit));
    }
    return Record.of(records);
  }

  /**
   * Returns the data source information from the supplied DataSourceFactory.
   *
   * @param source  the grid source
   * @return a list of lines in the source record
   */
  private static List<ParsedLine> buildSourceRecords(DataSourceFactory source) {
    List<ParsedLine> records = new ArrayList<>();
    records.add(ParsedLine.of("Data Source Type", source.getType().toString()));
    // The filename is stored relative to the project directory, not as the absolute path held by
    // the source.
    records.add(ParsedLine.of("Filename", DataFileUtils.relativeToProjectDir(source.getFilename())));
    // The pathname is written only when the file format needs a variable name to select the data.
    if (DataReader.isVariableRequired(source.getFilename())) {
      records.add(ParsedLine.of("Pathname", source.getPathname()));
    }
    return records;
  }

}
