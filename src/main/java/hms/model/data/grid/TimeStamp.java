/*
 * Describes a grid's state through five getters, and every data query is a default method built on
 * them. Each query fetches getWindow() anew and passes it to the shared GridReaderCache.INSTANCE,
 * which supplies grids, times and cell values, so a changed window takes effect on the next call.
 * Raster-format grids are relabeled with getUnit(); the value queries then convert to a requested
 * unit system, and a no-data value passes through unconverted. The storage checks look the grid up
 * by name and type in DataStore and validate it with GridValidator.
 */
package hms.model.data.grid;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.grid.GridInfo;

import hms.grid.DoubleGrid;
import hms.grid.FloatGrid;
import hms.grid.GridDefinition;
import hms.geo.lookup.LookupConverter;
import hms.model.Element2;
import hms.model.data.DataStore;
import hms.model.data.dss.GridValidator;
import hms.model.data.dss.StateKey;
import hms.model.data.entry.DataSourceFactory;
import hms.util.TimeConverter;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collection;

import javax.measure.Unit;

import mil.army.usace.hec.vortex.VortexGrid;
import mil.army.usace.hec.vortex.util.DssUtil;

import org.locationtech.jts.geom.Coordinate;

public interface TimeStamp {
  
  String getName();
  
  DataType getType();
  
  DataSourceFactory getWindow();
  
  Unit<?> getUnit();
  
  Coordinate getLocation();
  
  /**
   * Maps an element to a cell index; the callers here treat a negative index as a location outside
   * the grid.
   */
  default GridDefinition getIndexer() {
    DataSourceFactory properties = getWindow();
    return GridReaderCache.INSTANCE.getGridDefinition(properties);
  }
  
  default ZonedDateTime getFirstTime() {
    DataSourceFactory properties = getWindow();
    return GridReaderCache.INSTANCE.getStartTime(properties);
  }
  
  default ZonedDateTime getLastTime() {
    DataSourceFactory properties = getWindow();
    return GridReaderCache.INSTANCE.getEndTime(properties);
  }
  
  /**
   * Reads the grid at one time and returns one value per request, in request order. When no grid
   * is found, every entry is getNoDataValue(). Otherwise a request with no cell index gets
   * getNoDataValue(), and each other request gets its cell value after relabeling, with no
   * unit-system conversion.
   */
  default double[] valuesAt(Element2[] requests, ZonedDateTime time) {
    DataSourceFactory properties = getWindow();
    VortexGrid grid = GridReaderCache.INSTANCE.getGrid(properties, time, null);
    grid = convertUnits(grid);
    
    double[] results = new double[requests.length];
    
    if (grid == null) {
      Arrays.fill(results, getNoDataValue());
    } else {
      Arrays.fill(results, grid.noDataValue());
      LookupConverter converter = new LookupConverter();
      GridDefinition indexer = getIndexer();
      
      for (int i = 0; i < requests.length; i++) {
        int index = indexer.indexOfLocation(requests[i]);
        results[i] = index >= 0 ? grid.getValue(index) : getNoDataValue();
      }
      
      converter.release();
    }
    
    return results;
  }
  
  /**
   * Passes the same time as both start and end, a zero-length interval.
   */
  default double valueAt(ZonedDateTime time, Element2 element, int units) {
    return valueBetweenConverted(time, time, element, units);
  }
  
  default double valueBetweenConverted(
      ZonedDateTime startTime,
      ZonedDateTime endTime,
      Element2 element,
      int units) {
    double value = rawValueBetween(startTime, endTime, element);
    
    // Returns the no-data value before conversion, so callers can still match it against
    // getNoDataValue().
    if (isNoData(value)) {
      return value;
    }
    
    // Converts from the grid's own unit to the requested unit system.
    String unitString = DssUtil.getUnitsString(getUnit());
    return VortexGridConverter.convertValue(value, unitString, units);
  }
  
  default double rawValueBetween(ZonedDateTime startTime,
                                 ZonedDateTime endTime,
                                 Element2 element) {
    // A location outside the grid yields the no-data value without any data being read.
    int index = getIndexer().indexOfLocation(element);
    if (index < 0) {
      return getNoDataValue();
    }
    
    DataSourceFactory properties = getWindow();
    return GridReaderCache.INSTANCE.getValue(properties, startTime, endTime, index);
  }
  
  /**
   * Takes the no-data value of the grid fetched with no time bounds, or NaN when no grid is found.
   */
  default double getNoDataValue() {
    DataSourceFactory properties = getWindow();
    VortexGrid grid = GridReaderCache.INSTANCE.getGrid(properties, null, null);
    return grid == null ? Double.NaN : grid.noDataValue();
  }
  
  default boolean isNoData(double value) {
    // Uses exact comparison, so when getNoDataValue() is NaN this is false for every value, NaN
    // included.
    return getNoDataValue() == value;
  }
  
  default DoubleGrid getStatistics() {
    DataSourceFactory properties = getWindow();
    VortexGrid grid = GridReaderCache.INSTANCE.getDefaultGrid(properties);
    grid = convertUnits(grid);
    return VortexGridConverter.toGridData(grid);
  }
  
  default FloatGrid getSampleSet() {
    DataSourceFactory properties = getWindow();
    VortexGrid grid = GridReaderCache.INSTANCE.getDefaultGrid(properties);
    grid = convertUnits(grid);
    return VortexGridConverter.toFloatGridData(grid);
  }
  
  /**
   * A null bound stays null and is passed to the cache as such; other bounds are read as UTC wall
   * times. The grid is relabeled first and then converted to the requested unit system.
   */
  default FloatGrid samplesBetween(LocalDateTime startTime,
                                   LocalDateTime endTime,
                                   int units) {
    ZonedDateTime start = startTime != null ? startTime.atZone(ZoneId.of("UTC")) : null;
    ZonedDateTime end = endTime != null ? endTime.atZone(ZoneId.of("UTC")) : null;
    
    DataSourceFactory properties = getWindow();
    VortexGrid rawGrid = GridReaderCache.INSTANCE.getGrid(properties, start, end);
    VortexGrid convertedUnits = convertUnits(rawGrid);
    VortexGrid converter = VortexGridConverter.convertUnits(convertedUnits, units);
    
    return VortexGridConverter.toFloatGridData(converter);
  }
  
  default FloatGrid samplesAt(ZonedDateTime time, int units) {
    DataSourceFactory properties = getWindow();
    VortexGrid rawGrid = GridReaderCache.INSTANCE.getNearestGrid(properties, time);
    VortexGrid convertedUnits = convertUnits(rawGrid);
    VortexGrid converter = VortexGridConverter.convertUnits(convertedUnits, units);
    
    return VortexGridConverter.toFloatGridData(converter);
  }
  
  default FloatGrid[] samplePair(LocalDateTime start,
                                 LocalDateTime end,
                                 int units) {
    ZonedDateTime startZoned = TimeConverter.toZonedUtc(start);
    ZonedDateTime endZoned = TimeConverter.toZonedUtc(end);
    
    DataSourceFactory properties = getWindow();
    VortexGrid[] rawGrids =
        GridReaderCache.INSTANCE.getMinMaxGrids(properties, startZoned, endZoned);
    
    // Any count other than two raw grids gives an empty array.
    if (rawGrids.length != 2) {
      return new FloatGrid[0];
    }
    
    VortexGrid startGrid = convertUnits(rawGrids[0]);
    VortexGrid endGrid = convertUnits(rawGrids[1]);
    
    // Reads the unit system from the first raw grid's units, before relabeling; conversion runs
    // only when that system differs from the requested one.
    int currentUnitSystem = HecDataConversion.getUnitSystem(rawGrids[0].units());
    if (currentUnitSystem != units) {
      startGrid = VortexGridConverter.convertUnits(startGrid, units);
      endGrid = VortexGridConverter.convertUnits(endGrid, units);
    }
    
    FloatGrid startStats = VortexGridConverter.toFloatGridData(startGrid);
    FloatGrid endStats = VortexGridConverter.toFloatGridData(endGrid);
    
    return new FloatGrid[] {startStats, endStats};
  }
  
  default GridInfo getGridInfo() {
    DataSourceFactory properties = getWindow();
    VortexGrid grid = GridReaderCache.INSTANCE.getGrid(properties, null, null);
    
    // Returns null, not an empty info, when no grid is found.
    if (grid == null) {
      return null;
    }
    
    return DssUtil.getGridInfo(grid);
  }
  
  default boolean isStoredLocally() {
    // Reports whether the validator finds the grid's records; getStoredKeys returns the messages
    // of the same validation.
    StateKey stateKey = StateKey.of(DataStore.getGridData().getGrid(getName(), getType()));
    return GridValidator.INSTANCE.validate(stateKey).isValid();
  }
  
  default Collection<String> getStoredKeys() {
    StateKey stateKey = StateKey.of(DataStore.getGridData().getGrid(getName(), getType()));
    return GridValidator.INSTANCE.validate(stateKey).getMessages();
  }
  
  /*
   * The members above under the names the met and snow code call them by.
   */

  /** The grid between the two times in the unit system (see samplesBetween). */
  default FloatGrid getGrid(LocalDateTime startTime, LocalDateTime endTime, int units) {
    return samplesBetween(startTime, endTime, units);
  }

  default FloatGrid findGrid(LocalDateTime startTime, LocalDateTime endTime, int units) {
    return samplesBetween(startTime, endTime, units);
  }

  default FloatGrid fetchGrid(LocalDateTime startTime, LocalDateTime endTime, int units) {
    return samplesBetween(startTime, endTime, units);
  }

  /** The element's value at the time in the unit system (see valueAt). */
  default double getValue(ZonedDateTime time, Element2 element, int units) {
    return valueAt(time, element, units);
  }

  default boolean isMissing(double value) {
    return isNoData(value);
  }

  /** True when the value is not the grid's no-data value. */
  default boolean isValid(double value) {
    return !isNoData(value);
  }

  /** True when the grid's records are found where its source names them (see isStoredLocally). */
  default boolean isValid() {
    return isStoredLocally();
  }

  default boolean isAvailable() {
    return isStoredLocally();
  }

  default ZonedDateTime getStartDate() {
    return getFirstTime();
  }

  default ZonedDateTime getEndDate() {
    return getLastTime();
  }

  default ZonedDateTime getStartTime() {
    return getFirstTime();
  }

  /** The file and record the grid is read from. */
  default DataSourceFactory getDssLocation() {
    return getWindow();
  }

  /** Relabels raster-format grids with this grid's unit. */
  private VortexGrid convertUnits(VortexGrid oldGrid) {
    // Only the unit label changes, and cell values stay as read; non-raster sources and a null
    // grid come back unchanged.
    if (oldGrid != null && getWindow().getEntryType().isRasterFormat()) {
      String unitString = DssUtil.getUnitsString(getUnit());
      return VortexGrid.toBuilder(oldGrid).units(unitString).build();
    }
    
    return oldGrid;
  }
}
