/*
 * Implements the soil moisture accounting loss method of a subbasin: one soil store feeds up to
 * two groundwater stores. Values reach it through applyProperties, the typed setters,
 * setParameterValue, copyFrom, or a named basin data record that applyDataRecord copies in once
 * and then forgets. The four soil parameters may vary by an annual percent pattern or a percent
 * gage series taken from ProjectDataRegistry; setTimeStep applies them at each step. validate sets
 * soilStorageCapacityValue, which start and prepareStep divide by, and reinitialize fills the
 * stores from the scaled parameter values, so both must run before the per-step methods. The
 * per-step methods share the inherited storage and rate fields and totalPercolation as interval
 * totals. Groundwater work follows either countGroundwaterLayers or hasGw1Parameters and
 * hasGw2Parameters, depending on the method.
 */
package hms.model.basin.loss;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.PatternType;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinHandlerParent;
import hms.model.basin.ContainerNode;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.SimpleCanopy;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.surface.StorageBase;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.blend.SimulationStatus;
import hms.model.data.AnnualPatternData;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.DataSource2;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.util.ParsedLine;
import hms.util.ParseUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Soil moisture accounting loss method of a subbasin, with a soil layer and up
 * to two groundwater layers.
 */
public class SoilMoistureAccount extends HydrologyEvent
        implements Computable, BasinSimulation {

    private static final Logger LOGGER = Logger.getLogger(SoilMoistureAccount.class.getName());

    /**
     * Templates for the per-instance parameters. Each constructor copies them, and the static
     * block lists them in PARAMS so that createParameter can find them by type name. Each one
     * carries a pair of unit labels, such as MM and IN, or % for both.
     */
    private static final ModelParameter SOIL_INITIAL_STORAGE_PARAM = new ModelParameter(
            BasinParameter.SOIL_INITIAL_STORAGE,
            new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL,
                    "%", "%"));
    private static final ModelParameter GW1_INITIAL_STORAGE_PARAM = new ModelParameter(
            BasinParameter.GW1_INITIAL_STORAGE,
            new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL,
                    "%", "%"));
    private static final ModelParameter GW2_INITIAL_STORAGE_PARAM = new ModelParameter(
            BasinParameter.GW2_INITIAL_STORAGE,
            new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL,
                    "%", "%"));
    private static final ModelParameter SOIL_INFILTRATION_RATE_PARAM = new ModelParameter(
            BasinParameter.SOIL_INFILTRATION_RATE,
            new ParameterValue(0.0, 500.0, 4, UnitDimension.LENGTH_SHORT,
                    "MM/HR", "IN/HR"));
    private static final ModelParameter SOIL_STORAGE_CAPACITY_PARAM = new ModelParameter(
            BasinParameter.SOIL_STORAGE_CAPACITY,
            new ParameterValue(0.0, 1500.0, 4, UnitDimension.LENGTH_SHORT,
                    "MM", "IN"));
    private static final ModelParameter SOIL_TENSION_CAPACITY_PARAM = new ModelParameter(
            BasinParameter.SOIL_TENSION_CAPACITY,
            new ParameterValue(0.0, 1500.0, 4, UnitDimension.LENGTH_SHORT,
                    "MM", "IN"));
    private static final ModelParameter SOIL_PERC_RATE_PARAM = new ModelParameter(
            BasinParameter.SOIL_PERC_RATE,
            new ParameterValue(0.0, 500.0, 4, UnitDimension.LENGTH_SHORT,
                    "MM/HR", "IN/HR"));
    private static final ModelParameter GW1_STORAGE_CAPACITY_PARAM = new ModelParameter(
            BasinParameter.GW1_STORAGE_CAPACITY,
            new ParameterValue(0.0, 1500.0, 4, UnitDimension.LENGTH_SHORT,
                    "MM", "IN"));
    /**
     * The routing coefficients carry HR for both unit labels. reinitialize reads them through
     * getBaseValue rather than getSiValue, so the hour value is used as entered.
     */
    private static final ModelParameter GW1_ROUTE_COEFF_PARAM = new ModelParameter(
            BasinParameter.GW1_ROUTE_COEFF,
            new ParameterValue(0.0, 10000.0, 4, UnitDimension.NON_DIMENSIONAL,
                    "HR", "HR"));
    private static final ModelParameter GW1_PERC_RATE_PARAM = new ModelParameter(
            BasinParameter.GW1_PERC_RATE,
            new ParameterValue(0.0, 500.0, 4, UnitDimension.LENGTH_SHORT,
                    "MM/HR", "IN/HR"));
    private static final ModelParameter GW2_STORAGE_CAPACITY_PARAM = new ModelParameter(
            BasinParameter.GW2_STORAGE_CAPACITY,
            new ParameterValue(0.0, 1500.0, 4, UnitDimension.LENGTH_SHORT,
                    "MM", "IN"));
    private static final ModelParameter GW2_ROUTE_COEFF_PARAM = new ModelParameter(
            BasinParameter.GW2_ROUTE_COEFF,
            new ParameterValue(0.0, 10000.0, 4, UnitDimension.NON_DIMENSIONAL,
                    "HR", "HR"));
    private static final ModelParameter GW2_PERC_RATE_PARAM = new ModelParameter(
            BasinParameter.GW2_PERC_RATE,
            new ParameterValue(0.0, 500.0, 4, UnitDimension.LENGTH_SHORT,
                    "MM/HR", "IN/HR"));

    /**
     * This parameter has no field of its own: the first constructor copies it into the inherited
     * lossParameter and starts it at 0.0.
     */
    private static final ModelParameter PERCENT_IMPERVIOUS_PARAM =
            new ModelParameter(BasinParameter.PERCENT_IMPERVIOUS,
                    new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL,
                            "%", "%"));

    /**
     * Filled once by the static block with all fourteen templates, percent impervious included.
     * Its order is the order in which createParameter compares type names.
     */
    private static final List<Parameter<?>> PARAMS = new ArrayList<>();
    /**
     * Name of a basin data record to apply. The first constructor leaves it empty rather than
     * null. setRecordName replaces it, and applyDataRecord sets it to null once the record has
     * been applied.
     */
    private String recordName = "";
    /**
     * The record found under recordName. loadSourceRecord fills it and attaches eventHandler to
     * it. The copy constructor shares the source's record object, and applyDataRecord clears it
     * after copying its values.
     */
    private BasinHandlerParent dataRecord = null;
    /**
     * Per-instance copies of the templates. reinitialize passes their values to the stores, and
     * the four soil parameters may also be replaced at each step by setTimeStep.
     */
    private final ModelParameter soilInitialStorage;
    private final ModelParameter gw1InitialStorage;
    private final ModelParameter gw2InitialStorage;
    private final ModelParameter soilInfiltrationRate;
    private final ModelParameter soilStorageCapacity;
    private final ModelParameter soilTensionCapacity;
    private final ModelParameter soilPercRate;
    private final ModelParameter gw1StorageCapacity;
    private final ModelParameter gw1PercRate;
    private final ModelParameter gw1RouteCoeff;
    private final ModelParameter gw2StorageCapacity;
    private final ModelParameter gw2PercRate;
    private final ModelParameter gw2RouteCoeff;

    /**
     * Each soil parameter that can vary owns a pattern slot and a series slot. Its update method
     * detaches both and then fills at most one of them, chosen by the variation type.
     */
    private PatternVariation infiltrationPattern;
    private SeriesVariation infiltrationSeries;

    private PatternVariation soilPercPattern;
    private SeriesVariation soilPercSeries;

    private PatternVariation storageCapacityPattern = null;
    private SeriesVariation storageCapacitySeries = null;

    private PatternVariation tensionPattern = null;
    private SeriesVariation tensionSeries = null;

    /**
     * Soil storage capacity value; only valid after validate() is called.
     */
    private double soilStorageCapacityValue;

    /**
     * The soil store and the two groundwater stores do the routing. reinitialize gives them their
     * values and reset sets all three to null.
     */
    private SoilStore soilStore;
    private GroundwaterStore gw1Store;
    private GroundwaterStore gw2Store;
    private final double minuteFraction;
    private final double timeStepFactor;

    /**
     * Result series are created on first use by their getters. Code should go through the getters,
     * because these fields stay null until then and again after reset.
     */
    private SimulationTimeSeries soilStorageSeries;
    private SimulationTimeSeries soilPercolationSeries;
    private SimulationTimeSeries soilSaturationSeries;

    private SimulationTimeSeries gw1PercolationSeries;
    private SimulationTimeSeries gw1ReleaseSeries;
    private SimulationTimeSeries gw1StorageSeries;

    private SimulationTimeSeries gw2PercolationSeries;
    private SimulationTimeSeries gw2ReleaseSeries;
    private SimulationTimeSeries gw2StorageSeries;
    /**
     * clear() zeroes it, accumulateStep adds the soil store's percolation volume, and prepareStep
     * and getPercolation read it.
     */
    private double totalPercolation; // accumulates until accumulateStep()
    /**
     * Scale factors are all 1.0 after construction, so they leave values unchanged. reinitialize
     * and setTimeStep multiply the matching parameter by them. The copy constructor resets them to
     * 1.0 instead of carrying them over.
     */
    private double soilInitialFactor;
    private double gw1InitialFactor;
    private double gw2InitialFactor;
    private double soilStorageFactor;
    private double soilTensionFactor;
    private double gw1StorageFactor;
    private double gw2StorageFactor;
    private double soilInfiltrationFactor;
    private double soilPercFactor;
    private double gw1PercFactor;
    private double gw2PercFactor;
    private double gw1RouteFactor;
    private double gw2RouteFactor;
    /**
     * Mutable holders handed to every groundwater layer in computeRate. sumBuffer is zeroed at the
     * start of each call, so any sum it gathers covers one call only.
     */
    private doubleContainer sumBuffer = new doubleContainer();
    private doubleContainer storageBuffer = new doubleContainer();

    /**
     * eventHandler watches dataRecord and is detached whenever the record is dropped or replaced.
     * elementBase ties this instance to the basin store of ProjectDataRegistry.
     */
    private BasinEventHandler eventHandler;
    private BasinElementBase elementBase;
    static {
        // The adding order is the order in which createParameter compares type names. A new
        // template must also be added here to be found there.
        PARAMS.add(SOIL_INITIAL_STORAGE_PARAM);
        PARAMS.add(GW1_INITIAL_STORAGE_PARAM);
        PARAMS.add(GW2_INITIAL_STORAGE_PARAM);
        PARAMS.add(SOIL_INFILTRATION_RATE_PARAM);
        PARAMS.add(SOIL_STORAGE_CAPACITY_PARAM);
        PARAMS.add(SOIL_TENSION_CAPACITY_PARAM);
        PARAMS.add(SOIL_PERC_RATE_PARAM);
        PARAMS.add(GW1_STORAGE_CAPACITY_PARAM);
        PARAMS.add(GW1_ROUTE_COEFF_PARAM);
        PARAMS.add(GW1_PERC_RATE_PARAM);
        PARAMS.add(GW2_STORAGE_CAPACITY_PARAM);
        PARAMS.add(GW2_ROUTE_COEFF_PARAM);
        PARAMS.add(GW2_PERC_RATE_PARAM);
        PARAMS.add(PERCENT_IMPERVIOUS_PARAM);
    }

    /**
     * Constructs a new instance attached to the specified Subbasin.
     *
     * @param sb
     */
    public SoilMoistureAccount(final Subbasin sb) {
        super(sb);
        // The subbasin's output digits are applied to every parameter copy, so that all of them
        // print with the same number of decimals.
        int digits = sb.getDigits();
        // Each template is passed to a new ModelParameter, so this instance edits its own
        // parameter objects rather than the static templates.
        this.soilInitialStorage = new ModelParameter(
                SOIL_INITIAL_STORAGE_PARAM);
        this.soilInitialStorage.setOutputDigits(digits);
        this.gw1InitialStorage = new ModelParameter(
                GW1_INITIAL_STORAGE_PARAM);
        this.gw1InitialStorage.setOutputDigits(digits);
        this.gw2InitialStorage = new ModelParameter(
                GW2_INITIAL_STORAGE_PARAM);
        this.gw2InitialStorage.setOutputDigits(digits);
        this.soilInfiltrationRate = new ModelParameter(
                SOIL_INFILTRATION_RATE_PARAM);
        this.soilInfiltrationRate.setOutputDigits(digits);
        this.soilStorageCapacity = new ModelParameter(
                SOIL_STORAGE_CAPACITY_PARAM);
        this.soilStorageCapacity.setOutputDigits(digits);
        this.soilTensionCapacity = new ModelParameter(
                SOIL_TENSION_CAPACITY_PARAM);
        this.soilTensionCapacity.setOutputDigits(digits);
        this.soilPercRate = new ModelParameter(
                SOIL_PERC_RATE_PARAM);
        this.soilPercRate.setOutputDigits(digits);
        this.gw1StorageCapacity = new ModelParameter(
                GW1_STORAGE_CAPACITY_PARAM);
        this.gw1StorageCapacity.setOutputDigits(digits);
        this.gw1PercRate = new ModelParameter(
                GW1_PERC_RATE_PARAM);
        this.gw1PercRate.setOutputDigits(digits);
        this.gw1RouteCoeff = new ModelParameter(
                GW1_ROUTE_COEFF_PARAM);
        this.gw1RouteCoeff.setOutputDigits(digits);
        this.gw2StorageCapacity = new ModelParameter(
                GW2_STORAGE_CAPACITY_PARAM);
        this.gw2StorageCapacity.setOutputDigits(digits);
        this.gw2PercRate = new ModelParameter(
                GW2_PERC_RATE_PARAM);
        this.gw2PercRate.setOutputDigits(digits);
        this.gw2RouteCoeff = new ModelParameter(
                GW2_ROUTE_COEFF_PARAM);
        this.gw2RouteCoeff.setOutputDigits(digits);
        this.lossParameter = new ModelParameter(
                PERCENT_IMPERVIOUS_PARAM);
        this.lossParameter.setOutputDigits(digits);
        // Percent impervious starts at 0.0 until a record or file value replaces it.
        this.lossParameter.setValue(new HecDouble(0.0, -1));
        // Both groundwater stores exist from construction, even with no groundwater parameters
        // set. countGroundwaterLayers, hasGw1Parameters and isInUse decide whether they take part.
        this.soilStore = new SoilStore();
        this.gw1Store = new GroundwaterStore();
        this.gw1Store.setLayer(1);
        this.gw2Store = new GroundwaterStore();
        this.gw2Store.setLayer(2);
        this.minuteFraction = 0.0166667;
        this.timeStepFactor = 12.0;
        this.soilInitialFactor = 1.0;
        this.gw1InitialFactor = 1.0;
        this.gw2InitialFactor = 1.0;
        this.soilStorageFactor = 1.0;
        this.soilTensionFactor = 1.0;
        this.gw1StorageFactor = 1.0;
        this.gw2StorageFactor = 1.0;
        this.soilInfiltrationFactor = 1.0;
        this.soilPercFactor = 1.0;
        this.gw1PercFactor = 1.0;
        this.gw2PercFactor = 1.0;
        this.gw1RouteFactor = 1.0;
        this.gw2RouteFactor = 1.0;
        this.eventHandler = null;
        this.elementBase = null;

        this.infiltrationPattern = null;
        this.infiltrationSeries = null;
        this.soilPercPattern = null;
        this.soilPercSeries = null;
        this.storageCapacityPattern = null;
        this.storageCapacitySeries = null;
        this.tensionPattern = null;
        this.tensionSeries = null;

        // Registers this instance with the basin store from ProjectDataRegistry once every field
        // holds its starting value.
        this.elementBase = new BasinElementBase(ProjectDataRegistry.getBasinStore(), this);
    }

    /**
     * Creates a new SMA loss method based on theSource that is attached to
     * theSubbasin.
     *
     * @param theSource
     * @param theSubbasin
     */
    public SoilMoistureAccount(final SoilMoistureAccount theSource,
            final Subbasin theSubbasin) {
        // The copy gets its own parameters and stores but shares the source's dataRecord object.
        super(theSource, theSubbasin);

        if (theSource.recordName != null) {
            this.recordName = theSource.recordName;
        } else {
            this.recordName = null;
        }
        // The record object itself is shared. A handler is attached to it further down only when
        // it is non-null.
        this.dataRecord = theSource.dataRecord;
        this.soilInitialStorage = new ModelParameter(theSource.getSoilInitialStorage());
        this.gw1InitialStorage = new ModelParameter(theSource.getGw1InitialStorage());
        this.gw2InitialStorage = new ModelParameter(theSource.getGw2InitialStorage());
        this.soilInfiltrationRate = new ModelParameter(theSource.getSoilInfiltrationRate());
        this.soilStorageCapacity = new ModelParameter(theSource.getSoilStorageCapacity());
        this.soilTensionCapacity = new ModelParameter(theSource.getSoilTensionCapacity());
        this.soilPercRate = new ModelParameter(theSource.getSoilPercRate());
        this.gw1StorageCapacity = new ModelParameter(theSource.getGw1StorageCapacity());
        this.gw1PercRate = new ModelParameter(theSource.getGw1PercRate());
        this.gw1RouteCoeff = new ModelParameter(theSource.getGw1RouteCoeff());
        this.gw2StorageCapacity = new ModelParameter(theSource.getGw2StorageCapacity());
        this.gw2PercRate = new ModelParameter(theSource.getGw2PercRate());
        this.gw2RouteCoeff = new ModelParameter(theSource.getGw2RouteCoeff());

        // Stores are copied with their own copy constructors. soilStorageCapacityValue comes
        // across as well, so start and prepareStep can divide by it before this copy is validated
        // again.
        this.soilStore = new SoilStore(theSource.soilStore);
        this.soilStorageCapacityValue = theSource.soilStorageCapacityValue;
        this.gw1Store = new GroundwaterStore(theSource.gw1Store);
        this.gw2Store = new GroundwaterStore(theSource.gw2Store);

        this.minuteFraction = theSource.minuteFraction;
        this.timeStepFactor = theSource.timeStepFactor;

        // Scale factors are reset to 1.0, not copied; copyFrom is the method that carries factors
        // from one instance to another.
        this.soilInitialFactor = 1.0;
        this.gw1InitialFactor = 1.0;
        this.gw2InitialFactor = 1.0;
        this.soilStorageFactor = 1.0;
        this.soilTensionFactor = 1.0;
        this.gw1StorageFactor = 1.0;
        this.gw2StorageFactor = 1.0;
        this.soilInfiltrationFactor = 1.0;
        this.soilPercFactor = 1.0;
        this.gw1PercFactor = 1.0;
        this.gw2PercFactor = 1.0;
        this.gw1RouteFactor = 1.0;
        this.gw2RouteFactor = 1.0;

        this.eventHandler = null;
        this.elementBase = null;

        // load the pattern or series of each time varying parameter
        this.updateInfiltrationSeries(this.soilInfiltrationRate.getValue());
        this.updateSoilPercSeries(this.soilPercRate.getValue());
        this.updateStorageCapacitySeries(this.soilStorageCapacity.getValue());
        this.updateTensionSeries(this.soilTensionCapacity.getValue());

        // A handler is attached only when the source held a loaded record. Otherwise any named
        // record is looked up later through loadSourceRecord.
        if (this.dataRecord != null) {
            this.eventHandler = new BasinEventHandler(this.dataRecord,
                    this);
        }

        this.elementBase = new BasinElementBase(ProjectDataRegistry.getBasinStore(), this);
    }

    /**
     * Copy constructor attached to the same Subbasin.
     *
     * @param that
     */
    public SoilMoistureAccount(final SoilMoistureAccount that) {
        // Delegates with the source's own subbasin, so the copy is attached to the same subbasin
        // as the source.
        this(that, that.subbasin);
    }

    @Override
    public void update() {
    }

    /**
     * Releases the stores, the result series, the event handlers and the
     * parameter patterns and series held by this instance.
     */
    @Override
    public void reset() {
        // After reset the three stores are null. Of the methods here, only reinitialize recreates
        // stores, and only the groundwater ones, so the soil-based methods need an instance that
        // has not been reset.
        this.soilStore = null;
        this.gw1Store = null;
        this.gw2Store = null;

        this.soilStorageSeries = null;
        this.soilPercolationSeries = null;
        this.soilSaturationSeries = null;

        this.gw1PercolationSeries = null;
        this.gw1ReleaseSeries = null;
        this.gw1StorageSeries = null;
        this.gw2PercolationSeries = null;
        this.gw2ReleaseSeries = null;
        this.gw2StorageSeries = null;

        // Each handler, pattern and series is detached before its reference is dropped.
        // super.reset() runs last, after this class has released its own objects.
        if (this.eventHandler != null) {
            this.eventHandler.detach();
            this.eventHandler = null;
        }

        if (this.elementBase != null) {
            this.elementBase.detach();
            this.elementBase = null;
        }

        this.sumBuffer = null;
        this.storageBuffer = null;

        if (this.storageCapacityPattern != null) {
            this.storageCapacityPattern.detach();
            this.storageCapacityPattern = null;
        }
        if (this.storageCapacitySeries != null) {
            this.storageCapacitySeries.detach();
            this.storageCapacitySeries = null;
        }
        if (this.tensionPattern != null) {
            this.tensionPattern.detach();
            this.tensionPattern = null;
        }
        if (this.tensionSeries != null) {
            this.tensionSeries.detach();
            this.tensionSeries = null;
        }
        if (this.infiltrationPattern != null) {
            this.infiltrationPattern.detach();
            this.infiltrationPattern = null;
        }
        if (this.infiltrationSeries != null) {
            this.infiltrationSeries.detach();
            this.infiltrationSeries = null;
        }
        if (this.soilPercPattern != null) {
            this.soilPercPattern.detach();
            this.soilPercPattern = null;
        }
        if (this.soilPercSeries != null) {
            this.soilPercSeries.detach();
            this.soilPercSeries = null;
        }

        super.reset();
    }

    /**
     * Creates the runner of this loss method.
     */
    @Override
    public void prepare() {
        // Replaces the inherited accumulator with a new BasinAccumulator bound to this instance
        // each time a run is prepared.
        this.accumulator = new BasinAccumulator(this);
    }

    /**
     * @return The SOIL initial storage parameter.
     */
    private ModelParameter getSoilInitialStorage() {
        return this.soilInitialStorage;
    }

    /**
     * @return The GW_1 initial storage parameter.
     */
    private ModelParameter getGw1InitialStorage() {
        return this.gw1InitialStorage;
    }

    /**
     * @return The GW_2 initial storage parameter.
     */
    private ModelParameter getGw2InitialStorage() {
        return this.gw2InitialStorage;
    }

    /**
     * @return The SOIL maximum infiltration parameter.
     */
    private ModelParameter getSoilInfiltrationRate() {
        return this.soilInfiltrationRate;
    }

    /**
     * @return The SOIL maximum percolation parameter.
     */
    private ModelParameter getSoilPercRate() {
        return this.soilPercRate;
    }

    /**
     * @return The SOIL maximum storage capacity parameter.
     */
    private ModelParameter getSoilStorageCapacity() {
        return this.soilStorageCapacity;
    }

    /**
     * @return The SOIL tension storage parameter.
     */
    private ModelParameter getSoilTensionCapacity() {
        return this.soilTensionCapacity;
    }

    /**
     * @return The GW_1 storage capacity parameter.
     */
    private ModelParameter getGw1StorageCapacity() {
        return this.gw1StorageCapacity;
    }

    /**
     * @return The GW_1 percolation rate parameter.
     */
    private ModelParameter getGw1PercRate() {
        return this.gw1PercRate;
    }

    /**
     * @return The GW_1 routing coefficient parameter.
     */
    private ModelParameter getGw1RouteCoeff() {
        return this.gw1RouteCoeff;
    }

    /**
     * @return The GW_2 storage capacity parameter.
     */
    private ModelParameter getGw2StorageCapacity() {
        return this.gw2StorageCapacity;
    }

    /**
     * @return The GW_2 percolation rate parameter.
     */
    private ModelParameter getGw2PercRate() {
        return this.gw2PercRate;
    }

    /**
     * @return The GW_2 routing coefficient parameter.
     */
    private ModelParameter getGw2RouteCoeff() {
        return this.gw2RouteCoeff;
    }

    /**
     * Assigns a data record to this SoilMoistureAccount.
     *
     * @param theName
     */
    @Deprecated
    public void setRecordName(final String theName) {
        // Names are compared with DataUtil.nameComparator. A name equal to the current one under
        // that comparator returns at once and keeps the current record and handler.
        if (this.recordName != null && theName != null) {
            if (DataUtil.nameComparator().compare(this.recordName, theName) == 0) {
                return;
            }
        }
        // A new name, or null, drops the held record and its handler. Nothing is looked up here;
        // loadSourceRecord or applyDataRecord does that later.
        this.recordName = theName;

        if (this.dataRecord != null) {
            this.dataRecord = null;
        }

        if (this.eventHandler != null) {
            this.eventHandler.detach();
            this.eventHandler = null;
        }
    }

    /**
     * Load the Basin data record from the data registry.
     *
     * @return Zero upon successfully loading the record, otherwise -1.
     */
    private int loadSourceRecord() {
        // A null name skips the lookup, so a record already held stays and gets a fresh handler
        // below. A name the registry does not know sets dataRecord to null.
        if (this.recordName != null) {
            this.dataRecord = ProjectDataRegistry.getBasin(this.recordName);
        }

        // Any old handler is detached before a new one is made, so at most one handler watches the
        // record.
        if (this.dataRecord != null) {
            if (this.eventHandler != null) {
                this.eventHandler.detach();
                this.eventHandler = null;
            }

            this.eventHandler = new BasinEventHandler(this.dataRecord, this);
            return 0;
        } else {
            // On failure the handler is dropped too, leaving no record and no handler, and -1 is
            // returned.
            if (this.eventHandler != null) {
                this.eventHandler.detach();
                this.eventHandler = null;
            }

            return -1;
        }
    }

    /**
     * The watched data record was renamed or changed; its values are applied again.
     */
    void rebuild() {
        // Re-applies the record's values. applyDataRecord forgets the name and record after a
        // successful apply, so a second rebuild finds nothing to load and does nothing.
        applyDataRecord();
    }

    /**
     * Chains to the subbasin's canopy and sets the initial storage of a simple
     * canopy.
     *
     * @param theStorage
     * @return The canopy's result, or -1 if the canopy is not simple.
     */
    private int setCanopyInitialStoragePercent(final HecDouble theStorage) {
        // Only a SIMPLE canopy takes the value. For any other canopy method the value is dropped
        // and -1 is returned.
        int result = -1;

        Canopy dc = this.getCanopy(true);
        if (dc.getMethod().equals(CanopyMethod.SIMPLE)) {
            result = ((SimpleCanopy) dc).setInitialStoragePercent(theStorage);
        }

        return result;
    }

    /**
     * Chains to the subbasin's surface and sets the initial storage of a simple
     * surface.
     *
     * @param theStorage
     * @return The surface's result, or -1 if the surface is not simple.
     */
    private int setSurfaceInitialStoragePercent(final HecDouble theStorage) {
        // Only a SIMPLE surface, cast to StorageBase, takes the value. Any other surface method
        // returns -1 and the value is dropped.
        int result = -1;

        final ComponentSource ds = this.getSurface(true);
        if (ds.getMethod().equals(SurfaceMethod.SIMPLE)) {
            result = ((StorageBase) ds).setInitialPercent(theStorage);
        }

        return result;
    }

    /**
     * Sets soil layer initial condition.
     *
     * @param theSoilPercent
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setSoilInitialStorage(final String theSoilPercent) {
        // Each parameter has two setters. The String form is parsed by the inherited
        // parseParameter, and the HecDouble form goes through assignParameter. Both pass on the
        // status of that helper.
        return this.parseParameter(this.getSoilInitialStorage(), theSoilPercent);
    }

    /**
     * Sets the soil layer initial storage value.
     *
     * @param theSoilPercent number in memory
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setSoilInitialStorage(final HecDouble theSoilPercent) {
        return this.assignParameter(this.getSoilInitialStorage(), theSoilPercent);
    }

    /**
     * Sets GW_1 layer initial condition.
     *
     * @param theGw1Percent
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setGw1InitialStorage(final String theGw1Percent) {
        return this.parseParameter(this.getGw1InitialStorage(), theGw1Percent);
    }

    /**
     * Sets the GW_1 layer initial storage value.
     *
     * @param theGw1Percent number in memory
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setGw1InitialStorage(final HecDouble theGw1Percent) {
        return this.assignParameter(this.getGw1InitialStorage(), theGw1Percent);
    }

    /**
     * Sets GW_2 layer initial condition.
     *
     * @param theGw2Percent
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setGw2InitialStorage(final String theGw2Percent) {
        return this.parseParameter(this.getGw2InitialStorage(), theGw2Percent);
    }

    /**
     * Sets the GW_2 layer initial storage value.
     *
     * @param theGw2Percent number in memory
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setGw2InitialStorage(final HecDouble theGw2Percent) {
        return this.assignParameter(this.getGw2InitialStorage(), theGw2Percent);
    }

    /**
     * Chains to the subbasin's canopy and sets the canopy maximum storage.
     *
     * @param theStorage
     * @return The canopy's result, or -1 if the canopy is not simple.
     */
    private int setCanopyMaximumStorage(final HecDouble theStorage) {
        // Used by applyDataRecord and by the canopymaximumstorage key in applyProperties. A canopy
        // whose method is not SIMPLE returns -1 and keeps its capacity.
        int result = -1;

        Canopy dc = this.getCanopy(true);
        if (dc.getMethod().equals(CanopyMethod.SIMPLE)) {
            result = ((SimpleCanopy) dc).setStorageCapacity(theStorage);
        }

        return result;
    }

    /**
     * Chains to the subbasin's surface and sets the surface maximum storage.
     *
     * @param theStorage
     * @return The surface's result, or -1 if the surface is not simple.
     */
    private int setSurfaceMaximumStorage(final HecDouble theStorage) {
        int result = -1;

        // Used by applyDataRecord and by the surfacemaximumstorage key. A surface whose method is
        // not SIMPLE returns -1 and keeps its capacity.
        final ComponentSource ds = this.getSurface(true);
        if (ds.getMethod().equals(SurfaceMethod.SIMPLE)) {
            result = ((StorageBase) ds).setStorageCapacity(theStorage);
        }

        return result;
    }

    /**
     * Sets soil layer maximum infiltration.
     *
     * @param theInfiltration
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setMaximumInfiltration(final String theInfiltration) {
        // Same as setSoilInfiltrationRate. applyProperties calls the HecDouble form for the legacy
        // infiltration keys.
        return this.setSoilInfiltrationRate(theInfiltration);
    }

    /**
     * Sets the soil layer infiltration rate value.
     *
     * @param theInfiltration number in memory
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setMaximumInfiltration(final HecDouble theInfiltration) {
        return this.setSoilInfiltrationRate(theInfiltration);
    }

    /**
     * Sets soil layer maximum infiltration.
     *
     * @param theInfiltration
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setSoilInfiltrationRate(final String theInfiltration) {
        return this.parseParameter(this.getSoilInfiltrationRate(), theInfiltration);
    }

    /**
     * Sets the soil infiltration rate value.
     *
     * @param theInfiltration number in memory
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setSoilInfiltrationRate(final HecDouble theInfiltration) {
        return this.assignParameter(this.getSoilInfiltrationRate(), theInfiltration);
    }

    /**
     * Sets the variation type of the soil infiltration rate.
     *
     * @param theType
     */
    public void setSoilInfiltrationVariationType(PatternType theType) {
        // The pattern or series is reloaded only when the inherited setVariationType returns true.
        // The reload reads both type and name back from the parameter's current value.
        if (this.setVariationType(this.getSoilInfiltrationRate(), theType)) {
            this.updateInfiltrationSeries(this.getSoilInfiltrationRate().getValue());
        }
    }

    /**
     * Sets the variation name of the soil infiltration rate. This value is used
     * for both annual and time series patterns.
     *
     * @param theName
     */
    public void setSoilInfiltrationVariationName(final String theName) {
        // A name change reloads from the registry. renameGage and renamePercentPattern pass the
        // new name. The clear methods pass an empty name, which leaves both slots null.
        if (this.setVariationName(this.getSoilInfiltrationRate(), theName)) {
            this.updateInfiltrationSeries(this.getSoilInfiltrationRate().getValue());
        }
    }

    /**
     * Load the infiltration time series or pattern from the data registry.
     *
     * @param val contains the soil layer infiltration parameter value
     */
    private void updateInfiltrationSeries(ParameterValue val) {
        // Both slots are detached and cleared first, so a change of type or name does not leave
        // the old pattern or series attached.
        if (this.infiltrationPattern != null) {
            this.infiltrationPattern.detach();
            this.infiltrationPattern = null;
        }

        if (this.infiltrationSeries != null) {
            this.infiltrationSeries.detach();
            this.infiltrationSeries = null;
        }

        PatternType patterntype = val.getVariationType();
        String patternb = val.getVariationName();

        // An empty or null name loads nothing. A name the registry does not know also leaves both
        // slots null, with no message; validate is where such names are reported.
        if (patternb != null && patternb.length() > 0) {
            // Both lookups ask for percent data: PERCENT_PATTERN for annual patterns and
            // GageType.PERCENT for gage entries. Any other variation type loads nothing.
            switch (patterntype) {
                case ANNUAL_PATTERN:
                    AnnualPatternData apd = ProjectDataRegistry.getAnnualPatternData(
                            patternb, PairedDataType.PERCENT_PATTERN);
                    if (apd != null) {
                        this.infiltrationPattern = new PatternVariation(
                                this, apd);
                    }
                    break;

                case TIME_SERIES:
                    DataEntry de = ProjectDataRegistry.getGageData().getEntry(patternb,
                            GageType.PERCENT);
                    if (de != null) {
                        this.infiltrationSeries = new SeriesVariation(this,
                                de);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Sets soil layer storage capacity.
     *
     * @param theSoilStorage
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setSoilStorageCapacity(final String theSoilStorage) {
        return this.parseParameter(this.getSoilStorageCapacity(), theSoilStorage);
    }

    /**
     * Sets the soil maximum storage value.
     *
     * @param theSoilStorage number in memory
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setSoilStorageCapacity(final HecDouble theSoilStorage) {
        return this.assignParameter(this.getSoilStorageCapacity(), theSoilStorage);
    }

    /**
     * Sets the variation type of the soil storage capacity.
     *
     * @param theType
     */
    public void setSoilStorageCapacityVariationType(PatternType theType) {
        if (this.setVariationType(this.getSoilStorageCapacity(), theType)) {
            this.updateStorageCapacitySeries(this.getSoilStorageCapacity().getValue());
        }
    }

    /**
     * Sets the variation name of the soil storage capacity. This value is used
     * for both annual and time series patterns.
     *
     * @param theName
     */
    public void setSoilStorageCapacityVariationName(final String theName) {
        if (this.setVariationName(this.getSoilStorageCapacity(), theName)) {
            this.updateStorageCapacitySeries(this.getSoilStorageCapacity().getValue());
        }
    }

    /**
     * Load the soil capacity time series or pattern from the data registry.
     *
     * @param val contains the soil layer storage capacity parameter value
     */
    private void updateStorageCapacitySeries(ParameterValue val) {
        // Same steps as updateInfiltrationSeries, filling the storage capacity pattern and series
        // slots.
        if (this.storageCapacityPattern != null) {
            this.storageCapacityPattern.detach();
            this.storageCapacityPattern = null;
        }

        if (this.storageCapacitySeries != null) {
            this.storageCapacitySeries.detach();
            this.storageCapacitySeries = null;
        }

        PatternType patterntype = val.getVariationType();
        String patternb = val.getVariationName();

        if (patternb != null && patternb.length() > 0) {
            switch (patterntype) {
                case ANNUAL_PATTERN:
                    AnnualPatternData apd = ProjectDataRegistry.getAnnualPatternData(
                            patternb, PairedDataType.PERCENT_PATTERN);
                    if (apd != null) {
                        this.storageCapacityPattern = new PatternVariation(
                                this, apd);
                    }
                    break;

                case TIME_SERIES:
                    DataEntry de = ProjectDataRegistry.getGageData().getEntry(patternb,
                            GageType.PERCENT);
                    if (de != null) {
                        this.storageCapacitySeries = new SeriesVariation(
                                this, de);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Sets soil layer tension capacity.
     *
     * @param theTensionCapacity
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setSoilTensionCapacity(final String theTensionCapacity) {
        return this.parseParameter(this.getSoilTensionCapacity(), theTensionCapacity);
    }

    /**
     * Sets the soil tension capacity value.
     *
     * @param theTensionCapacity number in memory
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setSoilTensionCapacity(final HecDouble theTensionCapacity) {
        return this.assignParameter(this.getSoilTensionCapacity(), theTensionCapacity);
    }

    /**
     * Sets the variation type of the soil tension capacity.
     *
     * @param theType
     */
    public void setSoilTensionCapacityVariationType(PatternType theType) {
        if (this.setVariationType(this.getSoilTensionCapacity(), theType)) {
            this.updateTensionSeries(this.getSoilTensionCapacity().getValue());
        }
    }

    /**
     * Sets the variation name of the soil tension capacity. This value is used
     * for both annual and time series patterns.
     *
     * @param theName
     */
    public void setSoilTensionCapacityVariationName(final String theName) {
        if (this.setVariationName(this.getSoilTensionCapacity(), theName)) {
            this.updateTensionSeries(this.getSoilTensionCapacity().getValue());
        }
    }

    /**
     * Load the tension capacity time series or pattern from the data registry.
     *
     * @param val contains the soil layer tension capacity parameter value
     */
    private void updateTensionSeries(ParameterValue val) {
        // Same steps as updateInfiltrationSeries, filling the tension capacity pattern and series
        // slots.
        if (this.tensionPattern != null) {
            this.tensionPattern.detach();
            this.tensionPattern = null;
        }

        if (this.tensionSeries != null) {
            this.tensionSeries.detach();
            this.tensionSeries = null;
        }

        PatternType patterntype = val.getVariationType();
        String patternb = val.getVariationName();

        if (patternb != null && patternb.length() > 0) {
            switch (patterntype) {
                case ANNUAL_PATTERN:
                    AnnualPatternData apd = ProjectDataRegistry.getAnnualPatternData(
                            patternb, PairedDataType.PERCENT_PATTERN);
                    if (apd != null) {
                        this.tensionPattern = new PatternVariation(this, apd);
                    }
                    break;

                case TIME_SERIES:
                    DataEntry de = ProjectDataRegistry.getGageData().getEntry(patternb,
                            GageType.PERCENT);
                    if (de != null) {
                        this.tensionSeries = new SeriesVariation(this, de);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Sets soil layer percolation rate.
     *
     * @param theSoilPercolation
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setSoilPercRate(final String theSoilPercolation) {
        return this.parseParameter(this.getSoilPercRate(), theSoilPercolation);
    }

    /**
     * Sets the soil percolation rate value.
     *
     * @param theSoilPercolation number in memory
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setSoilPercRate(final HecDouble theSoilPercolation) {
        return this.assignParameter(this.getSoilPercRate(), theSoilPercolation);
    }

    /**
     * Sets the variation type of the soil percolation rate.
     *
     * @param theType
     */
    public void setSoilPercRateVariationType(PatternType theType) {
        if (this.setVariationType(this.getSoilPercRate(), theType)) {
            this.updateSoilPercSeries(this.getSoilPercRate().getValue());
        }
    }

    /**
     * Sets the variation name of the soil percolation rate. This value is used
     * for both annual and time series patterns.
     *
     * @param theName
     */
    public void setSoilPercRateVariationName(final String theName) {
        if (this.setVariationName(this.getSoilPercRate(), theName)) {
            this.updateSoilPercSeries(this.getSoilPercRate().getValue());
        }
    }

    /**
     * Load the soil percolation time series or pattern from the data registry.
     *
     * @param val contains the soil layer perc rate parameter value
     */
    private void updateSoilPercSeries(ParameterValue val) {
        // Same steps as updateInfiltrationSeries, filling the soil percolation pattern and series
        // slots.
        if (this.soilPercPattern != null) {
            this.soilPercPattern.detach();
            this.soilPercPattern = null;
        }

        if (this.soilPercSeries != null) {
            this.soilPercSeries.detach();
            this.soilPercSeries = null;
        }

        PatternType patterntype = val.getVariationType();
        String patternb = val.getVariationName();

        if (patternb != null && patternb.length() > 0) {
            switch (patterntype) {
                case ANNUAL_PATTERN:
                    AnnualPatternData apd = ProjectDataRegistry.getAnnualPatternData(patternb,
                            PairedDataType.PERCENT_PATTERN);
                    if (apd != null) {
                        this.soilPercPattern = new PatternVariation(this, apd);
                    }
                    break;

                case TIME_SERIES:
                    DataEntry de = ProjectDataRegistry.getGageData().getEntry(patternb,
                            GageType.PERCENT);
                    if (de != null) {
                        this.soilPercSeries = new SeriesVariation(this, de);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Sets the storage capacity for the GW_1 layer.
     *
     * @param theGw1Storage
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setGw1StorageCapacity(final String theGw1Storage) {
        // Groundwater setters only store values. The stores receive them in reinitialize, scaled
        // by their factors, and only for layers that hasGw1Parameters or hasGw2Parameters accepts.
        return this.parseParameter(this.getGw1StorageCapacity(), theGw1Storage);
    }

    /**
     * Sets the GW_1 storage capacity value.
     *
     * @param theGw1Storage number in memory
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setGw1StorageCapacity(final HecDouble theGw1Storage) {
        return this.assignParameter(this.getGw1StorageCapacity(), theGw1Storage);
    }

    /**
     * Sets percolation rate for the GW_1 layer.
     *
     * @param thePercolationRate
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setGw1PercRate(final String thePercolationRate) {
        return this.parseParameter(this.getGw1PercRate(), thePercolationRate);
    }

    /**
     * Sets the GW_1 percolation rate value.
     *
     * @param thePercolationRate number in memory
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setGw1PercRate(final HecDouble thePercolationRate) {
        return this.assignParameter(this.getGw1PercRate(), thePercolationRate);
    }

    /**
     * Sets route coefficient for the GW_1 layer.
     *
     * @param theRecession
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setGw1RouteCoeff(final String theRecession) {
        // The route coefficient is in hours. reinitialize warns when, converted to minutes, it is
        // shorter than the simulation interval.
        return this.parseParameter(this.getGw1RouteCoeff(), theRecession);
    }

    /**
     * Sets the GW_1 route coefficient value.
     *
     * @param theRecession number in memory
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setGw1RouteCoeff(final HecDouble theRecession) {
        return this.assignParameter(this.getGw1RouteCoeff(), theRecession);
    }

    /**
     * Sets the storage capacity for the GW_2 layer.
     *
     * @param theGw2Storage
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setGw2StorageCapacity(final String theGw2Storage) {
        return this.parseParameter(this.getGw2StorageCapacity(), theGw2Storage);
    }

    /**
     * Sets the GW_2 storage capacity value.
     *
     * @param theGw2Storage number in memory
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setGw2StorageCapacity(final HecDouble theGw2Storage) {
        return this.assignParameter(this.getGw2StorageCapacity(), theGw2Storage);
    }

    /**
     * Sets percolation rate for the GW_2 layer.
     *
     * @param thePercolationRate
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setGw2PercRate(final String thePercolationRate) {
        return this.parseParameter(this.getGw2PercRate(), thePercolationRate);
    }

    /**
     * Sets the GW_2 percolation rate value.
     *
     * @param thePercolationRate number in memory
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setGw2PercRate(final HecDouble thePercolationRate) {
        return this.assignParameter(this.getGw2PercRate(), thePercolationRate);
    }

    /**
     * Sets route coefficient for the GW_2 layer.
     *
     * @param theRecession
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setGw2RouteCoeff(final String theRecession) {
        return this.parseParameter(this.getGw2RouteCoeff(), theRecession);
    }

    /**
     * Sets the GW_2 route coefficient value.
     *
     * @param theRecession number in memory
     * @return Returns non-zero if an error occurs while updating parameter value.
     */
    public int setGw2RouteCoeff(final HecDouble theRecession) {
        return this.assignParameter(this.getGw2RouteCoeff(), theRecession);
    }

    /**
     * Set output digits after the decimal for the parameters.
     *
     * @param dig
     */
    @Override
    public synchronized void setPercentIndex(final int dig) {
        // Sets output digits on the thirteen layer parameters and then calls the super method.
        // Percent impervious is not set here. The method is synchronized on this instance.
        this.getSoilInitialStorage().setOutputDigits(dig);
        this.getGw1InitialStorage().setOutputDigits(dig);
        this.getGw2InitialStorage().setOutputDigits(dig);
        this.getSoilInfiltrationRate().setOutputDigits(dig);
        this.getSoilStorageCapacity().setOutputDigits(dig);
        this.getSoilTensionCapacity().setOutputDigits(dig);
        this.getSoilPercRate().setOutputDigits(dig);
        this.getGw1StorageCapacity().setOutputDigits(dig);
        this.getGw1PercRate().setOutputDigits(dig);
        this.getGw1RouteCoeff().setOutputDigits(dig);
        this.getGw2StorageCapacity().setOutputDigits(dig);
        this.getGw2PercRate().setOutputDigits(dig);
        this.getGw2RouteCoeff().setOutputDigits(dig);
        super.setPercentIndex(dig);
    }

    /**
     * Lazy initializer method for the soil storage series.
     */
    final SimulationTimeSeries getSoilStorageSeries() {
        // Created on the first call and kept. INST_VAL marks a storage at an instant, unlike the
        // PER_CUM volumes of the percolation and release series. The MM to IN conversion uses the
        // factor that UnitConversion.factor returns for the codes shown.
        if (this.soilStorageSeries == null) {
            double f = UnitConversion.factor(101, 201);
            this.soilStorageSeries
                    = new SimulationTimeSeries(
                            DssDataType.INST_VAL, 2,
                            new UnitConversion("MM", "IN", f));
            this.soilStorageSeries.setKind(SeriesKind.SOIL_STORAGE);
        }
        return this.soilStorageSeries;
    }

    /**
     * Lazy initializer method for the soil percolation series.
     */
    final SimulationTimeSeries getSoilPercolationSeries() {
        if (this.soilPercolationSeries == null) {
            double f = UnitConversion.factor(101, 201);
            this.soilPercolationSeries
                    = new SimulationTimeSeries(
                            DssDataType.PER_CUM, 2,
                            new UnitConversion("MM", "IN", f));
            this.soilPercolationSeries.setKind(SeriesKind.SOIL_PERCOLATION);
        }
        return this.soilPercolationSeries;
    }

    /**
     * Lazy initializer method for the soil saturation series.
     */
    final SimulationTimeSeries getSoilSaturationSeries() {
        // A saturation fraction is the same in both unit systems, so its conversion factor is 1.0.
        if (this.soilSaturationSeries == null) {
            this.soilSaturationSeries
                    = new SimulationTimeSeries(
                            DssDataType.INST_VAL, 2,
                            new UnitConversion("MM/MM", "IN/IN", 1.0));
            this.soilSaturationSeries.setKind(SeriesKind.SOIL_SATURATION_FRACTION);
        }
        return this.soilSaturationSeries;
    }

    /**
     * Lazy initializer method for the GW_1 percolation series.
     */
    public SimulationTimeSeries getGw1PercolationSeries() {
        // Holds per-interval volumes, hence PER_CUM. It is tagged GW1_PERCOLATION so that
        // getTimeSeries and getSeries can label and find it.
        if (this.gw1PercolationSeries == null) {
            double f = UnitConversion.factor(101, 201);
            this.gw1PercolationSeries
                    = new SimulationTimeSeries(
                            DssDataType.PER_CUM, 2,
                            new UnitConversion("MM", "IN", f));
            this.gw1PercolationSeries.setKind(SeriesKind.GW1_PERCOLATION);
        }
        return this.gw1PercolationSeries;
    }

    /**
     * Lazy initializer method for the GW_1 release series.
     */
    public SimulationTimeSeries getGw1ReleaseSeries() {
        if (this.gw1ReleaseSeries == null) {
            double f = UnitConversion.factor(101, 201);
            this.gw1ReleaseSeries
                    = new SimulationTimeSeries(
                            DssDataType.PER_CUM, 2,
                            new UnitConversion("MM", "IN", f));
            this.gw1ReleaseSeries.setKind(SeriesKind.GW1_RELEASE);
        }
        return this.gw1ReleaseSeries;
    }

    /**
     * Lazy initializer method for the GW_1 storage series.
     */
    final SimulationTimeSeries getGw1StorageSeries() {
        if (this.gw1StorageSeries == null) {
            double f = UnitConversion.factor(101, 201);
            this.gw1StorageSeries
                    = new SimulationTimeSeries(
                            DssDataType.INST_VAL, 2,
                            new UnitConversion("MM", "IN", f));
            this.gw1StorageSeries.setKind(SeriesKind.GW1_STORAGE);
        }
        return this.gw1StorageSeries;
    }

    /**
     * Lazy initializer method for the GW_2 percolation series.
     */
    public SimulationTimeSeries getGw2PercolationSeries() {
        if (this.gw2PercolationSeries == null) {
            double f = UnitConversion.factor(101, 201);
            this.gw2PercolationSeries
                    = new SimulationTimeSeries(
                            DssDataType.PER_CUM, 2,
                            new UnitConversion("MM", "IN", f));
            this.gw2PercolationSeries.setKind(SeriesKind.GW2_PERCOLATION);
        }
        return this.gw2PercolationSeries;
    }

    /**
     * Lazy initializer method for the GW_2 release series.
     */
    public SimulationTimeSeries getGw2ReleaseSeries() {
        if (this.gw2ReleaseSeries == null) {
            double f = UnitConversion.factor(101, 201);
            this.gw2ReleaseSeries
                    = new SimulationTimeSeries(
                            DssDataType.PER_CUM, 2,
                            new UnitConversion("MM", "IN", f));
            this.gw2ReleaseSeries.setKind(SeriesKind.GW2_RELEASE);
        }
        return this.gw2ReleaseSeries;
    }

    /**
     * Lazy initializer method for the GW_2 storage series.
     */
    final SimulationTimeSeries getGw2StorageSeries() {
        if (this.gw2StorageSeries == null) {
            double f = UnitConversion.factor(101, 201);
            this.gw2StorageSeries
                    = new SimulationTimeSeries(
                            DssDataType.INST_VAL, 2,
                            new UnitConversion("MM", "IN", f));
            this.gw2StorageSeries.setKind(SeriesKind.GW2_STORAGE);
        }
        return this.gw2StorageSeries;
    }

    /**
     * Sets the paths of the SMA simulation results and calls the super method to
     * set its simulation results.
     *
     * @param subb
     * @param dssFilename
     * @param fPart
     */
    @Override
    public void setTimeSeriesNames(final String subb, final String dssFilename,
            final String fPart) {
        // The super call names the inherited series first. The DSS file name gets -1 or -2
        // appended when getIndex() is 1 or 2, so run.dss becomes run.dss-1; any other index leaves
        // it unchanged.
        super.setTimeSeriesNames(subb, dssFilename, fPart);

        String path = dssFilename;
        if (this.getIndex() == 1) {
            path = path.concat("-1");
        } else if (this.getIndex() == 2) {
            path = path.concat("-2");
        }

        // Soil series take their labels from DataUtil without a layer suffix.
        this.getSoilStorageSeries().setPath(subb, path, DataUtil.soilStorageLabel(), fPart);
        this.getSoilPercolationSeries().setPath(
                subb, path, DataUtil.soilPercolationLabel(), fPart);
        this.getSoilSaturationSeries()
                .setPath(subb, path, DataUtil.saturationFractionLabel(), fPart);

        // Groundwater labels carry -1 or -2 for the layer. All six groundwater series are named
        // whatever the layer count, and naming creates them.
        this.getGw1PercolationSeries().setPath(
                subb, path, DataUtil.gwPercolationLabel() + "-1",
                fPart);
        this.getGw1ReleaseSeries().setPath(
                subb, path, DataUtil.gwFlowLabel() + "-1",
                fPart);
        this.getGw1StorageSeries().setPath(
                subb, path, DataUtil.gwStorageLabel() + "-1",
                fPart);

        this.getGw2PercolationSeries().setPath(
                subb, path, DataUtil.gwPercolationLabel() + "-2",
                fPart);
        this.getGw2ReleaseSeries().setPath(
                subb, path, DataUtil.gwFlowLabel() + "-2",
                fPart);
        this.getGw2StorageSeries().setPath(
                subb, path, DataUtil.gwStorageLabel() + "-2",
                fPart);
    }

    /**
     * Sets the time window for the SMA simulation results.
     *
     * @param t1
     * @param t2
     * @param mod
     */
    @Override
    public void setTimeWindow(final LocalDateTime t1,
            final LocalDateTime t2,
            final int mod) {
        // Every result series gets the window, including the groundwater ones whatever the layer
        // count. Calling the getters creates any series that does not exist yet.
        super.setTimeWindow(t1, t2, mod);
        this.getSoilStorageSeries().setTimeWindow(t1, t2, mod);
        this.getSoilPercolationSeries().setTimeWindow(t1, t2, mod);
        this.getSoilSaturationSeries().setTimeWindow(t1, t2, mod);
        this.getGw1ReleaseSeries().setTimeWindow(t1, t2, mod);
        this.getGw1PercolationSeries().setTimeWindow(t1, t2, mod);
        this.getGw1StorageSeries().setTimeWindow(t1, t2, mod);
        this.getGw2ReleaseSeries().setTimeWindow(t1, t2, mod);
        this.getGw2PercolationSeries().setTimeWindow(t1, t2, mod);
        this.getGw2StorageSeries().setTimeWindow(t1, t2, mod);
    }

    /**
     * Writes the result series in the units of the subbasin at the end of a run, as the loss
     * series are (HydrologyEvent.computeStep).
     *
     * @return The result of the super method.
     */
    @Override
    public int computeStep() {
        // The super step runs first and its status is returned unchanged. The unit system is read
        // from the subbasin at each call, and the three soil series always receive it.
        int retval = super.computeStep();

        // Groundwater series are only written for the layers that are counted.
        int units = this.subbasin.getUnitSystem();
        this.getSoilStorageSeries().applyOutputUnitSystem(units);
        this.getSoilPercolationSeries().applyOutputUnitSystem(units);
        this.getSoilSaturationSeries().applyOutputUnitSystem(units);

        // countGroundwaterLayers is called once for each test. Each call may first try to load the
        // data record when none is held.
        if (this.countGroundwaterLayers() > 0) {
            this.getGw1ReleaseSeries().applyOutputUnitSystem(units);
            this.getGw1PercolationSeries().applyOutputUnitSystem(units);
            this.getGw1StorageSeries().applyOutputUnitSystem(units);
        }

        if (this.countGroundwaterLayers() > 1) {
            this.getGw2ReleaseSeries().applyOutputUnitSystem(units);
            this.getGw2PercolationSeries().applyOutputUnitSystem(units);
            this.getGw2StorageSeries().applyOutputUnitSystem(units);
        }

        return retval;
    }

    /**
     * Set the scaling factor for the initial soil storage value.
     *
     * @param val scaling factor
     */
    void setSoilInitialFactor(double val) {
        // Each factor setter stores the value and calls the inherited scaleFactorChanged. The new
        // value takes effect the next time reinitialize or setTimeStep reads it.
        this.soilInitialFactor = val;
        this.scaleFactorChanged();
    }

    /**
     * Set the scaling factor for the initial GW 1 storage value.
     *
     * @param val scaling factor
     */
    void setGw1InitialFactor(double val) {
        this.gw1InitialFactor = val;
        this.scaleFactorChanged();
    }

    /**
     * Set the scaling factor for the initial GW 2 storage value.
     *
     * @param val scaling factor
     */
    void setGw2InitialFactor(double val) {
        this.gw2InitialFactor = val;
        this.scaleFactorChanged();
    }

    /**
     * Set the scaling factor for the SOIL storage capacity value.
     *
     * @param val scaling factor
     */
    void setSoilStorageFactor(double val) {
        this.soilStorageFactor = val;
        this.scaleFactorChanged();
    }

    /**
     * Set the scaling factor for the SOIL tension capacity value.
     *
     * @param val
     */
    void setSoilTensionFactor(double val) {
        this.soilTensionFactor = val;
        this.scaleFactorChanged();
    }

    /**
     * Set the scaling factor for the GW 1 storage.
     *
     * @param val
     */
    void setGw1StorageFactor(double val) {
        this.gw1StorageFactor = val;
        this.scaleFactorChanged();
    }

    /**
     * Set the scaling factor for the GW 2 storage.
     *
     * @param val
     */
    void setGw2StorageFactor(double val) {
        this.gw2StorageFactor = val;
        this.scaleFactorChanged();
    }

    /**
     * Set the infiltration scaling factor.
     *
     * @param val
     */
    void setSoilInfiltrationFactor(double val) {
        this.soilInfiltrationFactor = val;
        this.scaleFactorChanged();
    }

    /**
     * Set the soil percolation factor.
     *
     * @param val
     */
    void setSoilPercFactor(double val) {
        this.soilPercFactor = val;
        this.scaleFactorChanged();
    }

    /**
     * Set the GW 1 percolation factor.
     *
     * @param val
     */
    void setGw1PercFactor(double val) {
        this.gw1PercFactor = val;
        this.scaleFactorChanged();
    }

    /**
     * Set the GW 2 percolation factor.
     *
     * @param val
     */
    void setGw2PercFactor(double val) {
        this.gw2PercFactor = val;
        this.scaleFactorChanged();
    }

    /**
     * Set the GW 1 Route Factor
     *
     * @param val
     */
    void setGw1RouteFactor(double val) {
        this.gw1RouteFactor = val;
        this.scaleFactorChanged();
    }

    /**
     * Set the GW 2 Route Factor
     *
     * @param val
     */
    void setGw2RouteFactor(double val) {
        this.gw2RouteFactor = val;
        this.scaleFactorChanged();
    }

    /**
     * Gets the soil initial storage parameter copy.
     *
     * @return the initial storage parameter.
     */
    public ParameterValue copyInitialStorage() {
        // Each copy method holds the inherited lock while reading and returns a new ParameterValue
        // built from the current value, rather than the parameter's own value object.
        this.lock.lock();
        try {
            return new ParameterValue(this.getSoilInitialStorage().getValue());
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the GW_1 initial storage parameter copy.
     *
     * @return the initial storage param
     */
    public ParameterValue copyGw1InitialStorage() {
        this.lock.lock();
        try {
            return new ParameterValue(this.getGw1InitialStorage().getValue());
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the GW_2 initial storage parameter copy.
     *
     * @return the initial storage param
     */
    public ParameterValue copyGw2InitialStorage() {
        this.lock.lock();
        try {
            return new ParameterValue(this.getGw2InitialStorage().getValue());
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the infiltration rate parameter copy.
     *
     * @return the infiltration rate
     */
    public ParameterValue copyInfiltrationRate() {
        this.lock.lock();
        try {
            return new ParameterValue(this.getSoilInfiltrationRate().getValue());
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the infiltration rate parameter copy.
     *
     * @return the infiltration rate
     */
    public ParameterValue copyInfiltrationRateValue() {
        this.lock.lock();
        try {
            return new ParameterValue(this.getSoilInfiltrationRate().getValue());
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the variation type of the soil infiltration rate.
     *
     * @return infiltration rate variation type
     */
    public PatternType getSoilPercType() {
        // Reads the soil infiltration rate parameter, under the lock. renameGage and the clear
        // methods use it with getSoilPercName to manage the infiltration variation.
        this.lock.lock();
        try {
            return this.getSoilInfiltrationRate().getValue().getVariationType();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the variation name of the soil infiltration rate.
     *
     * @return infiltration rate variation name
     */
    public String getSoilPercName() {
        // Pairs with getSoilPercType: both read the infiltration rate parameter.
        this.lock.lock();
        try {
            return this.getSoilInfiltrationRate().getValue().getVariationName();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the storage capacity copy.
     *
     * @return storage capacity
     */
    public ParameterValue copyStorageCapacity() {
        // getSaturationFraction divides by the SI value of this copy.
        this.lock.lock();
        try {
            return new ParameterValue(this.getSoilStorageCapacity().getValue());
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the storage capacity variation type.
     *
     * @return storage capacity variation type
     */
    public PatternType getStorageCapacityType() {
        this.lock.lock();
        try {
            return this.getSoilStorageCapacity().getValue().getVariationType();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the storage capacity variation name.
     *
     * @return storage capacity variation name
     */
    public String getStorageCapacityName() {
        this.lock.lock();
        try {
            return this.getSoilStorageCapacity().getValue().getVariationName();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the tension capacity copy.
     *
     * @return tension capacity
     */
    public ParameterValue copyTensionCapacity() {
        this.lock.lock();
        try {
            return new ParameterValue(this.getSoilTensionCapacity().getValue());
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the tension capacity variation type.
     *
     * @return tension capacity variation type
     */
    public PatternType getTensionCapacityType() {
        this.lock.lock();
        try {
            return this.getSoilTensionCapacity().getValue().getVariationType();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the tension capacity variation name.
     *
     * @return tension capacity variation name
     */
    public String getTensionCapacityName() {
        this.lock.lock();
        try {
            return this.getSoilTensionCapacity().getValue().getVariationName();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the soil percolation rate copy.
     *
     * @return copy of percolation rate parameter
     */
    public ParameterValue copyPercRate() {
        // The percolation rate's own variation type and name come from getPercRateType and
        // getPercRateName.
        this.lock.lock();
        try {
            return new ParameterValue(this.getSoilPercRate().getValue());
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the percolation rate variation type.
     *
     * @return percolation rate variation type
     */
    public PatternType getPercRateType() {
        this.lock.lock();
        try {
            return this.getSoilPercRate().getValue().getVariationType();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the percolation rate variation name.
     *
     * @return percolation rate variation name
     */
    public String getPercRateName() {
        this.lock.lock();
        try {
            return this.getSoilPercRate().getValue().getVariationName();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the GW_1 storage capacity parameter copy.
     *
     * @return storage capacity
     */
    public ParameterValue copyGw1StorageCapacity() {
        this.lock.lock();
        try {
            return new ParameterValue(this.getGw1StorageCapacity().getValue());
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the GW_1 percolation rate parameter copy
     *
     * @return percolation rate
     */
    public ParameterValue copyGw1PercRate() {
        this.lock.lock();
        try {
            return new ParameterValue(this.getGw1PercRate().getValue());
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the GW_1 route coefficient parameter copy.
     *
     * @return route coefficient
     */
    public ParameterValue copyGw1RouteCoeff() {
        this.lock.lock();
        try {
            return new ParameterValue(this.getGw1RouteCoeff().getValue());
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the GW_2 storage capacity parameter copy.
     *
     * @return storage capacity
     */
    public ParameterValue copyGw2StorageCapacity() {
        this.lock.lock();
        try {
            return new ParameterValue(this.getGw2StorageCapacity().getValue());
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the GW_2 percolation rate parameter copy.
     *
     * @return percolation rate
     */
    public ParameterValue copyGw2PercRate() {
        this.lock.lock();
        try {
            return new ParameterValue(this.getGw2PercRate().getValue());
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Gets the GW_2 route coefficient parameter copy.
     *
     * @return route coefficient
     */
    public ParameterValue copyGw2RouteCoeff() {
        this.lock.lock();
        try {
            return new ParameterValue(this.getGw2RouteCoeff().getValue());
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Retrieves the soil store of this model.
     *
     * @return The soil store.
     */
    public SoilStore getSoilStore() {
        // Returns the live soil store. It is null after reset.
        return this.soilStore;
    }

    /**
     * Retrieves a groundwater store by layer number.
     *
     * @param stoNumber The groundwater layer index. GW_1 = 1; GW_2 = 2.
     * @return The GroundwaterStore instance or null if no such store exists.
     */
    public GroundwaterStore getGroundwaterStore(final int stoNumber) {
        // lazily load the data record
        if (this.dataRecord == null) {
            // While no record is held, every call tries loadSourceRecord first. With a null or
            // unknown recordName that only clears the event handler.
            loadSourceRecord();
        }
        // Only layer numbers 1 and 2 give a store; any other number gives null.
        if (stoNumber == 1) {
            return this.gw1Store;
        } else if (stoNumber == 2) {
            return this.gw2Store;
        } else {
            return null;
        }
    }

    /**
     * Determines how many groundwater layers are set as parameters.
     *
     * @return An integer value between 0 and 2.
     */
    public int countGroundwaterLayers() {
        // lazily load the data record
        if (this.dataRecord == null) {
            loadSourceRecord();
        }

        // The result is 0, 1 or 2. For each layer the store's capacity, which holds the scaled
        // value after reinitialize, is checked first; if it is not positive, the capacity
        // parameter counts when specified and positive. For example, a GW_1 parameter of 50 mm
        // counts while the store is still at 0, but an unspecified parameter does not.
        int ngw = 0;

        if (this.gw1Store != null && this.gw1Store.getStorageCapacity() > 0.0) {
            ngw++;
        } else {
            ParameterValue pv = this.copyGw1StorageCapacity();
            if (pv.isSpecified() && pv.doubleValue() > 0.0) {
                ngw++;
            }
        }

        if (this.gw2Store != null && this.gw2Store.getStorageCapacity() > 0.0) {
            ngw++;
        } else {
            ParameterValue pv = this.copyGw2StorageCapacity();
            if (pv.isSpecified() && pv.doubleValue() > 0.0) {
                ngw++;
            }
        }

        return ngw;
    }

    /**
     * Gets the model type associated with this loss method.
     *
     * @return LossMethod.SOIL_MOISTURE_ACCOUNT
     */
    @Override
    public LossMethod getLossRateType() {
        return LossMethod.SOIL_MOISTURE_ACCOUNT;
    }

    /**
     * Validates the parameters of this loss method and the patterns and series
     * they refer to.
     *
     * @return The number of errors generated
     */
    @Override
    public int validate() {
        // n starts from the super method's count, and every error below adds to it. Warnings are
        // reported without being counted.
        int n = super.validate();

        // arr holds the subbasin name as the only argument of the parameter messages. The pattern
        // messages build their own three-item args from the name, the subbasin and its element
        // type.
        Object[] arr = new Object[1];
        arr[0] = this.getSubbasin().getName();

        // warn if the canopy method is none
        this.refreshBasin();
        // refreshBasin runs before the subbasin's canopy method is read. A NONE canopy only warns.
        if (this.getSubbasin().getCanopyMethod().equals(CanopyMethod.NONE)) {
            this.reportError(41980, arr,
                    ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
        }

        /* initial soil storage */
        ParameterValue pv = this.getSoilInitialStorage().getValue();
        if (!pv.isSpecified()) {
            this.reportError(41986, arr, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            // A missing value and a value out of its range are separate errors, so only one of
            // them is counted for each parameter.
            n++;
        } else if (pv.getErrorCode() != 0) {
            this.reportError(41987, arr, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            n++;
        }

        /* check maximum infiltration rate */
        pv = this.getSoilInfiltrationRate().getValue();
        if (!pv.isSpecified()) {
            // Messages come in pairs per parameter: the first for a missing value, the second for
            // a nonzero error code on the ParameterValue.
            this.reportError(41992, arr, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            n++;
        } else if (pv.getErrorCode() != 0) {
            this.reportError(41993, arr, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            n++;
        }

        // The varying checks run even when the value itself was missing or out of range, so one
        // parameter can add several errors.
        if (pv.isVarying()) {
            // check the pattern/time series
            PatternType type = pv.getVariationType();
            String name = pv.getVariationName();
            // With a name, the registry must hold the pattern or gage. A missing one counts once.
            // An annual pattern adds its own validate count, plus one when lastDefined() of its
            // values is below 1. A gage entry whose getIndex() is positive adds that number.
            if (name != null && !name.isEmpty()) {
                Object[] args = new Object[3];
                args[0] = name;
                args[1] = this.subbasin.getName();
                args[2] = this.subbasin.getElementType().name();

                switch (type) {
                    case ANNUAL_PATTERN:
                        AnnualPatternData apd = ProjectDataRegistry.getAnnualPatternData(name, PairedDataType.PERCENT_PATTERN);
                        if (apd == null) {
                            this.reportError(42017, args, ErrorLevel.ERROR,
                                    ErrorDestination.DISPLAYLIST);
                            n++;
                        } else {
                            // apd.validate() adds its own error count, which may be zero.
                            n += apd.validate();
                            // check for defined entries in the pattern
                            HecTimeArray hta = new HecTimeArray();
                            HecDoubleArray hda = new HecDoubleArray();
                            apd.getValues(hta, hda);
                            if (hda.lastDefined() < 1) {
                                this.reportError(42018, args,
                                        ErrorLevel.ERROR,
                                        ErrorDestination.DISPLAYLIST);
                                n++;
                            }
                        }
                        break;

                    case TIME_SERIES:
                        DataEntry de = ProjectDataRegistry.getGageData().getEntry(
                                name,
                                GageType.PERCENT);
                        if (de == null) {
                            n++;
                            this.reportError(42019, args, ErrorLevel.ERROR,
                                    ErrorDestination.DISPLAYLIST);
                        } else {
                            // The entry's getIndex() result is used as an error count: a positive
                            // value is reported once and added in full, so an index of 3 adds 3.
                            int err = de.getIndex();
                            if (err > 0) {
                                this.reportError(42020, args,
                                        ErrorLevel.ERROR,
                                        ErrorDestination.DISPLAYLIST);
                                n += err;
                            }
                        }
                        break;

                    default:
                        break;
                }
            } else {
                // no pattern or series name is specified
                switch (type) {
                    case ANNUAL_PATTERN:
                        this.reportError(42015, arr, ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        break;
                    case TIME_SERIES:
                        this.reportError(42016, arr, ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        break;
                    default:
                        break;
                }
                // Without a name the error is counted once whatever the type, although only the
                // two pattern types report a message.
                n++;
            }
        }

        /* check soil storage capacity */
        ParameterValue storageCapacity = this.getSoilStorageCapacity().getValue();
        // Only a specified, in-range capacity updates soilStorageCapacityValue. Otherwise the
        // earlier value stays (0.0 on a new instance, or the source's value on a copy), and start
        // and prepareStep divide by it.
        if (!storageCapacity.isSpecified()) {
            this.reportError(41994, arr, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            n++;
        } else if (storageCapacity.getErrorCode() != 0) {
            this.reportError(41995, arr, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            n++;
        } else {
            // Stored as the SI value, without soilStorageFactor.
            this.soilStorageCapacityValue = storageCapacity.getSiValue().value();
        }

        // The same varying checks as for the infiltration rate, with the storage capacity message
        // numbers.
        if (storageCapacity.isVarying()) {
            // check the pattern/time series
            PatternType type = storageCapacity.getVariationType();
            String name = storageCapacity.getVariationName();

            if (name != null && !name.isEmpty()) {
                Object[] args = new Object[3];
                args[0] = name;
                args[1] = this.subbasin.getName();
                args[2] = this.subbasin.getElementType().name();

                switch (type) {
                    case ANNUAL_PATTERN:
                        AnnualPatternData apd = ProjectDataRegistry.getAnnualPatternData(name, PairedDataType.PERCENT_PATTERN);
                        if (apd == null) {
                            this.reportError(42023, args, ErrorLevel.ERROR,
                                    ErrorDestination.DISPLAYLIST);
                            n++;
                        } else {
                            n += apd.validate();
                            // check for defined entries in the pattern
                            HecTimeArray hta = new HecTimeArray();
                            HecDoubleArray hda = new HecDoubleArray();
                            apd.getValues(hta, hda);
                            if (hda.lastDefined() < 1) {
                                this.reportError(42024, args,
                                        ErrorLevel.ERROR,
                                        ErrorDestination.DISPLAYLIST);
                                n++;
                            }
                        }
                        break;

                    case TIME_SERIES:
                        DataEntry de = ProjectDataRegistry.getGageData().getEntry(
                                name,
                                GageType.PERCENT);
                        if (de == null) {
                            n++;
                            this.reportError(42025, args, ErrorLevel.ERROR,
                                    ErrorDestination.DISPLAYLIST);
                        } else {
                            int err = de.getIndex();
                            if (err > 0) {
                                this.reportError(42026, args, ErrorLevel.ERROR,
                                        ErrorDestination.DISPLAYLIST);
                                n += err;
                            }
                        }
                        break;

                    default:
                        break;
                }
            } else {
                switch (type) {
                    case ANNUAL_PATTERN:
                        this.reportError(42021, arr, ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        break;
                    case TIME_SERIES:
                        this.reportError(42022, arr, ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        break;
                    default:
                        break;
                }
                n++;
            }
        }

        /* check soil tension capacity */
        pv = this.getSoilTensionCapacity().getValue();
        if (!pv.isSpecified()) {
            this.reportError(41996, arr, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            n++;
        } else if (pv.getErrorCode() != 0) {
            this.reportError(41997, arr, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            n++;
        } else if (pv.exceeds(storageCapacity)) {
            // Tension is compared with the capacity value read above only when the tension itself
            // is specified and in range. The comparison uses ParameterValue.exceeds.
            this.reportError(42010, arr, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            n++;
        }

        // The same varying checks again, with the tension capacity message numbers.
        if (pv.isVarying()) {
            // check the pattern/time series
            PatternType type = pv.getVariationType();
            String name = pv.getVariationName();

            if (name != null && !name.isEmpty()) {
                Object[] args = new Object[3];
                args[0] = name;
                args[1] = this.subbasin.getName();
                args[2] = this.subbasin.getElementType().name();

                switch (type) {
                    case ANNUAL_PATTERN:
                        AnnualPatternData apd = ProjectDataRegistry.getAnnualPatternData(name, PairedDataType.PERCENT_PATTERN);
                        if (apd == null) {
                            this.reportError(42029, args, ErrorLevel.ERROR,
                                    ErrorDestination.DISPLAYLIST);
                            n++;
                        } else {
                            n += apd.validate();
                            // check for defined entries in the pattern
                            HecTimeArray hta = new HecTimeArray();
                            HecDoubleArray hda = new HecDoubleArray();
                            apd.getValues(hta, hda);
                            if (hda.lastDefined() < 1) {
                                this.reportError(42030, args,
                                        ErrorLevel.ERROR,
                                        ErrorDestination.DISPLAYLIST);
                                n++;
                            }
                        }
                        break;

                    case TIME_SERIES:
                        DataEntry de = ProjectDataRegistry.getGageData().getEntry(
                                name,
                                GageType.PERCENT);
                        if (de == null) {
                            n++;
                            this.reportError(42031, args, ErrorLevel.ERROR,
                                    ErrorDestination.DISPLAYLIST);
                        } else {
                            int err = de.getIndex();
                            if (err > 0) {
                                this.reportError(42032, args, ErrorLevel.ERROR,
                                        ErrorDestination.DISPLAYLIST);
                                n += err;
                            }
                        }
                        break;

                    default:
                        break;
                }
            } else {
                switch (type) {
                    case ANNUAL_PATTERN:
                        this.reportError(42027, arr, ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        break;
                    case TIME_SERIES:
                        this.reportError(42028, arr, ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        break;
                    default:
                        break;
                }
                n++;
            }
        }

        /* check soil percolation rate */
        pv = this.getSoilPercRate().getValue();
        if (!pv.isSpecified()) {
            this.reportError(41998, arr, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            n++;
        } else if (pv.getErrorCode() != 0) {
            this.reportError(41999, arr, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            n++;
        }

        // The same varying checks again, with the percolation rate message numbers.
        if (pv.isVarying()) {
            // check the pattern/time series
            PatternType type = pv.getVariationType();
            String name = pv.getVariationName();

            if (name != null && !name.isEmpty()) {
                Object[] args = new Object[3];
                args[0] = name;
                args[1] = this.subbasin.getName();
                args[2] = this.subbasin.getElementType().name();

                switch (type) {
                    case ANNUAL_PATTERN:
                        AnnualPatternData apd = ProjectDataRegistry.getAnnualPatternData(name, PairedDataType.PERCENT_PATTERN);
                        if (apd == null) {
                            this.reportError(42035, args, ErrorLevel.ERROR,
                                    ErrorDestination.DISPLAYLIST);
                            n++;
                        } else {
                            n += apd.validate();
                            // check for defined entries in the pattern
                            HecTimeArray hta = new HecTimeArray();
                            HecDoubleArray hda = new HecDoubleArray();
                            apd.getValues(hta, hda);
                            if (hda.lastDefined() < 1) {
                                this.reportError(42036, args,
                                        ErrorLevel.ERROR,
                                        ErrorDestination.DISPLAYLIST);
                                n++;
                            }
                        }
                        break;

                    case TIME_SERIES:
                        DataEntry de = ProjectDataRegistry.getGageData().getEntry(
                                name,
                                GageType.PERCENT);
                        if (de == null) {
                            n++;
                            this.reportError(42037, args, ErrorLevel.ERROR,
                                    ErrorDestination.DISPLAYLIST);
                        } else {
                            int err = de.getIndex();
                            if (err > 0) {
                                this.reportError(42038, args, ErrorLevel.ERROR,
                                        ErrorDestination.DISPLAYLIST);
                                n += err;
                            }
                        }
                        break;

                    default:
                        break;
                }
            } else {
                switch (type) {
                    case ANNUAL_PATTERN:
                        this.reportError(42033, arr, ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        break;
                    case TIME_SERIES:
                        this.reportError(42034, arr, ErrorLevel.ERROR,
                                ErrorDestination.DISPLAYLIST);
                        break;
                    default:
                        break;
                }
                n++;
            }
        }

        // From here on the messages take two arguments: the layer number as text and the subbasin
        // name.
        arr = new Object[2];
        arr[1] = this.subbasin.getName();

        /* validate GW_1 */
        arr[0] = Integer.toString(1);
        // A layer is checked only when one of its three parameters is specified, so a model
        // without groundwater passes this part with no messages.
        if (this.hasGw1Parameters()) {
            /* check GW_1 storage capacity */
            ParameterValue storage = this.getGw1StorageCapacity().getValue();
            // storage, perc and route are kept for the initial storage check further down.
            if (!storage.isSpecified()) {
                this.reportError(42000, arr, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                n++;
            } else if (storage.getErrorCode() != 0) {
                this.reportError(42001, arr, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                n++;
            } else if (storage.doubleValue() == 0.0) {
                // A zero capacity only warns and is not counted. A zero parameter alone does not
                // make countGroundwaterLayers count the layer.
                this.reportError(42014, arr, ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
            }

            /* check the GW_1 percolation rate */
            ParameterValue perc = this.getGw1PercRate().getValue();
            if (!perc.isSpecified()) {
                this.reportError(42002, arr, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                n++;
            } else if (perc.getErrorCode() != 0) {
                this.reportError(42003, arr, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                n++;
            }

            /* check the GW_1 route coefficient */
            ParameterValue route = this.getGw1RouteCoeff().getValue();
            if (!route.isSpecified()) {
                this.reportError(42004, arr, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                n++;
            } else if (route.getErrorCode() != 0) {
                this.reportError(42005, arr, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                n++;
            }

            /* check the initial GW_1 storage */
            if (storage.isSpecified()
                    || route.isSpecified()
                    || perc.isSpecified()) {
                // The initial storage is required once any of the layer's three parameters is
                // given.
                pv = this.getGw1InitialStorage().getValue();
                if (!pv.isSpecified()) {
                    this.reportError(42006, arr, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    n++;
                } else if (pv.getErrorCode() != 0) {
                    this.reportError(42007, arr, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    n++;
                }
            }
        }

        arr[0] = Integer.toString(2);
        // GW_2 goes through the same checks and message numbers as GW_1; arr[0] tells the two
        // layers apart.
        if (this.hasGw2Parameters()) {
            /* check GW_2 storage capacity */
            ParameterValue storage = getGw2StorageCapacity().getValue();
            if (!storage.isSpecified()) {
                this.reportError(42000, arr, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                n++;
            } else if (storage.getErrorCode() != 0) {
                this.reportError(42001, arr, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                n++;
            } else if (storage.doubleValue() == 0.0) {
                this.reportError(42014, arr, ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
            }

            /* check the GW_2 percolation rate */
            ParameterValue perc = getGw2PercRate().getValue();
            if (!perc.isSpecified()) {
                this.reportError(42002, arr, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                n++;
            } else if (perc.getErrorCode() != 0) {
                this.reportError(42003, arr, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                n++;
            }

            /* check the GW_2 route coefficient */
            ParameterValue route = getGw2RouteCoeff().getValue();
            if (!route.isSpecified()) {
                this.reportError(42004, arr, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                n++;
            } else if (route.getErrorCode() != 0) {
                this.reportError(42005, arr, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                n++;
            }

            /* check the initial GW_2 storage */
            if (storage.isSpecified()
                    || route.isSpecified()
                    || perc.isSpecified()) {
                pv = getGw2InitialStorage().getValue();
                if (!pv.isSpecified()) {
                    this.reportError(42006, arr, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    n++;
                } else if (pv.getErrorCode() != 0) {
                    this.reportError(42007, arr, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    n++;
                }
            }
        }

        /* GW_2 specified but not GW_1 */
        if (this.hasGw2Parameters()) {
            // A GW_2 with positive capacity needs a GW_1 with a specified non-zero capacity. For
            // example, GW_2 at 80 mm with GW_1 unset or at 0 mm is counted as error 42013.
            pv = this.getGw1StorageCapacity().getValue();
            ParameterValue pvGw2StorageCap = this.getGw2StorageCapacity().getValue();
            if (pvGw2StorageCap.isSpecified() && pvGw2StorageCap.doubleValue() > 0.0
                    && (!pv.isSpecified() || pv.doubleValue() == 0.0)) {
                this.reportError(42013, arr, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                n++;
            }
        }

        return n;
    }

    /* indicates if any GW_1 parameter is specified */
    final boolean hasGw1Parameters() {
        // True when any of storage capacity, routing coefficient or percolation rate is specified,
        // whatever its value. validate, reinitialize, start, restoreState and resetState use it to
        // decide whether GW_1 takes part.
        return this.getGw1StorageCapacity().getValue().isSpecified() || this.getGw1RouteCoeff().getValue().isSpecified()
                || this.getGw1PercRate().getValue().isSpecified();
    }

    /* indicates if any GW_2 parameter is specified */
    final boolean hasGw2Parameters() {
        // The same test for GW_2.
        return this.getGw2StorageCapacity().getValue().isSpecified() || this.getGw2RouteCoeff().getValue().isSpecified()
                || this.getGw2PercRate().getValue().isSpecified();
    }

    /* applies the parameters of the named data record, then forgets the record */
    private void applyDataRecord() {
        // An empty or null name skips the lookup. A record already held, such as one shared by the
        // copy constructor, is still applied below.
        if (this.recordName != null && this.recordName.length() > 0) {
            this.loadSourceRecord();
        }

        if (this.dataRecord == null) {
            // Warns only when a name was given but no record was found. With no name the method
            // just returns.
            if (this.recordName != null && this.recordName.length() > 0) {
                Object[] args = new Object[3];
                args[0] = this.recordName;
                args[1] = this.subbasin.getName();
                args[2] = this.subbasin.getElementType().name();

                ErrorProcessor.notifyError(41981, args, ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
            }
            return;
        }

        /* maximum storage (canopy capacity) */
        if (this.dataRecord.getCanopyMaximumStorage().isSpecified()) {
            // Only specified record values are copied, so a record can override some parameters
            // and leave the others as read from the file. Canopy and surface values take effect
            // only for components using the SIMPLE method.
            this.setCanopyMaximumStorage(this.dataRecord.getCanopyMaximumStorage().getHecDouble());
        }

        /* maximum storage (surface storage) */
        if (this.dataRecord.getSurfaceMaximumStorage().isSpecified()) {
            this.setSurfaceMaximumStorage(this.dataRecord.getSurfaceMaximumStorage().getHecDouble());
        }

        /* SOIL maximum infiltration */
        if (this.dataRecord.getSoilInfiltrationRate().isSpecified()) {
            // Soil and groundwater values are set with setValue on the parameter. The pattern and
            // series update methods are not called here.
            this.getSoilInfiltrationRate().setValue(this.dataRecord.getSoilInfiltrationRate());
        }

        /* SOIL storage capacity */
        if (this.dataRecord.getSoilStorageCapacity().isSpecified()) {
            this.getSoilStorageCapacity().setValue(this.dataRecord.getSoilStorageCapacity());
        }

        /* SOIL tension capacity */
        if (this.dataRecord.getSoilTensionCapacity().isSpecified()) {
            this.getSoilTensionCapacity().setValue(this.dataRecord.getSoilTensionCapacity());
        }

        /* SOIL maximum percolation */
        if (this.dataRecord.getSoilPercRate().isSpecified()) {
            this.getSoilPercRate().setValue(this.dataRecord.getSoilPercRate());
        }

        /* GW_1 storage capacity */
        if (this.dataRecord.getGwStorageCapacity(1).isSpecified()) {
            this.getGw1StorageCapacity().setValue(this.dataRecord.getGwStorageCapacity(1));
        }

        /* GW_1 percolation rate */
        if (this.dataRecord.getGwPercRate(1).isSpecified()) {
            this.getGw1PercRate().setValue(this.dataRecord.getGwPercRate(1));
        }

        /* GW_1 route coefficient */
        if (this.dataRecord.getGwRouteCoeff(1).isSpecified()) {
            this.getGw1RouteCoeff().setValue(this.dataRecord.getGwRouteCoeff(1));
        }

        /* GW_2 storage capacity */
        if (this.dataRecord.getGwStorageCapacity(2).isSpecified()) {
            this.getGw2StorageCapacity().setValue(this.dataRecord.getGwStorageCapacity(2));
        }

        /* GW_2 percolation rate */
        if (this.dataRecord.getGwPercRate(2).isSpecified()) {
            this.getGw2PercRate().setValue(this.dataRecord.getGwPercRate(2));
        }

        /* GW_2 route coefficient */
        if (this.dataRecord.getGwRouteCoeff(2).isSpecified()) {
            this.getGw2RouteCoeff().setValue(this.dataRecord.getGwRouteCoeff(2));
        }

        // Both fields are cleared after applying, so a record is applied once. Later calls of
        // loadSourceRecord find no name and hold no record.
        this.recordName = null;
        this.dataRecord = null;
    }

    /**
     * Adds the annual patterns and time series referenced by the time varying
     * parameters.
     *
     * @param status
     */
    @Override
    public void registerSources(DataSource2 status) {
        // Each varying soil parameter adds one reference to status: a percent pattern reference
        // for annual patterns or a percent gage reference for time series. Other variation types
        // add nothing.
        super.registerSources(status);

        ParameterValue pv = this.getSoilInfiltrationRate().getValue();
        if (pv.isVarying()) {
            String refName = pv.getVariationName();

            switch (pv.getVariationType()) {
                case ANNUAL_PATTERN:
                    status.addReference(new GageReference(status, refName, PairedDataType.PERCENT_PATTERN));
                    break;

                case TIME_SERIES:
                    status.addReference(new GageReference(status, refName, GageType.PERCENT));
                    break;

                default:
                    break;
            }
        }

        pv = this.getSoilPercRate().getValue();
        if (pv.isVarying()) {
            String refName = pv.getVariationName();

            switch (pv.getVariationType()) {
                case ANNUAL_PATTERN:
                    status.addReference(new GageReference(status, refName, PairedDataType.PERCENT_PATTERN));
                    break;

                case TIME_SERIES:
                    status.addReference(new GageReference(status, refName, GageType.PERCENT));
                    break;

                default:
                    break;
            }
        }

        pv = this.getSoilStorageCapacity().getValue();
        if (pv.isVarying()) {
            String refName = pv.getVariationName();

            switch (pv.getVariationType()) {
                case ANNUAL_PATTERN:
                    status.addReference(new GageReference(status, refName, PairedDataType.PERCENT_PATTERN));
                    break;

                case TIME_SERIES:
                    status.addReference(new GageReference(status, refName, GageType.PERCENT));
                    break;

                default:
                    break;
            }
        }

        pv = this.getSoilTensionCapacity().getValue();
        if (pv.isVarying()) {
            String refName = pv.getVariationName();

            switch (pv.getVariationType()) {
                case ANNUAL_PATTERN:
                    status.addReference(new GageReference(status, refName, PairedDataType.PERCENT_PATTERN));
                    break;

                case TIME_SERIES:
                    status.addReference(new GageReference(status, refName, GageType.PERCENT));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Follows the renaming of a percent gage used as a time series variation.
     *
     * @param gage
     * @param newName
     * @param gageType
     * @return The number of references renamed.
     */
    @Override
    public int renameGage(final String gage, final String newName,
            final GageType gageType) {
        // Only percent gages are handled. Each soil parameter whose variation is a time series
        // named gage, compared with DataUtil.nameComparator, is renamed, and each rename adds one
        // to the count from the super method.
        int nChanged = super.renameGage(gage, newName, gageType);

        if (gageType.equals(GageType.PERCENT)) {
            // getSoilPercType and getSoilPercName read the infiltration rate parameter, so this
            // first block renames the infiltration variation.
            if (this.getSoilPercType().equals(PatternType.TIME_SERIES)) {
                String name = this.getSoilPercName();
                if (DataUtil.nameComparator().equals(name, gage)) {
                    this.setSoilInfiltrationVariationName(newName);
                    nChanged++;
                }
            }

            if (this.getPercRateType().equals(PatternType.TIME_SERIES)) {
                String name = this.getPercRateName();
                if (DataUtil.nameComparator().equals(name, gage)) {
                    this.setSoilPercRateVariationName(newName);
                    nChanged++;
                }
            }

            if (this.getStorageCapacityType().equals(PatternType.TIME_SERIES)) {
                String name = this.getStorageCapacityName();
                if (DataUtil.nameComparator().equals(name, gage)) {
                    this.setSoilStorageCapacityVariationName(newName);
                    nChanged++;
                }
            }

            if (this.getTensionCapacityType().equals(PatternType.TIME_SERIES)) {
                String name = this.getTensionCapacityName();
                if (DataUtil.nameComparator().equals(name, gage)) {
                    this.setSoilTensionCapacityVariationName(newName);
                    nChanged++;
                }
            }
        }

        return nChanged;
    }

    /**
     * Detaches a removed percent gage from the time series variations.
     *
     * @param gage
     * @param gageType
     * @return The number of references detached.
     */
    @Override
    public int clearPercentSeries(final String gage, final GageType gageType) {
        // Matches gages the same way as renameGage, but sets the name to empty, so the update
        // method detaches the old series and loads nothing.
        int nChanged = super.clearPercentSeries(gage, gageType);
        if (gageType.equals(GageType.PERCENT)) {
            if (this.getSoilPercType().equals(PatternType.TIME_SERIES)) {
                String name = this.getSoilPercName();
                if (DataUtil.nameComparator().equals(name, gage)) {
                    this.setSoilInfiltrationVariationName("");
                    nChanged++;
                }
            }

            if (this.getPercRateType().equals(PatternType.TIME_SERIES)) {
                String name = this.getPercRateName();
                if (DataUtil.nameComparator().equals(name, gage)) {
                    this.setSoilPercRateVariationName("");
                    nChanged++;
                }
            }

            if (this.getStorageCapacityType().equals(PatternType.TIME_SERIES)) {
                String name = this.getStorageCapacityName();
                if (DataUtil.nameComparator().equals(name, gage)) {
                    this.setSoilStorageCapacityVariationName("");
                    nChanged++;
                }
            }

            if (this.getTensionCapacityType().equals(PatternType.TIME_SERIES)) {
                String name = this.getTensionCapacityName();
                if (DataUtil.nameComparator().equals(name, gage)) {
                    this.setSoilTensionCapacityVariationName("");
                    nChanged++;
                }
            }
        }

        return nChanged;
    }

    /**
     * Follows the renaming of a percent annual pattern.
     *
     * @param oldName
     * @param newName
     * @param patternName
     * @return The number of references renamed.
     */
    @Override
    public int renamePercentPattern(final String oldName, final String newName,
            final PairedDataType patternName) {
        // Works like renameGage for annual patterns: only PERCENT_PATTERN data is matched, and
        // only parameters whose variation type is ANNUAL_PATTERN are renamed.
        int nChanged = super.renamePercentPattern(oldName, newName, patternName);

        if (patternName.equals(PairedDataType.PERCENT_PATTERN)) {
            if (this.getSoilPercType().equals(PatternType.ANNUAL_PATTERN)) {
                String name = this.getSoilPercName();
                if (DataUtil.nameComparator().equals(name, oldName)) {
                    this.setSoilInfiltrationVariationName(newName);
                    nChanged++;
                }
            }

            if (this.getPercRateType().equals(PatternType.ANNUAL_PATTERN)) {
                String name = this.getPercRateName();
                if (DataUtil.nameComparator().equals(name, oldName)) {
                    this.setSoilPercRateVariationName(newName);
                    nChanged++;
                }
            }

            if (this.getStorageCapacityType().equals(PatternType.ANNUAL_PATTERN)) {
                String name = this.getStorageCapacityName();
                if (DataUtil.nameComparator().equals(name, oldName)) {
                    this.setSoilStorageCapacityVariationName(newName);
                    nChanged++;
                }
            }

            if (this.getTensionCapacityType().equals(PatternType.ANNUAL_PATTERN)) {
                String name = this.getTensionCapacityName();
                if (DataUtil.nameComparator().equals(name, oldName)) {
                    this.setSoilTensionCapacityVariationName(newName);
                    nChanged++;
                }
            }
        }

        return nChanged;
    }

    /**
     * Detaches a removed percent annual pattern.
     *
     * @param patternName
     * @param patternType
     * @return The number of references detached.
     */
    @Override
    public int clearPercentPattern(final String patternName, final PairedDataType patternType) {
        // Clears matching annual pattern names the same way clearPercentSeries clears gage names.
        int nChanged = super.clearPercentPattern(patternName, patternType);

        if (patternType.equals(PairedDataType.PERCENT_PATTERN)) {
            if (this.getSoilPercType().equals(PatternType.ANNUAL_PATTERN)) {
                String name = this.getSoilPercName();
                if (DataUtil.nameComparator().equals(name, patternName)) {
                    this.setSoilInfiltrationVariationName("");
                    nChanged++;
                }
            }

            if (this.getPercRateType().equals(PatternType.ANNUAL_PATTERN)) {
                String name = this.getPercRateName();
                if (DataUtil.nameComparator().equals(name, patternName)) {
                    this.setSoilPercRateVariationName("");
                    nChanged++;
                }
            }

            if (this.getStorageCapacityType().equals(PatternType.ANNUAL_PATTERN)) {
                String name = this.getStorageCapacityName();
                if (DataUtil.nameComparator().equals(name, patternName)) {
                    this.setSoilStorageCapacityVariationName("");
                    nChanged++;
                }
            }

            if (this.getTensionCapacityType().equals(PatternType.ANNUAL_PATTERN)) {
                String name = this.getTensionCapacityName();
                if (DataUtil.nameComparator().equals(name, patternName)) {
                    this.setSoilTensionCapacityVariationName("");
                    nChanged++;
                }
            }
        }

        return nChanged;
    }

    /**
     * Prepares the result series and initializes the soil and groundwater stores
     * from the scaled parameter values.
     */
    @Override
    public void reinitialize() {
        // The super method runs first. The soil store is always reloaded from the parameters.
        // Result series are prepared and restarted only when the state is not locked.
        super.reinitialize();

        final int digits = this.getSubbasin().getDigits();
        if (!this.isStateLocked()) {
            /* make sure the series has been created */
            this.getSoilPercolationSeries().prepare(digits);
            this.getSoilStorageSeries().prepare(digits);
            this.getSoilSaturationSeries().prepare(digits);
            // Every prepared series starts at the start time of the simulation's time window.
            this.getSoilPercolationSeries().setStartTime(this.getSubbasin().getSimulation().getTimeWindow().getStartTime());
            this.getSoilStorageSeries().setStartTime(this.getSubbasin().getSimulation().getTimeWindow().getStartTime());
            this.getSoilSaturationSeries().setStartTime(this.getSubbasin().getSimulation().getTimeWindow().getStartTime());
        }

        // Capacity is set before storage because the initial storage is a percentage of the scaled
        // capacity. With 200 mm, a factor of 1.5 and 25 % initial storage, capacity is 300 mm and
        // storage 0.01 * 25 * 300 = 75 mm, which is then multiplied by soilInitialFactor.
        this.soilStore
                .setStorageCapacity(this.getSoilStorageCapacity().getValue().getSiValue().value() * this.soilStorageFactor);
        this.soilStore
                .setStorage(0.01 * this.getSoilInitialStorage().getValue().doubleValue() * this.soilStore.getStorageCapacity()
                        * this.soilInitialFactor);
        // Rates and tension use SI values times their factors. setTimeStep overwrites the varying
        // ones at each step.
        this.soilStore.setMaxInfiltration(this.getSoilInfiltrationRate().getValue().getSiValue().value() * this.soilInfiltrationFactor);
        this.soilStore.setTensionCapacity(this.getSoilTensionCapacity().getValue().getSiValue().value() * this.soilTensionFactor);
        this.soilStore.setPercRate(this.getSoilPercRate().getValue().getSiValue().value() * this.soilPercFactor);

        // does GW_1 exist?
        if (this.hasGw1Parameters()) {
            if (!this.isStateLocked()) {
                this.getGw1ReleaseSeries().prepare(digits);
                this.getGw1PercolationSeries().prepare(digits);
                this.getGw1StorageSeries().prepare(digits);
                this.getGw1ReleaseSeries().setStartTime(this.getSubbasin().getSimulation().getTimeWindow().getStartTime());
                this.getGw1PercolationSeries().setStartTime(this.getSubbasin().getSimulation().getTimeWindow().getStartTime());
                this.getGw1StorageSeries().setStartTime(this.getSubbasin().getSimulation().getTimeWindow().getStartTime());
            }

            // A store set to null by reset is recreated here with its layer number before it
            // receives values.
            if (this.gw1Store == null) {
                this.gw1Store = new GroundwaterStore();
                this.gw1Store.setLayer(1);
            }
            this.gw1Store.setStorageCapacity(this.getGw1StorageCapacity().getValue().getSiValue().value() * this.gw1StorageFactor);
            this.gw1Store
                    .setStorage(0.01 * this.getGw1InitialStorage().getValue().doubleValue() * this.gw1Store.getStorageCapacity()
                            * this.gw1InitialFactor);
            this.gw1Store.setPercRate(this.getGw1PercRate().getValue().getSiValue().value() * this.gw1PercFactor);
            // The routing coefficient is read through getBaseValue, in hours, and then multiplied
            // by its factor.
            double dt = this.getGw1RouteCoeff().getValue().getBaseValue().value() * this.gw1RouteFactor;
            this.gw1Store.setRouteCoeff(dt);
            // Warns, without stopping, when the coefficient in minutes is shorter than the
            // simulation interval. For example, 0.5 hr gives 30 minutes, which warns under a
            // 60-minute interval.
            if ((60.0 * dt) < this.getSubbasin().getSimulation().getIntervalMinutes()) {
                Object[] args = new Object[2];
                args[0] = Integer.toString(1);
                args[1] = this.getSubbasin().getName();
                ErrorProcessor.notifyError(42012, args, ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
            }
        }

        // does GW_2 exist?
        if (this.hasGw2Parameters()) {
            // GW_2 repeats the GW_1 steps with its own parameters, factors and series.
            if (!this.isStateLocked()) {
                this.getGw2ReleaseSeries().prepare(digits);
                this.getGw2PercolationSeries().prepare(digits);
                this.getGw2StorageSeries().prepare(digits);
                this.getGw2ReleaseSeries().setStartTime(this.getSubbasin().getSimulation().getTimeWindow().getStartTime());
                this.getGw2PercolationSeries().setStartTime(this.getSubbasin().getSimulation().getTimeWindow().getStartTime());
                this.getGw2StorageSeries().setStartTime(this.getSubbasin().getSimulation().getTimeWindow().getStartTime());
            }

            // initialize the second layer holder
            if (this.gw2Store == null) {
                this.gw2Store = new GroundwaterStore();
                this.gw2Store.setLayer(2);
            }

            this.gw2Store.setStorageCapacity(this.getGw2StorageCapacity().getValue().getSiValue().value() * this.gw2StorageFactor);
            this.gw2Store
                    .setStorage(0.01 * this.getGw2InitialStorage().getValue().doubleValue() * this.gw2Store.getStorageCapacity()
                            * this.gw2InitialFactor);
            this.gw2Store.setPercRate(this.getGw2PercRate().getValue().getSiValue().value() * this.gw2PercFactor);
            double routecoeff = this.getGw2RouteCoeff().getValue().getBaseValue().value() * this.gw2RouteFactor;
            this.gw2Store.setRouteCoeff(routecoeff);
            if ((60.0 * routecoeff) < this.getSubbasin().getSimulation().getIntervalMinutes()) {
                Object[] args = new Object[2];
                args[0] = Integer.toString(2);
                args[1] = this.getSubbasin().getName();
                ErrorProcessor.notifyError(42012, args, ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
            }
        }
    }

    /**
     * Takes the time varying soil parameters from their time series or annual
     * pattern.
     *
     * @param time
     */
    @Override
    public void setTimeStep(final TimeStep time) {
        super.setTimeStep(time);

        // Only varying parameters change here. Each takes its value for this step's time from
        // valueAt, multiplied by its scale factor, and replaces what reinitialize set. Constant
        // parameters keep the reinitialize values.
        LocalDateTime ldt = time.getTime();

        ParameterValue pv = this.getSoilInfiltrationRate().getValue();
        if (pv.isVarying()) {
            this.soilStore.setMaxInfiltration(pv.valueAt(ldt) * this.soilInfiltrationFactor);
        }

        pv = this.getSoilPercRate().getValue();
        if (pv.isVarying()) {
            this.soilStore.setPercRate(pv.valueAt(ldt) * this.soilPercFactor);
        }

        pv = this.getSoilStorageCapacity().getValue();
        if (pv.isVarying()) {
            // A capacity set here does not change soilStorageCapacityValue, which the saturation
            // series still divides by.
            this.soilStore.setStorageCapacity(pv.valueAt(ldt) * this.soilStorageFactor);
        }

        pv = getSoilTensionCapacity().getValue();
        if (pv.isVarying()) {
            this.soilStore.setTensionCapacity(pv.valueAt(ldt) * this.soilTensionFactor);
        }
    }

    /**
     * Passes the state of an initial storage parameter to its store.
     *
     * @param param
     * @param state
     */
    @Override
    public void setModelParameter(final ModelParameter param, final boolean state) {
        // Only the three initial storage parameters have an effect: the state goes to the matching
        // store's setUseStorage. Other descriptors are ignored.
        if (param.getDescriptor() instanceof BasinParameter) {
            BasinParameter type = (BasinParameter) param.getDescriptor();
            switch (type) {
                case SOIL_INITIAL_STORAGE:
                    this.getSoilStore().setUseStorage(state);
                    break;
                case GW1_INITIAL_STORAGE:
                    // getGroundwaterStore may first try to load the data record.
                    this.getGroundwaterStore(1).setUseStorage(state);
                    break;
                case GW2_INITIAL_STORAGE:
                    this.getGroundwaterStore(2).setUseStorage(state);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Toggles between active and inactive states.
     *
     * @param val active state
     */
    @Override
    public void setSimulating(final boolean val) {
        boolean b = val;
        // A true value is refused with a warning when the stored method type differs from this
        // model type, and false is passed on instead.
        if (b && !this.getStoredMethodType().equals(this.getModelType())) {
            Object[] args = new Object[2];
            args[0] = this.getStoredMethodType().getLabel();
            args[1] = this.getSubbasin().getName();
            this.reportError(42015, args, ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            b = false;
        }

        // The soil store always receives the state. The groundwater stores from layer 1 up to the
        // layer count receive it too.
        this.soilStore.setUseStorage(b);

        // propagate state to layers
        int ngw = countGroundwaterLayers();
        if (ngw > 0) {
            int index = 0;
            // index runs from 1 to ngw, matching the layer numbers of getGroundwaterStore.
            for (int i = 0; i < ngw; i++) {
                index++;
                GroundwaterStore gws = this.getGroundwaterStore(index);
                gws.setUseStorage(b);
            }
        }
    }

    /**
     * Records the instantaneous storage values of this time step.
     *
     * @param time
     */
    @Override
    public void start(final TimeStep time) {
        // Instantaneous storage values are written after the super step. The saturation fraction
        // divides by soilStorageCapacityValue from validate, so 40 mm over 100 mm gives 0.4. A
        // capacity of zero gives an infinite or NaN value, since double division does not throw.
        super.start(time);

        this.getSoilStorageSeries().setValueAfter(time, this.soilStore.getStorage());
        this.getSoilSaturationSeries().setValueAfter(time,
                (this.soilStore.getStorage() / this.soilStorageCapacityValue));
        // The groundwater test here is hasGw1Parameters, while clear, accumulateStep and
        // prepareStep test isInUse on the store.
        if (this.hasGw1Parameters()) {
            this.getGw1StorageSeries().setValueAfter(
                    time,
                    this.gw1Store.getStorage());
        }
        if (this.hasGw2Parameters()) {
            this.getGw2StorageSeries().setValueAfter(time,
                    this.gw2Store.getStorage());
        }
    }

    /**
     * Resets the interval accumulators.
     */
    @Override
    public void clear() {
        // The inherited storage and rate fields are reused as interval totals of loss volume and
        // ET volume. accumulateStep adds to them and prepareStep writes them out.
        this.storage = 0.0;
        this.totalPercolation = 0.0;
        this.rate = 0.0;

        // Only stores in use reset their interval totals.
        if (this.gw1Store.isInUse()) {
            this.gw1Store.resetInterval();
        }
        if (this.gw2Store.isInUse()) {
            this.gw2Store.resetInterval();
        }
    }

    /**
     * Accumulates the soil store volumes over the interval.
     */
    @Override
    public void accumulateStep() {
        // Adds the soil store volumes of this pass to the interval totals. Groundwater stores in
        // use accumulate with 0.0 passed in.
        this.storage += this.soilStore.getLossVolume();
        this.totalPercolation += this.soilStore.getPercolationVolume();
        this.rate += this.soilStore.getEtVolume();

        if (this.gw1Store.isInUse()) {
            this.gw1Store.accumulate(0.0);
        }

        if (this.gw2Store.isInUse()) {
            this.gw2Store.accumulate(0.0);
        }
    }

    /**
     * Writes the simulation results for this time step to the result series.
     *
     * @param time
     */
    @Override
    public void prepareStep(final TimeStep time) {
        // storage, the summed loss volume, goes to the inherited infiltration series. Soil storage
        // and saturation are written here as interval values and in start as instantaneous values.
        this.getInfiltrationSeries().setIntervalValue(time, this.storage);
        this.getSoilPercolationSeries().setIntervalValue(time, this.totalPercolation);
        this.getSoilStorageSeries().setIntervalValue(time, this.soilStore.getStorage());
        this.getSoilSaturationSeries().setIntervalValue(time,
                (this.soilStore.getStorage() / this.soilStorageCapacityValue));

        // Groundwater results are written only for stores in use.
        if (this.gw1Store.isInUse()) {
            this.getGw1ReleaseSeries().setIntervalValue(time,
                    this.gw1Store.getReleaseVolume());
            this.getGw1PercolationSeries().setIntervalValue(time,
                    this.gw1Store.getPercolationVolume());
            this.getGw1StorageSeries().setIntervalValue(time,
                    this.gw1Store.getStorage());
        }

        if (this.gw2Store.isInUse()) {
            this.getGw2ReleaseSeries().setIntervalValue(time,
                    this.gw2Store.getReleaseVolume());
            this.getGw2PercolationSeries().setIntervalValue(time,
                    this.gw2Store.getPercolationVolume());
            this.getGw2StorageSeries().setIntervalValue(time,
                    this.gw2Store.getStorage());
        }
    }

    @Override
    public double getPercolation() {
        // Interval total of soil percolation volume; it is zero after clear.
        return this.totalPercolation;
    }

    @Override
    public double getSaturationFraction() {
        // Unlike the saturation series, this divides by the current SI value of the capacity
        // parameter, read under the lock and without soilStorageFactor.
        return (this.soilStore.getStorage() / this.copyStorageCapacity().getSiValue().value());
    }

    /**
     * Saves the state of the soil store and the groundwater stores.
     */
    @Override
    public void snapshot() {
        // Saves the soil store, then groundwater layers 1 up to the layer count.
        this.soilStore.saveState();
        int nlayers = this.countGroundwaterLayers();
        for (int layer = 1; layer
                <= nlayers; layer++) {
            GroundwaterStore gws = this.getGroundwaterStore(layer);
            gws.saveState();
        }
    }

    /**
     * Restores the state of the soil store and the groundwater stores.
     */
    @Override
    public void restoreState() {
        // restoreState and resetState choose layers with hasGw1Parameters and hasGw2Parameters,
        // while snapshot and isDefined walk the layer count.
        this.soilStore.restoreState();
        if (this.hasGw1Parameters()) {
            this.gw1Store.restoreState();
        }
        if (this.hasGw2Parameters()) {
            this.gw2Store.restoreState();
        }
    }

    /**
     * Resets the state of the soil store and the groundwater stores.
     */
    @Override
    public void resetState() {
        // Resets the soil store and each layer with parameters, choosing the same layers as
        // restoreState.
        this.soilStore.resetState();
        if (this.hasGw1Parameters()) {
            this.gw1Store.resetState();
        }
        if (this.hasGw2Parameters()) {
            this.gw2Store.resetState();
        }
    }

    /**
     * Verifies the state values of all stores.
     */
    @Override
    public boolean isDefined() {
        // Returns false at the first invalid store, soil first and then layers in order. It
        // returns true only when the soil store and every counted layer are valid.
        boolean state = this.soilStore.isStateValid();
        if (!state) {
            return state;
        }

        int numberLayers = this.countGroundwaterLayers();
        for (int layer = 1; layer
                <= numberLayers; layer++) {
            GroundwaterStore gws = this.getGroundwaterStore(layer);
            state = gws.isStateValid();
            if (!state) {
                return state;
            }
        }
        return state;
    }

    @Override
    public void setFlag(boolean val) {
        this.soilStore.setFlag(val);
    }

    @Override
    public void setInitialValue(double val) {
        // Sets the soil store's storage state directly.
        this.soilStore.setStorageState(val);
    }

    /*
     * Routes the excess through the soil store, then passes the soil percolation
     * down through the groundwater layers.
     */
    @Override
    public int computeRate(double excessPrecipRx, double excessPrecipPuls) {
        // The capacity from computeSoilInfiltrationCap, scaled by excessPrecipRx, is passed to the
        // soil store's route together with both inflow values.
        double intDude = this.computeSoilInfiltrationCap()
                * excessPrecipRx;

        this.soilStore.route(excessPrecipRx,
                excessPrecipPuls, intDude
        );

        // the soil percolation has now been allocated
        double residual = this.soilStore.getPercolationVolume();
        // sumBuffer is zeroed once and then shared by every layer in this call.
        this.sumBuffer.value = 0.0;

        // route GW layers
        int numberLayers = this.countGroundwaterLayers();
        int nlayer = 0;
        // Each layer takes the percolation coming out of the layer above as its inflow, and its
        // own rate from getLayerRate scaled by excessPrecipRx. For example, 3 mm out of the soil
        // goes into GW_1, and GW_1's getPercolationOut becomes GW_2's inflow.
        for (int layer = 0; layer
                < numberLayers; layer++) {
            // layers are numbered from 1
            nlayer++;

            GroundwaterStore gws = this.getGroundwaterStore(nlayer);
            gws.route(residual,
                    this.getLayerRate(nlayer) * excessPrecipRx,
                    this.sumBuffer, excessPrecipRx,
                    this.storageBuffer);
            residual = gws.getPercolationOut();
        }

        // Returns 0 whatever the stores did.
        return 0;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public int recordSaturation(double ss, TimeStep time) {
        // Overwrites this step's saturation value with the given fraction and returns 0.
        this.getSoilSaturationSeries().setIntervalValue(time, ss);
        return 0;
    }

    @Override
    public List<HmsTimeSeries> getTimeSeries() {
        // Adds the three soil series, then three series for each counted groundwater layer. Any
        // series whose toHmsTimeSeries returns null is skipped, and each added one is tagged with
        // its SeriesType.
        List<HmsTimeSeries> results = super.getTimeSeries();
        HmsTimeSeries hts = this.getSoilStorageSeries().toHmsTimeSeries();
        if (hts != null) {
            hts.setSeriesType(SeriesType.of(SeriesKind.SOIL_STORAGE));
            results.add(hts);
        }
        hts = this.getSoilPercolationSeries().toHmsTimeSeries();
        if (hts != null) {
            hts.setSeriesType(SeriesType.of(SeriesKind.SOIL_PERCOLATION));
            results.add(hts);
        }
        hts = this.getSoilSaturationSeries().toHmsTimeSeries();
        if (hts != null) {
            hts.setSeriesType(SeriesType.of(SeriesKind.SOIL_SATURATION_FRACTION));
            results.add(hts);
        }
        if (this.countGroundwaterLayers() > 0) {
            hts = this.getGw1StorageSeries().toHmsTimeSeries();
            if (hts != null) {
                hts.setSeriesType(SeriesType.of(SeriesKind.GW1_STORAGE));
                results.add(hts);
            }
            hts = this.getGw1ReleaseSeries().toHmsTimeSeries();
            if (hts != null) {
                hts.setSeriesType(SeriesType.of(SeriesKind.GW1_RELEASE));
                results.add(hts);
            }
            hts = this.getGw1PercolationSeries().toHmsTimeSeries();
            if (hts != null) {
                hts.setSeriesType(SeriesType.of(SeriesKind.GW1_PERCOLATION));
                results.add(hts);
            }
        }
        if (this.countGroundwaterLayers() > 1) {
            hts = this.getGw2StorageSeries().toHmsTimeSeries();
            if (hts != null) {
                hts.setSeriesType(SeriesType.of(SeriesKind.GW2_STORAGE));
                results.add(hts);
            }
            hts = this.getGw2ReleaseSeries().toHmsTimeSeries();
            if (hts != null) {
                hts.setSeriesType(SeriesType.of(SeriesKind.GW2_RELEASE));
                results.add(hts);
            }
            hts = this.getGw2PercolationSeries().toHmsTimeSeries();
            if (hts != null) {
                hts.setSeriesType(SeriesType.of(SeriesKind.GW2_PERCOLATION));
                results.add(hts);
            }
        }
        return results;
    }

    /**
     * Returns the list of series kinds available from getSeriesByKind.
     *
     * @return The list of supported series.
     */
    @Override
    public List<SeriesType> getDataTypes() {
        // Lists the same kinds getTimeSeries can return: the three soil kinds always, and three
        // more for each counted groundwater layer.
        List<SeriesType> results = super.getDataTypes();

        // list series supported by SMA
        results.add(SeriesType.of(SeriesKind.SOIL_STORAGE));
        results.add(SeriesType.of(SeriesKind.SOIL_PERCOLATION));
        results.add(SeriesType.of(SeriesKind.SOIL_SATURATION_FRACTION));
        if (this.countGroundwaterLayers() > 0) {
            results.add(SeriesType.of(SeriesKind.GW1_STORAGE));
            results.add(SeriesType.of(SeriesKind.GW1_RELEASE));
            results.add(SeriesType.of(SeriesKind.GW1_PERCOLATION));
        }

        if (this.countGroundwaterLayers() > 1) {
            results.add(SeriesType.of(SeriesKind.GW2_STORAGE));
            results.add(SeriesType.of(SeriesKind.GW2_RELEASE));
            results.add(SeriesType.of(SeriesKind.GW2_PERCOLATION));
        }

        return results;
    }

    /**
     * Gets the result series of the given kind.
     *
     * @param item
     * @return The series, or null if the kind is not supported.
     */
    @Override
    public SimulationTimeSeries getSeries(SeriesKind item) {
        // The super method is asked first. Only when it returns null are the SMA kinds tried, and
        // any other kind stays null. The getters create a series if needed.
        SimulationTimeSeries sts = super.getSeries(item);
        if (sts == null) {
            switch (item) {
                case SOIL_STORAGE:
                    sts = this.getSoilStorageSeries();
                    break;

                case SOIL_PERCOLATION:
                    sts = this.getSoilPercolationSeries();
                    break;

                case SOIL_SATURATION_FRACTION:
                    sts = this.getSoilSaturationSeries();
                    break;

                case GW1_STORAGE:
                    sts = this.getGw1StorageSeries();
                    break;

                case GW1_RELEASE:
                    sts = this.getGw1ReleaseSeries();
                    break;

                case GW1_PERCOLATION:
                    sts = this.getGw1PercolationSeries();
                    break;

                case GW2_STORAGE:
                    sts = this.getGw2StorageSeries();
                    break;

                case GW2_RELEASE:
                    sts = this.getGw2ReleaseSeries();
                    break;

                case GW2_PERCOLATION:
                    sts = this.getGw2PercolationSeries();
                    break;

                default:
                    break;
            }
        }
        return sts;
    }

    /**
     * Copies from another SMA instance.
     *
     * @param that
     */
    @Override
    public synchronized void copyFrom(final HydrologyEvent that) {
        // Copies only from another SMA instance. For any other type nothing is copied, and the
        // super method is not called either.
        if (that.getModelType().equals(LossMethod.SOIL_MOISTURE_ACCOUNT)) {
            SoilMoistureAccount rhs = (SoilMoistureAccount) that;

            // copy parameters
            this.setSoilInitialStorage(rhs.copyInitialStorage().getHecDouble());
            this.setGw1InitialStorage(rhs.copyGw1InitialStorage().getHecDouble());
            this.setGw2InitialStorage(rhs.copyGw2InitialStorage().getHecDouble());
            this.setSoilInfiltrationRate(rhs.copyInfiltrationRateValue().getHecDouble());
            this.setSoilStorageCapacity(rhs.copyStorageCapacity().getHecDouble());
            this.setSoilTensionCapacity(rhs.copyTensionCapacity().getHecDouble());
            this.setSoilPercRate(rhs.copyPercRate().getHecDouble());
            this.setGw1StorageCapacity(rhs.copyGw1StorageCapacity().getHecDouble());
            this.setGw1PercRate(rhs.copyGw1PercRate().getHecDouble());
            this.setGw1RouteCoeff(rhs.copyGw1RouteCoeff().getHecDouble());
            this.setGw2StorageCapacity(rhs.copyGw2StorageCapacity().getHecDouble());
            this.setGw2PercRate(rhs.copyGw2PercRate().getHecDouble());
            this.setGw2RouteCoeff(rhs.copyGw2RouteCoeff().getHecDouble());

            // copy the scale factors
            if (rhs.soilInitialFactor != this.soilInitialFactor) {
                this.setSoilInitialFactor(rhs.soilInitialFactor);
            }

            if (rhs.gw1InitialFactor != this.gw1InitialFactor) {
                this.setGw1InitialFactor(rhs.gw1InitialFactor);
            }

            if (rhs.gw2InitialFactor != this.gw2InitialFactor) {
                this.setGw2InitialFactor(rhs.gw2InitialFactor);
            }

            if (rhs.soilStorageFactor != this.soilStorageFactor) {
                this.setSoilStorageFactor(rhs.soilStorageFactor);
            }

            if (rhs.soilTensionFactor != this.soilTensionFactor) {
                this.setSoilTensionFactor(rhs.soilTensionFactor);
            }

            if (rhs.gw1StorageFactor != this.gw1StorageFactor) {
                this.setGw1StorageFactor(rhs.gw1StorageFactor);
            }

            if (rhs.gw2StorageFactor != this.gw2StorageFactor) {
                this.setGw2StorageFactor(rhs.gw2StorageFactor);
            }

            if (rhs.soilInfiltrationFactor != this.soilInfiltrationFactor) {
                this.setSoilInfiltrationFactor(rhs.soilInfiltrationFactor);
            }

            if (rhs.soilPercFactor != this.soilPercFactor) {
                this.setSoilPercFactor(rhs.soilPercFactor);
            }

            if (rhs.gw1PercFactor != this.gw1PercFactor) {
                this.setGw1PercFactor(rhs.gw1PercFactor);
            }

            if (rhs.gw2PercFactor != this.gw2PercFactor) {
                this.setGw2PercFactor(rhs.gw2PercFactor);
            }

            if (rhs.gw1RouteFactor != this.gw1RouteFactor) {
                this.setGw1RouteFactor(rhs.gw1RouteFactor);
            }

            if (rhs.gw2RouteFactor != this.gw2RouteFactor) {
                this.setGw2RouteFactor(rhs.gw2RouteFactor);
            }

            // The super copy runs last, after the parameters and factors of this class.
            super.copyFrom(that);
        }
    }

    @Override
    public synchronized int printDetails(final PrintWriter writer) {
        // Stops with the super method's status when it is nonzero. Otherwise writes the
        // parameters, plus two lines with variation type and name for each varying soil parameter.
        int retval = super.printDetails(writer);
        if (retval != 0) {
            return retval;
        }

        this.getSoilInitialStorage().write(writer);
        this.getGw1InitialStorage().write(writer);
        this.getGw2InitialStorage().write(writer);
        this.getSoilInfiltrationRate().write(writer);
        ParameterValue param = this
                .getSoilInfiltrationRate().getValue();
        if (param.isVarying()) {
            writer.println("     Soil Maximum Infiltration Variation Type: "
                    + param.getVariationType());
            writer.println("     Soil Maximum Infiltration Variation Name: "
                    + param.getVariationName());
        }

        this.getSoilStorageCapacity().write(writer);
        param = this.getSoilStorageCapacity().getValue();
        if (param.isVarying()) {
            writer.println("     Soil Storage Capacity Variation Type: "
                    + param.getVariationType());
            writer.println("     Soil Storage Capacity Variation Name: "
                    + param.getVariationName());
        }

        this.getSoilTensionCapacity().write(writer);
        param = this.getSoilTensionCapacity().getValue();
        if (param.isVarying()) {
            writer.println("     Soil Tension Capacity Variation Type: "
                    + param.getVariationType());
            writer.println("     Soil Tension Capacity Variation Name: "
                    + param.getVariationName());
        }

        this.getSoilPercRate().write(writer);
        param = this.getSoilPercRate().getValue();
        if (param.isVarying()) {
            writer.println("     Soil Maximum Percolation Variation Type: "
                    + param.getVariationType());
            writer.println("     Soil Maximum Percolation Variation Name: "
                    + param.getVariationName());
        }

        // Groundwater parameters are written whether or not their layers are used.
        this.getGw1StorageCapacity().write(writer);
        this.getGw1RouteCoeff().write(writer);
        this.getGw1PercRate().write(writer);

        this.getGw2StorageCapacity().write(writer);
        this.getGw2RouteCoeff().write(writer);
        this.getGw2PercRate().write(writer);

        return retval;
    }

    /**
     * Reads the parameter records of this loss method, including the canopy and
     * surface records written with it, and applies the named data record.
     *
     * @param records
     * @return Always false.
     */
    @Override
    public boolean applyProperties(List<ParsedLine> records) {
        // pvTemp is one shared value, parsed again with 2 digits for each legacy key that needs
        // it.
        ParameterValue pvTemp = new ParameterValue();
        for (ParsedLine pl : records) {
            // Lines already used by another reader are skipped, and each line handled here is
            // marked used.
            if (pl.used) {
                continue;
            }
            String s = pl.value;

            // Keys known to BasinParameter.lookup are parsed with ModelParameter.parseValue and
            // set through the typed setters. Keys that do not match fall through to the legacy
            // names below.
            switch (BasinParameter.lookup(pl.key)) {
                case SOIL_INITIAL_STORAGE:
                    this.setSoilInitialStorage(ModelParameter.parseValue(s));
                    pl.used = true;
                    continue;

                case GW1_INITIAL_STORAGE:
                    this.setGw1InitialStorage(ModelParameter.parseValue(s));
                    pl.used = true;
                    continue;

                case GW2_INITIAL_STORAGE:
                    this.setGw2InitialStorage(ModelParameter.parseValue(s));
                    pl.used = true;
                    continue;

                case SOIL_INFILTRATION_RATE:
                    this.setSoilInfiltrationRate(ModelParameter.parseValue(s));
                    pl.used = true;
                    continue;

                case SOIL_PERC_RATE:
                    this.setSoilPercRate(ModelParameter.parseValue(s));
                    pl.used = true;
                    continue;

                case SOIL_STORAGE_CAPACITY:
                    this.setSoilStorageCapacity(ModelParameter.parseValue(s));
                    pl.used = true;
                    continue;

                case SOIL_TENSION_CAPACITY:
                    this.setSoilTensionCapacity(ModelParameter.parseValue(s));
                    pl.used = true;
                    continue;

                case GW1_STORAGE_CAPACITY:
                    this.setGw1StorageCapacity(ModelParameter.parseValue(s));
                    pl.used = true;
                    continue;

                case GW1_ROUTE_COEFF:
                    this.setGw1RouteCoeff(ModelParameter.parseValue(s));
                    pl.used = true;
                    continue;

                case GW1_PERC_RATE:
                    this.setGw1PercRate(ModelParameter.parseValue(s));
                    pl.used = true;
                    continue;

                case GW2_STORAGE_CAPACITY:
                    this.setGw2StorageCapacity(ModelParameter.parseValue(s));
                    pl.used = true;
                    continue;

                case GW2_ROUTE_COEFF:
                    this.setGw2RouteCoeff(ModelParameter.parseValue(s));
                    pl.used = true;
                    continue;

                case GW2_PERC_RATE:
                    this.setGw2PercRate(ModelParameter.parseValue(s));
                    pl.used = true;
                    continue;

                case PERCENT_IMPERVIOUS:
                    this.setPercentImpervious(ModelParameter.parseValue(s));
                    pl.used = true;
                    continue;

                default:
                    break;
            }
            if (pl.used) {
                continue;
            }

            // Variation type and name keys call the setters that reload patterns and series. Each
            // reload reads the type and name as they stand at that moment, so the last of the pair
            // to arrive decides what is loaded.
            if (pl.key.equalsIgnoreCase("SoilMaximumInfiltrationVariationType")) {
                pl.used = true;
                this.setSoilInfiltrationVariationType(PatternType.fromString(s));
                continue;
            }

            if (pl.key.equalsIgnoreCase("SoilMaximumInfiltrationVariationName")) {
                pl.used = true;
                this.setSoilInfiltrationVariationName(s);
                continue;
            }
            if (pl.key.equalsIgnoreCase("SoilMaximumPercolationVariationType")) {
                pl.used = true;
                this.setSoilPercRateVariationType(PatternType.fromString(s));
                continue;
            }

            if (pl.key.equalsIgnoreCase("SoilMaximumPercolationVariationName")) {
                pl.used = true;
                this.setSoilPercRateVariationName(s);
                continue;
            }

            if (pl.key.equalsIgnoreCase("SoilStorageCapacityVariationType")) {
                pl.used = true;
                this.setSoilStorageCapacityVariationType(PatternType.fromString(s));
                continue;
            }

            if (pl.key.equalsIgnoreCase("SoilStorageCapacityVariationName")) {
                pl.used = true;
                this.setSoilStorageCapacityVariationName(s);
                continue;
            }

            if (pl.key.equalsIgnoreCase("SoilTensionCapacityVariationType")) {
                pl.used = true;
                this.setSoilTensionCapacityVariationType(PatternType.fromString(s));
                continue;
            }

            if (pl.key.equalsIgnoreCase("SoilTensionCapacityVariationName")) {
                pl.used = true;
                this.setSoilTensionCapacityVariationName(s);
                continue;
            }

            // soilmoistureunit names a data record. setRecordName only stores the name; the record
            // is applied after the loop.
            if (pl.key.compareToIgnoreCase("soilmoistureunit") == 0) {
                pl.used = true;
                this.setRecordName(s);
                continue;
            }

            if (pl.key.compareToIgnoreCase("initialcanopystoragepercent") == 0) {
                pl.used = true;
                pvTemp.parse(s, 2);
                this.setCanopyInitialStoragePercent(pvTemp.getHecDouble());
                continue;
            }

            if (pl.key.compareToIgnoreCase("initialsurfacestoragepercent") == 0) {
                pl.used = true;
                pvTemp.parse(s, 2);
                this.setSurfaceInitialStoragePercent(pvTemp.getHecDouble());
                continue;
            }

            // These keys are consumed and ignored.
            if (pl.key.equalsIgnoreCase("SimultaneousPrecipEt") || pl.key.equalsIgnoreCase("AllowSimultaneousPrecipEt")) {
                pl.used = true;
                continue;
            }

            if (pl.key.compareToIgnoreCase("canopymaximumstorage") == 0) {
                pl.used = true;
                pvTemp.parse(s, 2);
                this.setCanopyMaximumStorage(pvTemp.getHecDouble());
                continue;
            }

            if (pl.key.compareToIgnoreCase("surfacemaximumstorage") == 0) {
                pl.used = true;
                pvTemp.parse(s, 2);
                this.setSurfaceMaximumStorage(pvTemp.getHecDouble());
                continue;
            }

            // Either legacy infiltration key sets the soil infiltration rate.
            if (pl.key.equalsIgnoreCase("SurfaceMaximumInfiltration")
                    || pl.key.equalsIgnoreCase("SoilMaximumInfiltration")) {
                pl.used = true;
                pvTemp.parse(s, 2);
                this.setMaximumInfiltration(pvTemp.getHecDouble());
                continue;
            }

            if (pl.key.compareToIgnoreCase("soilmaximumstorage") == 0) {
                pl.used = true;
                pvTemp.parse(s, 2);
                this.setSoilStorageCapacity(pvTemp.getHecDouble());
                continue;
            }

            if (pl.key.compareToIgnoreCase("soiltensionstorage") == 0) {
                pl.used = true;
                pvTemp.parse(s, 2);
                this.setSoilTensionCapacity(pvTemp.getHecDouble());
                continue;
            }

            if (pl.key.compareToIgnoreCase("groundwater1maximumstorage") == 0) {
                pl.used = true;
                pvTemp.parse(s, 2);
                this.setGw1StorageCapacity(pvTemp.getHecDouble());
                continue;
            }

            if (pl.key.compareToIgnoreCase("groundwater1storagecoefficient") == 0) {
                pl.used = true;
                pvTemp.parse(s, 2);
                this.setGw1RouteCoeff(pvTemp.getHecDouble());
                continue;
            }

            if (pl.key.compareToIgnoreCase("groundwater2maximumstorage") == 0) {
                pl.used = true;
                pvTemp.parse(s, 2);
                this.setGw2StorageCapacity(pvTemp.getHecDouble());
                continue;
            }

            if (pl.key.compareToIgnoreCase("groundwater2storagecoefficient") == 0) {
                pl.used = true;
                pvTemp.parse(s, 2);
                this.setGw2RouteCoeff(pvTemp.getHecDouble());
                continue;
            }

            // An end key stops the loop, and later lines stay unused for other readers.
            if (ParseUtil.isEndKey(pl.key)) {
                break;
            }
        }

        // The first constructor leaves recordName empty, not null, so this runs even without a
        // record. applyDataRecord then skips the lookup and applies only a record already held.
        if (this.recordName != null) {
            this.applyDataRecord();
        }
        return false;
    }

    /**
     * Adds the container nodes of this loss method and its stores to the tree.
     *
     * @param tn
     */
    @Override
    public void saveState(final TreeNode tn) {
        /* add base folder */
        final ContainerNode master = super.createContainerNode();
        // The base container comes from the super method. The soil node is always added;
        // groundwater nodes are added only for counted layers.
        tn.addChild(master);

        /* add soil folder */
        final ContainerNode soil = new ContainerNode("Soil");
        master.addChild(soil);
        // Each store attaches itself to its own named node: Soil, Groundwater1 or Groundwater2.
        this.soilStore.attach(soil);

        /* add the GW_1 node */
        final int ngw = this.countGroundwaterLayers();
        if (ngw > 0) {
            final ContainerNode gw1 = new ContainerNode("Groundwater1");
            master.addChild(gw1);
            this.gw1Store.attach(gw1);
        }

        /* add the GW_2 node */
        if (ngw > 1) {
            final ContainerNode gw2 = new ContainerNode("Groundwater2");
            master.addChild(gw2);
            this.gw2Store.attach(gw2);
        }
    }

    /**
     * Detaches the stores from their container nodes in the tree.
     *
     * @param tn
     */
    @Override
    public void loadState(final TreeNode tn) {
        // Looks up each named child and detaches the matching store from it. Missing nodes, or a
        // missing base container, are skipped.
        final ContainerNode master = this.findContainerNode(tn);
        if (master != null) {
            /* soil layer */
            ContainerNode soil = (ContainerNode) master.getChild("Soil");
            if (soil != null) {
                this.soilStore.detach(soil);
            }

            /* GW_1 layer */
            ContainerNode gw1 = (ContainerNode) master.getChild("Groundwater1");
            if (gw1 != null) {
                this.gw1Store.detach(gw1);
            }

            /* GW_2 layer */
            ContainerNode gw2 = (ContainerNode) master.getChild("Groundwater2");
            if (gw2 != null) {
                this.gw2Store.detach(gw2);
            }
        }
    }

    /**
     * Writes the stores as records.
     *
     * @param writer
     * @return Returns non-zero if an error occurs when writing loss records.
     */
    @Override
    public int printSummary(final PrintWriter writer) {
        // Writes the soil store, a line with the layer count and the counted groundwater stores,
        // then the End Loss line. A nonzero status from the super call or the soil write is
        // returned before anything further is written.
        int retval = super.printSummary(writer);
        if (retval != 0) {
            return retval;
        }

        retval = this.soilStore.write(writer);
        if (retval != 0) {
            return retval;
        }

        int ngw = this.countGroundwaterLayers();
        writer.println("    Number Groundwater Layers: " + ngw + " ");
        if (ngw > 0) {
            this.gw1Store.write(writer);
        }
        if (ngw > 1) {
            this.gw2Store.write(writer);
        }
        writer.println("  End Loss:");

        return 0;
    }

    /**
     * Reads the ParsedLine instances and distributes them to the stores.
     *
     * @param name loss method name
     * @param records contains ParsedLine instances
     * @return Always zero.
     */
    @Override
    public int readParameters(final String name, final List<ParsedLine> records) {
        // The loss type is set from name first. Only when the stored method type then equals this
        // model type are records read into the stores; otherwise processRecords handles them.
        this.setLossRateType(LossMethod.fromName(name));
        if (this.getStoredMethodType().equals(this.getModelType())) {
            int instance = 0;
            for (ParsedLine pl : records) {
                if (pl.used) {
                    continue;
                }
                if (pl.key.compareToIgnoreCase("Loss") == 0) {
                    pl.used = true;
                    continue;
                }

                // startsWith is case-sensitive, unlike the other key tests here, so only keys
                // beginning with lowercase soil reach the soil store.
                if (pl.key.startsWith("soil")) {
                    this.soilStore.read(pl);
                    continue;
                }

                // Resets the groundwater counter so that the next groundwater record goes to GW_1.
                if (pl.key.compareToIgnoreCase(
                        "NumberGroundwaterLayers") == 0) {
                    instance = 0;
                    pl.used = true;
                    continue;
                }

                // Counts groundwater records, not layers: the first record after a reset goes to
                // GW_1, the second to GW_2, and later ones are skipped unread.
                if (pl.key.startsWith("groundwater")) {
                    if (instance == 0) {
                        this.gw1Store.read(pl);
                        instance++;
                        continue;
                    }
                    if (instance == 1) {
                        this.gw2Store.read(pl);
                        instance++;
                    }
                    continue;
                }

                if (pl.key.compareToIgnoreCase("EndLoss") == 0) {
                    pl.used = true;
                    break;
                }
            }
            // Marks the state as loaded whether or not an EndLoss line was seen.
            this.setStateLoaded(true);

            return 0;
        }

        this.processRecords(records);
        return 0;
    }

    @Override
    public double getStorageValue() {
        // Returns the soil store's capacity, which includes soilStorageFactor and any varying
        // value set in setTimeStep.
        return this.soilStore.getStorageCapacity();
    }

    @Override
    public int record(LocalDateTime ldt, double infil, double overland) {
        // Hands the infiltration and overland values to the soil store and returns 0.
        this.soilStore.infiltrate(infil, overland);
        return 0;
    }

    @Override
    public int checkLimit(double excess) {
        // Asks the soil store to remove its excess, which getNextTimeStep then reads. Returns 0.
        this.soilStore.removeExcess();
        return 0;
    }

    /** The water the soil store infiltrated in the pass: the loss the surface takes off. */
    @Override
    public double getLoss() {
        return this.soilStore.getInfiltrated();
    }

    /** The soil store's excess that checkLimit removed, handed back to the surface. */
    @Override
    public double getNextTimeStep() {
        return this.soilStore.getExcess();
    }

    @Override
    public double getOutputValue() {
        // The soil store's loss volume from the last pass, the same quantity accumulateStep adds
        // up.
        return this.soilStore.getLossVolume();
    }

    @Override
    public double getSurfaceValue() {
        return this.soilStore.getEtVolume();
    }

    @Override
    public double getTensionCapacity() {
        return this.soilStore.getTensionCapacity();
    }

    @Override
    public double getMaxInfiltration() {
        return this.soilStore.getMaxInfiltration();
    }

    @Override
    public double getCurrentValue() {
        return this.soilStore.getStorage();
    }

    /**
     * Sets the storage state of the soil or a groundwater store.
     *
     * @param type
     * @param value
     */
    @Override
    public void setStatus(SimulationStatus type, ParameterValue value) {
        // The base value of the given ParameterValue becomes the store's storage state. Other
        // status types are ignored.
        switch (type) {
            case SMA_SOIL_STORAGE:
                this.getSoilStore().setStorageState(value.getBaseValue().value());
                break;
            case SMA_GW1_STORAGE:
                this.getGroundwaterStore(1).setStorageState(value.getBaseValue().value());
                break;
            case SMA_GW2_STORAGE:
                this.getGroundwaterStore(2).setStorageState(value.getBaseValue().value());
                break;
            default:
                break;
        }
    }

    /**
     * Limits the infiltration rate when the soil storage, less the potential
     * transfer, would come near the tension capacity: to 5% of the capacity
     * below half of it, otherwise to 2%. The groundwater routing coefficients
     * further limit the result.
     *
     * @param infiltRate
     * @param potentialTransfer
     * @param excessArea
     * @return The limited infiltration rate.
     */
    @Override
    public double computeValue(double infiltRate, double potentialTransfer, double excessArea) {
        // intDude starts at the given rate and is only lowered below.
        double intDude = infiltRate;

        // reduce by the storage available in the canopy and surface
        Canopy canopy = this.getCanopy(false);
        ComponentSource surface = this.getSurface(false);
        // potet is the rate over the excess area, less what the canopy and surface already store,
        // floored at 0. A rate of 10 over area 1, with 2 in the canopy and 3 on the surface, gives
        // 5.
        double potet = excessArea * infiltRate - (canopy.getCurrentStorage() + surface.getStorage());
        if (potet < 0.0) {
            potet = 0.0;
        }

        double capacity = this.soilStore.getTensionCapacity();

        double soilInitialStorage = this.soilStore.getStorage();

        // drain the storage above the capacity
        if (soilInitialStorage > capacity) {
            // Storage above the tension capacity is first reduced by the potential drain, at most
            // the excess. Storage 120 and capacity 100 with a drain of 0.5 * 10 = 5 leave 115 for
            // the tests below.
            double potentialAvailable = computeSoilInfiltrationCap() * infiltRate;
            double deltaStorage = soilInitialStorage - capacity;
            double drainStorage = Math.min(potentialAvailable, deltaStorage);
            soilInitialStorage = soilInitialStorage - drainStorage;
        }
        // The limit applies only with a positive tension capacity, and only when storage less
        // potet falls below it. Below half the capacity the cap is 5 %: storage 40, capacity 100
        // and potet 5 give a cap of 5, which potet does not exceed, so the rate stays 10. At
        // storage 60 the cap is 2, and the rate becomes 10 / 5 * 2 = 4.
        if (capacity > 0.0 && (soilInitialStorage - potet) < capacity) {
            if (soilInitialStorage < (0.5 * capacity)) {
                // limit to 5% of the capacity
                if (potet > (0.05 * capacity)) {
                    intDude = (intDude / potet) * (0.05 * capacity);
                }
            } else {
                // limit to 2% of the capacity
                if (potet > (0.02 * capacity)) {
                    intDude = (intDude / potet) * (0.02 * capacity);
                }
            }
        }

        // lastly, handle groundwater constraints
        if (this.gw1Store.isInUse()) {
            // Each groundwater store in use caps the result at a third of its routing coefficient.
            // A coefficient of 6 lowers a rate of 4 to 2.
            intDude = Math.min(this.gw1Store.getRouteCoeff() / 3.0, intDude);
        }
        if (this.gw2Store.isInUse()) {
            intDude = Math.min(this.gw2Store.getRouteCoeff() / 3.0, intDude);
        }

        return intDude;
    }

    /**
     * Sets the infiltration capacity of the soil store and routes the inflow
     * through it.
     *
     * @param inflowRx
     * @param inflowPuls
     * @return The result of the soil store routing.
     */
    @Override
    public double computeValue(double inflowRx, double inflowPuls) {
        // The capacity is set on the store before routing, so routeInflow uses this call's value.
        double ic = this.computeSoilInfiltrationCap();
        this.soilStore.setInfiltrationCapacity(ic);
        return this.soilStore.routeInflow(inflowRx, inflowPuls);
    }

    /**
     * Computes the infiltration capacity based on the soil saturation fraction
     * and the groundwater 1 saturation.
     *
     * @return The infiltration rate of the soil.
     */
    protected double computeSoilInfiltrationCap() {
        // The capacity scales the soil percolation rate by how full the soil is, capped at 1, and
        // by how empty the first groundwater layer is. For example, a rate of 10 mm/hr with the
        // soil 40% full and GW_1 75% full gives 10 * 0.4 * 0.25 = 1 mm/hr.
        double ic;
        // A soil capacity of zero or less skips the fraction terms and uses the soil store's rate
        // limit, which also keeps the divisions from running on a zero capacity.
        if (this.soilStore.getStorageCapacity() > 0.0) {
            /* get the first layer */
            GroundwaterStore gws = this.getGroundwaterStore(1);
            // A missing GW_1, or one with zero capacity, drops the groundwater term, leaving the
            // rate times the soil fullness.
            if (gws != null && gws.getStorageCapacity() > 0.0) {
                ic = this.soilStore.getMaxPercRate()
                        * Math.min(
                                this.soilStore.getStorage()
                                / this.soilStore.getStorageCapacity(), 1.0)
                        * (1.0 - Math.min(
                                gws.getStorage() / gws.getStorageCapacity(),
                                1.0));
            } else {
                ic = this.soilStore.getMaxPercRate()
                        * Math.min(this.soilStore.getStorage()
                                / this.soilStore
                                .getStorageCapacity(), 1.0);
            }
        } else {
            ic = this.soilStore.getRateLimit();
        }
        return ic;
    }

    /**
     * Computes the percolation rate of a groundwater layer from how full the
     * layer and the layer below it are. A layer without capacity uses the rate
     * of the layer above it, or of the soil for the first layer.
     *
     * @return The percolation rate of the layer.
     */
    protected double getLayerRate(int layer) {
        double ic;
        // A layer above the last counted one is slowed by how full the layer below it is. The last
        // counted layer uses only its own fullness.
        final GroundwaterStore gws = this.getGroundwaterStore(layer);
        if (layer < this.countGroundwaterLayers()) {
            if (gws.getStorageCapacity() > 0.0) {
                /* get the layer below it */
                final GroundwaterStore prevGWS = this.getGroundwaterStore(layer + 1);
                // With two layers, layer 1 at rate 4 and 30 of 60 full, above layer 2 at 20 of 80,
                // gets 4 * 0.5 * (1 - 0.25) = 1.5.
                if (prevGWS.getStorageCapacity() > 0.0) {
                    ic = gws.getMaxPercRate()
                            * Math.min(
                                    gws.getStorage()
                                    / gws.getStorageCapacity(),
                                    1.0)
                            * (1.0 - Math.min(
                                    prevGWS.getStorage()
                                    / prevGWS.getStorageCapacity(),
                                    1.0));
                } else {
                    ic = gws.getMaxPercRate()
                            * Math.min(
                                    gws.getStorage()
                                    / gws.getStorageCapacity(),
                                    1.0);
                }
            } else if (layer == 1) {
                /* if the first is zero, then use soil */
                ic = this.computeSoilInfiltrationCap();
            } else {
                /* if this is zero, then use the rate of the layer above it */
                ic = this.getLayerRate(layer - 1);
            }
        } else if (gws.getStorageCapacity() > 0.0) {
            // The last counted layer scales its rate by its own fullness alone, capped at 1.
            ic = gws.getMaxPercRate()
                    * Math.min(gws.getStorage() / gws.getStorageCapacity(), 1.0);
        } else if (layer > 1) {
            // A zero-capacity layer takes the rate of the layer above it, recursing down to layer
            // 1, which falls back to the soil capacity.
            ic = this.getLayerRate(layer - 1);
        } else {
            ic = this.computeSoilInfiltrationCap();
        }
        return ic;
    }

    /**
     * Gets the list of output listeners.
     *
     * @return
     */
    private List<BasinOutputListener> getOutputListeners() {
        // Copies the matching listeners while holding the listeners lock, so callers iterate over
        // the copy without the lock.
        final List<BasinOutputListener> listeners = new ArrayList<>();
        synchronized (this.listeners) {
            for (BasinListenerBase obj : this.listeners) {
                if (obj instanceof BasinOutputListener) {
                    listeners.add((BasinOutputListener) obj);
                }
            }
        }
        return listeners;
    }

    /**
     * Passes a changed parameter value to the output listeners.
     *
     * @param param
     */
    @Override
    protected void notifyParameterChange(final Parameter<?> param) {
        // The inherited change event fires first. The listener list is then copied under its lock,
        // and the value is copied once, so every listener gets the same ParameterValue object.
        super.fireParameterChange(param);
        List<BasinListenerBase> items;
        synchronized (this.listeners) {
            items = new ArrayList<>(this.listeners);
        }

        final ParameterValue pv = new ParameterValue((ParameterValue) param.getValueObject());
        // The descriptor must be a BasinParameter, or the cast throws ClassCastException. Each
        // parameter type maps to one listener callback as listed, and types not listed call none.
        final BasinParameter type = (BasinParameter) param.getDescriptor();
        items.stream().filter((item) -> (item instanceof BasinOutputListener)).map((item) -> (BasinOutputListener) item).forEach((listener) ->
        {
            switch (type) {
                case SOIL_INITIAL_STORAGE:
                    listener.onInitialize(pv);
                    break;
                case GW1_INITIAL_STORAGE:
                    listener.onRollback(pv);
                    break;
                case GW2_INITIAL_STORAGE:
                    listener.onSave(pv);
                    break;
                case SOIL_INFILTRATION_RATE:
                    listener.onStepStart(pv);
                    break;
                case SOIL_PERC_RATE:
                    listener.onStepEnd(pv);
                    break;
                case SOIL_STORAGE_CAPACITY:
                    listener.onStartRun(pv);
                    break;
                case SOIL_TENSION_CAPACITY:
                    listener.onEndRun(pv);
                    break;
                case GW1_STORAGE_CAPACITY:
                    listener.onCommit(pv);
                    break;
                case GW1_ROUTE_COEFF:
                    listener.onClose(pv);
                    break;
                case GW1_PERC_RATE:
                    listener.onFlush(pv);
                    break;
                case GW2_STORAGE_CAPACITY:
                    listener.onLoad(pv);
                    break;
                case GW2_ROUTE_COEFF:
                    listener.onResume(pv);
                    break;
                case GW2_PERC_RATE:
                    listener.onPause(pv);
                    break;
                case PERCENT_IMPERVIOUS:
                    listener.onImperviousChanged(pv);
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    protected void onParameterRemoved(final Parameter<?> param) {
        // Same cast rule as notifyParameterChange. Only the four soil parameters and percent
        // impervious send their variation type, and the value object is passed as it is.
        final BasinParameter type = (BasinParameter) param.getDescriptor();
        List<BasinOutputListener> items = this.getOutputListeners();
        final ParameterValue pv = (ParameterValue) param.getValueObject();
        for (BasinOutputListener listener : items) {
            switch (type) {
                case SOIL_INFILTRATION_RATE:
                    listener.onSeriesStart(pv.getVariationType());
                    break;
                case SOIL_PERC_RATE:
                    listener.onSeriesStep(pv.getVariationType());
                    break;
                case SOIL_STORAGE_CAPACITY:
                    listener.onSeriesEnd(pv.getVariationType());
                    break;
                case SOIL_TENSION_CAPACITY:
                    listener.onSeriesReset(pv.getVariationType());
                    break;
                case PERCENT_IMPERVIOUS:
                    listener.onSeriesUpdate(pv.getVariationType());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onParameterAdded(final Parameter<?> param) {
        // Same as onParameterRemoved, but sends the variation name.
        final BasinParameter type = (BasinParameter) param.getDescriptor();
        List<BasinOutputListener> items = this.getOutputListeners();
        final ParameterValue pv = (ParameterValue) param.getValueObject();
        for (final BasinOutputListener listener : items) {
            switch (type) {
                case SOIL_INFILTRATION_RATE:
                    listener.onTitle(pv.getVariationName());
                    break;
                case SOIL_PERC_RATE:
                    listener.onLabel(pv.getVariationName());
                    break;
                case SOIL_STORAGE_CAPACITY:
                    listener.onUnits(pv.getVariationName());
                    break;
                case SOIL_TENSION_CAPACITY:
                    listener.onSource(pv.getVariationName());
                    break;
                case PERCENT_IMPERVIOUS:
                    listener.onNote(pv.getVariationName());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets value for indexed parameter.
     *
     * @param param
     * @param value
     * @return The number of parameters set.
     */
    @Override
    public int setParameterValue(final Parameter<?> param, final HecDouble value) {
        // A descriptor that is not a BasinParameter returns 0 and changes nothing. Layer
        // parameters go through their typed setters, and scale factors pass value.value() to their
        // factor setters. Any other BasinParameter throws IllegalArgumentException.
        int retval = 0;
        if (param.getDescriptor() instanceof BasinParameter) {
            final BasinParameter type = (BasinParameter) param.getDescriptor();
            switch (type) {
                case SOIL_INITIAL_STORAGE:
                    this.setSoilInitialStorage(value);
                    retval++;
                    break;
                case GW1_INITIAL_STORAGE:
                    this.setGw1InitialStorage(value);
                    retval++;
                    break;
                case GW2_INITIAL_STORAGE:
                    this.setGw2InitialStorage(value);
                    retval++;
                    break;
                case SOIL_INFILTRATION_RATE:
                    this.setSoilInfiltrationRate(value);
                    retval++;
                    break;
                case SOIL_PERC_RATE:
                    this.setSoilPercRate(value);
                    retval++;
                    break;
                case SOIL_STORAGE_CAPACITY:
                    this.setSoilStorageCapacity(value);
                    retval++;
                    break;
                case SOIL_TENSION_CAPACITY:
                    this.setSoilTensionCapacity(value);
                    retval++;
                    break;
                case GW1_STORAGE_CAPACITY:
                    this.setGw1StorageCapacity(value);
                    retval++;
                    break;
                case GW1_ROUTE_COEFF:
                    this.setGw1RouteCoeff(value);
                    retval++;
                    break;
                case GW1_PERC_RATE:
                    this.setGw1PercRate(value);
                    retval++;
                    break;
                case GW2_STORAGE_CAPACITY:
                    this.setGw2StorageCapacity(value);
                    retval++;
                    break;
                case GW2_ROUTE_COEFF:
                    this.setGw2RouteCoeff(value);
                    retval++;
                    break;
                case GW2_PERC_RATE:
                    this.setGw2PercRate(value);
                    retval++;
                    break;
                case PERCENT_IMPERVIOUS:
                    this.setPercentImpervious(value);
                    retval++;
                    break;
                // scale factors
                case GW1_INITIAL_STORAGE_SF:
                    this.setGw1InitialFactor(value.value());
                    retval++;
                    break;

                case GW1_PERC_RATE_SF:
                    this.setGw1PercFactor(value.value());
                    retval++;
                    break;

                case GW1_ROUTE_COEFF_SF:
                    this.setGw1RouteFactor(value.value());
                    retval++;
                    break;

                case GW1_STORAGE_CAPACITY_SF:
                    this.setGw1StorageFactor(value.value());
                    retval++;
                    break;

                case GW2_INITIAL_STORAGE_SF:
                    this.setGw2InitialFactor(value.value());
                    retval++;
                    break;

                case GW2_PERC_RATE_SF:
                    this.setGw2PercFactor(value.value());
                    retval++;
                    break;

                case GW2_ROUTE_COEFF_SF:
                    this.setGw2RouteFactor(value.value());
                    retval++;
                    break;

                case GW2_STORAGE_CAPACITY_SF:
                    this.setGw2StorageFactor(value.value());
                    retval++;
                    break;

                case SOIL_INFILTRATION_RATE_SF:
                    this.setSoilInfiltrationFactor(value.value());
                    retval++;
                    break;

                case SOIL_INITIAL_STORAGE_SF:
                    this.setSoilInitialFactor(value.value());
                    retval++;
                    break;

                case SOIL_PERC_RATE_SF:
                    this.setSoilPercFactor(value.value());
                    retval++;
                    break;

                case SOIL_STORAGE_CAPACITY_SF:
                    this.setSoilStorageFactor(value.value());
                    retval++;
                    break;

                case SOIL_TENSION_CAPACITY_SF:
                    this.setSoilTensionFactor(value.value());
                    retval++;
                    break;

                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }
        }
        return retval;
    }

    /**
     * Gets the parameter value.
     *
     * @param param
     * @return
     */
    @Override
    public ParameterValue getParameterValue(final Parameter<?> param) {
        // A descriptor that is not a BasinParameter gets an empty new ParameterValue. Percent
        // impervious comes from the inherited getPercentImpervious; scale factors and other types
        // throw.
        ParameterValue retval = new ParameterValue();
        if (param.getDescriptor() instanceof BasinParameter) {
            final BasinParameter type = (BasinParameter) param.getDescriptor();
            final ParameterValue pv;

            switch (type) {
                case SOIL_INITIAL_STORAGE:
                    pv = this.copyInitialStorage();
                    break;
                case GW1_INITIAL_STORAGE:
                    pv = this.copyGw1InitialStorage();
                    break;
                case GW2_INITIAL_STORAGE:
                    pv = this.copyGw2InitialStorage();
                    break;
                case SOIL_INFILTRATION_RATE:
                    pv = this.copyInfiltrationRateValue();
                    break;
                case SOIL_PERC_RATE:
                    pv = this.copyPercRate();
                    break;
                case SOIL_STORAGE_CAPACITY:
                    pv = this.copyStorageCapacity();
                    break;
                case SOIL_TENSION_CAPACITY:
                    pv = this.copyTensionCapacity();
                    break;
                case GW1_STORAGE_CAPACITY:
                    pv = this.copyGw1StorageCapacity();
                    break;
                case GW1_ROUTE_COEFF:
                    pv = this.copyGw1RouteCoeff();
                    break;
                case GW1_PERC_RATE:
                    pv = this.copyGw1PercRate();
                    break;
                case GW2_STORAGE_CAPACITY:
                    pv = this.copyGw2StorageCapacity();
                    break;
                case GW2_ROUTE_COEFF:
                    pv = this.copyGw2RouteCoeff();
                    break;
                case GW2_PERC_RATE:
                    pv = this.copyGw2PercRate();
                    break;
                case PERCENT_IMPERVIOUS:
                    pv = this.getPercentImpervious();
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }
            retval = pv;
        }
        return retval;
    }

    @Override
    public ParameterOwner transform(final ModelParameter param) {
        ParameterOwner owner = null;
        // Claims the parameter only when its model type equals this loss type and its descriptor
        // is a BasinParameter; otherwise returns null.
        if (this.getLossRateType() == param.getModelType()
                && param.getDescriptor() instanceof BasinParameter) {
            owner = this;
        }
        return owner;
    }

    @Override
    public void setIndex(final int digits) {
        // Sets digits on the thirteen layer parameters after the super method. Percent impervious
        // is not set here.
        super.setIndex(digits);
        this.getSoilInitialStorage().setDigits(digits);
        this.getGw1InitialStorage().setDigits(digits);
        this.getGw2InitialStorage().setDigits(digits);
        this.getSoilInfiltrationRate().setDigits(digits);
        this.getSoilStorageCapacity().setDigits(digits);
        this.getSoilTensionCapacity().setDigits(digits);
        this.getSoilPercRate().setDigits(digits);
        this.getGw1StorageCapacity().setDigits(digits);
        this.getGw1RouteCoeff().setDigits(digits);
        this.getGw1PercRate().setDigits(digits);
        this.getGw2StorageCapacity().setDigits(digits);
        this.getGw2RouteCoeff().setDigits(digits);
        this.getGw2PercRate().setDigits(digits);
    }

    /**
     * Gets the list of SMA parameters.
     *
     * @return The list of parameters.
     */
    @Override
    public List<ModelParameter> getDisplayParameters() {
        // The display, summary and input lists hold the same thirteen layer parameters in the same
        // order. Only getAllParameters adds percent impervious.
        List<ModelParameter> list = new ArrayList<>();
        list.add(this.getSoilInitialStorage());
        list.add(this.getGw1InitialStorage());
        list.add(this.getGw2InitialStorage());
        list.add(this.getSoilInfiltrationRate());
        list.add(this.getSoilStorageCapacity());
        list.add(this.getSoilTensionCapacity());
        list.add(this.getSoilPercRate());
        list.add(this.getGw1StorageCapacity());
        list.add(this.getGw1RouteCoeff());
        list.add(this.getGw1PercRate());
        list.add(this.getGw2StorageCapacity());
        list.add(this.getGw2RouteCoeff());
        list.add(this.getGw2PercRate());
        return list;
    }

    /**
     * Creates the list of editable SMA parameters.
     *
     * @return The list of editable parameters.
     */
    @Override
    public List<ModelParameter> getSummaryParameters() {
        List<ModelParameter> list = new ArrayList<>();
        list.add(this.getSoilInitialStorage());
        list.add(this.getGw1InitialStorage());
        list.add(this.getGw2InitialStorage());
        list.add(this.getSoilInfiltrationRate());
        list.add(this.getSoilStorageCapacity());
        list.add(this.getSoilTensionCapacity());
        list.add(this.getSoilPercRate());
        list.add(this.getGw1StorageCapacity());
        list.add(this.getGw1RouteCoeff());
        list.add(this.getGw1PercRate());
        list.add(this.getGw2StorageCapacity());
        list.add(this.getGw2RouteCoeff());
        list.add(this.getGw2PercRate());
        return list;
    }

    /**
     * Creates the list of all SMA parameters, including the impervious
     * parameter.
     *
     * @return The list of parameters.
     */
    @Override
    public List<Parameter<?>> getAllParameters() {
        // Adds the inherited impervious parameter as the fourteenth entry.
        List<Parameter<?>> list = new ArrayList<>();
        list.add(this.getSoilInitialStorage());
        list.add(this.getGw1InitialStorage());
        list.add(this.getGw2InitialStorage());
        list.add(this.getSoilInfiltrationRate());
        list.add(this.getSoilStorageCapacity());
        list.add(this.getSoilTensionCapacity());
        list.add(this.getSoilPercRate());
        list.add(this.getGw1StorageCapacity());
        list.add(this.getGw1RouteCoeff());
        list.add(this.getGw1PercRate());
        list.add(this.getGw2StorageCapacity());
        list.add(this.getGw2RouteCoeff());
        list.add(this.getGw2PercRate());
        list.add(this.getImperviousParameter());
        return list;
    }

    /**
     * Gets the list of parameters for visual display.
     *
     * @return A list of ModelParameter instances.
     */
    @Override
    public List<ModelParameter> getInputParameters() {
        List<ModelParameter> list = new ArrayList<>();
        list.add(this.getSoilInitialStorage());
        list.add(this.getGw1InitialStorage());
        list.add(this.getGw2InitialStorage());
        list.add(this.getSoilInfiltrationRate());
        list.add(this.getSoilStorageCapacity());
        list.add(this.getSoilTensionCapacity());
        list.add(this.getSoilPercRate());
        list.add(this.getGw1StorageCapacity());
        list.add(this.getGw1RouteCoeff());
        list.add(this.getGw1PercRate());
        list.add(this.getGw2StorageCapacity());
        list.add(this.getGw2RouteCoeff());
        list.add(this.getGw2PercRate());
        return list;
    }

    /**
     * The scale factors for this model type.
     *
     * @return
     */
    @Override
    public List<ModelParameter> getOutputParameters() {
        // Scale factor parameters come from the inherited getParameter by their _SF descriptors,
        // in the same order as the layer parameters.
        List<ModelParameter> list = new ArrayList<>();
        list.add(this.getParameter(BasinParameter.SOIL_INITIAL_STORAGE_SF));
        list.add(this.getParameter(BasinParameter.GW1_INITIAL_STORAGE_SF));
        list.add(this.getParameter(BasinParameter.GW2_INITIAL_STORAGE_SF));
        list.add(this.getParameter(BasinParameter.SOIL_INFILTRATION_RATE_SF));
        list.add(this.getParameter(BasinParameter.SOIL_STORAGE_CAPACITY_SF));
        list.add(this.getParameter(BasinParameter.SOIL_TENSION_CAPACITY_SF));
        list.add(this.getParameter(BasinParameter.SOIL_PERC_RATE_SF));
        list.add(this.getParameter(BasinParameter.GW1_STORAGE_CAPACITY_SF));
        list.add(this.getParameter(BasinParameter.GW1_ROUTE_COEFF_SF));
        list.add(this.getParameter(BasinParameter.GW1_PERC_RATE_SF));
        list.add(this.getParameter(BasinParameter.GW2_STORAGE_CAPACITY_SF));
        list.add(this.getParameter(BasinParameter.GW2_ROUTE_COEFF_SF));
        list.add(this.getParameter(BasinParameter.GW2_PERC_RATE_SF));
        return list;
    }

    /**
     * Gets the limits for a given parameter type.
     *
     * @param type
     * @return The limits of the parameter.
     * @throws IllegalArgumentException if the parameter is not supported
     */
    @Override
    public ParameterBounds getBounds(ModelParameter type) {
        // tighten bounds
        ParameterValue pv = getParameterValue(type);
        // getParameterValue throws first for types it does not serve, such as the scale factors.
        // Percent impervious passes there but throws in the switch below. A descriptor that is not
        // a BasinParameter gets bounds built from an empty value, with no step set.
        ParameterBounds pb = new ParameterBounds(pv);

        if (type.getDescriptor() instanceof BasinParameter) {
            final BasinParameter bp = (BasinParameter) type.getDescriptor();
            switch (bp) {
                case SOIL_INITIAL_STORAGE:
                    // Initial storages step by 0.001 with 3 digits. Rates, capacities and
                    // coefficients step by 0.01 with 2 digits.
                    pb.setStep(0.001, 3); // 0.0 to 100.0 %
                    break;
                case GW1_INITIAL_STORAGE:
                    pb.setStep(0.001, 3); // 0.0 to 100.0 %
                    break;
                case GW2_INITIAL_STORAGE:
                    pb.setStep(0.001, 3); // 0.0 to 100.0 %
                    break;
                case SOIL_INFILTRATION_RATE:
                    pb.setStep(0.01, 2); // 0.0 to 500.0 mm/hr
                    break;
                case SOIL_PERC_RATE:
                    pb.setStep(0.01, 2); // 0.0 to 500.0 mm/hr
                    break;
                case SOIL_STORAGE_CAPACITY:
                    pb.setStep(0.01, 2); // 0.0 to 1500.0 mm
                    break;
                case SOIL_TENSION_CAPACITY:
                    pb.setStep(0.01, 2); // 0.0 to 1500.0 mm
                    break;
                case GW1_STORAGE_CAPACITY:
                    pb.setStep(0.01, 2); // 0.0 to 1500.0 mm
                    break;
                case GW1_ROUTE_COEFF:
                    pb.setStep(0.01, 2); // 0.0 to 10000.0 hr
                    break;
                case GW1_PERC_RATE:
                    pb.setStep(0.01, 2); // 0.0 to 500.0 mm/hr
                    break;
                case GW2_STORAGE_CAPACITY:
                    pb.setStep(0.01, 2); // 0.0 to 1500.0 mm
                    break;
                case GW2_ROUTE_COEFF:
                    pb.setStep(0.01, 2); // 0.0 to 10000.0 hr
                    break;
                case GW2_PERC_RATE:
                    pb.setStep(0.01, 2); // 0.0 to 500.0 mm/hr
                    break;

                default:
                    throw new IllegalArgumentException("parameter type = " + bp);
            }
        }
        return pb;
    }

    /**
     * Creates a copy of the SMA parameter with the given key and number of
     * decimal digits.
     *
     * @param key The key of the parameter.
     * @param digits The number of displayable decimal places of this value
     * @return A new parameter.
     * @throws IllegalArgumentException if no parameter has the key
     */
    public static Parameter<?> createParameter(String key, int digits) {
        // Searches PARAMS in order by type name, ignoring case, and copies the first
        // ModelParameter match with the given digits. No match throws IllegalArgumentException
        // naming the key.
        for (final Parameter<?> parameter : PARAMS) {
            if (parameter.getTypeName().equalsIgnoreCase(key)
                    && parameter instanceof ModelParameter) {
                return new ModelParameter(
                        (ModelParameter) parameter, digits);
            }
        }
        throw new IllegalArgumentException(key
                + " is not a valid SoilMoistureAccount parameter");
    }
}
