package hms.model.basin.reservoir;

import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.PairedDataContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.Messages;
import hms.model.ModelException;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinDataType;
import hms.model.basin.ElevationGage;
import hms.model.basin.Reservoir;
import hms.model.basin.sediment.GradeScale2;
import hms.model.basin.sediment.GrainSize;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.ValueArray;
import hms.model.blend.MissingDataMethod;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.HmsTimeSeries;
import hms.model.data.InterpolationType;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.math.NonMonotonicLinearInterpolator;
import hms.model.project.Project2;
import hms.util.DateFormatter;
import hms.util.ParsedLine;
import hms.util.TimeConverter;

import java.io.PrintWriter;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import hms.model.data.math.ExtrapolatingLinearInterpolator;
import java.util.logging.Level;
import java.util.logging.Logger;

import mil.army.usace.hec.vortex.util.UnitUtil;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.AkimaSplineInterpolator;
import org.apache.commons.math3.analysis.interpolation.DividedDifferenceInterpolator;
import org.apache.commons.math3.analysis.interpolation.LoessInterpolator;
import org.apache.commons.math3.analysis.interpolation.NevilleInterpolator;
import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

import systems.uom.common.USCustomary;

/**
 * A routing scheme applied to a reservoir element.
 * <p>
 * This class implements the basic operations for a routing scheme applied to a
 * reservoir element.
 */
public abstract class ReservoirEvent implements ParameterOwner {
  /**
   * Define the logger.
   */
  private static final Logger LOGGER = Logger.getLogger(ReservoirEvent.class.getName());
  /**
   * The storage parameter for the reservoir.
   */
  protected ModelParameter storageVariable;
  /**
   * The elevation parameter for the reservoir
   */
  protected ModelParameter elevationVariable;
  /**
   * The outflow parameter for the reservoir.
   */
  protected ModelParameter outflowVariable;
  /**
   * The reservoir element.
   */
  protected Reservoir element;
  /*
   * The primary time series.
   */
  private SimulationTimeSeries primarySeries;
  /*
   * The secondary time series.
   */
  private SimulationTimeSeries secondarySeries;
  private boolean flagged = false;
  /*
   * The computed results; the storage series for the reservoir.
   */
  private SimulationTimeSeries storageSeries;
  /*
   * The computed results; the elevation series for the reservoir.
   */
  private SimulationTimeSeries elevationSeries;
  /*
   * The computed results; the area series for the reservoir.
   */
  private SimulationTimeSeries areaSeries;
  private ElevationGage dataSet;
  /**
   * This lock guards the initial value, table type, primary table and table names. The
   * synchronized methods use the object monitor, which is a separate lock.
   */
  ReentrantLock lock = new ReentrantLock();
  /**
   * The kind of table used in the reservoir routing.
   */
  protected TableType tableType;
  /**
   * The kind of initial value specification for the reservoir.
   */
  protected ReservoirVariable initialVariable;
  /**
   * Flag indicating that outflow equals inflow initially.
   */
  protected boolean outflowEqualsInflow;
  /**
   * Flag indicating which of the various tables are primary.
   */
  protected PairedDataType primaryTable;
  /**
   * The unit system of the loaded tables: 0 unknown, 1 English, 2 metric.
   */
  private int unitSystem;
  /**
   * The storage-outflow table for the routing method.
   */
  protected String storageOutflowTableName;
  /**
   * The elevation-area table for the routing method. For elevation-area only
   * routing, the elevation-area table contains the basic data.
   */
  protected String elevationAreaTableName;
  /**
   * The elevation-storage table for the routing method. For elevation-storage
   * only routing, the elevation-storage table contains the basic data
   */
  protected String elevationStorageTableName;
  /**
   * The elevation-outflow table for the routing method.
   */
  protected String stageFlowTableName;
  /**
   * The storage values read from the tables.
   */
  private HecDoubleArray storageArray;
  /**
   * The outflow values read from the tables.
   */
  private HecDoubleArray outflowArray;
  /**
   * The elevation values used for various routing methods.
   */
  private HecDoubleArray elevationArray;
  /**
   * The area values used for various routing methods.
   */
  private HecDoubleArray areaArray;
  /**
   * Set by ensureTables once the interpolation tables are built; they are not rebuilt while this
   * stays true.
   */
  private boolean tablesLoaded;
  /**
   * The number of rows the interpolators treat as valid; the upper table bound is read at index
   * ordinateCount - 1.
   */
  private int ordinateCount;
  private StageTableData loadedData;
  /**
   * The tables used by lookups and interpolation: a copy of loadedData that sediment deposition
   * may reduce.
   */
  private StageTableData interpolationData;
  /**
   * The baseline for sediment deposition, filled by copyTablesToAdjusted.
   */
  private StageTableData adjustedData;

  /**
   * True once the routing state was read from a saved state file.
   */
  private boolean stateRead;

  /**
   * The step the reservoir is computing, set by setContext.
   */
  private TimeStep currentStep;

  /**
   * True when the release is adjusted to the pool stage.
   */
  private boolean stageAdjustment;
  /**
   * Out-of-range lookup counts, zeroed by resetRouting and reported by writeOutputs.
   */
  private int belowStorageCount;
  private int aboveStorageCount;
  private int belowElevationCount;
  private int aboveElevationCount;
  /**
   * Mass-balance samples added by addSample and reported by writeOutputs.
   */
  private int sampleCount;
  private double sampleSum;
  /**
   * Flag that indicates that the reservoir has been changed.
   */
  protected boolean changed;
  private hms.model.basin.reservoir.RouteMethod routeType;
  private boolean suppressed;
  private boolean enabled;
  private final List<ReservoirListener> listeners;
  private ReservoirElementListener storageOutflowRecord;
  private ReservoirElementListener elevationAreaRecord;
  private ReservoirElementListener elevationStorageRecord;
  private ReservoirElementListener stageFlowRecord;
  /**
   * markWarned sets written and warned together; isWarned reads written.
   */
  private boolean written;
  private boolean warned;

  /**
   * Constructor.
   *
   * @param elem      The reservoir, perhaps {@code null}.
   * @param inseries  The primary time series.
   * @param outseries The secondary time series.
   */
  public ReservoirEvent(Reservoir elem, SimulationTimeSeries inseries, SimulationTimeSeries outseries) {
    element = elem;
    primarySeries = inseries;
    secondarySeries = outseries;
    areaSeries = null;
    tableType = TableType.UNSPECIFIED_TABLE;
    initialVariable = ReservoirVariable.UNSPECIFIED_VARIABLE;
    outflowEqualsInflow = false;
    primaryTable = PairedDataType.UNKNOWN_PD;

    storageVariable = null;

    elevationVariable = null;

    outflowVariable = null;

    // Data
    resetStorageArray();
    resetOutflowArray();
    resetElevationArray();
    resetAreaArray();
    tablesLoaded = false;
    loadedData = null;
    unitSystem = 0;
    ordinateCount = 0;
    interpolationData = new StageTableData();

    // State variables
    changed = false;
    written = false;

    // Table names
    storageOutflowTableName = "";
    elevationAreaTableName = "";
    elevationStorageTableName = "";
    stageFlowTableName = "";

    // Other
    routeType = hms.model.basin.reservoir.RouteMethod.UNSPECIFIED;
    suppressed = false;
    enabled = true;
    dataSet = null;
    listeners = new ArrayList<>();
    storageOutflowRecord = null;
    elevationAreaRecord = null;
    elevationStorageRecord = null;
    stageFlowRecord = null;
  }

  /**
   * Constructor that copies another ReservoirEvent.
   * <p>
   * This constructor uses the input reservoir event to initialize the internal
   * variables. It does not, however, copy the reservoir or the primary and
   * secondary series. Instead, it sets them to the specified values.
   *
   * @param other     The other reservoir routing event.
   * @param elem      The associated reservoir, perhaps {@code null}.
   * @param inseries  The primary time series.
   * @param outseries The secondary time series.
   */
  public ReservoirEvent(ReservoirEvent other, Reservoir elem, SimulationTimeSeries inseries,
          SimulationTimeSeries outseries) {
    element = elem;
    primarySeries = inseries;
    secondarySeries = outseries;
    areaSeries = null;
    tableType = other.tableType;
    initialVariable = other.getInitialVariable();
    outflowEqualsInflow = other.isOutflowEqualsInflow();
    primaryTable = other.getPrimaryTable();

    storageVariable = null;
    if (other.getStorageVariable() != null) {
      storageVariable = new ModelParameter(other.getStorageVariable());
    }

    elevationVariable = null;
    if (other.getElevationVariable() != null) {
      elevationVariable = new ModelParameter(other.getElevationVariable());
    }

    outflowVariable = null;
    if (other.getOutflowVariable() != null) {
      outflowVariable = new ModelParameter(other.getOutflowVariable());
    }

    // Data
    resetStorageArray();
    if (other.storageArray != null) {
      storageArray.set(other.storageArray);
    }
    resetOutflowArray();
    if (other.outflowArray != null) {
      outflowArray.set(other.outflowArray);
    }

    resetAreaArray();
    if (other.areaArray != null) {
      areaArray.set(other.areaArray);
    }

    resetElevationArray();
    if (other.elevationArray != null) {
      elevationArray.set(other.elevationArray);
    }

    // Loaded data is copied only if the other event had built it; otherwise loadedData stays null.
    tablesLoaded = other.tablesLoaded;
    if (tablesLoaded) {
      loadedData = new StageTableData(other.loadedData);
    }
    unitSystem = other.unitSystem;
    ordinateCount = other.ordinateCount;
    interpolationData = new StageTableData(other.interpolationData);

    // State variables
    changed = false;
    written = false;
    warned = false;

    // Table names
    storageOutflowTableName = other.storageOutflowTableName;
    elevationAreaTableName = other.elevationAreaTableName;
    elevationStorageTableName = other.elevationStorageTableName;
    stageFlowTableName = other.stageFlowTableName;

    // Data set
    dataSet = new ElevationGage(other.getDataSet(), elem);

    // Other
    routeType = hms.model.basin.reservoir.RouteMethod.UNSPECIFIED;
    // Suppressed and enabled start fresh, and no listeners are carried over from the other event.
    suppressed = false;
    enabled = true;
    listeners = new ArrayList<>();
    storageOutflowRecord = null;
    elevationAreaRecord = null;
    elevationStorageRecord = null;
    stageFlowRecord = null;

    // Copy the elements in ReservoirListeners
    if (storageOutflowTableName != null && storageOutflowTableName.length() > 0) {
      // The table is found through the other event's listener, or by name when it has none, and
      // this event attaches its own listener to that table. If the table is not found, the record
      // stays null and is looked up again on use.
      DataObserver table = other.loadStorageOutflowTable(true);
      if (table != null) {
        storageOutflowRecord = new ReservoirElementListener(this, table);
      }
    }

    if (elevationAreaTableName != null && elevationAreaTableName.length() > 0) {
      DataObserver table = other.loadElevationAreaTable(true);
      if (table != null) {
        elevationAreaRecord = new ReservoirElementListener(this, table);
      }
    }

    if (elevationStorageTableName != null && elevationStorageTableName.length() > 0) {
      DataObserver table = other.loadElevationStorageTable(true);
      if (table != null) {
        elevationStorageRecord = new ReservoirElementListener(this, table);
      }
    }

    if (stageFlowTableName != null && stageFlowTableName.length() > 0) {
      DataObserver table = other.loadStageFlowTable(true);
      if (table != null) {
        stageFlowRecord = new ReservoirElementListener(this, table);
      }
    }

  }

  /**
   * Register a listener for changes of the reservoir routing.
   *
   * @param listener the listener to register.
   */
  public void addListener(ReservoirListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  /**
   * Unregister a listener.
   *
   * @param listener the listener to unregister.
   */
  public void removeListener(ReservoirListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  /**
   * Load the paired data for the storage-outflow table.
   *
   * @param create If true, look the table up when no listener holds it.
   * @return the paired data.
   */
  private DataObserver loadStorageOutflowTable(boolean create) {
    DataObserver table = null;

    // A null record throws here, which sends the lookup to the registry when create is true. With
    // create false, a missing record gives null.
    try {
      table = (DataObserver) storageOutflowRecord.getPairedData();
    } catch (NullPointerException ex) {
      if (create) {
        table = ProjectDataRegistry.getTypedElement(storageOutflowTableName,
                PairedDataType.STORAGE_OUTFLOW_TABLE);
      }
    }
    return table;
  }

  /**
   * Load the paired data for the elevation-area table.
   *
   * @param create If true, look the table up when no listener holds it.
   * @return the paired data.
   */
  private DataObserver loadElevationAreaTable(boolean create) {
    DataObserver table = null;

    try {
      table = (DataObserver) elevationAreaRecord.getPairedData();
    } catch (NullPointerException ex) {
      if (create) {
        table = ProjectDataRegistry.getTypedElement(elevationAreaTableName,
                PairedDataType.ELEVATION_AREA_TABLE);
      }
    }
    return table;
  }

  /**
   * Load the paired data for the elevation-storage table.
   *
   * @param create If true, look the table up when no listener holds it.
   * @return the paired data.
   */
  private DataObserver loadElevationStorageTable(boolean create) {
    DataObserver table = null;

    try {
      table = (DataObserver) elevationStorageRecord.getPairedData();
    } catch (NullPointerException ex) {
      if (create) {
        table = ProjectDataRegistry.getTypedElement(elevationStorageTableName,
                PairedDataType.ELEVATION_STORAGE_TABLE);
      }
    }
    return table;
  }

  /**
   * Load the paired data for the stage-flow table.
   *
   * @param create If true, look the table up when no listener holds it.
   * @return the paired data.
   */
  private DataObserver loadStageFlowTable(boolean create) {
    DataObserver table = null;
    try {
      table = (DataObserver) stageFlowRecord.getPairedData();
    } catch (NullPointerException ex) {
      if (create) {
        table = ProjectDataRegistry
                .getTypedElement(stageFlowTableName, PairedDataType.STAGE_FLOW_TABLE);
      }
    }
    return table;
  }

  /**
   * Get the pool observation gage.
   *
   * @return the pool gage.
   */
  private DataEntry getPoolGage() {
    return getDataSet().getDataEntry();
  }

  /**
   * Release the observers from the potential tables.
   * <p>
   * This method sets the tables to {@code null} regardless of their previous
   * state and detaches all listeners.
   */
  public synchronized void releaseTables() {
    // Each listener is released before it is dropped. The data set is dropped too, and getDataSet
    // creates a new one on next use.
    if (storageOutflowRecord != null) {
      storageOutflowRecord.detach();
      storageOutflowRecord = null;
    }
    if (elevationAreaRecord != null) {
      elevationAreaRecord.detach();
      elevationAreaRecord = null;
    }
    if (elevationStorageRecord != null) {
      elevationStorageRecord.detach();
      elevationStorageRecord = null;
    }
    if (stageFlowRecord != null) {
      stageFlowRecord.detach();
      stageFlowRecord = null;
    }
    if (dataSet != null) {
      dataSet.release();
      dataSet = null;
    }
    if (listeners != null && listeners.size() > 0) {
      synchronized (listeners) {
        // Detach runs over a copy, so the loop stays valid even if a listener changes the list
        // while detaching.
        Iterator<ReservoirListener> iter = new ArrayList<>(listeners).iterator();
        while (iter.hasNext()) {
          ReservoirListener listener = iter.next();
          listener.detach();
        }
        listeners.clear();
      }
    }
  }

  /**
   * Get the associated reservoir. Note: This method can return {@code null}.
   *
   * @return the element, perhaps {@code null}.
   */
  protected Reservoir getElement() {
    return element;
  }

  /**
   * Get project.
   *
   * @return the reservoir project.
   */
  protected Project2 getProject() {
    // Needs a non-null element.
    return getElement().getRun();
  }

  protected ModelParameter getElevationVariable() {
    return this.elevationVariable;
  }

  protected ModelParameter getOutflowVariable() {
    return this.outflowVariable;
  }

  protected ModelParameter getStorageVariable() {
    return this.storageVariable;
  }

  /**
   * Sets the initial values from a string.
   *
   * @param initvar The variable being set.
   * @param val     The value text.
   * @return Error code; -3 if the value could not be parsed.
   */
  public int setInitialValueFromString(ReservoirVariable initvar, String val) {
    boolean flag = false;
    hms.model.ModelParameter owner = null;
    try {
      lock.lock();
      int retval = 0;

      // For the same variable only the value changes, and the helper applies it. For a new
      // variable, outflow-equals-inflow is cleared before the value is parsed.
      if (initialVariable.equals(initvar)) {
        switch (initvar) {
          case ELEVATION:
            return parseElevation(val);
          case OUTFLOW:
            return parseOutflow(val);
          case STORAGE:
            return parseStorage(val);
          case OUTFLOW_EQUALS_INFLOW:
            setOutflowEqualsInflow(true);
            return retval;
          default:
            throw new IllegalArgumentException("Unknown initial variable type: " + initvar);
        }
      } else {
        initialVariable = initvar;
      }

      // A specified initial value replaces the outflow-equals-inflow state
      if (!initvar.equals(ReservoirVariable.OUTFLOW_EQUALS_INFLOW)
              && !initvar.equals(ReservoirVariable.UNSPECIFIED_VARIABLE)) {
        outflowEqualsInflow = false;
      }

      // flag marks that a new variable was chosen. In this path the value is applied in finally,
      // after the lock is released, and only when a parameter was set.
      flag = true;
      try {
        switch (initvar) {
          case ELEVATION:
            elevationVariable.parse(val);
            owner = elevationVariable;
            break;
          case OUTFLOW:
            outflowVariable.parse(val);
            owner = outflowVariable;
            break;
          case STORAGE:
            storageVariable.parse(val);
            owner = storageVariable;
            break;
          case OUTFLOW_EQUALS_INFLOW:
            setOutflowEqualsInflow(true);
            break;
          default:
            throw new IllegalArgumentException("Unknown initial variable type: " + initvar);
        }
      } catch (NumberFormatException ex) {
        // Unparsable text leaves the new variable selected and returns -3. owner stays null, so
        // nothing is applied.
        retval = -3;
      }
      return retval;
    } finally {
      lock.unlock();
      if (flag && (owner != null)) {
        applyValue(owner);
      }
    }
  }

  /**
   * Sets the initial values from a double.
   *
   * @param initvar The variable being set.
   * @param val     The value.
   * @return Error code.
   */
  public int setInitialValueFromDouble(ReservoirVariable initvar, HecDouble val) {
    boolean flag = false;
    hms.model.ModelParameter owner = null;
    try {
      lock.lock();
      int retval = 0;

      if (initialVariable.equals(initvar)) {
        switch (initvar) {
          case ELEVATION:
            return setElevationValue(val);
          case OUTFLOW:
            return setOutflowValue(val);
          case STORAGE:
            return setStorageValue(val);
          case OUTFLOW_EQUALS_INFLOW:
            setOutflowEqualsInflow(true);
            return retval;
          case UNSPECIFIED_VARIABLE:
            return retval;
          default:
            throw new IllegalArgumentException("Unknown initial variable type: " + initvar);
        }
      } else {
        initialVariable = initvar;
      }

      // A specified initial value replaces the outflow-equals-inflow state
      if (!initvar.equals(ReservoirVariable.OUTFLOW_EQUALS_INFLOW)
              && !initvar.equals(ReservoirVariable.UNSPECIFIED_VARIABLE)) {
        outflowEqualsInflow = false;
      }

      // Here the helper applies a changed value under the lock, and finally applies owner once
      // more after unlocking.
      flag = true;
      switch (initvar) {
        case ELEVATION:
          retval = setElevationValue(val);
          owner = elevationVariable;
          break;
        case OUTFLOW:
          retval = setOutflowValue(val);
          owner = outflowVariable;
          break;
        case STORAGE:
          retval = setStorageValue(val);
          owner = storageVariable;
          break;
        case OUTFLOW_EQUALS_INFLOW:
          setOutflowEqualsInflow(true);
          break;
        case UNSPECIFIED_VARIABLE:
          // No initial condition chosen yet (a new reservoir, or its copy): no value to apply.
          break;
        default:
          throw new IllegalArgumentException("Unknown initial variable type: " + initvar);
      }
      return retval;
    } finally {
      lock.unlock();
      if (flag && (owner != null)) {
        applyValue(owner);
      }
    }
  }

  /**
   * Set the flagged state of an element's reservoir based on whether the element
   * is flagged.
   *
   * @param isFlagged If true, set the flagged state to true.
   */
  public void setFlagged(boolean isFlagged) {
    // Nothing happens when the state is unchanged. Otherwise the element, which must not be null,
    // is notified.
    if (flagged == isFlagged) {
      return;
    }
    flagged = isFlagged;
    getElement().notifyRouteChanged();
  }

  /**
   * Does the corresponding element have a flagged state.
   *
   * @return the flagged state.
   */
  public boolean isFlagged() {
    return flagged;
  }

  private int parseElevation(String val) {
    lock.lock();
    try {
      return setValueFromString(getElevationVariable(), val);
    } finally {
      lock.unlock();
    }
  }

  private int setElevationValue(HecDouble val) {
    lock.lock();
    try {
      return setValue(getElevationVariable(), val);
    } finally {
      lock.unlock();
    }
  }

  private int parseOutflow(String val) {
    lock.lock();
    try {
      return setValueFromString(getOutflowVariable(), val);
    } finally {
      lock.unlock();
    }
  }

  private int setOutflowValue(HecDouble val) {
    lock.lock();
    try {
      return setValue(getOutflowVariable(), val);
    } finally {
      lock.unlock();
    }
  }

  private int parseStorage(String val) {
    // Its callers already hold the lock.
    return setValueFromString(getStorageVariable(), val);
  }

  private int setStorageValue(HecDouble val) {
    return setValue(getStorageVariable(), val);
  }

  /**
   * Sets the value of the OutflowEqualsInflow flag. This flag indicates if the
   * computed outflow for the first time interval will be set equal to the inflow
   * for the reservoir.
   *
   * @param oei the outflowEqualsInflow to set
   */
  public void setOutflowEqualsInflow(boolean oei) {
    boolean flag = false;
    try {
      lock.lock();
      // An unchanged flag sends no notification.
      if (outflowEqualsInflow == oei) {
        return;
      }
      outflowEqualsInflow = oei;
      // Turning the flag on selects OUTFLOW_EQUALS_INFLOW as the initial variable. Turning it off
      // resets the variable only if it was that one, so a specified value stays selected.
      if (outflowEqualsInflow) {
        initialVariable = ReservoirVariable.OUTFLOW_EQUALS_INFLOW;
      } else if (initialVariable.equals(ReservoirVariable.OUTFLOW_EQUALS_INFLOW)) {
        initialVariable = ReservoirVariable.UNSPECIFIED_VARIABLE;
      }
      flag = true;
    } finally {
      lock.unlock();
      if (flag) {
        notifyOutflowEqualsInflowChanged();
      }
    }
  }

  /**
   * Set the type of routing table to be used.
   *
   * @param newTableType The type of routing table.
   */
  public void setTableType(TableType newTableType) {
    boolean flag = false;
    try {
      lock.lock();
      if (this.tableType.equals(newTableType)) {
        return;
      }
      this.tableType = newTableType;
      // The elevation and area series are dropped so their getters rebuild them for the new table
      // type.
      if (elevationSeries != null) {
        elevationSeries = null;
      }
      if (areaSeries != null) {
        areaSeries = null;
      }
      flag = true;
    } finally {
      lock.unlock();
      // Listeners are notified only after the lock is released.
      if (flag) {
        notifyTableTypeChanged();
      }
    }

  }

  /**
   * Is the storage table available? The storage table is available for every
   * specified routing table type.
   *
   * @return True if the storage table is available.
   */
  protected boolean hasStorageTable() {
    switch (getTableType()) {
      case UNSPECIFIED_TABLE:
        return false;
      case ELEVATION_STORAGE:
      case ELEVATION_STORAGE_OUTFLOW:
      case ELEVATION_STORAGE_AREA_OUTFLOW:
      case ELEVATION_STORAGE_AREA:
      case STORAGE_OUTFLOW:
      // Elevation-area types count as having storage because ensureTables derives it with
      // cumulativeVolume.
      case ELEVATION_AREA_OUTFLOW:
      case ELEVATION_AREA:
        return true;
      default:
        throw new IllegalArgumentException(
                "Invalid reservoir table type in isAreaTableAvailable(): tableType = "
                + getTableType());
    }
  }

  /**
   * Is the area table available? The area table will be available if the routing
   * type includes an area table.
   *
   * @return True if the area table is available.
   */
  protected boolean hasAreaTable() {
    TableType tableT = getTableType();
    boolean val = false;
    switch (tableT) {
      case UNSPECIFIED_TABLE:
      case ELEVATION_STORAGE:
      case ELEVATION_STORAGE_OUTFLOW:
      case STORAGE_OUTFLOW:
        val = false;
        break;
      case ELEVATION_STORAGE_AREA_OUTFLOW:
      case ELEVATION_STORAGE_AREA:
      case ELEVATION_AREA_OUTFLOW:
      case ELEVATION_AREA:
        val = true;
        break;
      default:
        throw new IllegalArgumentException(
                "Invalid reservoir table type in isAreaTableAvailable(): tableType = "
                + tableT);
    }
    return val;
  }

  /**
   * Is the elevation table available? The elevation table will be available if
   * the routing type is anything except Storage and Outflow or unspecified.
   *
   * @return True if the elevation table is available.
   */
  @JsonIgnore
  public boolean hasElevationTable() {
    switch (getTableType()) {
      case UNSPECIFIED_TABLE:
      case STORAGE_OUTFLOW:
        return false;
      case ELEVATION_STORAGE:
      case ELEVATION_STORAGE_OUTFLOW:
      case ELEVATION_STORAGE_AREA_OUTFLOW:
      case ELEVATION_STORAGE_AREA:
      case ELEVATION_AREA_OUTFLOW:
      case ELEVATION_AREA:
        return true;
      default:
        throw new IllegalArgumentException(
                "Invalid reservoir table type in isElevationTableAvailable(): tableType = "
                + getTableType());
    }
  }

  /**
   * Set the primary table for the reservoir. Any type other than the four
   * reservoir tables or unknown resets the primary table to unknown.
   *
   * @param table the table type
   * @return Error code.
   */
  public int setPrimaryTable(PairedDataType table) {
    boolean flag = false;
    int retval = 0;
    try {
      lock.lock();
      if (primaryTable.equals(table)) {
        return retval;
      }

      // Any other type is stored as UNKNOWN_PD and returns -1. Listeners are notified even then.
      if (!table.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)
              && !table.equals(PairedDataType.ELEVATION_STORAGE_TABLE)
              && !table.equals(PairedDataType.ELEVATION_AREA_TABLE)
              && !table.equals(PairedDataType.STAGE_FLOW_TABLE)
              && !table.equals(PairedDataType.UNKNOWN_PD)) {
        primaryTable = PairedDataType.UNKNOWN_PD;
        retval = -1;
      } else {
        primaryTable = table;
      }

      flag = true;
    } finally {
      lock.unlock();
      if (flag) {
        notifyPrimaryTableChanged();
      }
    }
    return retval;
  }

  /**
   * Set the storage-outflow table name and attach a listener to the named table.
   *
   * @param name the table name.
   */
  public void setStorageOutflowTable(String name) {
    boolean flag = false;
    try {
      lock.lock();
      // Names the collator treats as equal count as no change. A null on either side skips the
      // test, so setting null always goes through.
      if ((storageOutflowTableName != null) && (name != null)
              && DataUtil.getCollator().compare(storageOutflowTableName, name) == 0) {
        return;
      }
      storageOutflowTableName = name;
      // The old listener is released before the new name is looked up. If the registry has no such
      // table, the record stays null and later loads look it up again.
      if (storageOutflowRecord != null) {
        storageOutflowRecord.detach();
        storageOutflowRecord = null;
      }
      if (storageOutflowTableName != null && storageOutflowTableName.length() > 0) {
        DataObserver table = ProjectDataRegistry
                .getTypedElement(storageOutflowTableName, PairedDataType.STORAGE_OUTFLOW_TABLE);
        if (table != null) {
          storageOutflowRecord = new ReservoirElementListener(this, table);
        }
      }
      flag = true;
    } finally {
      lock.unlock();
      // Each of the two notifications also fires a routing change on the element.
      if (flag) {
        notifyStorageTableChanged();
        notifyStorageOutflowChanged();
      }
    }
  }

  /**
   * Sets the name of the elevation-area table and attach a listener to the named
   * table.
   *
   * @param name the table name.
   */
  public void setElevationAreaTable(String name) {
    boolean flag = false;
    try {
      lock.lock();
      if ((elevationAreaTableName != null) && (name != null)
              && DataUtil.getCollator().compare(elevationAreaTableName, name) == 0) {
        return;
      }
      elevationAreaTableName = name;
      if (elevationAreaRecord != null) {
        elevationAreaRecord.detach();
        elevationAreaRecord = null;
      }
      if (elevationAreaTableName != null && elevationAreaTableName.length() > 0) {
        DataObserver table = ProjectDataRegistry.getTypedElement(elevationAreaTableName,
                PairedDataType.ELEVATION_AREA_TABLE);
        if (table != null) {
          elevationAreaRecord = new ReservoirElementListener(this, table);
        }
      }
      flag = true;
    } finally {
      lock.unlock();
      if (flag) {
        notifyElevationTableChanged();
        notifyElevationAreaChanged();
      }
    }
  }

  /**
   * Sets the name of the elevation-storage table and attach a listener to the
   * named table.
   *
   * @param name the table name.
   */
  public void setElevationStorageTable(String name) {
    boolean flag = false;
    try {
      lock.lock();
      if ((elevationStorageTableName != null) && (name != null)
              && DataUtil.getCollator().compare(elevationStorageTableName, name) == 0) {
        return;
      }
      elevationStorageTableName = name;
      if (elevationStorageRecord != null) {
        elevationStorageRecord.detach();
        elevationStorageRecord = null;
      }
      if (elevationStorageTableName != null && elevationStorageTableName.length() > 0) {
        DataObserver table = ProjectDataRegistry.getTypedElement(elevationStorageTableName,
                PairedDataType.ELEVATION_STORAGE_TABLE);
        if (table != null) {
          elevationStorageRecord = new ReservoirElementListener(this, table);
        }
      }
      flag = true;
    } finally {
      lock.unlock();
      if (flag) {
        notifyElevationTableChanged();
        notifyStorageTableChanged();
      }
    }
  }

  /**
   * Set the stage-flow table name and attach a listener to the named table.
   *
   * @param name the table name.
   */
  public void setStageFlowTable(String name) {
    boolean flag = false;
    try {
      lock.lock();
      if ((stageFlowTableName != null) && (name != null)
              && DataUtil.getCollator().compare(stageFlowTableName, name) == 0) {
        return;
      }
      stageFlowTableName = name;
      if (stageFlowRecord != null) {
        stageFlowRecord.detach();
        stageFlowRecord = null;
      }
      if (stageFlowTableName != null && stageFlowTableName.length() > 0) {
        DataObserver table = ProjectDataRegistry
                .getTypedElement(stageFlowTableName, PairedDataType.STAGE_FLOW_TABLE);
        if (table != null) {
          stageFlowRecord = new ReservoirElementListener(this, table);
        }
      }
      flag = true;
    } finally {
      lock.unlock();
      if (flag) {
        notifyElevationTableChanged();
        notifyStorageOutflowChanged();
      }
    }
  }

  /**
   * Set the series pathparts from an input pathname.
   *
   * @param aPart
   * @param fPart
   * @param cPart
   */
  public void updateSeriesValues(String aPart, String fPart, String cPart) {
    // The storage series always takes the path parts. The elevation, area and observed series take
    // them only when the table type or gage uses them.
    getStorageSeries().setLocation(aPart, fPart, DataUtil.getStorage(), cPart);
    if (hasElevationTable()) {
      getElevationSeries().setLocation(aPart, fPart, DataUtil.getElevation(), cPart);
    }
    if (hasAreaTable()) {
      getAreaSeries().setLocation(aPart, fPart, DataUtil.getArea(), cPart);
    }
    if (hasSeriesData()) {
      getDataSet().setPathParts(aPart, fPart, cPart);
    }
  }

  /**
   * Set the time window for series load or read operations.
   *
   * @param sdt
   * @param edt
   * @param interval
   */
  public void updateSeriesTimes(LocalDateTime sdt, LocalDateTime edt, int interval) {
    getStorageSeries().setTimeWindow(sdt, edt, interval);
    if (hasElevationTable()) {
      getElevationSeries().setTimeWindow(sdt, edt, interval);
    }
    if (hasAreaTable()) {
      getAreaSeries().setTimeWindow(sdt, edt, interval);
    }
    if (hasSeriesData()) {
      getDataSet().setTimeWindow(sdt, edt, interval);
    }
  }

  /** The initial elevation, outflow and storage take the reservoir's unit system, which it hands here. */
  public synchronized void setTimeStep(int timeStep) {
    if (elevationVariable != null) {
      elevationVariable.setUnitSystem(timeStep);
    }
    if (outflowVariable != null) {
      outflowVariable.setUnitSystem(timeStep);
    }
    if (storageVariable != null) {
      storageVariable.setUnitSystem(timeStep);
    }

  }

  /**
   * Get the routing method. This default returns an unspecified method.
   *
   * @return the routing method.
   */
  public RouteMethod getRouteMode() {
    return RouteMethod.UNSPECIFIED;
  }

  /**
   * Get the flag that indicates which table is used in a two-table routing
   * algorithm.
   *
   * @return the primary table.
   */
  public PairedDataType getPrimaryTable() {
    try {
      lock.lock();
      return primaryTable;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Get the default interpolator for the current data state.
   *
   * @return the univariate interpolator.
   */
  protected UnivariateInterpolator interpolator() {

    // The interpolation is linear unless the primary table is found and names another type;
    // UNKNOWN_PD and missing tables stay linear.
    InterpolationType ipd = InterpolationType.linear;

    //Set the interpolator for the table
    PairedDataType table = getPrimaryTable();

    if (table.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
      DataObserver obs = loadStorageOutflowTable(true);
      if (obs != null) {
        ipd = obs.getInterpolation();
      }
    } else if (table.equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
      DataObserver obs = loadElevationStorageTable(true);
      if (obs != null) {
        ipd = obs.getInterpolation();
      }
    } else if (table.equals(PairedDataType.ELEVATION_AREA_TABLE)) {
      DataObserver obs = loadElevationAreaTable(true);
      if (obs != null) {
        ipd = obs.getInterpolation();
      }
    } else if (table.equals(PairedDataType.STAGE_FLOW_TABLE)) {
      DataObserver obs = loadStageFlowTable(true);
      if (obs != null) {
        ipd = obs.getInterpolation();
      }
    }

    return createInterpolator(ipd);
  }

  /**
   * Get the name of the storage-outflow table.
   *
   * @return The table name.
   */
  public String getStorageOutflowName() {
    try {
      lock.lock();

      // A stored name is hidden when the table type does not use this table. Rename, clear, print
      // and copyFrom all see an empty string then.
      String name = "";
      if (tableType.equals(TableType.STORAGE_OUTFLOW)
              || tableType.equals(TableType.ELEVATION_STORAGE_OUTFLOW)
              || tableType.equals(TableType.ELEVATION_STORAGE_AREA_OUTFLOW)) {
        name = storageOutflowTableName;
      }
      return name;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Get the name of the elevation-area table.
   *
   * @return The table name.
   */
  public String getElevationAreaName() {
    try {
      lock.lock();

      String name = "";
      if (tableType.equals(TableType.ELEVATION_AREA)
              || tableType.equals(TableType.ELEVATION_AREA_OUTFLOW)
              || tableType.equals(TableType.ELEVATION_STORAGE_AREA)
              || tableType.equals(TableType.ELEVATION_STORAGE_AREA_OUTFLOW)) {
        name = elevationAreaTableName;
      }
      return name;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Get the name of the elevation-storage table.
   *
   * @return The table name.
   */
  public String getElevationStorageName() {
    try {
      lock.lock();

      String name = "";
      if (tableType.equals(TableType.ELEVATION_STORAGE)
              || tableType.equals(TableType.ELEVATION_STORAGE_OUTFLOW)
              || tableType.equals(TableType.ELEVATION_STORAGE_AREA_OUTFLOW)
              || tableType.equals(TableType.ELEVATION_STORAGE_AREA)) {
        name = elevationStorageTableName;
      }
      return name;
    } finally {
      lock.unlock();
    }

  }

  /**
   * Get the name of the elevation-outflow table.
   *
   * @return The table name.
   */
  public String getStageFlowName() {
    try {
      lock.lock();

      String name = "";
      // Only ELEVATION_AREA_OUTFLOW exposes the stage-flow table name.
      if (tableType.equals(TableType.ELEVATION_AREA_OUTFLOW)) {
        name = stageFlowTableName;
      }
      return name;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Get the defined initial value physical variable.
   *
   * @return The physical variable.
   */
  public ReservoirVariable getInitialVariable() {
    try {
      lock.lock();
      return initialVariable;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Get the initial reservoir value in local units only if defined.
   *
   * @return Initial reservoir value if defined.
   */
  public ParameterValue getInitialParameter() {

    try {
      lock.lock();
      ParameterValue value;
      switch (initialVariable) {
        case STORAGE:
          value = new ParameterValue(getStorageVariable().getParams());
          break;
        case ELEVATION:
          value = new ParameterValue(getElevationVariable().getParams());
          break;
        case OUTFLOW:
        // Outflow-equals-inflow reports the outflow parameter.
        case OUTFLOW_EQUALS_INFLOW:
          value = new ParameterValue(getOutflowVariable().getParams());
          break;
        default:
          // An unspecified variable gives an empty value.
          value = new ParameterValue();
          break;
      }
      return value;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Get the state that controls whether or not the outflow equals the inflow in
   * the first simulation interval.
   *
   * @return The state.
   */
  public boolean isOutflowEqualsInflow() {
    try {
      lock.lock();
      return outflowEqualsInflow;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Get the table type.
   *
   * @return The table type.
   */
  public TableType getTableType() {
    try {
      lock.lock();
      return tableType;
    } finally {
      lock.unlock();
    }
  }

  /**
   * Get the lower elevation bound implied by the initial condition.
   *
   * @return The lower bound, or -Float.MAX_VALUE when there is no elevation table.
   */
  public double getLowerBound() {

    //The value to return when no bound can be computed
    double retval = -Float.MAX_VALUE;

    // If we have an elevation table we can calculate a lower bound
    if (hasElevationTable()) {
      //Check the elevation type
      ReservoirVariable var = getInitialVariable();
      switch (var) {
        case ELEVATION:
          retval = getInitialParameter().getSiValue().value();
          break;
        case OUTFLOW_EQUALS_INFLOW:
        case UNSPECIFIED_VARIABLE:
          //The lowest elevation is the lower bound
          retval = getElevationArray()[0];
          break;
        // Outflow or storage is turned into storage, then into elevation. An out-of-range input
        // becomes an infinity, which lookupStageOutflow maps to -Float.MAX_VALUE while also
        // incrementing an elevation counter.
        case OUTFLOW:
        case STORAGE:
          //Compute the elevation corresponding to the storage
          retval = lookupStageOutflow(interpolateValue(var, getInitialParameter()));
          break;
        default:
          break;
      }
    }

    return retval;

  }

  /**
   * Create a univariate interpolator based upon type.
   *
   * @param type
   * @return A usable univariate interpolator.
   */
  public static UnivariateInterpolator createInterpolator(InterpolationType type) {

    //Create an interpolator based upon the input
    UnivariateInterpolator interp = new NonMonotonicLinearInterpolator();
    // Any type not matched below keeps the linear NonMonotonicLinearInterpolator.
    if (type.equals(InterpolationType.spline)) {
      interp = new SplineInterpolator();
    } else if (type.equals(InterpolationType.akima)) {
      interp = new AkimaSplineInterpolator();
    } else if (type.equals(InterpolationType.dividedDifference)) {
      interp = new DividedDifferenceInterpolator();
    } else if (type.equals(InterpolationType.loess)) {
      interp = new LoessInterpolator();
    } else if (type.equals(InterpolationType.neville)) {
      interp = new NevilleInterpolator();
    }
    return interp;

  }

  /**
   * Compute the cumulative volume from paired elevation and area arrays.
   *
   * @param elevs The elevation array.
   * @param areas The area array.
   * @return The discrete storage values, or an empty array on invalid input.
   */
  public static double[] cumulativeVolume(double[] elevs, double[] areas) {
    //The value to return upon a failure
    double[] retval = new double[0];

    //Sanity checks
    if (elevs == null || areas == null) {
      // Null, short or mismatched input returns an empty array, never null. Callers test the
      // length.
      return retval;
    } else if (elevs.length < 2 || areas.length < 2) {
      return retval;
    } else if (elevs.length != areas.length) {
      return retval;
    }

    //Sanity check the data
    for (double value : areas) {
      // A single negative area rejects the whole table.
      if (value < 0.0) {
        return retval;
      }
    }

    //Compute the array
    retval = new double[elevs.length];
    //Initialize storage to 0
    retval[0] = 0.0;

    //The temporary values required to compute the increment
    double s = 0.0;
    // Row 0 holds zero storage; each later row adds the volume between it and the row below.
    double h1 = elevs[0];
    double b1 = areas[0];
    double h2, b2;

    //Loop
    for (int i = 1; i < elevs.length; ++i) {
      //Extract the next item
      s = 0.0d;
      h2 = elevs[i];
      b2 = areas[i];

      //The storage increment; only a rising elevation adds storage
      if (h2 > h1) {
        // This is the prismoidal volume: step * (b1 + b2 + sqrt(b1 * b2)) / 3. E.g. elevations 100
        // and 102 with areas 10 and 40 give 2 * (10 + 40 + 20) / 3 = 46.67. A flat or falling step
        // adds nothing, so that row repeats the previous total.
        s = s + (h2 - h1) * (b1 + b2 + Math.sqrt(b1 * b2)) / 3;  //Prismoidal
      }

      //Add the storage for this increment and advance the computation
      retval[i] = retval[i - 1] + s;
      // The loop advances even when the step added nothing, so the next increment is measured from
      // this row.
      h1 = h2;
      b1 = b2;
    }

    //Return the cumulative volume
    return retval;

  }

  /**
   * Reload the table data from the source.
   * <p>
   * This method clears the unit system and then calls loadTable.
   *
   * @return Error code.
   * @throws ModelException no tables found
   */
  private int reloadTables() throws ModelException {
    // Clearing the unit system lets the first table read set it again.
    unitSystem = 0;
    return loadTable();
  }

  /**
   * Validate the settings for the reservoir. Return the number of errors
   * detected.
   *
   * @return The number of errors encountered.
   */
  public int validate() {

    //Initialize the error counter to 0
    int retval = 0;

    //Set up the error arguments
    Object[] args = new Object[2];
    // This needs a non-null element; the error arguments are its name and run mode.
    args[0] = element.getName();
    args[1] = element.getRouteMethod().name();

    //Sanity test the initial type
    if (initialVariable.equals(ReservoirVariable.UNSPECIFIED_VARIABLE)) {
      // An unspecified initial variable is valid only with outflow-equals-inflow.
      if (!isOutflowEqualsInflow()) {
        notifyError(41540, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }
    } else if (initialVariable.equals(ReservoirVariable.STORAGE)) {
      ParameterValue v = getStorageVariable().getParams();
      if (!v.hasValue()) {
        notifyError(41541, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      } else if (v.getState() != 0) {
        notifyError(41542, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }

      // Storage initial values are rejected for ELEVATION_AREA_OUTFLOW, and elevation initial
      // values for STORAGE_OUTFLOW below.
      if (tableType.equals(TableType.ELEVATION_AREA_OUTFLOW)) {
        notifyError(41543, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }

    } else if (initialVariable.equals(ReservoirVariable.ELEVATION)) {
      ParameterValue v = getElevationVariable().getParams();
      if (!v.hasValue()) {
        notifyError(41544, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      } else if (v.getState() != 0) {
        notifyError(41545, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }

      if (tableType.equals(TableType.STORAGE_OUTFLOW)) {
        notifyError(41546, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }

    } else if (initialVariable.equals(ReservoirVariable.OUTFLOW)) {
      ParameterValue v = getOutflowVariable().getParams();
      if (!v.hasValue()) {
        notifyError(41547, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      } else if (v.getState() != 0) {
        notifyError(41548, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }
    }

    //Make sure the tables can be loaded
    try {
      // Tables that cannot be built count one error. The checks below still run on whatever arrays
      // are present.
      ensureTables();
    } catch (ModelException ex) {
      notifyError(41593, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++retval;
    }

    //Sanity test the table type
    if (tableType.equals(TableType.UNSPECIFIED_TABLE)) {
      notifyError(41549, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++retval;

    } else if (tableType.equals(TableType.STORAGE_OUTFLOW)) {
      //Sanity test the arrays
      if (storageArray.numberValidElements() < 2 || outflowArray.numberValidElements() < 2) {
        Object[] args1 = new Object[2];
        args1[0] = storageOutflowTableName;
        args1[1] = element.getName();
        notifyError(41585, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }
      //Sanity test the lengths of the arrays
      if (storageArray.numberValidElements() == outflowArray.numberValidElements()
              && storageArray.numberValidElements() != 0) {

        //Sanity test the tables in the records
        if (storageOutflowTableName != null && storageOutflowTableName.length() > 0) {
          // A named table missing from the registry gives a null listener. The resulting
          // NullPointerException is logged and the table is treated as valid.
          DataObserver listener = loadStorageOutflowTable(true);

          try {

            //Test for valid elements
            retval = retval + listener.countInvalidFields();

            //Test for monotonic
            if (!listener.isMonotonic(2, 0)) {
              Object[] args1 = new Object[2];
              args1[0] = storageOutflowTableName;
              args1[1] = element.getName();
              notifyError(41551, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
              ++retval;
            }

            //Test for monotonic through the second ordinate
            if (!listener.isMonotonic(2, 2)) {
              // Failing this second monotonic test is only a warning and adds no error.
              Object[] args1 = new Object[2];
              args1[0] = storageOutflowTableName;
              args1[1] = element.getName();
              notifyError(41598, args1, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
          } catch (NullPointerException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
          }
        }
      } else {
        Object[] args1 = new Object[2];
        args1[0] = storageOutflowTableName;
        args1[1] = element.getName();
        notifyError(41550, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }

    } else if (tableType.equals(TableType.ELEVATION_STORAGE_OUTFLOW)) {
      //Sanity test the arrays
      if (elevationArray.numberValidElements() < 2 || outflowArray.numberValidElements() < 2) {
        Object[] args1 = new Object[2];
        args1[0] = stageFlowTableName;
        args1[1] = element.getName();
        notifyError(41587, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }
      if (storageArray.numberValidElements() < 2 || outflowArray.numberValidElements() < 2) {
        Object[] args1 = new Object[2];
        args1[0] = storageOutflowTableName;
        args1[1] = element.getName();
        notifyError(41585, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }
      //Sanity test the lengths of the arrays
      Object[] args1 = new Object[1];
      args1[0] = element.getName();
      // All three arrays must have equal, non-zero valid counts before their tables are checked.
      if ((storageArray.numberValidElements() == 0)
              || (storageArray.numberValidElements() != outflowArray.numberValidElements())
              || (storageArray.numberValidElements() != elevationArray.numberValidElements())) {
        notifyError(41552, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      } else {

        //Sanity test the tables in the records
        boolean elevStoMonotonic = true;
        if (elevationStorageTableName != null && elevationStorageTableName.length() > 0) {
          DataObserver listener = loadElevationStorageTable(true);
          try {
            retval = retval + listener.countInvalidFields();
            //Test for monotonic
            elevStoMonotonic = listener.isMonotonic(2, 2);

          } catch (NullPointerException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
          }
        }
        boolean storageOutflowMonotonic = true;
        if (storageOutflowTableName != null && storageOutflowTableName.length() > 0) {
          DataObserver listener = loadStorageOutflowTable(true);
          try {
            retval = retval + listener.countInvalidFields();
            //Test for monotonic
            storageOutflowMonotonic = listener.isMonotonic(2, 1);
          } catch (NullPointerException ex1) {
            LOGGER.log(Level.WARNING, ex1, ex1::getMessage);
          }
        }
        if (!elevStoMonotonic || !storageOutflowMonotonic) {
          notifyError(41553, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          ++retval;
        }
      }

    } else if (tableType.equals(TableType.ELEVATION_STORAGE_AREA_OUTFLOW)) {
      // Check the conditions for the elevation-outflow logic
      if (elevationArray.numberValidElements() < 2 || outflowArray.numberValidElements() < 2) {
        Object[] args1 = new Object[2];
        args1[0] = stageFlowTableName;
        args1[1] = element.getName();
        notifyError(41587, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }

      //Check the conditions for the storage-outflow logic
      if (storageArray.numberValidElements() < 2 || outflowArray.numberValidElements() < 2) {
        Object[] args1 = new Object[2];
        args1[0] = storageOutflowTableName;
        args1[1] = element.getName();
        notifyError(41585, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }

      //Check the conditions for the Elevation - Area logic
      if (areaArray.numberValidElements() < 2 || elevationArray.numberValidElements() < 2) {
        Object[] args1 = new Object[2];
        args1[0] = elevationAreaTableName;
        args1[1] = element.getName();
        notifyError(41588, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }

      //Sanity test the lengths of the arrays
      Object[] args1 = new Object[1];
      args1[0] = element.getName();
      if ((storageArray.numberValidElements() == 0)
              || (storageArray.numberValidElements() != outflowArray.numberValidElements())
              || (storageArray.numberValidElements() != elevationArray.numberValidElements())) {
        notifyError(41552, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      } else {

        //Sanity test the remaining tables in the records
        boolean elevStoMonotonic = true;
        if (elevationStorageTableName != null && elevationStorageTableName.length() > 0) {
          DataObserver listener = loadElevationStorageTable(true);
          try {
            retval = retval + listener.countInvalidFields();
            //Test for monotonic
            elevStoMonotonic = listener.isMonotonic(2, 2);
          } catch (NullPointerException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
          }
        }

        boolean storageOutflowMonotonic = true;
        if (storageOutflowTableName != null && storageOutflowTableName.length() > 0) {
          DataObserver listener = loadStorageOutflowTable(true);
          try {
            retval = retval + listener.countInvalidFields();
            //Test for monotonic
            storageOutflowMonotonic = listener.isMonotonic(2, 1);
          } catch (NullPointerException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
          }
        }

        boolean elevAreaMonotonic = true;
        if (elevationAreaTableName != null && elevationAreaTableName.length() > 0) {
          DataObserver listener = loadElevationAreaTable(true);
          try {
            retval = retval + listener.countInvalidFields();
            //Test for monotonic
            elevAreaMonotonic = listener.isMonotonic(2, 1);
          } catch (NullPointerException ex1) {
            LOGGER.log(Level.WARNING, ex1, ex1::getMessage);
          }
        }

        if (!elevStoMonotonic || !storageOutflowMonotonic || !elevAreaMonotonic) {
          notifyError(41606, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          ++retval;
        }

      }

    } else if (tableType.equals(TableType.ELEVATION_AREA_OUTFLOW)) {
      //Check the conditions for the elevation-outflow logic
      if (elevationArray.numberValidElements() < 2 || outflowArray.numberValidElements() < 2) {
        Object[] args1 = new Object[2];
        args1[0] = stageFlowTableName;
        args1[1] = element.getName();
        notifyError(41587, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }

      //Check the conditions for the Elevation - Area logic
      if (areaArray.numberValidElements() < 2 || elevationArray.numberValidElements() < 2) {
        Object[] args1 = new Object[2];
        args1[0] = elevationAreaTableName;
        args1[1] = element.getName();
        notifyError(41588, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }

      //Sanity test the lengths of the arrays
      Object[] args1 = new Object[1];
      args1[0] = element.getName();
      if ((elevationArray.numberValidElements() != outflowArray.numberValidElements())
              || (elevationArray.numberValidElements() != areaArray.numberValidElements())
              || (elevationArray.numberValidElements() == 0)) {
        notifyError(41554, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      } else {
        boolean validElevationArea = true;
        if (elevationAreaTableName != null && elevationAreaTableName.length() > 0) {
          DataObserver listener = loadElevationAreaTable(true);
          //Test for monotonic
          try {
            retval = retval + listener.countInvalidFields();
            validElevationArea = listener.isMonotonic(2, 1);
          } catch (NullPointerException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
          }
        }
        boolean validStageFlow = true;
        if (stageFlowTableName != null && stageFlowTableName.length() > 0) {
          DataObserver listener = loadStageFlowTable(true);
          //Test for monotonic
          try {
            retval = retval + listener.countInvalidFields();
            validStageFlow = listener.isMonotonic(2, 1);
          } catch (NullPointerException ex1) {
            LOGGER.log(Level.WARNING, ex1, ex1::getMessage);
          }
        }
        boolean isValid = validElevationArea && validStageFlow;
        if (!isValid) {
          notifyError(41555, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          ++retval;
        }
      }

    } else if (tableType.equals(TableType.ELEVATION_STORAGE)) {
      //Check the conditions for the Elevation - Storage logic
      if (elevationArray.numberValidElements() < 2 || storageArray.numberValidElements() < 2) {
        Object[] args1 = new Object[2];
        args1[0] = elevationStorageTableName;
        args1[1] = element.getName();
        notifyError(41586, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }

      //Sanity test the lengths of the arrays
      Object[] args1 = new Object[2];
      args1[0] = elevationStorageTableName;
      args1[1] = element.getName();
      if ((elevationArray.numberValidElements() == storageArray.numberValidElements())
              && (elevationArray.numberValidElements() != 0)) {
        boolean validElevationStorage = true;
        //Attempt to validate the series
        if (elevationStorageTableName != null && elevationStorageTableName.length() > 0) {
          DataObserver listener = loadElevationStorageTable(true);
          //Test for monotonic
          try {

            retval = retval + listener.countInvalidFields();
            validElevationStorage = listener.isMonotonic(2, 2);

          } catch (NullPointerException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
          }
        }
        if (!validElevationStorage) {
          notifyError(41557, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          ++retval;
        }

      } else {
        notifyError(41556, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }
    } else if (tableType.equals(TableType.ELEVATION_AREA)) {
      //Check the conditions for the Elevation - Area logic
      if (areaArray.numberValidElements() < 2 || elevationArray.numberValidElements() < 2) {
        Object[] args1 = new Object[2];
        args1[0] = elevationAreaTableName;
        args1[1] = element.getName();
        notifyError(41588, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }

      //Sanity test the lengths of the arrays
      Object[] args1 = new Object[2];
      args1[0] = elevationAreaTableName;
      args1[1] = element.getName();

      if (elevationArray.numberValidElements() != areaArray.numberValidElements()
              || elevationArray.numberValidElements() == 0) {
        notifyError(41558, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      } else {
        boolean validElevArea = true;

        //Attempt to validate the series
        if (elevationAreaTableName != null && elevationAreaTableName.length() > 0) {
          DataObserver listener = loadElevationAreaTable(true);
          //Test for monotonic
          try {

            retval = retval + listener.countInvalidFields();
            validElevArea = listener.isMonotonic(2, 1);
          } catch (NullPointerException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
          }
        }
        if (!validElevArea) {
          notifyError(41559, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          ++retval;
        }
      }
    } else if (tableType.equals(TableType.ELEVATION_STORAGE_AREA)) {

      // Elevation - Storage logic
      if (elevationArray.numberValidElements() < 2 || storageArray.numberValidElements() < 2) {
        Object[] myargs = new Object[2];
        myargs[0] = elevationStorageTableName;
        myargs[1] = element.getName();
        notifyError(41586, myargs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }
      Object[] myArgs = new Object[2];
      myArgs[0] = elevationStorageTableName;
      myArgs[1] = element.getName();

      if (elevationArray.numberValidElements() != storageArray.numberValidElements()
              || elevationArray.numberValidElements() == 0) {
        notifyError(41556, myArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      } else {
        boolean validElevationStorage = true;
        //Attempt to validate the series
        if (elevationStorageTableName != null && elevationStorageTableName.length() > 0) {
          DataObserver listener = loadElevationStorageTable(true);
          //Test for monotonic
          try {
            retval = retval + listener.countInvalidFields();
            validElevationStorage = listener.isMonotonic(2, 2);
          } catch (NullPointerException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
          }
        }
        if (!validElevationStorage) {
          notifyError(41557, myArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          ++retval;
        }
      }

      if (areaArray.numberValidElements() < 2 || elevationArray.numberValidElements() < 2) {
        Object[] myArgs2 = new Object[2];
        myArgs2[0] = elevationAreaTableName;
        myArgs2[1] = element.getName();
        notifyError(41588, myArgs2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      }
      Object[] myArgs2 = new Object[2];
      myArgs2[0] = elevationAreaTableName;
      myArgs2[1] = element.getName();

      if (elevationArray.numberValidElements() != areaArray.numberValidElements()
              || elevationArray.numberValidElements() == 0) {
        notifyError(41558, myArgs2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      } else {
        boolean validElevArea = true;
        //Attempt to validate the series
        if (elevationAreaTableName != null && elevationAreaTableName.length() > 0) {
          DataObserver listener = loadElevationAreaTable(true);
          //Test for monotonic
          try {
            retval = retval + listener.countInvalidFields();
            validElevArea = listener.isMonotonic(2, 1);
          } catch (NullPointerException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
          }
        }
        if (!validElevArea) {
          notifyError(41559, myArgs2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          ++retval;
        }
      }

    } else {
      Object[] args2 = new Object[1];
      args2[0] = element.getName();
      notifyError(41560, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      ++retval;
    }

    //Finally sanity test the observed gage
    String obsgage = getDataSet().getGageName();
    // Only a named observed gage is checked; 41592 is reported when no entry exists for it.
    if (obsgage != null && obsgage.length() > 0) {
      DataEntry entry = getPoolGage();
      if (entry == null) {
        Object[] args2 = new Object[2];
        args2[0] = obsgage;
        args2[1] = getElement().getName();
        notifyError(41592, args2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++retval;
      } else {
        // A positive entry index is added as the error count.
        int errors = entry.getIndex();
        if (errors > 0) {
          Object[] margs = new Object[2];
          margs[0] = obsgage;
          margs[1] = getElement().getName();
          notifyError(41595, margs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          retval = retval + errors;
        }
      }
    }
    return retval;
  }

  /**
   * Reset the routing scheme prior to a simulation.
   */
  public void resetRouting() {

    // The series hold the SI values the routing computes and are written in the element's unit
    // system, as its outflow is; the counters are zeroed for the new run.
    int unitsys = getElement().getUnitSystem();
    getAreaSeries().applyOutputUnitSystem(unitsys);
    getElevationSeries().applyOutputUnitSystem(unitsys);
    getStorageSeries().applyOutputUnitSystem(unitsys);
    getObservedSeries().setOutputUnitSystem(unitsys);
    getResidualSeries().setOutputUnitSystem(unitsys);
    sampleCount = 0;
    sampleSum = 0;
    belowStorageCount = 0;
    aboveStorageCount = 0;
    belowElevationCount = 0;
    aboveElevationCount = 0;
  }

  /**
   * Do the routing calculations.
   *
   * @param time     The time interval.
   * @param isFuture The future flag.
   */
  public abstract void applyRouting(TimeStep time, boolean isFuture);

  /**
   * Get the inflow at the current time step.
   *
   * @param time the current location in the time series.
   * @return The inflow value.
   */
  @JsonIgnore
  public abstract double getInflow(TimeStep time);

  /**
   * Get the outflow value for this step.
   *
   * @param time the time.
   * @return The outflow.
   */
  @JsonIgnore
  public abstract double getOutflow(TimeStep time);

  /**
   * Set the routing state variable.
   *
   * @param temper   The time step.
   * @param variable The physical variable.
   * @param val      The value to apply (storage, elevation or outflow).
   */
  public abstract void setRoutingState(TimeStep temper, ReservoirVariable variable, ParameterValue val);

  /**
   * Update the local state (storage) at the current time step.
   *
   * @param time the time.
   */
  public abstract void updateRouting(TimeStep time);

  /**
   * Does routing need to be reset on a time step? This default version always
   * returns false.
   *
   * @return false.
   */
  public boolean usesLocalRouting() {
    return false;
  }

  /**
   * Does the project directive allow output?
   *
   * @return the directive state.
   */
  protected boolean isOutputEnabled() {
    return getProject().isExclusive();
  }

  /**
   * Whether a missing outflow may be replaced by the default value 0: the basin model's option to
   * take missing flow as zero.
   */
  protected boolean useDefaultValue() {
    return getElement().getBasinModel().isMissingFlowToZero();
  }

  /**
   * Whether a missing inflow at the start of the run may give a zero initial storage: the basin
   * model's option to take missing flow as zero.
   */
  protected boolean allowsZeroInitialStorage() {
    return useDefaultValue();
  }

  /**
   * Whether the route may go past the ends of its table: the table's interpolator extrapolates
   * (see interpolator and createInterpolator).
   */
  protected boolean allowsExtrapolation() {
    return interpolator() instanceof ExtrapolatingLinearInterpolator;
  }

  /**
   * Get the project options.
   *
   * @return The project options.
   */
  protected MissingDataMethod getProjectOptions() {
    return getProject().getKind();
  }

  /**
   * Called on each time step. This default does nothing.
   *
   * @param time the time step.
   */
  public void onTimeStep(TimeStep time) {

  }

  /**
   * Record the step the reservoir is computing and pass it to the per-step hook.
   *
   * @param time the time step.
   */
  public void setContext(TimeStep time) {
    currentStep = time;
    onTimeStep(time);
  }

  /**
   * The inflow of the step is in the primary series; on the first step of the
   * run the routing is set up from it.
   *
   * @param time   the time step.
   * @param doWarn {@code true} to report the checks.
   */
  public void addInflow(TimeStep time, boolean doWarn) {
    if (time.getIndex() == 0) {
      applyRouting(time, doWarn);
    }
  }

  /**
   * @param time the time step.
   * @return the compute state once the inflow of the step was added.
   */
  public BasinDataType stateAt(TimeStep time) {
    return getInflow(time) == -3.4028234663852886E38 ? BasinDataType.NOT_COMPUTED
            : BasinDataType.PRECIP_COMPUTED;
  }

  /**
   * @return the stage the pool held at the end of the previous step.
   */
  public double getCurrentStage() {
    SimulationTimeSeries stages = getElevationSeriesOut();
    if (currentStep == null || currentStep.getIndex() <= 0) {
      return stages.initialValue();
    }
    return stages.getValueAt(currentStep.previous());
  }

  /**
   * The sediment update of the step reshaped the tables: let the route act on it.
   *
   * @param time the time step.
   */
  public void finishRun(TimeStep time) {
    onDataChange(time);
  }

  /**
   * Take the current tables as the sediment baseline of the step before the capacity is updated.
   */
  public void startStep() {
    copyTablesToAdjusted();
  }

  /**
   * Convert an area in the element's units to thousands of square meters.
   *
   * @param value the area, or the missing flag.
   * @return the converted area, or the missing flag unchanged.
   */
  public double convertToInternal(double value) {
    if (value == -3.4028234663852886E38 || getElement().getUnitSystem() != 1) {
      return value;
    }
    return value * HecDataConversion.conversionFactor(211, 110) / 1000.0;
  }

  /**
   * Copy the model attributes from a source.
   *
   * @param source The source to be copied; ignored when {@code null}.
   */
  public synchronized void copyFrom(ReservoirEvent source) {
    if (source != null) {
      // Outflow-equals-inflow is set first, and a specified initial variable then clears it again.
      // Table names come through the name getters, so tables that the source's type does not use
      // are cleared here.
      setOutflowEqualsInflow(source.isOutflowEqualsInflow());
      setInitialValueFromDouble(source.getInitialVariable(),
              source.getInitialParameter().toHecDouble());
      setStorageOutflowTable(source.getStorageOutflowName());
      setElevationAreaTable(source.getElevationAreaName());
      setElevationStorageTable(source.getElevationStorageName());
      setStageFlowTable(source.getStageFlowName());
      setTableType(source.getTableType());
      setObservedGage(source.getObservedGageName());
    }
  }

  /**
   * Write a summary of the routing settings.
   *
   * @param outPrinter The output print writer.
   */
  public synchronized void printTo(PrintWriter outPrinter) {
    outPrinter.println();
    outPrinter.println("     Route: " + getRouteMode().toString());
    String obsGage = getDataSet().getGageName();
    if (obsGage != null && obsGage.length() > 0) {
      outPrinter.println("     Observed Pool Elevation Gage: " + obsGage);
    }
    outPrinter.println("     Routing Curve: " + tableType.toString());

    if (initialVariable.equals(ReservoirVariable.STORAGE)) {
      getStorageVariable().writeSummary(outPrinter);
    } else if (initialVariable.equals(ReservoirVariable.ELEVATION)) {
      getElevationVariable().writeSummary(outPrinter);
    } else if (initialVariable.equals(ReservoirVariable.OUTFLOW)) {
      getOutflowVariable().writeSummary(outPrinter);
    }

    if (this.isOutflowEqualsInflow()) {
      outPrinter.println("     Initial Outflow Equals Inflow: Yes");
    }

    // The getter decides whether the table is in use, but the stored name is what gets printed.
    if (this.getStorageOutflowName().length() > 0) {
      outPrinter.println("     Storage-Outflow Table: " + storageOutflowTableName);
    }

    if (this.getElevationStorageName().length() > 0) {
      outPrinter.println("     Elevation-Storage Table: " + elevationStorageTableName);
    }

    if (this.getElevationAreaName().length() > 0) {
      outPrinter.println("     Elevation-Area Table: " + elevationAreaTableName);
    }

    if (this.getStageFlowName().length() > 0) {
      outPrinter.println("     Elevation-Outflow Table: " + stageFlowTableName);
    }

    if (tableType.equals(TableType.ELEVATION_STORAGE_OUTFLOW)) {
      if (primaryTable.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
        outPrinter.println("     Primary Table: Storage-Outflow");
      } else if (primaryTable.equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
        outPrinter.println("     Primary Table: Elevation-Storage");
      }
    } else if (tableType.equals(TableType.ELEVATION_AREA_OUTFLOW)) {
      if (primaryTable.equals(PairedDataType.ELEVATION_AREA_TABLE)) {
        outPrinter.println("     Primary Table: Elevation-Area");
      } else if (primaryTable.equals(PairedDataType.STAGE_FLOW_TABLE)) {
        outPrinter.println("     Primary Table: Elevation-Outflow");
      }
    }

  }

  /**
   * Write the route line.
   *
   * @param outPrinter The writer that receives the output.
   * @return The error code.
   */
  public int printRoute(PrintWriter outPrinter) {
    outPrinter.println("  Route: " + getRouteMode().toString());
    return 0;
  }

  /**
   * Read the routing records from the parsed input lines.
   *
   * @param source The source of the lines.
   * @param inbuf  The parsed input lines.
   * @return Negative integer error code or zero.
   */
  public abstract int readRoutingRecords(String source, List<ParsedLine> inbuf);

  /**
   * Get the route type.
   *
   * @return The route type.
   */
  protected RouteMethod getRouteType() {
    return routeType;
  }

  /**
   * Set the route type.
   *
   * @param routeType
   */
  protected void setRouteType(RouteMethod routeType) {
    this.routeType = routeType;
  }

  /**
   * Set the suppressed flag for the input.
   *
   * @param flag
   */
  protected void setSuppressed(boolean flag) {
    suppressed = flag;
  }

  /**
   * Is the routing or modeling enabled?
   *
   * @return the state.
   */
  protected boolean isEnabled() {
    return enabled;
  }

  /**
   * Is the routing enabled? The same as isEnabled, for callers outside the package.
   *
   * @return the state.
   */
  public boolean isRoutingEnabled() {
    return isEnabled();
  }

  /**
   * Set the state of the enabled flag in this event.
   *
   * @param flag The input state flag.
   */
  public void setEnabled(boolean flag) {
    enabled = flag;
  }

  /**
   * Set the enabled state for the variable.
   *
   * @param variableParameter
   * @param flag
   */
  public void setVariableEnabled(hms.model.ModelParameter variableParameter, boolean flag) {
    setEnabled(flag);
  }

  /**
   * Mark the lines up to and including the end of the route stanza as used.
   *
   * @param inbuf the input buffer.
   */
  protected void parseEndRoute(List<ParsedLine> inbuf) {
    // Every unused line up to and including the first unused EndRoute is marked. Without one, all
    // unused lines are consumed.
    for (ParsedLine rawLine : inbuf) {
      if (rawLine.used) {
        continue;
      }

      if (rawLine.key.equalsIgnoreCase("EndRoute")) {
        rawLine.used = true;
        break;
      }
      rawLine.used = true;

    }
    setSuppressed(false);
  }

  /**
   * Add variables related to routing the reservoir
   *
   * @param inbuf The input buffer containing the routing properties
   */
  public void parseRoutingProperties(List<ParsedLine> inbuf) {

    //Loop over the record looking for routing card data
    for (ParsedLine rawLine : inbuf) {

      //If the line has been used then continue
      if (rawLine.used) {
        continue;
      }

      //Check for the different types of input data
      if (rawLine.key.compareToIgnoreCase("routingcurve") == 0) {
        //Set the routing table type
        TableType tt = TableType.fromString(rawLine.value);

        //Fall back to matching parts of the text
        if (tt.equals(TableType.UNSPECIFIED_TABLE)) {
          // The phrases are tested in this order, and the first one found in the text wins.
          String val = rawLine.value.toLowerCase();
          if (val.contains("storage-outflow")) {
            //Storage and outflow
            tt = TableType.STORAGE_OUTFLOW;
          } else if (val.contains("storage-elevation-outflow")) {
            tt = TableType.ELEVATION_STORAGE_OUTFLOW;
          } else if (val.contains("elevation-area-outflow")) {
            tt = TableType.ELEVATION_AREA_OUTFLOW;
          } else if (val.contains("elevation-storage-area-outflow")) {
            tt = TableType.ELEVATION_STORAGE_AREA_OUTFLOW;
          } else if (val.contains("elevation-storage-area")) {
            tt = TableType.ELEVATION_STORAGE_AREA;
          } else if (val.contains("elevation-storage")) {
            tt = TableType.ELEVATION_STORAGE;
          } else if (val.contains("elevation-area")) {
            tt = TableType.ELEVATION_AREA;
          }
        }

        setTableType(tt);
        rawLine.used = true;

      } else if (rawLine.key.compareToIgnoreCase("initialstorage") == 0) {
        //Store initial value as storage
        rawLine.used = true;
        //Set the initial variable
        setInitialValueFromString(ReservoirVariable.STORAGE, rawLine.value);
      } else if (rawLine.key.compareToIgnoreCase("initialelevation") == 0) {
        //Store initial value as elevation
        rawLine.used = true;
        //Set the initial variable
        setInitialValueFromString(ReservoirVariable.ELEVATION, rawLine.value);
      } else if (rawLine.key.compareToIgnoreCase("initialoutflow") == 0) {
        //Store initial value as outflow
        rawLine.used = true;
        //Set the initial variable
        setInitialValueFromString(ReservoirVariable.OUTFLOW, rawLine.value);
      } else if (rawLine.key.compareToIgnoreCase("initialoutflowequalsinflow") == 0) {
        //Store initial value as equal to inflow
        rawLine.used = true;
        //Set the initial variable
        setOutflowEqualsInflow(rawLine.value.toLowerCase().contains("yes"));
      } else if (rawLine.key.compareToIgnoreCase("routingtableindss") == 0) {
        //Ignored
        rawLine.used = true;
        continue;
      } else if (rawLine.key.compareToIgnoreCase("storage-outflowtable") == 0) {
        //Set the storage-outflow table by name
        rawLine.used = true;
        this.setStorageOutflowTable(rawLine.value);
      } else if (rawLine.key.compareToIgnoreCase("elevation-areatable") == 0) {
        //Set the elevation-area table by name
        rawLine.used = true;
        this.setElevationAreaTable(rawLine.value);
      } else if (rawLine.key.compareToIgnoreCase("elevation-storagetable") == 0) {
        //Set the elevation-storage table by name
        rawLine.used = true;
        this.setElevationStorageTable(rawLine.value);
      } else if (rawLine.key.compareToIgnoreCase("elevation-outflowtable") == 0) {
        //Set the elevation-outflow table by name
        rawLine.used = true;
        this.setStageFlowTable(rawLine.value);
      } else if (rawLine.key.compareToIgnoreCase("primarytable") == 0) {
        //Set the primary table based upon enumerated type
        rawLine.used = true;
        // Unrecognized primary table text is consumed without changing the primary table.
        if (rawLine.value.compareToIgnoreCase("Storage-Outflow") == 0) {
          setPrimaryTable(PairedDataType.STORAGE_OUTFLOW_TABLE);
        } else if (rawLine.value.compareToIgnoreCase("Elevation-Storage") == 0) {
          setPrimaryTable(PairedDataType.ELEVATION_STORAGE_TABLE);
        } else if (rawLine.value.compareToIgnoreCase("Elevation-Area") == 0) {
          setPrimaryTable(PairedDataType.ELEVATION_AREA_TABLE);
        } else if (rawLine.value.compareToIgnoreCase("Elevation-Outflow") == 0) {
          setPrimaryTable(PairedDataType.STAGE_FLOW_TABLE);
        }
      }
    }

    // If any of the required tables are missing, reload them
    TableType table = getTableType();
    try {
      // The name getters return an empty string for tables the type does not use, so only the
      // names this type needs are checked. A missing name triggers a reload, and its
      // ModelException is ignored.
      switch (table) {
        case UNSPECIFIED_TABLE:
          break;
        case STORAGE_OUTFLOW:
          if (getStorageOutflowName() == null || getStorageOutflowName().length() < 1) {

            reloadTables();
          }
          break;
        case ELEVATION_STORAGE:
          if (getElevationStorageName() == null || getElevationStorageName().length() < 1) {

            reloadTables();
          }
          break;
        case ELEVATION_AREA:
          if (getElevationAreaName() == null || getElevationAreaName().length() < 1) {

            reloadTables();
          }
          break;
        case ELEVATION_AREA_OUTFLOW:
          if (getElevationAreaName() == null || getElevationAreaName().length() < 1
                  || getStageFlowName() == null || getStageFlowName().length() < 1) {

            reloadTables();
          }
          break;
        case ELEVATION_STORAGE_OUTFLOW:
          if (getElevationStorageName() == null || getElevationStorageName().length() < 1
                  || getStorageOutflowName() == null || getStorageOutflowName().length() < 1) {

            reloadTables();
          }
          break;
        case ELEVATION_STORAGE_AREA_OUTFLOW:
          if (getElevationStorageName() == null || getElevationStorageName().length() < 1
                  || getElevationAreaName() == null || getElevationAreaName().length() < 1
                  || getStorageOutflowName() == null || getStorageOutflowName().length() < 1) {

            reloadTables();
          }
          break;
        case ELEVATION_STORAGE_AREA:
          if (getElevationStorageName() == null || getElevationStorageName().length() < 1
                  || getElevationAreaName() == null || getElevationAreaName().length() < 1) {

            reloadTables();
          }
          break;
        default:
          throw new IllegalArgumentException("Unknown table type:" + table);
      }
    } catch (ModelException ex) {
      // Ignored; the primary table is still reset below
    }

    //Reset the primary table if needed
    if (table.equals(TableType.ELEVATION_STORAGE_OUTFLOW)) {
      // Two-table types get a default primary table when none was given: storage-outflow, or
      // stage-flow for elevation-area-outflow.
      if (getPrimaryTable().equals(PairedDataType.UNKNOWN_PD)) {
        this.setPrimaryTable(PairedDataType.STORAGE_OUTFLOW_TABLE);
      }
    } else if (table.equals(TableType.ELEVATION_AREA_OUTFLOW)) {
      if (getPrimaryTable().equals(PairedDataType.UNKNOWN_PD)) {
        this.setPrimaryTable(PairedDataType.STAGE_FLOW_TABLE);
      }
    }
  }

  /**
   * Get the data set information structure.
   *
   * @return the data set.
   */
  private ElevationGage getDataSet() {
    // Created on first use, and again after releaseTables drops it.
    if (dataSet == null) {
      dataSet = new ElevationGage(getElement());
    }
    return dataSet;
  }

  /**
   * Get the storage time series.
   *
   * @return The storage series-set.
   */
  protected SimulationTimeSeries getStorageSeries() {
    // Series are created lazily; setTableType drops the elevation and area series so they are
    // rebuilt.
    if (storageSeries == null) {
      //Define the unit conversion for storage
      double mult = UnitConversion.conversionFactor(122, 222);
      UnitConversion conv = new UnitConversion("1000 M3", "AC-FT", mult);
      storageSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2, conv);
      storageSeries.setRecordType(SeriesKind.STORAGE);
    }
    return storageSeries;

  }

  /**
   * Get the elevation time series.
   *
   * @return The elevation series-set.
   */
  protected SimulationTimeSeries getElevationSeries() {
    if (elevationSeries == null) {
      //Define the unit conversion for elevation
      double mult = UnitConversion.conversionFactor(100, 200);
      UnitConversion conv = new UnitConversion("M", "FT", mult);
      elevationSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2, conv);
      elevationSeries.setRecordType(SeriesKind.RESERVOIR_ELEVATION);
    }
    return elevationSeries;
  }

  /**
   * Get the area time series.
   *
   * @return The area series-set.
   */
  protected SimulationTimeSeries getAreaSeries() {
    if (areaSeries == null) {
      //Define the unit conversion for area
      double mult = UnitConversion.conversionFactor(110, 211);
      // The factor is scaled by 1000 to go with the THOU M2 side of the conversion.
      mult = mult * 1000.0;
      UnitConversion conv = new UnitConversion("THOU M2", "ACRE", mult);
      areaSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2, conv);
      areaSeries.setRecordType(SeriesKind.RESERVOIR_AREA);
    }
    return areaSeries;
  }

  /**
   * Get the observed series.
   *
   * @return the observed series.
   */
  private SimulationTimeSeries getObservedSeries() {
    return getDataSet().getObservedSeries();
  }

  /**
   * Get the residual series.
   *
   * @return the residual series.
   */
  private SimulationTimeSeries getResidualSeries() {
    return getDataSet().getResidualSeries();
  }

  /**
   * Get the primary series.
   *
   * @return the series.
   */
  protected SimulationTimeSeries getPrimarySeries() {
    return primarySeries;
  }

  /**
   * Set the primary series.
   *
   * @param series
   */
  public void setPrimarySeries(SimulationTimeSeries series) {
    primarySeries = series;
  }

  /**
   * Get the secondary series.
   *
   * @return the series.
   */
  protected SimulationTimeSeries getSecondarySeries() {
    return secondarySeries;

  }

  /**
   * Set the secondary series.
   *
   * @param series
   */
  public void setSecondarySeries(SimulationTimeSeries series) {
    secondarySeries = series;
  }

  /**
   * Write output values to the internal series.
   */
  public void writeOutputs() {

    Reservoir reser = getElement();
    getSecondarySeries().refreshBuffer();
    getStorageSeries().refreshBuffer();
    if (hasElevationTable()) {
      getElevationSeries().refreshBuffer();
    }
    if (hasAreaTable()) {
      getAreaSeries().refreshBuffer();
    }

    String units;
    if (sampleCount > 0) {
      units = "cu m";
      // sampleSum is converted in place when the element's unit system is not 2. It keeps the
      // converted value until resetRouting zeroes it.
      if (reser.getUnitSystem() != 2) {
        double conv = HecDataConversion.conversionFactor(120, 220);
        sampleSum = sampleSum * conv;
        units = "cu ft";
      }
      int interval = getProject().getInterval();
      // The reported error is the summed error times interval * 60. E.g. a sum of 0.5 with an
      // interval of 15 gives 450.
      double error = sampleSum * interval * 60.0;
      Object[] fmtArgs = new Object[4];
      fmtArgs[0] = Integer.toString(sampleCount);
      fmtArgs[1] = reser.getName();
      fmtArgs[2] = units;
      NumberFormat fmtr = NumberFormat.getNumberInstance(DataUtil.getActiveLocale());
      fmtr.setMaximumFractionDigits(4);
      fmtArgs[3] = fmtr.format(error);
      ErrorProcessor.notifyError(41561, fmtArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }

    // Each non-zero out-of-range counter gives one warning with its count. resetRouting zeroes the
    // counters.
    if (belowElevationCount > 0) {
      Object[] pargs = new Object[2];
      pargs[0] = Integer.toString(belowElevationCount);
      pargs[1] = reser.getName();
      ErrorProcessor.notifyError(41581, pargs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }

    if (aboveElevationCount > 0) {
      Object[] pargs = new Object[2];
      pargs[0] = Integer.toString(aboveElevationCount);
      pargs[1] = reser.getName();
      ErrorProcessor.notifyError(41582, pargs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }

    if (belowStorageCount > 0) {
      Object[] pargs = new Object[2];
      pargs[0] = Integer.toString(belowStorageCount);
      pargs[1] = reser.getName();
      ErrorProcessor.notifyError(41583, pargs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }

    if (aboveStorageCount > 0) {
      Object[] pargs = new Object[2];
      pargs[0] = Integer.toString(aboveStorageCount);
      pargs[1] = reser.getName();
      ErrorProcessor.notifyError(41584, pargs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }

    //Write the curves at the end when sediment is used and no warning has written them
    if (reser.hasSediment()) {
      // Curves are written at the end of the run only if the fill warning has not already written
      // them and the sediment trap is active.
      if (!isWarned()) {
        if (reser.getSedimentTrap().isUpdateReservoirCapacity()) {
          writeDssCurves(getProject().getEndTime().getLocalDateTime());
        }
      }
    }

  }

  public void onEndOfDay(TimeStep interval) {
    // Curves are written on the first day of each month after the start, stamped at midnight of
    // that day, until the fill warning has written them.
    Reservoir reser = getElement();

    //Write the curves on the first day of each month when sediment is used
    if (reser.hasSediment()) {
      if (!isWarned()) {
        LocalDateTime current = interval.getDateTime();
        if (current.getDayOfMonth() == 1
                && (current.isAfter(getProject().getStartTime().getLocalDateTime()))
                && reser.getSedimentTrap().isUpdateReservoirCapacity()) {
          writeDssCurves(current.toLocalDate().atStartOfDay());
        }
      }
    }
  }

  /**
   * Write the elevation-storage curve and the elevation-area curve to HEC-DSS at
   * the input time.
   *
   * @param time the time.
   */
  protected void writeDssCurves(LocalDateTime time) {

    //Write the curves in the internal array
    Reservoir reser = getElement();
    // Elevations and storages are copied because the conversions below work in place and must not
    // change the interpolation data.
    double[] elevs = getElevationArray();
    double[] st;
    double[] values = new double[elevs.length];
    System.arraycopy(elevs, 0, values, 0, values.length);
    elevs = values;

    st = getStorageArray();
    values = new double[st.length];
    System.arraycopy(st, 0, values, 0, values.length);
    st = values;

    // Storages under 0.01 are written as zero. All are divided by 1000, so the metric curve is in
    // thousands of cubic meters.
    for (int ii = 0; ii < st.length; ii++) {
      if (st[ii] < 0.01) {
        st[ii] = 0.0;
      }
      st[ii] = st[ii] / 1000.0;
    }
    HecPairedData phd = new HecPairedData();
    PairedDataContainer pdc = new PairedDataContainer();
    // Only unitSystem 1 is written in English; any other value is written in metric.
    if (reser.getUnitSystem() == 1) {
      //Convert to english values
      HecDataConversion.convertDoubleUnits(elevs, elevs.length, 100, 200);
      HecDataConversion.convertDoubleUnits(st, st.length, 122, 222);
      pdc.xunits = "FT";
      pdc.yunits = "ACRE-FT";
    } else {
      pdc.xunits = "M";
      pdc.yunits = "1000 M3";
    }

    //Load the pathname and values
    pdc.xtype = "Linear";
    pdc.ytype = "Linear";
    pdc.numberCurves = 1;
    // Only as many ordinates as the shorter array holds are written.
    int numberOrdinates = Math.min(elevs.length, st.length);
    pdc.numberOrdinates = numberOrdinates;
    pdc.xOrdinates = new double[numberOrdinates];
    pdc.yOrdinates = new double[1][numberOrdinates];
    for (int ii = 0; ii < numberOrdinates; ii++) {
      pdc.xOrdinates[ii] = elevs[ii];
      pdc.yOrdinates[0][ii] = st[ii];
    }

    //Create a pathname for all of the properties
    HecTime hmstime = TimeConverter.toHecTimeUtc(time);

    //Date part
    String datestring = hmstime.date(4) + ":" + hmstime.hourMinutes();

    // The D part carries the date and time, so curves written at different times get different
    // pathnames.
    DSSPathname pathname = new DSSPathname();
    pathname.setBPart(reser.getName());
    pathname.setCPart(PairedDataType.ELEVATION_STORAGE_TABLE.getDefaultParameter());
    pathname.setDPart(datestring);
    pathname.setFPart(reser.getRun().getModelName());
    pdc.fullName = pathname.toString();

    //Put the data
    phd.setDSSFileName(reser.getRun().getOutputDssPath(), true);
    phd.setPathname(pathname.toString());
    phd.write(pdc);

    //Check for the area table
    st = getAreaArray();
    // The area curve is written only when an area array exists. It reuses the elevations already
    // converted above.
    if (st != null) {
      values = new double[st.length];
      System.arraycopy(st, 0, values, 0, values.length);
      st = values;

      phd = new HecPairedData();
      pdc = new PairedDataContainer();
      for (int ii = 0; ii < st.length; ii++) {
        if (st[ii] < 0.01) {
          st[ii] = 0.0;
        }
      }
      // English areas are converted without the division by 1000; metric areas are divided by 1000
      // to give THOU M2.
      if (reser.getUnitSystem() == 1) {
        //Convert to english values
        HecDataConversion.convertDoubleUnits(st, st.length, 110, 211);
        pdc.xunits = "FT";
        pdc.yunits = "ACRE";
      } else {
        for (int ii = 0; ii < st.length; ii++) {
          st[ii] = st[ii] / 1000.0;
        }
        pdc.xunits = "M";
        pdc.yunits = "THOU M2";
      }

      //Load the pathname and values
      pdc.xtype = "Linear";
      pdc.ytype = "Linear";
      pdc.numberCurves = 1;
      numberOrdinates = Math.min(elevs.length, st.length);
      pdc.numberOrdinates = numberOrdinates;
      pdc.xOrdinates = new double[numberOrdinates];
      pdc.yOrdinates = new double[1][numberOrdinates];
      for (int ii = 0; ii < numberOrdinates; ii++) {
        pdc.xOrdinates[ii] = elevs[ii];
        pdc.yOrdinates[0][ii] = st[ii];
      }

      //Create a pathname for all of the properties
      pathname = new DSSPathname();
      pathname.setBPart(reser.getName());
      pathname.setCPart(PairedDataType.ELEVATION_AREA_TABLE.getDefaultParameter());
      pathname.setDPart(datestring);
      pathname.setFPart(reser.getRun().getModelName());
      pdc.fullName = pathname.toString();

      //Put the data
      phd.setDSSFileName(reser.getRun().getOutputDssPath(), true);
      phd.setPathname(pathname.toString());
      phd.write(pdc);

    }
  }

  /**
   * Include a routing sample.
   *
   * @param error the error in the mass balance.
   */
  protected void addSample(double error) {
    sampleSum = sampleSum + error;
    ++sampleCount;
  }

  /**
   * Get the storage corresponding to the input value of the given variable.
   *
   * @param var  The physical variable of the input value.
   * @param inputValue The input value.
   * @return The storage, an infinity when out of the table range, or
   * -Float.MAX_VALUE when undefined.
   */
  protected double interpolateValue(ReservoirVariable var, ParameterValue inputValue) {

    //The return value; set to undefined
    double result = -Float.MAX_VALUE;

    //Storage value
    if (var.equals(ReservoirVariable.STORAGE)) {

      //Set the return value equal to the input value
      result = inputValue.getSiValue().value() * 1000.0;

      //Retrieve the storage array and perform bounds checking
      double[] stor = getStorageArray();
      // For a storage input the result is the input times 1000, with no interpolation; the table
      // only bounds it. Bounds are compared at the storage parameter's precision, so an input
      // equal to an end row after rounding stays in range.
      if (stor != null) {
        HecDouble tstor = new HecDouble(stor[0]);
        HecDouble bvalue = new HecDouble(result);
        int prec = getStorageVariable().getParams().getHecValue().precision();
        bvalue.setPrecision(prec);
        tstor.setPrecision(prec);
        // greaterThanEqual plus not-equal is a strict test: only an input below the first row
        // gives negative infinity.
        if (tstor.greaterThanEqual(bvalue) && !tstor.equals(bvalue)) {
          return Double.NEGATIVE_INFINITY;
        }
        tstor.set(stor[stor.length - 1]);
        if (tstor.lessThanEqual(bvalue) && !tstor.equals(bvalue)) {
          return Double.POSITIVE_INFINITY;
        }
      }

    } //Outflow value
    else if (var.equals(ReservoirVariable.OUTFLOW)) {

      HecDouble hecd = new HecDouble(inputValue.getSiValue());
      double[] outf = getOutflowArray();
      double[] stor = getStorageArray();

      // An input equal to an end outflow returns that end's storage directly. One outside the rows
      // gives an infinity.
      if (outf != null) {
        HecDouble tstor = new HecDouble(outf[0]);
        tstor.setPrecision(hecd.precision());
        if (tstor.greaterThanEqual(hecd)) {
          if (tstor.equals(hecd)) {
            return stor[0];
          }
          return Double.NEGATIVE_INFINITY;
        }
        tstor.set(outf[outf.length - 1]);
        if (tstor.lessThanEqual(hecd)) {
          if (tstor.equals(hecd)) {
            // The upper storage is read at ordinateCount - 1, so ordinateCount must match the
            // storage rows.
            return stor[this.ordinateCount - 1];
          }
          return Double.POSITIVE_INFINITY;
        }
      }
      // Storage is interpolated from outflow using the primary table's interpolation type.
      UnivariateFunction function = interpolator().interpolate(outf, stor);
      try {
        result = function.value(hecd.value());
      } catch (IllegalArgumentException ex) {
        // A failed interpolation sets -Float.MAX_VALUE. The negative check below then turns it
        // into 0 with warning 41562.
        result = -Float.MAX_VALUE;
      }

      //Make sure that we don't get a negative result because of interpolation issues
      if (result < 0.0) {

        // Any negative storage, including the failure sentinel, is reported as 0, with a warning
        // on every call.
        Object[] args1 = new Object[1];
        args1[0] = this.element.getName();

        //Issue a warning
        result = 0.0;
        ErrorProcessor.notifyError(41562, args1, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }

    } //Elevation
    else if (var.equals(ReservoirVariable.ELEVATION)) {
      HecDouble hecd = new HecDouble(inputValue.getSiValue());
      double[] outf = getElevationArray();
      double[] stor = getStorageArray();
      // The same bounds rules as the outflow branch apply, on the elevation rows up to
      // ordinateCount - 1.
      if (outf != null) {
        HecDouble tstor = new HecDouble(outf[0]);
        tstor.setPrecision(hecd.precision());
        if (tstor.greaterThanEqual(hecd)) {
          if (tstor.equals(hecd)) {
            return stor[0];
          }
          return Double.NEGATIVE_INFINITY;
        }
        tstor.set(outf[this.ordinateCount - 1]);
        if (tstor.lessThanEqual(hecd)) {
          if (tstor.equals(hecd)) {
            return stor[this.ordinateCount - 1];
          }
          return Double.POSITIVE_INFINITY;
        }
      }

      UnivariateFunction function = interpolator().interpolate(outf, stor);
      try {
        result = function.value(hecd.value());
      } catch (IllegalArgumentException ex) {
        result = -Float.MAX_VALUE;
      }

      //Make sure that we don't get a negative result because of interpolation issues
      if (result < 0.0) {

        Object[] args1 = new Object[1];
        args1[0] = this.element.getName();

        //Issue a warning
        result = 0.0;
        ErrorProcessor.notifyError(41562, args1, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }

    }

    return result;

  }

  /**
   * Get the elevation corresponding to the input value of the given variable.
   *
   * @param invar the physical variable of the input value.
   * @param inputValue  the input value.
   * @return the elevation, an infinity when out of the table range, or
   * -Float.MAX_VALUE when undefined.
   */
  public double inverseInterpolate(ReservoirVariable invar, ParameterValue inputValue) {

    double result = -Float.MAX_VALUE;
    // Tables are built on demand; if they cannot be, -Float.MAX_VALUE is returned.
    try {
      ensureTables();
    } catch (ModelException ex) {
      return result;
    }

    //Elevation input
    if (invar.equals(ReservoirVariable.ELEVATION)) {
      HecDouble hecd = new HecDouble(inputValue.getSiValue());

      //Retrieve the elevation array and perform bounds checking
      double[] elev = getElevationArray();
      if (elev != null) {
        HecDouble bound = new HecDouble(elev[0]);
        bound.setPrecision(hecd.precision());
        // The negated tests make both end rows inclusive; only values strictly outside give an
        // infinity.
        if (!hecd.greaterThanEqual(bound)) {
          return Double.NEGATIVE_INFINITY;
        }
        bound.set(elev[this.ordinateCount - 1]);
        if (!hecd.lessThanEqual(bound)) {
          return Double.POSITIVE_INFINITY;
        }
      }

      // An elevation inside the table range is returned unchanged.
      result = hecd.value();

    } //Storage input
    else if (invar.equals(ReservoirVariable.STORAGE)) {

      // Storage input is scaled by 1000 before it is compared with the table storages, as in
      // interpolateValue.
      double result2 = inputValue.getSiValue().value() * 1000.0;

      //Retrieve the storage array and perform bounds checking
      double[] stor = getStorageArray();
      if (stor != null) {
        HecDouble tstor = new HecDouble(result2);
        int prec = getStorageVariable().getParams().getHecValue().precision();
        tstor.setPrecision(prec);
        HecDouble bvalue = new HecDouble(stor[0]);
        bvalue.setPrecision(prec);
        if (!tstor.greaterThanEqual(bvalue)) {
          return Double.NEGATIVE_INFINITY;
        }
        bvalue.set(stor[this.ordinateCount - 1]);
        if (!tstor.lessThanEqual(bvalue)) {
          return Double.POSITIVE_INFINITY;
        }
      }

      //Interpolate
      double[] elev = getElevationArray();
      // Elevation is interpolated from storage using the primary table's interpolation type.
      UnivariateFunction function = interpolator().interpolate(stor, elev);
      try {
        result = function.value(result2);
      } catch (IllegalArgumentException ex) {
        result = -Float.MAX_VALUE;
      }
    } //Outflow input
    else if (invar.equals(ReservoirVariable.OUTFLOW)) {

      //Get the inputs
      HecDouble hecd = new HecDouble(inputValue.getSiValue());

      //Retrieve the outflow array and perform bounds checking
      double[] outf = getOutflowArray();
      if (outf != null) {
        HecDouble bound = new HecDouble(outf[0]);
        bound.setPrecision(hecd.precision());
        if (!hecd.greaterThanEqual(bound)) {
          return Double.NEGATIVE_INFINITY;
        }
        bound.set(outf[this.ordinateCount - 1]);
        if (!hecd.lessThanEqual(bound)) {
          return Double.POSITIVE_INFINITY;
        }
      }

      //Interpolate
      double[] elev = getElevationArray();
      UnivariateFunction function = interpolator().interpolate(outf, elev);
      try {
        result = function.value(hecd.value());
      } catch (IllegalArgumentException ex) {
        result = -Float.MAX_VALUE;
      }
    }

    //Return the result
    return result;

  }

  /**
   * Interpolate the area at the given elevation.
   *
   * @param value the input elevation.
   * @return the area divided by 1000, or -Float.MAX_VALUE when out of range.
   */
  public double lookupStorage(double value) {

    //Space holders for computations
    double ht2 = 0.0;

    //Retrieve the elevation array and perform bounds checking
    double[] elev = getElevationArray();
    // The result is the area at the elevation divided by 1000, by straight-line interpolation in
    // the first row at or above value. Out-of-range values give -Float.MAX_VALUE and are not
    // counted.
    int length = elev.length;
    if (value < elev[0]) {
      ht2 = -Float.MAX_VALUE;
    } else if (value > elev[length - 1]) {
      ht2 = -Float.MAX_VALUE;
    } else {
      //Proceed with computation
      double areaitem;
      double[] area = getAreaArray();

      //Lookup which elevation is above the input
      for (int ii = 1; ii < length; ++ii) {
        if (value <= elev[ii]) {
          //Interpolate
          areaitem = (value - elev[ii - 1]) / (elev[ii] - elev[ii - 1]) * (area[ii] - area[ii - 1])
                  + area[ii - 1];
          ht2 = areaitem;
          break;
        }
      }
      ht2 = ht2 / 1000.0;
    }

    return ht2;

  }

  /**
   * Interpolate the area at the given storage.
   *
   * @param value the input storage.
   * @return the area divided by 1000, or -Float.MAX_VALUE when out of range.
   */
  public double lookupOutflow(double value) {

    //Space holders for computations
    double ht2;

    //Retrieve the storage array and perform bounds checking
    double[] stor = getStorageArray();
    // Out-of-range storages are counted in belowStorageCount or aboveStorageCount, which
    // writeOutputs reports as warnings. The result is an area divided by 1000.
    int length = stor.length;
    if (value < stor[0]) {
      ht2 = -Float.MAX_VALUE;
      belowStorageCount++;
    } else if (value > stor[length - 1]) {
      ht2 = -Float.MAX_VALUE;
      aboveStorageCount++;
    } else {
      //Proceed with computation
      double areaitem;
      double[] area = getAreaArray();
      ht2 = area[0];

      //Lookup which storage is above the input
      for (int ii = 1; ii < length; ++ii) {
        if (value <= stor[ii]) {
          //Interpolate
          areaitem = (value - stor[ii - 1]) / (stor[ii] - stor[ii - 1]) * (area[ii] - area[ii - 1])
                  + area[ii - 1];
          ht2 = areaitem;
          break;
        }
      }
      ht2 = ht2 / 1000.0;
    }

    return ht2;

  }

  /**
   * Interpolate the elevation for the given storage.
   *
   * @param value the input storage.
   * @return the output elevation, or -Float.MAX_VALUE when out of range.
   */
  public double lookupStageOutflow(double value) {

    //Declare items to be used
    double ht2 = 0.0;
    double[] elev;

    double[] x = getStorageArray();

    //Sanity check the lookup range
    int length = x.length;

    //Out of range lower case
    if (value < x[0]) {
      // This counts as a below-elevation case because this lookup returns an elevation.
      ht2 = -Float.MAX_VALUE;
      belowElevationCount++;
    } //Out of range upper case
    else if (value > x[length - 1]) {
      ht2 = -Float.MAX_VALUE;
      aboveElevationCount++;
    } else {
      //Proceed with computation
      elev = getElevationArray();

      for (int ii = 1; ii < length; ++ii) {
        // Rows whose storage is 0.05 or less never close a bracket; the value is interpolated in
        // the first bracket reaching above 0.05. E.g. storages 0, 0.02, 10 with elevations 100,
        // 101, 110: a storage of 5 gives 101 + 4.98 / 9.98 * 9, about 105.49.
        if (value <= x[ii] && x[ii] > .05) {
          //Interpolate
          double item = (value - x[ii - 1]) / (x[ii] - x[ii - 1]) * (elev[ii] - elev[ii - 1])
                  + elev[ii - 1];
          return item;
        }
        // This tracks the last row passed and is returned only if no bracket qualified.
        ht2 = elev[ii];
      }

    }

    return ht2;
  }

  /**
   * Interpolate the storage at the specified elevation.
   *
   * @param value the elevation.
   * @return The storage, or -Float.MAX_VALUE when out of range.
   */
  public double lookupElevation(double value) {

    //Space holders for computations
    double ht2 = 0.0;

    //Retrieve the elevation array and perform bounds checking
    double[] elev = getElevationArray();
    // The result is the storage at the elevation, interpolated between the bracketing rows.
    // Out-of-range values give -Float.MAX_VALUE and are not counted.
    int length = elev.length;
    if (value < elev[0]) {
      ht2 = -Float.MAX_VALUE;
    } else if (value > elev[length - 1]) {
      ht2 = -Float.MAX_VALUE;
    } else {
      //Proceed with computation
      double storageitem;
      double[] stor = getStorageArray();

      //Lookup which elevation is above the input
      for (int ii = 1; ii < length; ++ii) {
        if (value <= elev[ii]) {
          //Interpolate
          storageitem = (value - elev[ii - 1]) / (elev[ii] - elev[ii - 1]) * (stor[ii] - stor[ii - 1])
                  + stor[ii - 1];
          return storageitem;
        }
      }
    }

    return ht2;

  }

  /**
   * Interpolate the elevation for the given outflow.
   *
   * @param value The input outflow.
   * @return the elevation, or -Float.MAX_VALUE when out of range.
   */
  protected double lookupOutflowFromStorage(double value) {

    //Space holders for computations
    double ht2 = 0.0;

    //Retrieve the outflow array and perform bounds checking
    double[] outf = getOutflowArray();
    int length = outf.length;
    // Out-of-range outflows update the elevation counters, the same ones lookupStageOutflow uses,
    // since the result is an elevation.
    if (value < outf[0]) {
      ht2 = -Float.MAX_VALUE;
      belowElevationCount++;
    } else if (value > outf[length - 1]) {
      ht2 = -Float.MAX_VALUE;
      aboveElevationCount++;
    } else {
      //Proceed with computation
      double elevitem;
      double[] elev = getElevationArray();

      //Lookup which outflow is above the input
      for (int ii = 1; ii < length; ++ii) {
        // As in lookupStageOutflow, rows with an outflow of 0.05 or less never close a bracket.
        if (value <= outf[ii] && outf[ii] > .05) {
          //Interpolate
          elevitem = (value - outf[ii - 1]) / (outf[ii] - outf[ii - 1]) * (elev[ii] - elev[ii - 1])
                  + elev[ii - 1];
          return elevitem;
        }
        ht2 = elev[ii];
      }

      return ht2;
    }

    return ht2;

  }

  /**
   * Get the elevation array values.
   *
   * @return The elevations.
   * @see #getStorageArray()
   */
  protected double[] getElevationArray() {
    return interpolationData.getElevations();
  }

  /**
   * Get the area array values.
   *
   * @return The areas.
   */
  protected double[] getAreaArray() {
    return interpolationData.getAreas();
  }

  /**
   * Get the storage array values.
   *
   * @return The storage values.
   * @see #getElevationArray()
   */
  protected double[] getStorageArray() {
    return interpolationData.getStorages();
  }

  /**
   * Get the outflow array values.
   *
   * @return The outflow values.
   */
  protected double[] getOutflowArray() {
    return interpolationData.getOutflows();
  }

  /**
   * Ensure that interpolation and computational tables exist.
   * <p>
   * After a call to this method, the table values defining elevation, storage,
   * outflow and area are converted to metric units and copied to the
   * interpolation data.
   *
   * @return Error code.
   * @throws ModelException if no non-corrupt data available to read.
   */
  protected int ensureTables() throws ModelException {

    // Once built, the tables are reused on every later call while tablesLoaded stays true.
    if (tablesLoaded) {
      return 0;
    }

    //Get the data
    unitSystem = 0;
    // unitSystem was cleared just above, so the first table read sets it and the other tables are
    // checked against it.
    int retval = loadTable();
    // Only a positive loadTable result goes on to build the tables. Zero or negative is returned
    // as is and tablesLoaded stays false, so the next call loads again.
    if (retval <= 0) {
      return retval;
    }

    //Take a local copy of the data
    StageTableData td = getTableData();

    //Create the outflows
    if (tableType.equals(TableType.ELEVATION_AREA_OUTFLOW)
            || tableType.equals(TableType.ELEVATION_STORAGE_OUTFLOW)
            || tableType.equals(TableType.ELEVATION_STORAGE_AREA_OUTFLOW)
            || tableType.equals(TableType.STORAGE_OUTFLOW)) {
      // Outflows are converted from English to metric only when unitSystem is 1. For the outflow
      // table types, their count sets ordinateCount.
      double[] local = new double[outflowArray.numberElements()];
      for (int ii = 0; ii < outflowArray.numberElements(); ++ii) {
        local[ii] = outflowArray.element(ii).value();
      }
      //Convert English values to metric
      if (unitSystem == 1) {
        HecDataConversion.convertDoubleUnits(local, local.length, 220, 120);
      }
      td.setOutflows(local);
      ordinateCount = local.length;
    }

    //Create the storages
    if (tableType.equals(TableType.STORAGE_OUTFLOW) || tableType.equals(TableType.ELEVATION_STORAGE_OUTFLOW)
            || tableType.equals(TableType.ELEVATION_STORAGE_AREA_OUTFLOW)
            || tableType.equals(TableType.ELEVATION_STORAGE)
            || tableType.equals(TableType.ELEVATION_STORAGE_AREA)) {
      double[] local = new double[storageArray.numberElements()];

      // Metric storages are held in thousands and scaled by 1000; e.g. 2.5 becomes 2500. Any other
      // unit system, including 0, goes through the conversion.
      if (unitSystem == 2) {
        //Metric tables hold thousands of cubic meters
        for (int ii = 0; ii < storageArray.numberElements(); ++ii) {
          local[ii] = storageArray.element(ii).value() * 1000.0;
        }
      } else {
        for (int ii = 0; ii < storageArray.numberElements(); ++ii) {
          local[ii] = storageArray.element(ii).value() * 1000.0;
        }

        //Convert units: acre-feet, scaled by 1000 as the thousands above, to cubic meters
        HecDataConversion.convertDoubleUnits(local, local.length, 222, 122);
      }
      td.setStorages(local);

      //Determine the ordinate count
      if (tableType.equals(TableType.ELEVATION_STORAGE)
              || tableType.equals(TableType.ELEVATION_STORAGE_AREA)) {
        // For elevation-storage types the storage count sets ordinateCount, and the elevation
        // block below sets it again.
        ordinateCount = local.length;
      }

    }

    //Create the elevations
    if (hasElevationTable()) {
      double[] local = new double[elevationArray.numberElements()];
      for (int ii = 0; ii < elevationArray.numberElements(); ++ii) {
        local[ii] = elevationArray.element(ii).value();
      }
      if (unitSystem == 1) {
        HecDataConversion.convertDoubleUnits(local, local.length, 200, 100);
      }
      td.setElevations(local);
      if ((tableType.equals(TableType.ELEVATION_STORAGE)
              || tableType.equals(TableType.ELEVATION_AREA)
              || tableType.equals(TableType.ELEVATION_STORAGE_AREA))) {
        ordinateCount = local.length;
      }
    } else {
      //Empty array
      elevationArray = new HecDoubleArray();
    }

    //Create the areas
    if (hasAreaTable()) {
      //Copy the values
      double[] local = new double[areaArray.numberElements()];
      // Areas follow the same rule as storages: metric values are thousands and are scaled by
      // 1000, and all others are converted.
      if (unitSystem == 2) {
        //Metric tables hold thousands of square meters
        for (int ii = 0; ii < areaArray.numberElements(); ++ii) {
          local[ii] = areaArray.element(ii).value() * 1000.0;
        }
      } else {
        //Extract
        for (int ii = 0; ii < areaArray.numberElements(); ++ii) {
          local[ii] = areaArray.element(ii).value();
        }
        HecDataConversion.convertDoubleUnits(local, local.length, 211, 110);
      }

      //Set the areas in the internal array
      td.setAreas(local);
      // Elevation-area tables carry no storage, so storage is derived from elevation and area. An
      // empty result from cumulativeVolume ends the build with error 41601 and a ModelException.
      if (tableType.equals(TableType.ELEVATION_AREA)
              || tableType.equals(TableType.ELEVATION_AREA_OUTFLOW)) {
        double[] storages = cumulativeVolume(td.getElevations(), local);
        if (storages == null || storages.length < 2) {
          Object[] args = new Object[1];
          args[0] = element.getName();
          notifyError(41601, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          String msg = "Could not compute storage from elevation and area data for reservoir \""
                  + element.getName() + "\".";
          throw new ModelException(msg);
        }
        td.setStorages(storages);
      }
    } else {
      //Empty array
      areaArray = new HecDoubleArray();
    }

    //Make state changes for tableset
    refreshTableData();
    // refreshTableData has just replaced the interpolation data with a fresh copy, dropping any
    // sediment reduction made to it.
    tablesLoaded = true;
    return 0;
  }

  /**
   * Get the active, non-adjusted table data.
   *
   * @return The table data.
   */
  StageTableData getTableData() {
    if (loadedData == null) {
      loadedData = new StageTableData();
    }
    return loadedData;
  }

  /**
   * Set the interpolation data to a copy of the table data.
   */
  protected synchronized void refreshTableData() {
    // This is a copy, so later changes to the interpolation data, such as sediment reductions,
    // leave the loaded table intact.
    interpolationData = new StageTableData(getTableData());
  }

  /**
   * Read the paired data for the table specification. The derived classes should
   * return an appropriate code.
   *
   * @return Error code
   * @throws ModelException data set currently linked is corrupt somehow
   */
  protected abstract int loadTable() throws ModelException;

  /**
   * Get the minimum elevation in the given unit system.
   *
   * @param unitsys the unit system; 1 for English.
   * @return The first elevation, or -Float.MAX_VALUE for tables without elevation.
   */
  public double getMinElevation(int unitsys) {

    //The return value is undefined
    double result = -Float.MAX_VALUE;

    //Return the first value of the elevations
    if (tableType.equals(TableType.ELEVATION_AREA) || tableType.equals(TableType.ELEVATION_AREA_OUTFLOW)
            || tableType.equals(TableType.ELEVATION_STORAGE)
            || tableType.equals(TableType.ELEVATION_STORAGE_AREA)
            || tableType.equals(TableType.ELEVATION_STORAGE_OUTFLOW)
            || tableType.equals(TableType.ELEVATION_STORAGE_AREA_OUTFLOW)) {
      // Tables are built if needed, and a ModelException is rethrown wrapped in ModelException2.
      // Stored elevations are metric, so only unitsys 1 is converted.
      try {
        ensureTables();
        double value = getElevationArray()[0];
        if (unitsys == 1) {
          result = value * HecDataConversion.conversionFactor(100, 200);
        } else {
          result = value;
        }
      } catch (ModelException me) {
        throw new ModelException2(me);
      }
    }
    return result;
  }

  /**
   * Get the maximum elevation in the given unit system.
   *
   * @param unitsys the unit system; 1 for English.
   * @return the last elevation, or -Float.MAX_VALUE for tables without elevation.
   */
  public double getMaxElevation(int unitsys) {
    //The return value is undefined
    double result = -Float.MAX_VALUE;
    if (tableType.equals(TableType.ELEVATION_AREA) || tableType.equals(TableType.ELEVATION_AREA_OUTFLOW)
            || tableType.equals(TableType.ELEVATION_STORAGE)
            || tableType.equals(TableType.ELEVATION_STORAGE_AREA)
            || tableType.equals(TableType.ELEVATION_STORAGE_OUTFLOW)
            || tableType.equals(TableType.ELEVATION_STORAGE_AREA_OUTFLOW)) {
      try {
        ensureTables();

        double[] elevs = getElevationArray();
        //Return the last value of the elevations
        double value = elevs[elevs.length - 1];
        if (unitsys == 1) {
          result = value * HecDataConversion.conversionFactor(100, 200);
        } else {
          result = value;
        }
      } catch (ModelException me) {
        throw new ModelException2(me);
      }
    }
    return result;
  }

  /**
   * Set the pool observation gage.
   *
   * @param gage the gage name.
   * @return zero.
   */
  public int setObservedGage(String gage) {
    int retval = 0;
    if (getDataSet().setGageName(gage)) {
      notifyGageChanged(getDataSet().getGageName());
    }
    return retval;
  }

  /**
   * Does the element have an associated series?
   *
   * @return True if a series exists.
   */
  @JsonIgnore
  public boolean hasSeriesData() {
    boolean result = getDataSet().hasGage();

    //Without an elevation table name the series is not used
    if (result) {
      if (!hasElevationTableName()) {
        result = false;
        Object[] pargs = new Object[1];
        pargs[0] = this.element.getName();
        ErrorProcessor.notifyError(41596, pargs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      }
    }
    return result;

  }

  /**
   * Do any of the elevation tables have an associated name?
   *
   * @return True if an elevation table name is not empty.
   */
  protected boolean hasElevationTableName() {
    boolean result = false;

    //Check for an elevation-area name
    if (elevationAreaTableName != null && elevationAreaTableName.length() > 0) {
      result = true;
    } //Check for an elevation-storage name
    else if (elevationStorageTableName != null && elevationStorageTableName.length() > 0) {
      result = true;
    } //Check for a stage-flow name
    else if (stageFlowTableName != null && stageFlowTableName.length() > 0) {
      result = true;
    }

    return result;
  }

  /**
   * Does the pool elevation gage contain observed values?
   *
   * @return True if the gage has observed values.
   */
  @JsonIgnore
  public boolean hasObservedData() {
    return getDataSet().isDefined();
  }

  /**
   * Get the pool observation gage name.
   *
   * @return the observation gage, if any.
   */
  public String getObservedGageName() {
    String gage = getDataSet().getGageName();
    return gage;
  }

  /**
   * Get the observed time series, if any.
   *
   * @return the series, if any.
   */
  @JsonIgnore
  public HmsTimeSeries getObservedTimeSeries() {
    if (!hasSeriesData()) {
      return null;
    }
    loadObservedSeries();
    return getObservedSeries().getSeries();
  }

  /**
   * Read the series for the reservoir gage.
   *
   * @return the load result.
   */
  public int loadObservedSeries() {
    return getDataSet().load(getElement().getProject());
  }

  /**
   * Load the cached values for observed reservoir elevation.
   *
   * @return Error code; -1 when there is no series data.
   */
  public int loadObservedValues() {
    if (!hasSeriesData()) {
      return -1;
    }

    //Load the values, if any
    Project2 project = getProject();
    SimulationTimeSeries series = getElevationSeries();
    int status = getDataSet().compare(getElement().getProject(), series);
    // The observed values reach the reservoir's summary, as a reach's observed stage does.
    getDataSet().computeStatistics(getElement().getProject());
    return status;
  }

  /**
   * Read the records of the paired data storage-outflow table into the internal
   * arrays.
   *
   * @return The number of elements read.
   * @throws ModelException DSS read returned an error.
   */
  protected int readStorageOutflowTable() throws ModelException {

    //Get the paired data listener
    DataObserver obs = loadStorageOutflowTable(true);
    int retval;
    int unitsi;

    //Read from a user or program generated table
    if (obs != null) {
      // A named table in the registry is read directly, and its own unit system decides unitsi.
      retval = obs.readOrdinates(storageArray, outflowArray);
      unitsi = obs.getPairedData().localUnitSystem();
    } //Read from the project DSS file and save as a table
    else {

      // Without a registry table, the record is read from the project DSS file by basin name and
      // run mode, then saved as a new project table.
      HecPairedData pd = new HecPairedData();
      pd.setDSSFileName(ProjectDataRegistry.getProject().projectDSSFileName());
      pd.setBPart(element.getBasinModel().getName());
      pd.setCPart(DataUtil.getStorageFlowAlt());
      pd.setDPart(" ");
      pd.setEPart(" ");
      pd.setFPart(element.getRouteMethod().name());
      retval = pd.read(storageArray, outflowArray);
      // If no ordinates are read, a warning is issued and a ModelException is thrown.
      if (retval <= 0) {
        Object[] args1 = new Object[2];
        args1[0] = element.getName();
        args1[1] = element.getRouteMethod().name();
        ErrorProcessor.notifyError(41563, args1, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        String errormsg = ErrorProcessor.getMessage(41563, args1);
        throw new ModelException(errormsg);
      }
      // Y units containing CFS mark the table as English; anything else is taken as metric.
      if (pd.unitsY().contains("CFS")) {
        unitsi = 1;
      } else {
        unitsi = 2;
      }
      if (pd.unitsX().contains("ACFT")) {
        pd.setXUnits("ACRE-FT");
      }
      if (pd.unitsX().contains("M3")) {
        pd.setXUnits("THOU M3");
      }

      //Add the paired data to the project element store
      PairedDataContainer2 store = ProjectDataRegistry.getPairedDataContainer();
      // The new table gets a unique name built from the element name. If the store cannot add it,
      // the name is cleared so no reference to a missing table is kept.
      storageOutflowTableName = store.uniqueName(PairedDataType.STORAGE_OUTFLOW_TABLE, element.getName());
      String description = element.getName() + " (" + getElement().getRouteMethod().name() + ")";
      DataObserver table = store.getPairedData(storageOutflowTableName, PairedDataType.STORAGE_OUTFLOW_TABLE);
      if (table == null) {
        table = store.addPairedData(storageOutflowTableName, PairedDataType.STORAGE_OUTFLOW_TABLE);
      }
      if (table != null) {
        table.setDescription(description);
        table.setUnits(pd.unitsX(), pd.unitsY(), false);
        table.writeOrdinates(storageArray, outflowArray);
        PairedDataContainer2.upgradeData(table);

        Object[] args1 = new Object[3];
        args1[0] = element.getName();
        args1[1] = table.getType().toString();
        args1[2] = table.getPatternName();
        ErrorProcessor.notifyError(41594, args1, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        notifyStorageTableChanged();
        notifyStorageOutflowChanged();
        element.setChanged(true);
      }//Paired data not saved, do not set referential name
      else {
        storageOutflowTableName = "";
      }
    }

    //If there is another table, verify that units are consistent
    if (unitSystem == 0) {
      // The first table read sets the unit system. A later table in another system throws with
      // 41580, since ensureTables converts all tables with one unit system.
      unitSystem = unitsi;
    } else if (unitSystem != unitsi) {
      Object[] args = new Object[1];
      args[0] = element.getName();

      ErrorProcessor.notifyError(41580, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      String errormsg = ErrorProcessor.getMessage(41580, args);
      throw new ModelException(errormsg);
    }
    return retval;
  }

  /**
   * Read the records of the paired data elevation-outflow table into the internal
   * arrays.
   *
   * @return The number of elements read.
   * @throws ModelException DSS read returned an error or units are inconsistent.
   */
  protected int readStageFlowTable() throws ModelException {

    DataObserver obs = loadStageFlowTable(true);
    int retval;
    int unitsi;

    //Read from a user or program generated table
    if (obs != null) {
      retval = obs.readOrdinates(elevationArray, outflowArray);
      unitsi = obs.getPairedData().localUnitSystem();
    } //Read from the project DSS file and save as a table
    else {

      HecPairedData pd = new HecPairedData();
      pd.setDSSFileName(ProjectDataRegistry.getProject().projectDSSFileName());
      pd.setBPart(element.getBasinModel().getName());
      pd.setCPart(DataUtil.getElevationFlow());
      pd.setDPart(" ");
      pd.setEPart(" ");
      pd.setFPart(element.getRouteMethod().name());
      retval = pd.read(elevationArray, outflowArray);
      if (retval <= 0) {
        Object[] args1 = new Object[2];
        args1[0] = element.getName();
        args1[1] = element.getRouteMethod().name();
        ErrorProcessor.notifyError(41564, args1, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        String errormsg = ErrorProcessor.getMessage(41564, args1);
        throw new ModelException(errormsg);
      }
      if (pd.unitsY().contains("CFS")) {
        unitsi = 1;
      } else {
        unitsi = 2;
      }
      if (pd.unitsX().contains("FEET")) {
        pd.setXUnits("FT");
      }

      //Add the paired data to the project element store
      PairedDataContainer2 store = ProjectDataRegistry.getPairedDataContainer();
      stageFlowTableName = store.uniqueName(PairedDataType.STAGE_FLOW_TABLE, getElement().getName());
      String description = element.getName() + " (" + getElement().getRouteMethod().name() + ")";
      DataObserver table = store.getPairedData(stageFlowTableName, PairedDataType.STAGE_FLOW_TABLE);
      if (table == null) {
        table = store.addPairedData(stageFlowTableName, PairedDataType.STAGE_FLOW_TABLE);
      }
      if (table != null) {
        table.setDescription(description);
        table.setUnits(pd.unitsX(), pd.unitsY(), false);
        table.writeOrdinates(elevationArray, outflowArray);
        PairedDataContainer2.upgradeData(table);

        Object[] args1 = new Object[3];
        args1[0] = element.getName();
        args1[1] = table.getType().toString();
        args1[2] = table.getPatternName();
        ErrorProcessor.notifyError(41594, args1, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        notifyElevationTableChanged();
        notifyStorageOutflowChanged();
        element.setChanged(true);
      }//Paired data not saved, do not set referential name
      else {
        stageFlowTableName = "";
      }
    }

    //If there is another table, verify that units are consistent
    if (unitSystem == 0) {
      unitSystem = unitsi;
    } else if (unitSystem != unitsi) {
      Object[] args = new Object[1];
      args[0] = element.getName();

      ErrorProcessor.notifyError(41580, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      String errormsg = ErrorProcessor.getMessage(41580, args);
      throw new ModelException(errormsg);
    }
    return retval;
  }

  /**
   * Read the records of the paired data elevation-storage table into the internal
   * arrays.
   *
   * @return The number of elements read.
   * @throws ModelException program encounters illegal data in the paired data
   */
  protected int readElevationStorageTable() throws ModelException {

    //Initialize the return index
    int retval;
    int unitsi;

    //Initialize the dimension of the tables
    int rows;

    HecDoubleArray pdelevs = new HecDoubleArray();
    HecDoubleArray pdstorages = new HecDoubleArray();

    // An empty name only warns with 41597; reading still goes on and can fall back to the project
    // DSS file.
    if (elevationStorageTableName.length() == 0) {
      //Issue a warning for the missing table name
      Object[] args = new Object[1];
      args[0] = element.getName();
      ErrorProcessor.notifyError(41597, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }

    DataObserver obs = loadElevationStorageTable(true);

    //Read from a user or program generated table
    if (obs != null) {
      retval = obs.readOrdinates(pdelevs, pdstorages);
      rows = pdstorages.numberElements();
      unitsi = obs.getPairedData().localUnitSystem();
    } //Read from the project DSS file and save as a table
    else {
      HecPairedData pd = new HecPairedData();
      pd.setDSSFileName(ProjectDataRegistry.getProject().projectDSSFileName());
      pd.setBPart(element.getBasinModel().getName());
      pd.setCPart(DataUtil.getStorageElevation());
      pd.setDPart(" ");
      pd.setEPart(" ");
      pd.setFPart(element.getRouteMethod().name());
      // The DSS record holds storage as x and elevation as y, so the read order is swapped and the
      // Y units decide the unit system.
      retval = pd.read(pdstorages, pdelevs);
      if (retval <= 0) {
        Object[] args1 = new Object[2];
        args1[0] = element.getName();
        args1[1] = element.getRouteMethod().name();
        ErrorProcessor.notifyError(41565, args1, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        String errormsg = ErrorProcessor.getMessage(41565, args1);
        throw new ModelException(errormsg);
      }
      if (pd.unitsY().contains("FEET")) {
        unitsi = 1;
      } else if (pd.unitsY().contains("FT")) {
        unitsi = 1;
      } else {
        unitsi = 2;
      }
      rows = pdstorages.numberElements();
      if (pd.unitsY().contains("FEET")) {
        pd.setYUnits("FT");
      }

      if (pd.unitsX().contains("ACFT")) {
        pd.setXUnits("ACRE-FT");
      }

      //Add the paired data to the project element store
      PairedDataContainer2 store = ProjectDataRegistry.getPairedDataContainer();
      elevationStorageTableName = store.uniqueName(PairedDataType.ELEVATION_STORAGE_TABLE,
              getElement().getName());
      String description = element.getName() + " (" + getElement().getRouteMethod().name() + ")";
      obs = store.getPairedData(elevationStorageTableName, PairedDataType.ELEVATION_STORAGE_TABLE);
      if (obs == null) {
        obs = store.addPairedData(elevationStorageTableName, PairedDataType.ELEVATION_STORAGE_TABLE);
      }
      if (obs != null) {
        obs.setDescription(description);
        // Units are passed Y then X so the saved table lists elevation first, matching
        // writeOrdinates(pdelevs, pdstorages).
        obs.setUnits(pd.unitsY(), pd.unitsX(), false);
        obs.writeOrdinates(pdelevs, pdstorages);
        PairedDataContainer2.upgradeData(obs);

        Object[] args1 = new Object[3];
        args1[0] = element.getName();
        args1[1] = obs.getType().toString();
        args1[2] = obs.getPatternName();
        ErrorProcessor.notifyError(41594, args1, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        notifyElevationTableChanged();
        notifyStorageTableChanged();
        element.setChanged(true);
      }//Paired data not saved, do not set referential name
      else {
        elevationStorageTableName = "";
      }
    }

    //If there is another table, verify that units are consistent
    if (unitSystem == 0) {
      unitSystem = unitsi;
    } else if (unitSystem != unitsi) {
      Object[] args = new Object[1];
      args[0] = element.getName();

      ErrorProcessor.notifyError(41580, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      String errormsg = ErrorProcessor.getMessage(41580, args);
      throw new ModelException(errormsg);
    }

    //Properly load the arrays
    if (tableType.equals(TableType.ELEVATION_STORAGE)
            || tableType.equals(TableType.ELEVATION_STORAGE_AREA)) {
      //Elevation-storage is the main table
      elevationArray = pdelevs;
      storageArray = pdstorages;
    } else if (tableType.equals(TableType.ELEVATION_STORAGE_OUTFLOW)
            || tableType.equals(TableType.ELEVATION_STORAGE_AREA_OUTFLOW)) {
      // With elevation-storage as the primary table, outflows are computed at each of its storages
      // from the storage-outflow table. A storage outside that table fails with 41602.
      if (getPrimaryTable().equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
        //Elevation-storage is the main table; compute outflows from the storage-outflow table
        double[] otable = new double[rows];
        DataObserver sotable = loadStorageOutflowTable(true);
        HecDoubleArray storages = new HecDoubleArray();
        HecDoubleArray outflows = new HecDoubleArray();
        sotable.readOrdinates(storages, outflows);

        UnivariateInterpolator interp = createInterpolator(sotable.getInterpolation());

        //Create the interpolation
        UnivariateFunction computer = interp.interpolate(storages.getDoubleArray(),
                outflows.getDoubleArray());

        //Create the interpolated outflow
        for (int ii = 0; ii < rows; ++ii) {
          try {
            double myval = computer.value(pdstorages.value(ii).value());
            // -Float.MAX_VALUE from the interpolator is treated as a failed interpolation.
            if (myval == -Float.MAX_VALUE) {
              throw new IllegalArgumentException();
            }
            otable[ii] = myval;
          } catch (IllegalArgumentException ex) {
            Object[] args1 = new Object[2];
            args1[0] = getElement().getName();
            args1[1] = sotable.getPatternName();
            ErrorProcessor.notifyError(41602, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException("Error in interpolating elevation-storage curve for "
                    + getElement().getName());
          }
        }
        //Load the elevation-storage and generated outflow tables
        elevationArray = pdelevs;
        storageArray = pdstorages;
        outflowArray = new HecDoubleArray(otable);

      } //Storage-outflow is the main table; compute elevations from the storages
      else {
        // Otherwise storageArray must already hold the storage-outflow rows, and elevations are
        // interpolated at each of them, failing with 41603. An empty storageArray gives an empty
        // elevation table.
        double[] etable = new double[storageArray.numberValidElements()];
        UnivariateInterpolator interp = createInterpolator(obs.getInterpolation());
        UnivariateFunction computer = interp.interpolate(pdstorages.getDoubleArray(),
                pdelevs.getDoubleArray());
        //Create the interpolated elevations
        for (int ii = 0; ii < storageArray.numberValidElements(); ++ii) {
          try {
            double myval = computer.value(storageArray.value(ii).value());
            if (myval == -Float.MAX_VALUE) {
              throw new IllegalArgumentException();
            }

            etable[ii] = myval;
          } catch (IllegalArgumentException ex) {
            Object[] args1 = new Object[2];
            args1[0] = getElement().getName();
            args1[1] = obs.getPatternName();
            ErrorProcessor.notifyError(41603, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException("Error in interpolating elevation-storage curve for "
                    + getElement().getName());
          }
        }
        //Load the generated elevations
        elevationArray = new HecDoubleArray(etable);
      }
    }
    return retval;
  }

  /**
   * Read the records of the paired data elevation-area table into the internal
   * arrays.
   *
   * @return The number of elements read.
   * @throws ModelException error reading from HEC-DSS
   */
  protected int readElevationAreaTable() throws ModelException {

    //Initialize the return index
    int retval;
    int unitsi;

    //Initialize the dimension of the tables
    int rows;

    HecDoubleArray pdelevs = new HecDoubleArray();
    HecDoubleArray pdareas = new HecDoubleArray();

    DataObserver obs = loadElevationAreaTable(true);

    //Read from a user or program generated table
    if (obs != null) {
      retval = obs.readOrdinates(pdelevs, pdareas);
      rows = pdelevs.numberElements();
      unitsi = obs.getPairedData().localUnitSystem();
    } //Read from the project DSS file and save as a table
    else {
      HecPairedData pd = new HecPairedData();
      pd.setDSSFileName(ProjectDataRegistry.getProject().projectDSSFileName());
      pd.setBPart(element.getBasinModel().getName());
      pd.setCPart(DataUtil.getElevationArea());
      pd.setDPart(" ");
      pd.setEPart(" ");
      pd.setFPart(element.getRouteMethod().name());
      retval = pd.read(pdelevs, pdareas);
      if (retval <= 0) {
        Object[] args1 = new Object[2];
        args1[0] = element.getName();
        args1[1] = element.getRouteMethod().name();
        ErrorProcessor.notifyError(41566, args1, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        String errormsg = ErrorProcessor.getMessage(41566, args1);
        throw new ModelException(errormsg);
      }
      // X units in feet mark the table as English; anything else is taken as metric.
      if (pd.unitsX().contains("FEET")) {
        unitsi = 1;
      } else if (pd.unitsX().contains("FT")) {
        unitsi = 1;
      } else {
        unitsi = 2;
      }
      rows = pdelevs.numberElements();
      if (pd.unitsX().contains("FEET")) {
        pd.setXUnits("FT");
      }

      if (pd.unitsY().contains("ACRES")) {
        pd.setYUnits("ACRE");
      }

      if (pd.unitsY().contains("M2")) {
        pd.setYUnits("THOU M2");
      }

      //Add the paired data to the project element store
      PairedDataContainer2 store = ProjectDataRegistry.getPairedDataContainer();
      elevationAreaTableName = store.uniqueName(PairedDataType.ELEVATION_AREA_TABLE, element.getName());
      String description = element.getName() + " (" + getElement().getRouteMethod().name() + ")";
      obs = store.getPairedData(elevationAreaTableName, PairedDataType.ELEVATION_AREA_TABLE);
      if (obs == null) {
        obs = store.addPairedData(elevationAreaTableName, PairedDataType.ELEVATION_AREA_TABLE);
      }
      if (obs != null) {
        obs.setDescription(description);
        obs.setUnits(pd.unitsX(), pd.unitsY(), false);
        obs.writeOrdinates(pdelevs, pdareas);
        PairedDataContainer2.upgradeData(obs);

        Object[] args1 = new Object[3];
        args1[0] = element.getName();
        args1[1] = obs.getType().toString();
        args1[2] = obs.getPatternName();
        ErrorProcessor.notifyError(41594, args1, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        notifyElevationTableChanged();
        notifyElevationAreaChanged();
        element.setChanged(true);
      }//Paired data not saved, do not set referential name
      else {
        elevationAreaTableName = "";
      }
    }

    //Convert square meters to thousands and square feet to acres
    String uin = obs.getYUnits();
    // Areas are brought to the units ensureTables expects: square meters to thousands, and square
    // feet to acres. E.g. 87120 square feet become 2 acres.
    if (uin.equalsIgnoreCase("m2")) {
      for (int ii = 0; ii < pdareas.numberElements(); ++ii) {
        HecDouble near = new HecDouble(pdareas.element(ii));
        near.divide(1000.0);
        pdareas.set(ii, near);
      }
    } else if (UnitUtil.parse(uin).equals(USCustomary.SQUARE_FOOT)) {
      for (int ii = 0; ii < pdareas.numberElements(); ++ii) {
        HecDouble near = new HecDouble(pdareas.element(ii));
        near.divide(43560.0);
        pdareas.set(ii, near);
      }

    }

    //If there is another table, verify that units are consistent
    if (unitSystem == 0) {
      unitSystem = unitsi;
    } else if (unitSystem != unitsi) {
      Object[] args = new Object[1];
      args[0] = element.getName();

      ErrorProcessor.notifyError(41580, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
      String errormsg = ErrorProcessor.getMessage(41580, args);
      throw new ModelException(errormsg);
    }

    //Properly load the arrays
    if (tableType.equals(TableType.ELEVATION_AREA)) {
      elevationArray = pdelevs;
      areaArray = pdareas;
    } else if (tableType.equals(TableType.ELEVATION_AREA_OUTFLOW)
            || tableType.equals(TableType.ELEVATION_STORAGE_AREA_OUTFLOW)) {
      // With elevation-area as the primary table, outflows are computed at its elevations from the
      // stage-flow table. Otherwise areas are interpolated at the elevations already in
      // elevationArray.
      if (getPrimaryTable().equals(PairedDataType.ELEVATION_AREA_TABLE)) {
        //Elevation-area is the main table; compute outflows from the stage-flow table
        double[] otable = new double[rows];

        DataObserver sftable = loadStageFlowTable(true);
        HecDoubleArray elevs = new HecDoubleArray();
        HecDoubleArray outflows = new HecDoubleArray();
        sftable.readOrdinates(elevs, outflows);

        UnivariateInterpolator interp = createInterpolator(sftable.getInterpolation());

        //Create the interpolation
        UnivariateFunction computer = interp.interpolate(elevs.getDoubleArray(),
                outflows.getDoubleArray());

        //Create the interpolated outflow
        for (int ii = 0; ii < rows; ++ii) {
          try {
            double myval = computer.value(pdelevs.value(ii).value());
            if (myval == -Float.MAX_VALUE) {
              throw new IllegalArgumentException();
            }

            otable[ii] = myval;
          } catch (IllegalArgumentException ex) {
            Object[] args1 = new Object[2];
            args1[0] = getElement().getName();
            args1[1] = sftable.getPatternName();
            ErrorProcessor.notifyError(41604, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException("Error in interpolating elevation-storage curve for "
                    + getElement().getName());
          }
        }
        //Load the elevation-area and generated outflow tables
        elevationArray = pdelevs;
        areaArray = pdareas;
        outflowArray = new HecDoubleArray(otable);

      } //Another table is the main table; compute areas at its elevations
      else {
        // elevationArray must already hold the primary table's elevations here; an empty array
        // gives an empty area table.
        double[] atable = new double[elevationArray.numberValidElements()];
        UnivariateInterpolator interp = createInterpolator(obs.getInterpolation());

        //Create the interpolation
        UnivariateFunction computer = interp.interpolate(pdelevs.getDoubleArray(), pdareas.getDoubleArray());
        //Create the interpolated areas
        for (int ii = 0; ii < elevationArray.numberValidElements(); ++ii) {
          try {
            double myval = computer.value(elevationArray.value(ii).value());
            if (myval == -Float.MAX_VALUE) {
              throw new IllegalArgumentException();
            }
            atable[ii] = myval;
          } catch (IllegalArgumentException ex) {
            Object[] args1 = new Object[2];
            args1[0] = getElement().getName();
            args1[1] = obs.getPatternName();
            ErrorProcessor.notifyError(41605, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException("Error in interpolating elevation-storage curve for "
                    + getElement().getName());
          }
        }
        //Load the generated areas
        areaArray = new HecDoubleArray(atable);
      }
    } else if (tableType.equals(TableType.ELEVATION_STORAGE_AREA)) {
      // Areas are interpolated at the elevation-storage rows, so that table must already have been
      // read.
      double[] atable = new double[elevationArray.numberValidElements()];
      UnivariateInterpolator interp = createInterpolator(obs.getInterpolation());
      //Create the interpolation
      UnivariateFunction computer = interp.interpolate(pdelevs.getDoubleArray(), pdareas.getDoubleArray());
      //Create the interpolated area
      for (int ii = 0; ii < elevationArray.numberValidElements(); ++ii) {
        try {
          double myval = computer.value(elevationArray.value(ii).value());
          if (myval == -Float.MAX_VALUE) {
            throw new IllegalArgumentException();
          }
          atable[ii] = myval;
        } catch (IllegalArgumentException ex) {
          Object[] args1 = new Object[2];
          args1[0] = getElement().getName();
          args1[1] = obs.getPatternName();
          ErrorProcessor.notifyError(41605, args1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
          throw new ModelException("Error in interpolating elevation-storage curve for "
                  + getElement().getName());
        }
      }
      areaArray = new HecDoubleArray(atable);
    }
    return retval;
  }

  /**
   * Set the elevation array to empty.
   */
  protected void resetElevationArray() {
    if (elevationArray == null) {
      elevationArray = new HecDoubleArray();
    }
    elevationArray.resize(0);
  }

  /**
   * Set the area array to empty.
   */
  protected void resetAreaArray() {
    if (areaArray == null) {
      areaArray = new HecDoubleArray();
    }
    areaArray.resize(0);
  }

  /**
   * Set the storage array to empty.
   */
  protected void resetStorageArray() {
    if (storageArray == null) {
      storageArray = new HecDoubleArray();
    }
    storageArray.resize(0);
  }

  /**
   * Set the outflow array to empty.
   */
  protected void resetOutflowArray() {
    if (outflowArray == null) {
      outflowArray = new HecDoubleArray();
    }
    outflowArray.resize(0);
  }

  /**
   * Get the series of the given type.
   *
   * @param ptr the selected type.
   * @return the elevation series for the reservoir elevation type, otherwise null.
   */
  public SimulationTimeSeries getSeriesByType(SeriesType ptr) {
    SimulationTimeSeries series = null;
    // The field itself is returned, and it stays null until getElevationSeries creates it.
    if (ptr.equals(SeriesType.create(SeriesKind.RESERVOIR_ELEVATION)) && hasElevationTable()) {
      series = elevationSeries;
    }
    return series;
  }

  /**
   * Get the output time series.
   *
   * @return The stored series.
   */
  @JsonIgnore
  public List<HmsTimeSeries> getTimeSeries() {
    List<HmsTimeSeries> series = new ArrayList<>();
    if (hasStorageTable()) {
      HmsTimeSeries storage = getStorageSeries().getSeries();
      if (storage != null) {
        storage.setDataState(SeriesType.create(SeriesKind.STORAGE));
        series.add(storage);
      }
    }
    if (hasElevationTable()) {
      HmsTimeSeries elevation = getElevationSeries().getSeries();
      if (elevation != null) {
        elevation.setDataState(SeriesType.create(SeriesKind.RESERVOIR_ELEVATION));
        series.add(elevation);
      }
    } //Check for the area series
    if (hasAreaTable()) {
      HmsTimeSeries area = getAreaSeries().getSeries();
      if (area != null) {
        area.setDataState(SeriesType.create(SeriesKind.RESERVOIR_AREA));
        series.add(area);
      }
    } //Observed and residual elevation series
    // Observed and residual series need a named elevation table, series data and observed values.
    if (hasElevationTableName() && hasSeriesData() && hasObservedData()) {
      HmsTimeSeries gseries = getObservedTimeSeries();
      if (gseries != null) {
        gseries.setDataState(SeriesType.create(SeriesKind.OBSERVED_RESERVOIR_ELEVATION));
        series.add(gseries);
      }

      //Get the residuals
      HmsTimeSeries rseries = getResidualSeries().getSeries();
      if (rseries != null) {
        rseries.setDataState(SeriesType.create(SeriesKind.RESIDUAL_RESERVOIR_ELEVATION));
        series.add(rseries);
      }

    }
    return series;
  }

  /**
   * Get the types of the series this event provides.
   *
   * @return the series types.
   */
  @JsonIgnore
  public List<SeriesType> getInitialSeries() {
    List<SeriesType> series = new ArrayList<>();
    if (hasStorageTable()) {
      series.add(SeriesType.create(SeriesKind.STORAGE));
    }
    if (hasElevationTable()) {
      series.add(SeriesType.create(SeriesKind.RESERVOIR_ELEVATION));
    }
    if (hasAreaTable()) {
      series.add(SeriesType.create(SeriesKind.RESERVOIR_AREA));
    }
    if (hasSeriesData()) {
      series.add(SeriesType.create(SeriesKind.OBSERVED_RESERVOIR_ELEVATION));
      series.add(SeriesType.create(SeriesKind.RESIDUAL_RESERVOIR_ELEVATION));
    }
    return series;
  }

  // The calls of the reservoir element and its editors under the names they use.

  /**
   * Enable or disable the outflow calculations of the route.
   */
  public void setOutflowEnabled(boolean enable) {
    setEnabled(enable);
  }

  /**
   * Give the route's initial-condition variables the element's index.
   */
  public synchronized void setIndex(int index) {
    if (elevationVariable != null) {
      elevationVariable.setIndex(index);
    }
    if (outflowVariable != null) {
      outflowVariable.setIndex(index);
    }
    if (storageVariable != null) {
      storageVariable.setIndex(index);
    }
  }

  public void setSeriesUnits(String aPart, String fPart, String cPart) {
    updateSeriesValues(aPart, fPart, cPart);
  }

  public HmsTimeSeries findSeries(SeriesType type) {
    SimulationTimeSeries series = getSeriesByType(type);
    return series == null ? null : series.getSeries();
  }

  @JsonIgnore
  public List<SeriesType> getSeriesKeys() {
    return getInitialSeries();
  }

  /**
   * Reset the routing before a run.
   */
  public void prepareRun() {
    resetRouting();
  }

  /**
   * @return the auxiliary outflow at the step, 0 when the route has no auxiliary outlet
   */
  public double auxiliaryOutflowAt(TimeStep step) {
    SimulationTimeSeries aux = getAuxiliaryFlowSeries();
    return aux == null ? 0.0 : aux.getValueAt(step);
  }

  public boolean needsUpdate() {
    return usesLocalRouting();
  }

  /**
   * Write the outputs and report the steps out of the table ranges.
   */
  public void reportDeficits() {
    writeOutputs();
  }

  /**
   * Whether the inflow of the step the route was set to (setContext) is there: a missing upstream
   * value leaves it missing (see stateAt). Before a step was set there is nothing missing yet.
   */
  public boolean hasStepInflow() {
    return currentStep == null || stateAt(currentStep) != BasinDataType.NOT_COMPUTED;
  }

  /** Route messages held for the end of the compute; flushMessages reports and clears them. */
  private final StringBuilder pendingMessage = new StringBuilder();

  /** The route messages not reported yet; empty when there are none. */
  public String getPendingMessage() {
    return pendingMessage.toString();
  }

  /** Reports the held route messages to the log and clears them. */
  public void flushMessages() {
    LOGGER.log(Level.INFO, pendingMessage.toString());
    pendingMessage.setLength(0);
  }

  /** Whether the run's outputs are to be finished after the compute: the project allows output. */
  public boolean needsPostProcess() {
    return isOutputEnabled();
  }

  /** Finishes the route's output series after the compute: their buffers are written. */
  public void postProcess() {
    getSecondarySeries().refreshBuffer();
    getStorageSeries().refreshBuffer();
    if (hasElevationTable()) {
      getElevationSeries().refreshBuffer();
    }
    if (hasAreaTable()) {
      getAreaSeries().refreshBuffer();
    }
  }

  public void setRouteAttributes(ModelParameter variable, boolean enable) {
    setVariableEnabled(variable, enable);
  }

  /**
   * @return true when the route also flows to an auxiliary outlet
   */
  public boolean isDivided() {
    return usesFixedInflow();
  }

  public int countValues(String target, String result, GageType type) {
    return renameGage(target, result, type);
  }

  public int countValuesFor(String target, GageType type) {
    return clearGage(target, type);
  }

  public int countTimeSeries(String target, String result, PairedDataType type) {
    return renameTable(target, result, type);
  }

  public int countTimeSeriesFor(String target, PairedDataType type) {
    return clearTable(target, type);
  }

  @JsonIgnore
  public List<Parameter<?>> getExtendedSeries() {
    return getParameters();
  }

  public int getValueAt(Parameter<?> param, HecDouble val) {
    return applyDoubleValue(param, val);
  }

  public ParameterValue getRecord(Parameter<?> param) {
    return getValue(param);
  }

  public ParameterOwner getReservoirInfo(ModelParameter var) {
    return transform(var);
  }

  /**
   * @return true when the route works through outlet structures (controlled outflow, or release
   * rules over them); the explorer then offers the structure editors
   */
  @JsonIgnore
  public boolean isStructureMethod() {
    return getRouteMode() == RouteMethod.CONTROLLED_OUTFLOW || getRouteMode() == RouteMethod.RULE_BASED;
  }

  @JsonIgnore
  public boolean isStructureRoute() {
    return isStructureMethod();
  }

  @JsonIgnore
  public boolean hasPoolElevation() {
    return hasObservedData();
  }

  @JsonIgnore
  public boolean hasObservedPoolElevation() {
    return hasObservedData();
  }

  public String getObservedGage() {
    return getObservedGageName();
  }

  @JsonIgnore
  public String getStorageOutflowTableName() {
    return getStorageOutflowName();
  }

  @JsonIgnore
  public String getElevationStorageTableName() {
    return getElevationStorageName();
  }

  @JsonIgnore
  public String getElevationAreaTableName() {
    return getElevationAreaName();
  }

  @JsonIgnore
  public String getStageFlowTableName() {
    return getStageFlowName();
  }

  /**
   * Get the auxiliary flow series. This default returns null: only a route
   * with an auxiliary outlet has one.
   *
   * @return null.
   */
  @JsonIgnore
  public SimulationTimeSeries getAuxiliaryFlowSeries() {
    return null;
  }

  /**
   * Get the auxiliary outflow series of the route.
   *
   * @return the auxiliary flow series, if any.
   */
  @JsonIgnore
  public SimulationTimeSeries getAuxiliaryOutflow() {
    return getAuxiliaryFlowSeries();
  }

  /**
   * Was the routing state read from a saved state file?
   *
   * @return true once a saved state was read.
   */
  protected boolean isStateRead() {
    return stateRead;
  }

  /**
   * Mark whether the routing state was read from a saved state file.
   *
   * @param flag true when a saved state was read.
   */
  protected void setStateRead(boolean flag) {
    stateRead = flag;
  }

  /**
   * Set whether the release is adjusted to the pool stage.
   *
   * @param adjust true to adjust.
   */
  public void setStageAdjustment(boolean adjust) {
    stageAdjustment = adjust;
  }

  /**
   * Get the initial value of the initial condition variable.
   *
   * @return the initial value.
   */
  @JsonIgnore
  public ParameterValue getInitialValue() {
    return getInitialParameter();
  }

  /**
   * Does routing use a fixed inflow? This default returns false.
   *
   * @return false.
   */
  public boolean usesFixedInflow() {
    return false;
  }

  /**
   * Get the initial series value. This default returns null.
   *
   * @return null.
   */
  public SimulationTimeSeries getInitialSeriesValue() {
    return null;
  }

  /**
   * Get the observed series values for output. This default returns null.
   *
   * @return null.
   */
  @JsonIgnore
  public HmsTimeSeries getObservedTimeSeriesOut() {
    return null;
  }

  /**
   * Get the internal storage series.
   *
   * @return the storage series.
   */
  @JsonIgnore
  public SimulationTimeSeries getStorageSeriesOut() {
    return getStorageSeries();
  }

  /**
   * Get the internal elevation series.
   *
   * @return the elevation series.
   */
  @JsonIgnore
  public SimulationTimeSeries getElevationSeriesOut() {
    return getElevationSeries();

  }

  /**
   * Notify that a parameter has changed.
   */
  protected void notifyProjectChanged() {
    getElement().notifyRouteChanged();
  }

  /**
   * Attach any gages and tables the event is using to the input data source.
   *
   * @param parent the parent to use.
   */
  public void attachGages(DataSource2 parent) {
    GageReference child;

    //Attach observed gage
    String gage = getDataSet().getGageName();
    // Tables are loaded with create false: only those held by a listener give a reference to the
    // live table, and the others get a name-only reference.
    if (gage != null && gage.length() > 0) {
      //Check for attached gage
      try {
        DataEntry ptr = getDataSet().getDataEntry();

        if (ptr != null) {
          child = new GageReference(parent, gage, GageType.STAGE_GAGE, ptr);
        } else {
          child = new GageReference(parent, gage, GageType.STAGE_GAGE);
        }

      } //On error, the pointer is null
      catch (NullPointerException ex) {
        child = new GageReference(parent, gage, GageType.STAGE_GAGE);
      }
      parent.addItem(child);

    }
    //Check for an elevation-area name
    if (elevationAreaTableName != null && elevationAreaTableName.length() > 0) {
      try {
        DataObserver ptr = loadElevationAreaTable(false);
        if (ptr != null) {
          child = new GageReference(parent, elevationAreaTableName,
                  PairedDataType.ELEVATION_AREA_TABLE, ptr);
        } else {
          child = new GageReference(parent, elevationAreaTableName,
                  PairedDataType.ELEVATION_AREA_TABLE);
        }
      } //On error, the pointer is null
      catch (NullPointerException ex) {
        child = new GageReference(parent, elevationAreaTableName,
                PairedDataType.ELEVATION_AREA_TABLE);
      }
      parent.addItem(child);
    } //Check for a stage-flow name
    if (stageFlowTableName != null && stageFlowTableName.length() > 0) {
      try {
        DataObserver ptr = loadStageFlowTable(false);
        if (ptr != null) {
          child = new GageReference(parent, stageFlowTableName,
                  PairedDataType.STAGE_FLOW_TABLE, ptr);
        } else {
          child = new GageReference(parent, stageFlowTableName,
                  PairedDataType.STAGE_FLOW_TABLE);
        }
      } //On error, the pointer is null
      catch (NullPointerException ex) {
        child = new GageReference(parent, stageFlowTableName,
                PairedDataType.STAGE_FLOW_TABLE);
      }
      parent.addItem(child);
    } //Check for an elevation-storage name
    if (elevationStorageTableName != null && elevationStorageTableName.length() > 0) {
      try {
        DataObserver ptr = loadElevationStorageTable(false);
        if (ptr != null) {
          child = new GageReference(parent, elevationStorageTableName,
                  PairedDataType.ELEVATION_STORAGE_TABLE, ptr);
        } else {
          child = new GageReference(parent, elevationStorageTableName,
                  PairedDataType.ELEVATION_STORAGE_TABLE);
        }
      } //On error, the pointer is null
      catch (NullPointerException ex) {
        child = new GageReference(parent, elevationStorageTableName,
                PairedDataType.ELEVATION_STORAGE_TABLE);

      }
      parent.addItem(child);
    } //Check for a storage-outflow name
    if (storageOutflowTableName != null && storageOutflowTableName.length() > 0) {
      try {
        DataObserver ptr = loadStorageOutflowTable(false);
        if (ptr != null) {
          child = new GageReference(parent, storageOutflowTableName,
                  PairedDataType.STORAGE_OUTFLOW_TABLE, ptr);
        } else {
          child = new GageReference(parent, storageOutflowTableName,
                  PairedDataType.STORAGE_OUTFLOW_TABLE);
        }
      } //On error, the pointer is null
      catch (NullPointerException ex) {
        child = new GageReference(parent, storageOutflowTableName,
                PairedDataType.STORAGE_OUTFLOW_TABLE);

      }
      parent.addItem(child);
    }
  }

  /**
   * Rename the observed elevation gage if it uses the input name.
   *
   * @param target the name to change.
   * @param result the input name to set.
   * @param type the data type.
   * @return count of changes made.
   */
  public int renameGage(String target, String result, GageType type) {
    int errors = 0;

    // Only stage gages are matched; the count is 1 when the observed gage was renamed.
    if (type.equals(GageType.STAGE_GAGE)) {
      //Sanity check the input name
      if (DataUtil.getCollator().equals(target, getObservedGageName())) {
        //Change the name and count the change
        setObservedGage(result);
        ++errors;
      }

    }
    return errors;
  }

  /**
   * Clear a gage reference from an event.
   *
   * @param target the gage to match.
   * @param type the gage type.
   * @return the number of modified items.
   */
  public int clearGage(String target, GageType type) {
    int errors = 0;

    if (type.equals(GageType.STAGE_GAGE)) {
      //Sanity check the input name
      if (DataUtil.getCollator().equals(target, getObservedGageName())) {
        //Change the name and count the change
        setObservedGage("");
        ++errors;
      }

    }
    return errors;
  }

  /**
   * Rename a table if it uses the input name.
   *
   * @param target the name to change.
   * @param result the input name to set.
   * @param type the data type.
   * @return count of changes made.
   */
  public int renameTable(String target, String result, PairedDataType type) {
    // Matching goes through the name getters, so a stored name that the table type does not use is
    // never renamed or cleared.
    int errors = 0;

    //Elevation_area
    if (type.equals(PairedDataType.ELEVATION_AREA_TABLE)) {
      //Sanity check the input name
      if (DataUtil.getCollator().equals(target, getElevationAreaName())) {
        //Change the name and count the change
        setElevationAreaTable(result);
        ++errors;
      }
    } //Stage_flow
    else if (type.equals(PairedDataType.STAGE_FLOW_TABLE)) {
      //Sanity check the input name
      if (DataUtil.getCollator().equals(target, getStageFlowName())) {
        //Change the name and count the change
        setStageFlowTable(result);
        ++errors;
      }
    } //Elevation_storage
    else if (type.equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
      //Sanity check the input name
      if (DataUtil.getCollator().equals(target, getElevationStorageName())) {
        //Change the name and count the change
        setElevationStorageTable(result);
        ++errors;
      }
    } //Storage_outflow
    else if (type.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
      //Sanity check the input name
      if (DataUtil.getCollator().equals(target, getStorageOutflowName())) {
        //Change the name and count the change
        setStorageOutflowTable(result);
        ++errors;
      }
    }
    return errors;
  }

  /**
   * Clear a paired data reference from an event.
   *
   * @param target the table to match.
   * @param type the table type.
   * @return the number of modified items.
   */
  public int clearTable(String target, PairedDataType type) {
    int errors = 0;

    //Elevation_area
    if (type.equals(PairedDataType.ELEVATION_AREA_TABLE)) {
      //Sanity check the input name
      if (DataUtil.getCollator().equals(target, getElevationAreaName())) {
        //Change the name and count the change
        setElevationAreaTable("");
        ++errors;
      }
    } //Stage_flow
    else if (type.equals(PairedDataType.STAGE_FLOW_TABLE)) {
      //Sanity check the input name
      if (DataUtil.getCollator().equals(target, getStageFlowName())) {
        //Change the name and count the change
        setStageFlowTable("");
        ++errors;
      }
    } //Elevation_storage
    else if (type.equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
      //Sanity check the input name
      if (DataUtil.getCollator().equals(target, getElevationStorageName())) {
        //Change the name and count the change
        setElevationStorageTable("");
        ++errors;
      }
    } //Storage_outflow
    else if (type.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
      //Sanity check the input name
      if (DataUtil.getCollator().equals(target, getStorageOutflowName())) {
        //Change the name and count the change
        setStorageOutflowTable("");
        ++errors;
      }
    }

    return errors;
  }

  /**
   * Get a copy of the listeners list.
   *
   * @return the copied listeners.
   */
  protected List<ReservoirListener> getListenersCopy() {
    synchronized (listeners) {
      return new ArrayList<>(listeners);
    }
  }

  /**
   * Notify that an input gage has been changed.
   *
   * @param gage the new gage name.
   */
  protected void notifyGageChanged(String gage) {
    // Each listener hears whether series data is now used, then the new gage name.
    notifyRoutingChanged();

    List<ReservoirListener> clone;
    synchronized (listeners) {
      clone = new ArrayList<>(listeners);
    }

    clone.stream().filter(Objects::nonNull).forEach((bl) -> {
      bl.onFlagChanged(hasSeriesData());
      bl.onNameChanged(gage);
    });
  }

  /**
   * Notify that a parameter has changed.
   *
   * @param param the new parameter.
   */
  protected void notifyParameterChanged(Parameter<?> param) {
    getElement().notifyParameterChanged(param);
    notifyRoutingChanged();

  }

  /**
   * Forward a changed initial elevation, outflow or storage parameter value to
   * the listeners.
   *
   * @param param the changed parameter.
   */
  protected void notifyInitialValueChanged(Parameter<?> param) {
    Object value = param.getValue();
    String name = param.getDescriptor().getLabel(false);
    // The parameter is recognized by its display name from Resources. A value is passed on, as a
    // copy, only for the three initial-value parameters.
    boolean isElevation = name.equalsIgnoreCase(Messages.getString("RouteInitialReservoirElevation"));
    boolean isOutflow = name.equalsIgnoreCase(Messages.getString("RouteInitialReservoirOutflow"));
    boolean isStorage = name.equalsIgnoreCase(Messages.getString("RouteInitialReservoirStorage"));
    if (value instanceof ParameterValue && (isElevation || isOutflow || isStorage)) {
      HecDouble val = new ParameterValue((ParameterValue) param.getValue()).toHecDouble();
      getListenersCopy().forEach(bl -> {
        if (isElevation) {
          bl.onInitialValueChanged(ReservoirVariable.ELEVATION, val);
        }
        if (isOutflow) {
          bl.onInitialValueChanged(ReservoirVariable.OUTFLOW, val);
        }
        if (isStorage) {
          bl.onInitialValueChanged(ReservoirVariable.STORAGE, val);
        }
      });
    }
  }

  /**
   * Notify the element and the listeners that the routing has changed.
   */
  protected void notifyRoutingChanged() {
    //Fire a routing change event
    getElement().notifyRouteChanged();

    // Every notify method fires this routing change first, then calls listeners on a copy of the
    // list, so a callback can register or unregister listeners.
    List<ReservoirListener> clone;
    synchronized (listeners) {
      clone = new ArrayList<>(listeners);
    }

    for (ReservoirListener bl : clone) {
      bl.onUpdate();
    }
  }

  /**
   * Notify that the table type has changed.
   */
  protected void notifyTableTypeChanged() {
    //Fire a routing change event
    notifyRoutingChanged();

    List<ReservoirListener> clone;
    synchronized (listeners) {
      clone = new ArrayList<>(listeners);
    }

    for (ReservoirListener bl : clone) {
      bl.onTableChanged(tableType);
    }
  }

  /**
   * Notify that the primary table has changed.
   */
  protected void notifyPrimaryTableChanged() {
    //Fire a routing change event
    notifyRoutingChanged();

    List<ReservoirListener> clone;
    synchronized (listeners) {
      clone = new ArrayList<>(listeners);
    }

    for (ReservoirListener bl : clone) {
      bl.onRuleChanged(primaryTable);
    }
  }

  /**
   * Notify that a storage table has changed.
   */
  protected void notifyStorageTableChanged() {
    //Fire a routing change event
    notifyRoutingChanged();

    List<ReservoirListener> clone;
    synchronized (listeners) {
      clone = new ArrayList<>(listeners);
    }

    // Storage table changes reach listeners as onStart.
    for (ReservoirListener bl : clone) {
      bl.onStart();
    }
  }

  /**
   * Notify that an elevation table has changed.
   */
  protected void notifyElevationTableChanged() {
    //Fire a routing change event
    notifyRoutingChanged();

    List<ReservoirListener> clone;
    synchronized (listeners) {
      clone = new ArrayList<>(listeners);
    }

    // Elevation table changes reach listeners as onEnd.
    for (ReservoirListener bl : clone) {
      bl.onEnd();
    }
  }

  /**
   * Notify that an outflow table has changed.
   */
  protected void notifyStorageOutflowChanged() {
    //Fire a routing change event
    notifyRoutingChanged();

    List<ReservoirListener> clone;
    synchronized (listeners) {
      clone = new ArrayList<>(listeners);
    }

    // Storage-outflow changes reach listeners as onReset.
    for (ReservoirListener bl : clone) {
      bl.onReset();
    }
  }

  /**
   * Notify that the elevation-area table has changed.
   */
  protected void notifyElevationAreaChanged() {
    //Fire a routing change event
    notifyRoutingChanged();

    List<ReservoirListener> clone;
    synchronized (listeners) {
      clone = new ArrayList<>(listeners);
    }

    // Elevation-area changes reach listeners as onFinish.
    for (ReservoirListener bl : clone) {
      bl.onFinish();
    }
  }

  /**
   * Notify that the outflow equals inflow flag has changed.
   */
  protected void notifyOutflowEqualsInflowChanged() {
    //Fire a event
    notifyRoutingChanged();

    List<ReservoirListener> clone;
    synchronized (listeners) {
      clone = new ArrayList<>(listeners);
    }

    for (ReservoirListener bl : clone) {
      bl.onToggle(outflowEqualsInflow);
    }
  }

  /**
   * Set a value when it differs from the current one and apply the parameter.
   *
   * @param param the input parameter under control.
   * @param val   the input interpreted as a double.
   * @return The code of the assignment, or 0 when the value is unchanged.
   */
  protected int setValue(Parameter<ParameterValue> param, HecDouble val) {
    HecDouble mValue;
    int message = 0;

    //Discover if the input is different
    mValue = param.getValue().toHecDouble();
    // A value equal in both precision and value counts as no change: nothing is assigned or
    // applied, and 0 is returned.
    if (!(mValue.precision() == val.precision() && mValue.equals(val))) {
      //Assign the value
      message = param.getValue().assignHecDouble(val);

      //Apply the value, even if there is an error
      applyValue(param);
    }
    return message;
  }

  /**
   * Parse a value and apply the parameter when it changed.
   *
   * @param param the input parameter under control.
   * @param val   the input string to be parsed.
   * @return 0, or -3 if the text could not be parsed.
   */
  protected int setValueFromString(Parameter<ParameterValue> param, String val) {
    //Parse the value to see if it is new and has no errors
    try {
      // parse returning false means the value is unchanged, so 0 is returned without applying.
      // Unparsable text returns -3.
      if (!param.parse(val)) {
        return 0;
      }
    } catch (NumberFormatException ex) {
      return -3;
    }
    applyValue(param);
    return 0;
  }

  /**
   * Apply the parameter value.
   *
   * @param param the parameter.
   */
  protected abstract void applyValue(Parameter<?> param);

  /**
   * Apply the parameter value.
   *
   * @param param the parameter.
   * @param val the value.
   * @return the error code or 0 if the value was applied.
   */
  public abstract int applyDoubleValue(Parameter<?> param, HecDouble val);

  /**
   * Get a parameter value from the input.
   *
   * @param param the specific parameter.
   * @return the value.
   */
  public abstract ParameterValue getValue(Parameter<?> param);

  /**
   * Transform a parameter.
   *
   * @param var     the parameter to be transformed.
   * @return the new parameter owner.
   */
  @Override
  public abstract ParameterOwner transform(ModelParameter var);

  /**
   * Get the internal list of parameters.
   *
   * @return the associated list.
   */
  @JsonIgnore
  public abstract List<Parameter<?>> getParameters();

  /**
   * Notify the central command that an error has occurred.
   *
   * @param warning     the warning.
   * @param args        the arguments corresponding to the warning.
   * @param level       the severity of the warning.
   * @param destination the destination code for the message.
   */
  protected void notifyError(int warning, Object[] args, ErrorLevel level, ErrorDestination destination) {
    getElement().notifyError(warning, args, level, destination);
  }

  /**
   * Get the unit system of the element.
   *
   * @return the unit system.
   */
  public int getUnitSystem() {
    return getElement().getUnitSystem();
  }

  /**
   * Copy the current interpolation tables to the adjusted tables.
   */
  protected void copyTablesToAdjusted() {
    // This sets the sediment baseline from the current interpolation tables;
    // distributeSoilFraction always starts from it.
    StageTableData adjusted = getAdjustedData();
    adjusted.setElevations(getElevationArray());
    adjusted.setAreas(getAreaArray());
    adjusted.setOutflows(getOutflowArray());
    adjusted.setStorages(getStorageArray());
  }

  /**
   * Get the adjusted data, allocating if needed.
   *
   * @return the adjusted data.
   */
  private StageTableData getAdjustedData() {
    if (adjustedData == null) {
      adjustedData = new StageTableData();
    }
    return adjustedData;
  }

  /**
   * Reduce the storage and area tables by the deposited sediment.
   * <p>
   * The sediment masses of each grain class are converted to volumes and placed
   * in the storage below the given elevation, coarsest first. The deposited
   * volumes are removed from the adjusted storage table according to the
   * deposition shape of each grain type, and the area table is reduced to match.
   *
   * @param values   the input sediment masses by grain class.
   * @param newelev  the pool elevation.
   * @param date     the date of the event.
   * @param newmass  the output deposited masses by grain class.
   */
  protected void distributeSoilFraction(ValueArray values, double newelev, LocalDateTime date,
          ValueArray newmass) {
    Reservoir local = getElement();

    //The adjusted elevation-storage-area tables
    StageTableData data = getAdjustedData();
    // This reads the adjusted tables and writes into the interpolation data. Each call therefore
    // starts again from the same baseline, set by copyTablesToAdjusted, instead of taking sediment
    // off a table that was already reduced.
    double[] elevs = data.getElevations();
    double[] storages = data.getStorages();
    double[] areas = data.getAreas();
    int length = storages.length;

    //The reduced storages and areas
    double[] newstorages = new double[length];
    double[] newareas = new double[length];
    int emptyIndex = 0;
    // All area work below is skipped when the adjusted data has no area array.
    int hasA = areas != null ? 1 : 0;
    GradeScale2 scale = local.getGradeScale();

    // Class masses are summed into six grain types. A class whose type is none of these adds to no
    // total.
    double tclay = 0.0, tsilts = 0.0, tsands = 0.0, tstone = 0.0, tcobbles = 0.0, tboulders = 0.0;
    //Compute the total mass for each of 6 types
    int ngrps = values.getClassCount();
    for (int ii = 0; ii < ngrps; ++ii) {
      double val = values.getClassMass(ii);
      GrainType type = scale.getGrain(ii).getGrainType();
      switch (type) {
        case CLAY:
          tclay += val;
          break;
        case SILT:
          tsilts += val;
          break;
        case SAND:
          tsands += val;
          break;
        case GRAVEL:
          tstone += val;
          break;
        case COBBLE:
          tcobbles += val;
          break;
        case BOULDER:
          tboulders += val;
          break;
        default:
          break;
      }
    }

    //Convert the masses to volumes; gravel, cobbles and boulders use the sand density
    double clayDensity = local.getBasinParameters().getUnitWeightFor(GrainType.CLAY);
    // Volume is mass * 1000 / density. E.g. 2.65 at a density of 2650 gives 1.0. Gravel, cobble
    // and boulder volumes reuse the sand density.
    double vclay = 1000.0 * tclay / clayDensity;
    double siltDensity = local.getBasinParameters().getUnitWeightFor(GrainType.SILT);
    double vsilt = 1000.0 * tsilts / siltDensity;
    double sandDensity = local.getBasinParameters().getUnitWeightFor(GrainType.SAND);
    double vsand = 1000.0 * tsands / sandDensity;
    double vstone = 1000.0 * tstone / sandDensity;
    double vcobbles = 1000.0 * tcobbles / sandDensity;
    double vboulders = 1000.0 * tboulders / sandDensity;

    //Storage below the pool elevation
    double capacity = storages[0];
    // capacity is the storage at the pool elevation, interpolated in the first bracket whose upper
    // elevation lies above newelev. At or above the top elevation it is the last storage.
    for (int ky = 1; ky < length; ++ky) {
      if (newelev < elevs[ky]) {
        capacity = (newelev - elevs[ky - 1]) / (elevs[ky] - elevs[ky - 1])
                * (storages[ky] - storages[ky - 1]) + storages[ky - 1];
        break;
      }
      capacity = storages[ky];
    }

    //Fill the storage by grain size, coarsest first
    double boulders = Math.min(capacity, vboulders);
    // Capacity is filled coarsest first, each type taking what it can of what is left. E.g.
    // capacity 100 with boulder 30, cobble 50 and gravel 40 deposits 30, 50 and 20, and nothing
    // remains for sand, silt or clay.
    double remaining = Math.max(capacity - boulders, 0.0);
    double cobbles = Math.min(remaining, vcobbles);
    remaining = Math.max(remaining - cobbles, 0.0);
    double stones = Math.min(remaining, vstone);
    remaining = Math.max(remaining - stones, 0.0);
    double sands = Math.min(remaining, vsand);
    remaining = Math.max(remaining - sands, 0.0);
    double silt = Math.min(remaining, vsilt);
    double clay = Math.min(Math.max(remaining - silt, 0.0), vclay);

    //Distribute the deposited masses over the grain classes
    for (int ii = 0; ii < ngrps; ++ii) {
      // Deposited volume is turned back into mass and shared among the classes of a type in
      // proportion to their input mass. When a type was not capped, each of its classes gets its
      // input mass back. The zero-total guards avoid 0/0 for types with no input. A class whose
      // type is none of the six is never written here.
      GrainSize grain = scale.getGrain(ii);

      if (grain.isClay()) {
        if (tclay > 0.0) {
          newmass.setMass(ii, clay * clayDensity / 1000.0 * (values.getClassMass(ii) / tclay));
        } else {
          newmass.setMass(ii, 0.0);
        }
      } else if (grain.isSilt()) {
        if (tsilts > 0.0) {
          newmass.setMass(ii, silt * siltDensity / 1000.0 * (values.getClassMass(ii) / tsilts));
        } else {
          newmass.setMass(ii, 0.0);
        }
      } else if (grain.isSand()) {
        if (tsands > 0.0) {
          newmass.setMass(ii, sands * sandDensity / 1000.0 * (values.getClassMass(ii) / tsands));
        } else {
          newmass.setMass(ii, 0.0);
        }
      } else if (grain.isGravel()) {
        if (tstone > 0.0) {
          newmass.setMass(ii, stones * sandDensity / 1000.0 * (values.getClassMass(ii) / tstone));
        } else {
          newmass.setMass(ii, 0.0);
        }
      } else if (grain.isCobble()) {
        if (tcobbles > 0.0) {
          newmass.setMass(ii, cobbles * sandDensity / 1000.0 * (values.getClassMass(ii) / tcobbles));
        } else {
          newmass.setMass(ii, 0.0);
        }
      } else if (grain.isBoulder()) {
        if (tboulders > 0.0) {
          newmass.setMass(ii, boulders * sandDensity / 1000.0 * (values.getClassMass(ii) / tboulders));
        } else {
          newmass.setMass(ii, 0.0);
        }
      }
    }

    //The deposited volumes by grain type
    Map<GrainType, Double> deposits = new EnumMap<>(GrainType.class);
    deposits.put(GrainType.CLAY, clay);
    deposits.put(GrainType.SILT, silt);
    deposits.put(GrainType.SAND, sands);
    deposits.put(GrainType.GRAVEL, stones);
    deposits.put(GrainType.COBBLE, cobbles);
    deposits.put(GrainType.BOULDER, boulders);

    //Sum the volumes by deposition shape
    double vshaped = 0.0;
    // Only V_SHAPE and ELONGATED_TAPER volumes remove storage. A type with any other shape still
    // gets deposited mass in newmass but leaves the tables unchanged.
    double taper = 0.0;
    for (Map.Entry<GrainType, Double> entry : deposits.entrySet()) {
      GrainType key = entry.getKey();
      double val = entry.getValue();
      DepositionShape shape = local.getSedimentTrap().getDepositionShape(key);
      if (shape == DepositionShape.V_SHAPE) {
        vshaped += val;
        continue;
      }
      if (shape == DepositionShape.ELONGATED_TAPER) {
        taper += val;
      }
    }

    //V-shaped deposits fill the storage from the bottom
    for (int ii = 0; ii < length; ++ii) {
      // The whole V-shaped volume comes off every row, clamped at zero. emptyIndex ends at the
      // highest row left below 0.001, or 0 when there is none. E.g. storages 0, 50, 120 less 60
      // give 0, 0, 60 and emptyIndex 1.
      newstorages[ii] = Math.max(storages[ii] - vshaped, 0.0);
      if (newstorages[ii] < 0.001) {
        emptyIndex = ii;
      }
    }
    // Rows emptied by the V-shaped deposit lose their area. The other rows keep the original area
    // until the taper step below.
    if (hasA != 0) {
      for (int ii = 0; ii < length; ++ii) {
        if (newstorages[ii] == 0.0) {
          newareas[ii] = 0.0;
        } else {
          newareas[ii] = areas[ii];
        }
      }
    }

    //Remaining storage below the pool elevation
    double poolStorage = newstorages[emptyIndex];
    // This is the storage left at the pool elevation, interpolated on the reduced storages from
    // emptyIndex upward. The ii > 0 test keeps row 0 from reaching back to index -1.
    for (int ii = emptyIndex; ii < length; ++ii) {
      if (ii > 0 && newelev < elevs[ii]) {
        poolStorage = (newelev - elevs[ii - 1]) / (elevs[ii] - elevs[ii - 1])
                * (newstorages[ii] - newstorages[ii - 1]) + newstorages[ii - 1];
        break;
      }
      poolStorage = newstorages[ii];
    }

    //Tapered deposits are spread in proportion to the storage below the pool
    double taperVolume = Math.min(poolStorage, taper);
    // The taper volume is capped at the storage left below the pool. Rows above the pool elevation
    // lose all of it. Rows at or below lose a share in proportion to their own storage. E.g. with
    // poolStorage 200 and a taper of 50, a row holding 100 loses 25. With no storage left below
    // the pool, each such row loses the whole volume.
    if (taperVolume > 0.0) {
      for (int ii = 0; ii < length; ++ii) {
        if (elevs[ii] > newelev) {
          newstorages[ii] = Math.max(newstorages[ii] - taperVolume, 0.0);
        } else {
          double share;
          if (poolStorage > 0.0) {
            share = newstorages[ii] / poolStorage * taperVolume;
          } else {
            share = taperVolume;
          }
          newstorages[ii] = Math.max(newstorages[ii] - share, 0.0);
        }
        // The previous row is pulled down when it exceeds this one, so the taper never leaves
        // storage falling as elevation rises.
        if (ii > 0 && newstorages[ii - 1] > newstorages[ii]) {
          newstorages[ii - 1] = newstorages[ii];
        }
      }
    }

    //Reduce the areas by the lost storage of each increment
    if (hasA != 0 && taperVolume > 0.0) {
      for (int ii = 0; ii < length; ++ii) {
        if (newstorages[ii] < 0.001) {
          newareas[ii] = 0.0;
        } else if (ii == 0) {
          newareas[0] = areas[0];
        } else {
          // Area loss is the storage lost inside this increment, less what was lost below it,
          // spread over the elevation step. E.g. storages 100 and 200 reduced to 80 and 150 over a
          // step of 2: lostBelow is 20, lost is 30, and the area drops by 15.
          double lostBelow = storages[ii - 1] - newstorages[ii - 1];
          double lost = storages[ii] - newstorages[ii] - lostBelow;
          if (lost > 0.0) {
            double loss = Math.max(lost / (elevs[ii] - elevs[ii - 1]), 0.0);
            newareas[ii] = areas[ii] - loss;
            newareas[ii] = Math.max(newareas[ii], 0.0);
            if (newareas[ii - 1] > newareas[ii]) {
              newareas[ii - 1] = newareas[ii];
            }
          } else {
            newareas[ii] = areas[ii];
          }
        }
      }
    }

    //Keep the storages strictly increasing
    for (int ii = 1; ii < length; ++ii) {
      // Lookups and interpolation divide by the difference between neighbouring rows, so storages
      // must rise strictly. A zero row above the first becomes 0.0001 times its index. Any row not
      // above its predecessor is raised 1e-6 above it. E.g. 0, 0, 0, 5 becomes 0, 0.0001, 0.0002,
      // 5. Row 0 is never changed.
      if (newstorages[ii] == 0.0) {
        newstorages[ii] = 0.0001 * ii;
      }
      if (newstorages[ii] <= newstorages[ii - 1]) {
        newstorages[ii] = newstorages[ii - 1] + 1.0e-6;
      }
    }
    // Elevations are left as they are; only the interpolation storages and areas are replaced.
    interpolationData.setStorages(newstorages);

    //Keep the areas strictly increasing
    if (hasA != 0) {
      for (int ii = 1; ii < length; ++ii) {
        if (newareas[ii] == 0.0) {
          newareas[ii] = 0.0001 * ii;
        }
        if (newareas[ii] <= newareas[ii - 1]) {
          newareas[ii] = newareas[ii - 1] + 1.0e-6;
        }
      }
      interpolationData.setAreas(newareas);
    }

    //Warn once when the reservoir is filled and write the curves
    if (newstorages[length - 1] < 0.01 && !warned) {
      // Even the top row being under 0.01 means the reservoir is full of sediment. The warning and
      // the curve write happen once, because markWarned sets the flag that isWarned reads. After
      // that, the monthly and end-of-run curve writes stop too.
      Object[] args = new Object[2];
      args[0] = local.getName();
      args[1] = DateFormatter.formatDateTime(date);
      notifyError(41607, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

      //Don't do this warning again
      markWarned();

      //Write the curves to HEC-DSS
      writeDssCurves(date);
    }
  }

  /**
   * Get the write flag.
   *
   * @return true once the curves were written after a warning.
   */
  protected boolean isWarned() {
    // This reads written, which markWarned sets together with warned.
    return written;
  }

  /**
   * Mark that the reservoir has had a warning issued.
   */
  private void markWarned() {
    written = true;
    warned = true;
  }

  /**
   * Handle a change of the data.
   *
   * @param changeType the time step.
   */
  protected abstract void onDataChange(TimeStep changeType);

  /**
   * Is the event ready for computation?
   *
   * @return {@code true} if the data values are valid.
   */
  public abstract boolean isReady();

  /**
   * Get all valid table types.
   *
   * @return the valid set.
   */
  public abstract Set<TableType> getAvailableTableTypes();
}
