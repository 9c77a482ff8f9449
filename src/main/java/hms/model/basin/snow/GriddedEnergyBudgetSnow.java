package hms.model.basin.snow;

import hec.heclib.grid.HRAP;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.ElementRecordMap;
import hms.geo.ErrorTable;
import hms.geo.MathUtil;
import hms.geo.Window2;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.SubbasinCellSet;
import hms.model.basin.definition.BasinInfo;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataSetCollection;
import hms.model.data.grid.DataListener;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.met.MetModel;
import hms.model.met.gage.DewPointMethodType;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.Sol;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveType;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.met.windspeed.WindSpeedMethod;
import hms.util.DateFormatter;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.UnitConverter;
import javax.measure.quantity.Length;

import tech.units.indriya.unit.Units;

/**
 * Gridded energy budget snow model applied to the grid cells of a subbasin.
 */
public class GriddedEnergyBudgetSnow extends SnowModel implements BandInterface {
  private static final Logger logger = Logger.getLogger(GriddedEnergyBudgetSnow.class.getName());
  private List<BasinBase> elements;
  private HRAP hrapMin = new HRAP();
  private HRAP hrapMax = new HRAP();
  /**
   * The pending variable allows the attachment to the subbasin elements to happen once.
   */
  private boolean pending = true;
  private boolean useDefaultInitialValues;
  String liquidWaterGridName;
  String snowPackEnergyGridName;
  String snowPackTemperatureGridName;
  String surfaceAlbedoGridName;
  String snowPackDepthGridName;
  String snowWaterEquivalentGridName;
  String surfaceTemperatureGridName;
  private String defaultGridName;
  private SnowValueListener liquidWaterGrid;
  private SnowValueListener energyGrid;
  private SnowValueListener temperatureGrid;
  private SnowValueListener albedoGrid;
  private SnowValueListener snowDepthGrid;
  private SnowValueListener snowWaterEquivalentGrid;
  private SnowValueListener surfaceTemperatureGrid;
  private int gridIndex;
  private DataListener gridProcessor;

  public GriddedEnergyBudgetSnow(Subbasin subbasin) {
    super(subbasin);
    setLoading(true);
    // All grid names start empty, so no grid listeners exist and default initial values are used
    // until parameters say otherwise.
    this.useDefaultInitialValues = true;
    this.liquidWaterGridName = "";
    this.snowPackEnergyGridName = "";
    this.snowPackTemperatureGridName = "";
    this.surfaceAlbedoGridName = "";
    this.snowPackDepthGridName = "";
    this.snowWaterEquivalentGridName = "";
    this.surfaceTemperatureGridName = "";
    this.defaultGridName = "";
    this.liquidWaterGrid = null;
    this.energyGrid = null;
    this.temperatureGrid = null;
    this.albedoGrid = null;
    this.snowDepthGrid = null;
    this.snowWaterEquivalentGrid = null;
    this.surfaceTemperatureGrid = null;
    this.gridIndex = 0;
    initGridProcessor();
    setLoading(false);
  }

  /**
   * Grid listeners are built fresh from the copied names through createGrid. The source keeps its
   * own listeners, and no name-change notifications fire. Cells, corners and pending are not
   * copied; the copy has no cells until configure runs.
   */
  public GriddedEnergyBudgetSnow(GriddedEnergyBudgetSnow snowModel, Subbasin subbasin) {
    super(snowModel, subbasin);
    this.useDefaultInitialValues = snowModel.isUseDefaultInitialValues();
    this.liquidWaterGridName = snowModel.getLiquidWaterGridName();
    this.snowPackEnergyGridName = snowModel.getSnowPackEnergyGridName();
    this.snowPackTemperatureGridName = snowModel.getSnowPackTemperatureGridName();
    this.surfaceAlbedoGridName = snowModel.getSurfaceAlbedoGridName();
    this.snowPackDepthGridName = snowModel.getSnowPackDepthGridName();
    this.snowWaterEquivalentGridName = snowModel.getSnowWaterEquivalentGridName();
    this.surfaceTemperatureGridName = snowModel.getSurfaceTemperatureGridName();
    this.liquidWaterGrid = createGrid(this.liquidWaterGridName, DataType.LIQUID_WATER_CONTENT);
    this.energyGrid = createGrid(this.snowPackEnergyGridName, DataType.ENERGY);
    this.temperatureGrid = createGrid(this.snowPackTemperatureGridName, DataType.TEMPERATURE);
    this.albedoGrid = createGrid(this.surfaceAlbedoGridName, DataType.ALBEDO);
    this.snowDepthGrid = createGrid(this.snowPackDepthGridName, DataType.SNOW_DEPTH);
    this.snowWaterEquivalentGrid = createGrid(this.snowWaterEquivalentGridName, DataType.SNOW_WATER_EQUIVALENT);
    this.surfaceTemperatureGrid = createGrid(this.surfaceTemperatureGridName, DataType.TEMPERATURE);
    this.gridIndex = snowModel.getGridIndex();
    initGridProcessor();
  }

  /**
   * Create a gridded data value listener to be used by the snow pack model
   * to get the values for this iteration. Returns null if the name and type
   * do not match any valid grid.
   *
   * @param name The name of the grid to create the listener for.
   * @param type The type of data that the grid corresponds to
   * @return The new listener or null if the grid does not match.
   */
  private SnowValueListener createGrid(String name, DataType type) {
    SnowValueListener listener = null;
    // A null or empty name, or a name with no grid of this type, yields null, so each listener
    // field may be null.
    if ((name != null) && (name.length() > 0)) {
      DataSetCollection reg = ProjectDataRegistry.getGridData();
      CropGrid grid = reg.findGrid(name, type);
      if (grid != null) {
        listener = new SnowValueListener(this, grid);
      }
    }
    return listener;
  }

  /**
   * A watched grid changed: the subbasin is marked modified so its results are recomputed.
   */
  void refreshGrids() {
    getBasin().refresh();
  }

  /**
   * Initialize the gridded data processor for the snow model.
   */
  private void initGridProcessor() {
    this.gridProcessor = new SnowDataListener(this, ProjectDataRegistry.getGridData());
  }

  /**
   * Clean up the listeners for the snow pack model.
   */
  @Override
  public void dispose() {
    // Each listener is released once and set to null, so a repeat call releases nothing more. The
    // superclass is released last, after this class's listeners and data processor.
    if (liquidWaterGrid != null) {
      liquidWaterGrid.release();
      liquidWaterGrid = null;
    }
    if (energyGrid != null) {
      energyGrid.release();
      energyGrid = null;
    }
    if (temperatureGrid != null) {
      temperatureGrid.release();
      temperatureGrid = null;
    }
    if (albedoGrid != null) {
      albedoGrid.release();
      albedoGrid = null;
    }
    if (snowDepthGrid != null) {
      snowDepthGrid.release();
      snowDepthGrid = null;
    }
    if (surfaceTemperatureGrid != null) {
      surfaceTemperatureGrid.release();
      surfaceTemperatureGrid = null;
    }
    if (snowWaterEquivalentGrid != null) {
      snowWaterEquivalentGrid.release();
      snowWaterEquivalentGrid = null;
    }
    if (this.gridProcessor != null) {
      this.gridProcessor.detach();
      this.gridProcessor = null;
    }
    super.dispose();
  }

  /**
   * @return The energy budget snow model type
   */
  @Override
  public SnowMethod getElementType() {
    return SnowMethod.GRIDDED_ENERGY_BUDGET;
  }

  @Override
  public boolean isActive() {
    return false;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public int validate() {
    int errorCount = super.validate();
    final Subbasin subbasin = getSubbasin();
    Object[] msgPart = new Object[]{subbasin.getName()};
    final MetModel metModel = this.getMetModel();
    // An unavailable data source is only a warning and does not add to the count. Each missing met
    // input below adds one error.
    if (!subbasin.getDataSource().isValid()) {
      reportMessage(49205, msgPart, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }

    final PrecipMethodType precipMethod2Type = metModel.getPrecipMethodType();
    if (PrecipMethodType.NONE_PRECIP.equals(precipMethod2Type)) {
      ++errorCount;
      reportMessage(49340, msgPart, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }

    final AirTemperatureType temperatureType = metModel.getTemperatureType();
    if (AirTemperatureType.NO_TEMPERATURE.equals(temperatureType)) {
      ++errorCount;
      reportMessage(49341, msgPart, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }

    final ShortwaveType shortwaveType = metModel.getShortwaveType();
    if (ShortwaveType.NO_SHORTWAVE.equals(shortwaveType)) {
      ++errorCount;
      reportMessage(49342, msgPart, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }

    final LongwaveMethod longwaveType = metModel.getLongwaveType();
    if (LongwaveMethod.NO_LONGWAVE.equals(longwaveType)) {
      ++errorCount;
      reportMessage(49343, msgPart, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }

    final WindSpeedMethod windType = metModel.getWindType();
    if (WindSpeedMethod.NO_WIND.equals(windType)) {
      ++errorCount;
      reportMessage(49344, msgPart, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }

    final PressureMethod pressureType = metModel.getPressureType();
    if (PressureMethod.NO_PRESSURE.equals(pressureType)) {
      ++errorCount;
      reportMessage(49345, msgPart, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }

    final DewPointMethodType dewPointType = metModel.getDewPointType();
    if (DewPointMethodType.NO_DEW_POINT.equals(dewPointType)) {
      ++errorCount;
      reportMessage(49346, msgPart, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }

    return errorCount;
  }

  @Override
  public void applyWithFlag(TimeStep timeStep, boolean incrementTimeStep) {
    // When true, each cell initializes its own state for the step. When false, the initial pack
    // state is set for the step's time.
    if (incrementTimeStep) {
      List<BasinBase> elementList = getElements();
      for (BasinBase anElementList : elementList) {
        // Every cell's snow model must be a GridCellEnergyBudget; this cast, repeated throughout
        // the class, throws otherwise.
        GridCellEnergyBudget gridCellSnow = (GridCellEnergyBudget) anElementList.getSnowModel();
        gridCellSnow.initialize(timeStep, incrementTimeStep);
      }
    } else {
      LocalDateTime timeStamp = timeStep.getTime();
      prepare(timeStamp);
    }
  }

  /**
   * Builds the initial pack state for the given model time. With default values, albedo starts at
   * 0.2 and liquid water, energy, pack temperature, depth, SWE and surface temperature start at 0.
   * Otherwise every cell's state comes from the seven named grids.
   */
  private void prepare(LocalDateTime timeStamp) {
    if (isUseDefaultInitialValues()) {
      defaultAlbedo();
      resetLiquidWater();
      resetEnergy();
      resetSnowPackTemperature();
      resetSnowDepth();
      resetSnowWaterEquivalent();
      resetSurfaceTemperature();
    } else {
      TimeStamp liquidWaterTimeStamp = findLiquidWaterData();
      TimeStamp energyTimeStamp = findEnergyData();
      TimeStamp snowPackTemperatureTimeStamp = findSnowPackTemperatureData();
      TimeStamp albeldoTimeStamp = findAlbedoData();
      TimeStamp snowDepthTimeStamp = findSnowDepthData();
      TimeStamp sweTimeStamp = findSnowWaterEquivalentData();
      TimeStamp surfaceTemperatureTimeStamp = findSurfaceTemperatureData();
      // All seven lookups run before this check, so each missing grid is reported once before the
      // run stops. No cell has been changed at this point.
      if ((liquidWaterTimeStamp == null) || (energyTimeStamp == null) || (snowPackTemperatureTimeStamp == null)
              || (albeldoTimeStamp == null) || (snowDepthTimeStamp == null) || (sweTimeStamp == null) || (surfaceTemperatureTimeStamp == null)) {
        throw new ModelException2();
      }

      // Only applySnowDepthGrid can return a negative value; the other appliers always return 0.
      // When snow depth fails, albedo, liquid water, energy and pack temperature are already set
      // on every cell, so the cells are left partly initialized.
      if (applyAlbedoGrid(timeStamp, albeldoTimeStamp) < 0) {
        throw new ModelException2();
      }

      if (applyLiquidWaterGrid(timeStamp, liquidWaterTimeStamp) < 0) {
        throw new ModelException2();
      }

      if (applyEnergyGrid(timeStamp, energyTimeStamp) < 0) {
        throw new ModelException2();
      }

      if (applySnowPackTemperatureGrid(timeStamp, snowPackTemperatureTimeStamp) < 0) {
        throw new ModelException2();
      }

      if (applySnowDepthGrid(timeStamp, snowDepthTimeStamp) < 0) {
        throw new ModelException2();
      }

      if (applySnowWaterEquivalentGrid(timeStamp, sweTimeStamp) < 0) {
        throw new ModelException2();
      }

      if (applySurfaceTemperatureGrid(timeStamp, surfaceTemperatureTimeStamp) < 0) {
        throw new ModelException2();
      }
    }
  }

  private void resetLiquidWater() {
    List<BasinBase> cells = getElements();
    for (BasinBase cell : cells) {
      final GridCellEnergyBudget gridCellSnow = (GridCellEnergyBudget) cell.getSnowModel();
      gridCellSnow.setLiquidWater(0.0D);
    }
  }

  private int applyLiquidWaterGrid(LocalDateTime timeStamp, TimeStamp ts) {
    // Grid values are read at the UTC instant of the model time. Each no-data cell gets 0 and is
    // counted. One warning per call reports the missing count, the total cell count, the subbasin
    // name and the fill value.
    final ZonedDateTime zonedTimestamp = DateFormatter.toUtcZonedDateTime(timeStamp);
    final List<BasinBase> cells = getElements();
    final int cellSize = cells.size();
    int missingCount = 0;
    for (BasinBase cell : cells) {
      double value = ts.valueAt(zonedTimestamp, cell.getElement(), 2);
      if (ts.isNoData(value)) {
        ++missingCount;
        value = 0.0;
      }

      final GridCellEnergyBudget gridCellSnow = (GridCellEnergyBudget) cell.getSnowModel();
      gridCellSnow.setLiquidWater(value);
    }

    if (missingCount > 0) {
      Object[] msgPart = new Object[]{Integer.toString(missingCount), Integer.toString(cellSize), getName(),
              0.0D};
      ErrorProcessor.notifyError(22450, msgPart, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }
    return 0;
  }

  private void resetEnergy() {
    List<BasinBase> cells = getElements();
    for (BasinBase cell : cells) {
      final GridCellEnergyBudget gridCellSnow = (GridCellEnergyBudget) cell.getSnowModel();
      gridCellSnow.setPackEnergy(0.0);
    }
  }

  private int applyEnergyGrid(LocalDateTime timeStamp, TimeStamp ts) {
    // Same pattern as applyLiquidWaterGrid, with missing cells set to 0 energy.
    final ZonedDateTime zonedTimestamp = DateFormatter.toUtcZonedDateTime(timeStamp);
    final List<BasinBase> cells = getElements();
    final int cellSize = cells.size();
    int missingCount = 0;
    for (BasinBase cell : cells) {
      double value = ts.valueAt(zonedTimestamp, cell.getElement(), 2);
      if (ts.isNoData(value)) {
        ++missingCount;
        value = 0.0;
      }

      final GridCellEnergyBudget gridCellSnow = (GridCellEnergyBudget) cell.getSnowModel();
      gridCellSnow.setPackEnergy(value);
    }

    if (missingCount > 0) {
      Object[] msgPart = new Object[]{Integer.toString(missingCount), Integer.toString(cellSize), getName(),
              0.0D};
      ErrorProcessor.notifyError(22451, msgPart, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }
    return 0;
  }

  private void resetSnowPackTemperature() {
    List<BasinBase> cells = getElements();
    for (BasinBase cell : cells) {
      final GridCellEnergyBudget gridCellSnow = (GridCellEnergyBudget) cell.getSnowModel();
      gridCellSnow.setPackTemperature(0.0);
    }
  }

  private int applySnowPackTemperatureGrid(LocalDateTime timeStamp, TimeStamp ts) {
    // Same pattern as applyLiquidWaterGrid, with missing cells set to a pack temperature of 0.
    final ZonedDateTime zonedTimestamp = DateFormatter.toUtcZonedDateTime(timeStamp);
    final List<BasinBase> cells = getElements();
    final int cellSize = cells.size();
    int missingCount = 0;
    for (BasinBase cell : cells) {
      double value = ts.valueAt(zonedTimestamp, cell.getElement(), 2);
      if (ts.isNoData(value)) {
        ++missingCount;
        value = 0.0;
      }

      final GridCellEnergyBudget gridCellSnow = (GridCellEnergyBudget) cell.getSnowModel();
      gridCellSnow.setPackTemperature(value);
    }

    if (missingCount > 0) {
      Object[] msgPart = new Object[]{Integer.toString(missingCount), Integer.toString(cellSize), getName(),
              0.0D};
      ErrorProcessor.notifyError(22452, msgPart, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }
    return 0;
  }

  private void defaultAlbedo() {
    List<BasinBase> cells = getElements();
    for (BasinBase cell : cells) {
      final GridCellEnergyBudget gridCellSnow = (GridCellEnergyBudget) cell.getSnowModel();
      // This is also the fill for no-data cells in applyAlbedoGrid; the two values should stay
      // equal.
      gridCellSnow.setSnowAlbedo(0.2D);
    }
  }

  private int applyAlbedoGrid(LocalDateTime timeStamp, TimeStamp ts) {
    final ZonedDateTime zonedTimestamp = DateFormatter.toUtcZonedDateTime(timeStamp);
    final List<BasinBase> cells = getElements();
    final int cellSize = cells.size();
    int missingCount = 0;
    for (BasinBase cell : cells) {
      double value = ts.valueAt(zonedTimestamp, cell.getElement(), 2);
      if (ts.isNoData(value)) {
        ++missingCount;
        // Missing albedo uses the same 0.2 as defaultAlbedo, and the warning reports 0.2 as the
        // fill.
        value = 0.2D;
      }

      final GridCellEnergyBudget gridCellSnow = (GridCellEnergyBudget) cell.getSnowModel();
      gridCellSnow.setSnowAlbedo(value);
    }

    if (missingCount > 0) {
      Object[] msgPart = new Object[]{Integer.toString(missingCount), Integer.toString(cellSize), getName(),
              0.2D};
      ErrorProcessor.notifyError(22453, msgPart, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }
    return 0;
  }

  private void resetSnowDepth() {
    List<BasinBase> cells = getElements();
    for (BasinBase cell : cells) {
      final GridCellEnergyBudget gridCellSnow = (GridCellEnergyBudget) cell.getSnowModel();
      gridCellSnow.setSnowDepth(0.0D);
    }
  }

  private int applySnowDepthGrid(LocalDateTime timeStamp, TimeStamp ts) {
    List<BasinBase> cells = getElements();
    // All cells are read in one batch. values[i] belongs to cells.get(i) because tempElements is
    // built from the list in the same order.
    Element2[] tempElements = cells.stream().map(BasinBase::getElement).toArray(Element2[]::new);
    final double[] values = ts.valuesAt(tempElements, ZonedDateTime.of(timeStamp, ZoneOffset.UTC));
    final double noDataValue = ts.getNoDataValue();

    // Factor converting the grid's length unit to metres.
    double conversionFactor;
    try {
      // The factor is the metres in one grid unit: 0.001 for millimetres, so a raw 250 becomes
      // 0.25 m. Using convert(1.0) as a plain scale works because length converters have no
      // offset. A unit that is not a length makes asType throw, and the method returns -1 before
      // any cell is touched.
      UnitConverter converter = ts.getUnit().asType(Length.class).getConverterTo(Units.METRE);
      conversionFactor = converter.convert(1.0);
    } catch (Exception e) {
      logger.log(Level.WARNING, e, e::getMessage);
      return -1;
    }

    int missingCount = 0;
    double value;
    double rawValue;
    for (int i = 0; i < cells.size(); ++i) {
      // Map from grid data to model.
      GridCellEnergyBudget gridCellSnow = (GridCellEnergyBudget) cells.get(i).getSnowModel();

      // Get the value to use at this point.
      rawValue = values[i];
      // The no-data match is exact through Double.compare, so a NaN marker matches NaN values. A
      // value that is near the marker but not equal to it is converted as a real depth.
      if (Double.compare(noDataValue, rawValue) != 0) {
        value = rawValue * conversionFactor;
      } else {
        value = 0.0;
        ++missingCount;
      }

      gridCellSnow.setSnowDepth(value);

    }

    if (missingCount > 0) {
      Object[] msgPart = new Object[]{Integer.toString(missingCount), Integer.toString(cells.size()),
              getName(),
              0.0D};
      ErrorProcessor.notifyError(22454, msgPart, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }

    return 0;
  }

  private void resetSnowWaterEquivalent() {
    List<BasinBase> cells = getElements();
    for (BasinBase cell : cells) {
      final GridCellEnergyBudget gridCellSnow = (GridCellEnergyBudget) cell.getSnowModel();
      gridCellSnow.setSwe(0.0D);
    }
  }

  private int applySnowWaterEquivalentGrid(LocalDateTime timeStamp, TimeStamp ts) {
    final ZonedDateTime zonedTimestamp = DateFormatter.toUtcZonedDateTime(timeStamp);
    final List<BasinBase> cells = getElements();
    final int cellSize = cells.size();
    int missingCount = 0;
    for (BasinBase cell : cells) {
      double value = ts.valueAt(zonedTimestamp, cell.getElement(), 2);
      if (ts.isNoData(value)) {
        ++missingCount;
        value = 0.0;
      }

      final GridCellEnergyBudget gridCellSnow = (GridCellEnergyBudget) cell.getSnowModel();
      gridCellSnow.setSwe(value);
    }

    if (missingCount > 0) {
      Object[] msgPart = new Object[]{Integer.toString(missingCount), Integer.toString(cellSize), getName(),
              0.0D};
      ErrorProcessor.notifyError(22455, msgPart, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }

    return 0;
  }

  private void resetSurfaceTemperature() {
    List<BasinBase> cells = getElements();
    for (BasinBase cell : cells) {
      final GridCellEnergyBudget gridCellSnow = (GridCellEnergyBudget) cell.getSnowModel();
      gridCellSnow.setSurfaceTemperature(0.0D);
    }
  }

  private int applySurfaceTemperatureGrid(LocalDateTime timeStamp, TimeStamp ts) {
    final ZonedDateTime zonedTimestamp = DateFormatter.toUtcZonedDateTime(timeStamp);
    final List<BasinBase> cells = getElements();
    final int cellSize = cells.size();
    int missingCount = 0;
    for (BasinBase cell : cells) {
      double value = ts.valueAt(zonedTimestamp, cell.getElement(), 2);
      if (ts.isNoData(value)) {
        ++missingCount;
        value = 0.0;
      }

      final GridCellEnergyBudget gridCellSnow = (GridCellEnergyBudget) cell.getSnowModel();
      gridCellSnow.setSurfaceTemperature(value);
    }

    if (missingCount > 0) {
      Object[] msgPart = new Object[]{Integer.toString(missingCount), Integer.toString(cellSize), getName(),
              0.0D};
      ErrorProcessor.notifyError(22456, msgPart, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }

    return 0;
  }

  /**
   * Attaches once per cell set; pending is cleared only after every cell has accepted
   * configureSnow. If a cell throws IllegalArgumentException, the error is reported and pending
   * stays true. A later call then configures all cells again, including those done before the
   * failure.
   */
  public void attachElements() {
    if (!pending) {
      return;
    }

    List<BasinBase> cells = getElements();
    try {
      for (BasinBase cell : cells) {
        if (pending) {
          cell.configureSnow(this);
        }
      }
    } catch (IllegalArgumentException e) {
      Object[] msgPart = new Object[]{getName()};
      ErrorProcessor.notifyError(22501, msgPart, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      throw new ModelException2(e);
    }
    pending = false;
  }

  /**
   * The cells and corners are replaced before the check, so after the exception they hold the
   * rejected set. A set with no cells or a zero total cell value is rejected. Setting pending
   * forces the new cells to be attached even if an earlier set already was.
   */
  @Override
  public void onBasinEvent(SubbasinCellSet cellSet) {
    this.elements = cellSet.getCells();
    int size = this.elements.size();
    double totalCellValue = cellSet.getTotalCellValue();
    // The corners are replaced even when the set is then rejected.
    this.hrapMin = cellSet.getMinCorner();
    this.hrapMax = cellSet.getMaxCorner();
    if ((size == 0) || (totalCellValue == 0.0D)) {
      throw new ModelException2();
    }

    this.pending = true;
    attachElements();
  }

  /**
   * Get the element records
   */
  private List<BasinBase> getElements() {
    return this.elements;
  }

  @Override
  public AnnualPatternData getAirTemperature() {
    String snowName = getSnowName();
    AnnualPatternData record = null;
    // Null without a snow name; otherwise the parameter record opened for reading.
    if ((snowName != null) && (!snowName.isEmpty())) {
      record = getParams().getRecordForRead(true);
    }
    return record;
  }

  /**
   * Binds the terrain records to the cells and loads the shading for the run's start day.
   */
  private void loadGridData() {
    List<BasinBase> cells = getElements();
    BasinModel2 basinModel = getSubbasin().getBasinModel();
    try {
      // A failure on any cell ends the binding loop, so the later cells stay unbound. The failure
      // is reported only as a warning, and the shading step still runs.
      ElementRecordMap terrainTable = basinModel.getTerrainData();
      for (BasinBase cell : cells) {
        final GridCellEnergyBudget gridCellSnow = (GridCellEnergyBudget) cell.getSnowModel();
        final ErrorTable record = terrainTable.getRecord(cell.getBasinInfo());
        gridCellSnow.applyValue(record.getElevation(), record);
      }
    } catch (Exception e) {
      logger.log(Level.WARNING, e, e::getMessage);
      Object[] msgPart = new Object[]{getName()};
      ErrorProcessor.notifyError(49203, msgPart, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }

    MathUtil util = ProjectDataRegistry.getSelection(basinModel.getSpatialProperties().getTerrainName());
    // Without a selection for the spatial properties, calendar keeps whatever it held before.
    if (util == null) {
      return;
    }

    this.calendar = util;
    if (util.hasShadingFiles()) {
      int startDay = getSimulation().getStartTime().getLocalDateTime().getDayOfYear();
      int dayIndex = startDay;

      // Step back to the closest earlier day that has shading.
      while ((!calendar.hasSolarShadingDay(dayIndex)) && (dayIndex > 0)) {
        --dayIndex;
      }

      // Day 0 is never used. The search stops there without accepting it, so if no day from the
      // start day down to 1 has shading, no radiation is computed.
      if (dayIndex > 0) {
        resetDay(dayIndex);
      }
    }
  }

  @Override
  void resetDay(int shadeDayIndex) {
    List<BasinBase> cells = getElements();
    // Does nothing until loadGridData has set calendar.
    if (this.calendar != null) {
      double latitude = this.getSubbasin().getLatitude().getValue();
      double longitude = this.getSubbasin().getLongitude().getValue();
      Window2 shadeWindow = new Window2(shadeDayIndex, latitude, longitude);
      // Without shading for this day, no cell changes.
      if (!calendar.hasSolarShadingDay(shadeDayIndex)) {
        return;
      }

      // There is shading for the specified day index.
      shadeWindow.setLoaded(true);

      int startHour = Sol.sunriseHour(shadeDayIndex, latitude, longitude);
      shadeWindow.setFirstStep(startHour);

      int endHour = Sol.sunsetHour(shadeDayIndex, latitude, longitude);
      shadeWindow.setLastStep(endHour);

      // Sunrise and sunset hours are both included, so sunrise 6 and sunset 18 give 13 steps. If
      // sunset is not after sunrise the count can be zero or less; the loop then does not run and
      // no cell gets createShade or applyShade.
      int tsCount = shadeWindow.getLastStep() - shadeWindow.getFirstStep() + 1;
      int tsStart = shadeWindow.getFirstStep();
      hms.geo.TimeStep stepOfDay;
      BasinInfo basinInfo;
      stepOfDay = getSubbasin().getBasinModel().getDataSourceCache().getWindowData(shadeWindow);
      // timeStepIndex is 1-based into the day's shading cells. tsStart carries the matching hour
      // of day; it starts at the sunrise hour and advances once per step.
      for (int timeStepIndex = 1; timeStepIndex <= tsCount; ++timeStepIndex) {
        for (BasinBase model : cells) {
          basinInfo = model.getBasinInfo();
          final GridCellEnergyBudget gridCellSnow = (GridCellEnergyBudget) model.getSnowModel();
          // Cells are the inner loop. Each cell's shade is created on the first step, before any
          // value is written to it, and applied only after its last hourly value.
          if (timeStepIndex == 1) {
            gridCellSnow.createShade(shadeDayIndex);
          }

          double value = stepOfDay.getCell(timeStepIndex).get(basinInfo);
          gridCellSnow.setShade(tsStart, value);
          if (timeStepIndex == tsCount) {
            gridCellSnow.applyShade();
          }
        }

        ++tsStart;
      }
    }
  }

  @Override
  public void refresh() {
    // The superclass series update runs first, then terrain binding and shading are loaded.
    super.refresh();
    loadGridData();
  }

  @Override
  public void computeOutputs(TimeStep currentTimeStep) {
    super.computeOutputs(currentTimeStep);
    double sweFactor = 0.0D;
    double albedoFactor = 0.0D;
    double snowDepthFactor = 0.0D;
    double dSnowEnergyFactor = 0.0D;
    double liquidWaterFactor = 0.0D;

    List<BasinBase> cells = getElements();
    // Each output is a weight-summed value over the cells. For example, two cells of weight 0.5
    // with SWE 10 and 30 give 20 before the division below.
    for (BasinBase cell : cells) {
      final GridCellEnergyBudget gridCellSnow = (GridCellEnergyBudget) cell.getSnowModel();
      double weight = cell.getWeight();
      sweFactor += gridCellSnow.getSwe() * weight;
      albedoFactor += gridCellSnow.getSnowAlbedo() * weight;
      snowDepthFactor += gridCellSnow.getSnowDepth() * weight;
      dSnowEnergyFactor += gridCellSnow.getPackEnergy() * weight;
      liquidWaterFactor += gridCellSnow.getLiquidWater() * weight;
    }

    Subbasin subbasin = getSubbasin();
    // All five sums are divided by the summed cell weight, giving weighted averages. Pack
    // temperature and surface temperature are not reported here.
    double timeInterval = cells.stream().mapToDouble(BasinBase::getWeight).sum();
    sweFactor /= timeInterval;
    getSweSeries().update(currentTimeStep, sweFactor);
    albedoFactor /= timeInterval;
    getAlbedo().update(currentTimeStep, albedoFactor);
    snowDepthFactor /= timeInterval;
    // Cell depths are held in metres (see applySnowDepthGrid), so the factor of 1000 reports the
    // depth series in millimetres.
    snowDepthFactor *= 1000.0D;
    getSnowDepth().update(currentTimeStep, snowDepthFactor);
    liquidWaterFactor /= timeInterval;
    getLiquidWater().update(currentTimeStep, liquidWaterFactor);
    dSnowEnergyFactor /= timeInterval;
    getPackEnergy().update(currentTimeStep, dSnowEnergyFactor);
  }

  @Override
  public void loadData(List<ParsedLine> records) {
    this.setLoading(true);
    // Lines already used by another reader are skipped, and keys match without regard to case.
    for (ParsedLine line : records) {
      if (line.used) {
        continue;
      } else if (line.key.compareToIgnoreCase("GridTimeShift") == 0) {
        // The grid time shift is ignored.
        line.used = true;
        continue;
      } else if (line.key.equalsIgnoreCase("UseDefaultInitialValues")) {
        // Only "yes", in any case, selects default values; any other text selects the grids.
        setUseDefaultInitialValues(line.value.equalsIgnoreCase("yes"));
        line.used = true;
        continue;
      } else if (line.key.equalsIgnoreCase("TerrainName")) {
        line.used = true;
        continue;
      } else if (line.key.equalsIgnoreCase("SnowWaterEquivalentGridName")) {
        setSnowWaterEquivalentGridName(line.value);
        line.used = true;
        continue;
      } else if (line.key.equalsIgnoreCase("SurfaceTemperatureGridName")) {
        setSurfaceTemperatureGridName(line.value);
        line.used = true;
        continue;
      } else if (line.key.equalsIgnoreCase("SnowPackTemperatureGridName")) {
        setSnowPackTemperatureGridName(line.value);
        line.used = true;
        continue;
      } else if (line.key.equalsIgnoreCase("LiquidWaterGridName")) {
        setLiquidWaterGridName(line.value);
        line.used = true;
        continue;
      } else if (line.key.equalsIgnoreCase("SurfaceAlbedoGridName")) {
        setSurfaceAlbedoGridName(line.value);
        line.used = true;
        continue;
      } else if (line.key.equalsIgnoreCase("SnowPackEnergyGridName")) {
        setSnowPackEnergyGridName(line.value);
        line.used = true;
        continue;
      } else if (line.key.equalsIgnoreCase("SnowPackDepthGridName")) {
        setSnowPackDepthGridName(line.value);
        line.used = true;
        continue;
      }
    }
    // Lines this loop did not claim are passed on, with the used flags set here.
    getParams().applyRecords(records);
    setLoading(false);
  }

  @Override
  public synchronized void writeReport(PrintWriter out) {
    super.writeReport(out);

    int parameterCount = 0;
    String text;
    // Always printed, even when no grid names are set.
    out.println("     Use Default Initial Values: " + (isUseDefaultInitialValues() ? "Yes" : "No"));

    text = getSnowWaterEquivalentGridName();
    if ((text != null) && (!text.isEmpty())) {
      out.println("     Snow Water Equivalent Grid Name: " + text);
      ++parameterCount;
    }

    text = getSurfaceTemperatureGridName();
    if ((text != null) && (!text.isEmpty())) {
      out.println("     Surface Temperature Grid Name: " + text);
      ++parameterCount;
    }

    text = getSnowPackTemperatureGridName();
    if ((text != null) && (!text.isEmpty())) {
      out.println("     Snow Pack Temperature Grid Name: " + text);
      ++parameterCount;
    }

    text = getLiquidWaterGridName();
    if ((text != null) && (!text.isEmpty())) {
      out.println("     Liquid Water Grid Name: " + text);
      ++parameterCount;
    }

    text = getSurfaceAlbedoGridName();
    if ((text != null) && (!text.isEmpty())) {
      out.println("     Surface Albedo Grid Name: " + text);
      ++parameterCount;
    }

    text = getSnowPackEnergyGridName();
    if ((text != null) && (!text.isEmpty())) {
      out.println("     Snow Pack Energy Grid Name: " + text);
      ++parameterCount;
    }

    text = getSnowPackDepthGridName();
    if ((text != null) && (!text.isEmpty())) {
      out.println("     Snow Pack Depth Grid Name: " + text);
      ++parameterCount;
    }

    // The blank line appears only when at least one grid name was printed.
    if (parameterCount > 0) {
      out.println();
    }

    getParams().printParams(out);

    out.println("End Snow:");
  }

  public synchronized boolean isUseDefaultInitialValues() {
    return useDefaultInitialValues;
  }

  public synchronized void setUseDefaultInitialValues(boolean value) {
    // Setting the current value fires no notification.
    if (useDefaultInitialValues == value)
      return;
    useDefaultInitialValues = value;
    notifyUseDefaultInitialValues(useDefaultInitialValues);
  }

  public synchronized int getGridIndex() {
    return this.gridIndex;
  }

  public synchronized String getLiquidWaterGridName() {
    return liquidWaterGridName;
  }

  public synchronized void setLiquidWaterGridName(String name) {
    // Names that the collator reports as equal count as unchanged and fire nothing. A null on
    // either side always counts as a change. The listener is rebuilt before listeners are
    // notified.
    if ((liquidWaterGridName != null) && (name != null)) {
      int compare = DataUtil.getCollator().compare(liquidWaterGridName, name);
      if (compare == 0) {
        return;
      }
    }

    liquidWaterGridName = name;
    updateLiquidWaterGrid(liquidWaterGridName);
    notifyLiquidWaterGridName(liquidWaterGridName);
  }

  /**
   * Update the gridded liquid water data listener in response to a change
   * to the user defined name.
   *
   * @param name The new name of the grid to use.
   */
  private void updateLiquidWaterGrid(String name) {
    // The old listener is released before the lookup. A null or empty name, or a name with no grid
    // of this type, leaves no listener.
    if (liquidWaterGrid != null) {
      liquidWaterGrid.release();
      liquidWaterGrid = null;
    }

    if ((name != null) && (name.length() > 0)) {
      DataSetCollection reg = ProjectDataRegistry.getGridData();
      CropGrid grid = reg.findGrid(name, DataType.LIQUID_WATER_CONTENT);
      if (grid != null) {
        liquidWaterGrid = new SnowValueListener(this, grid);
      }
    }
  }

  public synchronized String getSnowPackEnergyGridName() {
    return snowPackEnergyGridName;
  }

  public synchronized void setSnowPackEnergyGridName(String name) {
    if ((snowPackEnergyGridName != null) && (name != null)) {
      int compare = DataUtil.getCollator().compare(snowPackEnergyGridName, name);
      if (compare == 0) {
        return;
      }
    }

    snowPackEnergyGridName = name;
    updateEnergyGrid(snowPackEnergyGridName);
    notifyEnergyGridName(snowPackEnergyGridName);
  }

  /**
   * Update the gridded energy data listener in response to a change
   * to the user defined name.
   *
   * @param name The new name of the grid to use.
   */
  private void updateEnergyGrid(String name) {
    if (energyGrid != null) {
      energyGrid.release();
      energyGrid = null;
    }

    if ((name != null) && (name.length() > 0)) {
      DataSetCollection reg = ProjectDataRegistry.getGridData();
      CropGrid grid = reg.findGrid(name, DataType.ENERGY);
      if (grid != null) {
        energyGrid = new SnowValueListener(this, grid);
      }
    }
  }

  public synchronized String getSnowPackTemperatureGridName() {
    return snowPackTemperatureGridName;
  }

  public synchronized void setSnowPackTemperatureGridName(String name) {
    if ((snowPackTemperatureGridName != null) && (name != null)) {
      int compare = DataUtil.getCollator().compare(snowPackTemperatureGridName, name);
      if (compare == 0) {
        return;
      }
    }

    snowPackTemperatureGridName = name;
    updateTemperatureGrid(snowPackTemperatureGridName);
    notifyTemperatureGridName(snowPackTemperatureGridName);
  }

  /**
   * Update the gridded temperature data listener in response to a change
   * to the user defined name.
   *
   * @param name The new name of the grid to use.
   */
  private void updateTemperatureGrid(String name) {
    if (temperatureGrid != null) {
      temperatureGrid.release();
      temperatureGrid = null;
    }

    if ((name != null) && (name.length() > 0)) {
      DataSetCollection reg = ProjectDataRegistry.getGridData();
      CropGrid grid = reg.findGrid(name, DataType.TEMPERATURE);
      if (grid != null) {
        temperatureGrid = new SnowValueListener(this, grid);
      }
    }
  }

  public synchronized String getSurfaceAlbedoGridName() {
    return surfaceAlbedoGridName;
  }

  public synchronized void setSurfaceAlbedoGridName(String name) {
    if ((surfaceAlbedoGridName != null) && (name != null)) {
      int compare = DataUtil.getCollator().compare(surfaceAlbedoGridName, name);
      if (compare == 0) {
        return;
      }
    }

    surfaceAlbedoGridName = name;
    updateAlbedoGrid(surfaceAlbedoGridName);
    notifyAlbedoGridName(surfaceAlbedoGridName);
  }

  /**
   * Update the gridded albedo data listener in response to a change
   * to the user defined name.
   *
   * @param name The new name of the grid to use.
   */
  private void updateAlbedoGrid(String name) {
    if (albedoGrid != null) {
      albedoGrid.release();
      albedoGrid = null;
    }

    if ((name != null) && (name.length() > 0)) {
      DataSetCollection reg = ProjectDataRegistry.getGridData();
      CropGrid grid = reg.findGrid(name, DataType.ALBEDO);
      if (grid != null) {
        albedoGrid = new SnowValueListener(this, grid);
      }
    }
  }

  public synchronized String getSnowPackDepthGridName() {
    return snowPackDepthGridName;
  }

  public synchronized void setSnowPackDepthGridName(String name) {
    if ((snowPackDepthGridName != null) && (name != null)) {
      int compare = DataUtil.getCollator().compare(snowPackDepthGridName, name);
      if (compare == 0) {
        return;
      }
    }

    snowPackDepthGridName = name;
    updateDepthGrid(snowPackDepthGridName);
    notifyDepthGridName(snowPackDepthGridName);
  }

  /**
   * Update the gridded snow depth data listener in response to a change
   * to the user defined name.
   *
   * @param name The new name of the grid to use.
   */
  private void updateDepthGrid(String name) {
    if (snowDepthGrid != null) {
      snowDepthGrid.release();
      snowDepthGrid = null;
    }

    if ((name != null) && (name.length() > 0)) {
      DataSetCollection reg = ProjectDataRegistry.getGridData();
      CropGrid grid = reg.findGrid(name, DataType.SNOW_DEPTH);
      if (grid != null) {
        snowDepthGrid = new SnowValueListener(this, grid);
      }
    }
  }

  public synchronized String getSnowWaterEquivalentGridName() {
    return snowWaterEquivalentGridName;
  }

  public synchronized void setSnowWaterEquivalentGridName(String name) {
    if ((snowWaterEquivalentGridName != null) && (name != null)) {
      int compare = DataUtil.getCollator().compare(snowWaterEquivalentGridName, name);
      if (compare == 0) {
        return;
      }
    }

    snowWaterEquivalentGridName = name;
    updateSnowWaterEquivalentGrid(snowWaterEquivalentGridName);
    notifySnowWaterEquivalentGridName(snowWaterEquivalentGridName);
  }

  /**
   * Update the gridded snow water equivalent data listener in response to a change
   * to the user defined name.
   *
   * @param name The new name of the grid to use.
   */
  private void updateSnowWaterEquivalentGrid(String name) {
    if (snowWaterEquivalentGrid != null) {
      snowWaterEquivalentGrid.release();
      snowWaterEquivalentGrid = null;
    }

    if ((name != null) && (name.length() > 0)) {
      DataSetCollection reg = ProjectDataRegistry.getGridData();
      CropGrid grid = reg.findGrid(name, DataType.SNOW_WATER_EQUIVALENT);
      if (grid != null) {
        snowWaterEquivalentGrid = new SnowValueListener(this, grid);
      }
    }
  }

  public synchronized String getSurfaceTemperatureGridName() {
    return surfaceTemperatureGridName;
  }

  public synchronized void setSurfaceTemperatureGridName(String name) {
    if ((surfaceTemperatureGridName != null) && (name != null)) {
      int compare = DataUtil.getCollator().compare(surfaceTemperatureGridName, name);
      if (compare == 0) {
        return;
      }
    }

    surfaceTemperatureGridName = name;
    updateSurfaceTemperatureGrid(surfaceTemperatureGridName);
    notifySurfaceTemperatureGridName(surfaceTemperatureGridName);
  }

  /**
   * Update the gridded surface temperature data listener in response to a change
   * to the user defined name.
   *
   * @param name The new name of the grid to use.
   */
  private void updateSurfaceTemperatureGrid(String name) {
    if (surfaceTemperatureGrid != null) {
      surfaceTemperatureGrid.release();
      surfaceTemperatureGrid = null;
    }

    if ((name != null) && (name.length() > 0)) {
      DataSetCollection reg = ProjectDataRegistry.getGridData();
      // Surface temperature and pack temperature are both looked up as DataType.TEMPERATURE; only
      // the name tells them apart.
      CropGrid grid = reg.findGrid(name, DataType.TEMPERATURE);
      if (grid != null) {
        surfaceTemperatureGrid = new SnowValueListener(this, grid);
      }
    }
  }

  /**
   * Find the gridded liquid water data to apply to the snow pack model.
   *
   * @return The gridded liquid water data or null if there is an error when finding the grid
   */
  private TimeStamp findLiquidWaterData() {
    String name = getLiquidWaterGridName();
    return lookupGrid(name, DataType.LIQUID_WATER_CONTENT);
  }

  /**
   * Find the gridded energy data to apply to the snow pack model.
   *
   * @return The gridded energy data or null if there is an error when finding the grid
   */
  private TimeStamp findEnergyData() {
    String name = getSnowPackEnergyGridName();
    return lookupGrid(name, DataType.ENERGY);
  }

  /**
   * Find the gridded snow pack temperature data to apply to the snow pack model.
   *
   * @return The gridded snow pack temperature data or null if there is an error when finding the grid
   */
  private TimeStamp findSnowPackTemperatureData() {
    String name = getSnowPackTemperatureGridName();
    return lookupGrid(name, DataType.TEMPERATURE);
  }

  /**
   * Find the gridded albedo data to apply to the snow pack model.
   *
   * @return The gridded albedo data or null if there is an error when finding the grid
   */
  private TimeStamp findAlbedoData() {
    String name = getSurfaceAlbedoGridName();
    return lookupGrid(name, DataType.ALBEDO);
  }

  /**
   * Find the gridded snow depth data to apply to the snow pack model.
   *
   * @return The gridded snow depth data or null if there is an error when finding the grid
   */
  private TimeStamp findSnowDepthData() {
    String name = getSnowPackDepthGridName();
    return lookupGrid(name, DataType.SNOW_DEPTH);
  }

  /**
   * Find the gridded snow water equivalent data to apply to the snow pack model.
   *
   * @return The gridded snow water equivalent data or null if there is an error
   * when finding the grid
   */
  private TimeStamp findSnowWaterEquivalentData() {
    String name = getSnowWaterEquivalentGridName();
    return lookupGrid(name, DataType.SNOW_WATER_EQUIVALENT);
  }

  /**
   * Find the gridded surface temperature data to apply to the snow pack model.
   *
   * @return The gridded surface temperature data or null if there is an error
   * when finding the grid
   */
  private TimeStamp findSurfaceTemperatureData() {
    String name = getSurfaceTemperatureGridName();
    return lookupGrid(name, DataType.TEMPERATURE);
  }

  /**
   * Look up a grid and report an error if it is not found.
   *
   * @param name The name of the grid to find
   * @param type The type of data that the grid must contain
   * @return The matching timestamp or null if it cannot be found
   */
  private TimeStamp lookupGrid(String name, DataType type) {
    DataSetCollection reg = ProjectDataRegistry.getGridData();
    TimeStamp result = reg.getGridInfo(name, type);
    // Every failed lookup reports error 22100 with the type and name, so prepare reports each
    // missing grid separately.
    if (result == null) {
      Object[] args = new Object[2];
      args[0] = type.toString();
      args[1] = name;
      ErrorProcessor.notifyError(22100, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }
    return result;
  }

  private List<GriddedSnowListener> getGriddedListeners() {
    // Returns a new list on each call. It holds only the inherited listeners that are
    // GriddedSnowListener, so other listeners get no grid notifications.
    List<GriddedSnowListener> bands = new ArrayList<>();
    List<EnergyBudgetHelper> listeners = super.getListenersCopy();
    for (EnergyBudgetHelper listener : listeners) {
      if (listener instanceof GriddedSnowListener) {
        bands.add((GriddedSnowListener) listener);
      }
    }
    return bands;
  }

  /**
   * Notify all of the listeners that the use default initial values parameter has changed
   *
   * @param useDefaults true if default initial values should be used. False otherwise
   */
  private void notifyUseDefaultInitialValues(boolean useDefaults) {
    notifyChanged();
    List<GriddedSnowListener> listeners = getGriddedListeners();
    for (GriddedSnowListener listener : listeners) {
      listener.onUseDefaultInitialValuesChanged(useDefaults);
    }
  }

  /**
   * Notify listeners that the name of the liquid water grid has changed.
   *
   * @param name The new name of the timestamp that liquid water will get values from.
   */
  private void notifyLiquidWaterGridName(String name) {
    notifyChanged();
    List<GriddedSnowListener> listeners = getGriddedListeners();
    for (GriddedSnowListener listener : listeners) {
      listener.onLiquidWaterGridChanged(name);
    }
  }

  /**
   * Notify listeners that the name of the energy grid has changed.
   *
   * @param name The new name of the timestamp that energy will get values from.
   */
  private void notifyEnergyGridName(String name) {
    notifyChanged();
    List<GriddedSnowListener> listeners = getGriddedListeners();
    for (GriddedSnowListener listener : listeners) {
      listener.onEnergyGridChanged(name);
    }
  }

  /**
   * Notify listeners that the name of the snow pack temperature grid has changed.
   *
   * @param name The new name of the timestamp that the snow pack temperature will get values from.
   */
  private void notifyTemperatureGridName(String name) {
    notifyChanged();
    List<GriddedSnowListener> listeners = getGriddedListeners();
    for (GriddedSnowListener listener : listeners) {
      listener.onTemperatureGridChanged(name);
    }
  }

  /**
   * Notify listeners that the name of the albedo grid has changed.
   *
   * @param name The new name of the timestamp that albedo will get values from.
   */
  private void notifyAlbedoGridName(String name) {
    notifyChanged();
    List<GriddedSnowListener> listeners = getGriddedListeners();
    for (GriddedSnowListener listener : listeners) {
      listener.onAlbedoGridChanged(name);
    }
  }

  /**
   * Notify listeners that the name of the snow depth grid has changed.
   *
   * @param name The new name of the timestamp that snow depth will get values from.
   */
  private void notifyDepthGridName(String name) {
    notifyChanged();
    List<GriddedSnowListener> listeners = getGriddedListeners();
    for (GriddedSnowListener listener : listeners) {
      listener.onDepthGridChanged(name);
    }
  }

  /**
   * Notify listeners that the name of the snow water equivalent grid has changed.
   *
   * @param name The new name of the timestamp that snow water equivalent will get values from.
   */
  private void notifySnowWaterEquivalentGridName(String name) {
    notifyChanged();
    List<GriddedSnowListener> listeners = getGriddedListeners();
    for (GriddedSnowListener listener : listeners) {
      listener.onSnowWaterEquivalentGridChanged(name);
    }
  }

  /**
   * Notify listeners that the name of the surface temperature grid has changed.
   *
   * @param name The new name of the timestamp that surface temperature will get values from.
   */
  private void notifySurfaceTemperatureGridName(String name) {
    notifyChanged();
    List<GriddedSnowListener> listeners = getGriddedListeners();
    for (GriddedSnowListener listener : listeners) {
      listener.onSurfaceTemperatureGridChanged(name);
    }
  }

  /**
   * A rename told through the subbasin (BasinRecordListener) reaches the grid names as the grid manager's own
   * notice does: a model opened for the rename registers its listener after the notice went out.
   */
  @Override
  public int renameGrid(String oldName, String newName, DataType type) {
    gridProcessor.onGridRenamed(oldName, ProjectDataRegistry.getGridData().getGrid(newName, type));
    return 0;
  }
}
