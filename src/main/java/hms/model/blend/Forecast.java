/*
 * Holds the settings of a forecast alternative and turns them into a run of the basin and
 * meteorologic models. The forecast names a basin model, a met model and up to five zone
 * configurations (loss rate, transform, baseflow, routing, snow), and keeps ten adjustment maps (a
 * zone map and an element map per category) reached through elementsByZone. It also keeps
 * initial-state entries for subbasins, reaches and reservoirs, soil-moisture adjustments, and
 * blending items. compute copies both models, writes the adjustments, initial states and blend
 * settings onto the copied elements, runs a ForecastRun and stamps the compute variant with the
 * run's result time. The entry maps are built lazily from the current basin model and brought back
 * in line with it by notifyBasinChanged, while most notify methods reach NoOpRunListener listeners
 * only when updateLastModified reports a change. printTimes writes the whole state as keyed text
 * lines and loadRecords reads that format back.
 */
package hms.model.blend;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.cache.DataSet;
import hms.cache.ForecastResults;
import hms.model.ModelMethod;
import hms.model.ModelParameter;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.ProjectModels;
import hms.model.project.SimulationVariant;
import hms.util.EventBus;
import hms.util.FileUtil;
import hms.task.GarbageCollectTask;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;
import hms.ParameterValue;
import hms.model.MethodCategory;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinZone;
import hms.model.basin.Reservoir;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.b.BlendMethodType;
import hms.model.basin.b.LinearTaperBlend;
import hms.model.basin.snow.SnowMethod;
import hms.model.Parameter;
import hms.model.Descriptor;
import hms.model.TimeStep;
import hms.model.data.DataUtil;
import hms.model.project.SaveStateRatioSettings;
import hms.model.project.TimeWindow;
import java.text.Collator;
import java.util.Optional;
import java.util.logging.Level;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.routing.VariableType;
import hms.model.basin.snow.ParameterName;
import hms.model.data.PairedDataType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import java.util.Collections;
import java.util.HashSet;
import hms.Messages;
import hms.cache.ElementStateStore;
import hms.model.project.ComputeSpecification;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import hms.HmsVersion;
import hms.model.project.OutputControlMode;
import hms.model.project.SaveTiming;
import hms.util.ParsedLine;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Collection;
import hms.model.project.ComputeListener;
import hms.model.project.Project2;
import hms.model.project.ProjectSettings;
import hms.model.data.SeriesKind;

/**
 * A forecast compute: holds the selected basin and met models, the
 * method settings, the element parameter maps and the adjustments
 * applied when the forecast is computed.
 */
public class Forecast extends ComputeBase implements Comparable
{
   private static final Logger logger = Logger.getLogger(Forecast.class.getName());
   private String name;
   private String basinName;
   private String alternativeName;
   private String description2;
   private ReentrantLock lock4 = new ReentrantLock();
   /**
    * Forecast time. Both constructors make storedTime refer to this same object, so an in-place
    * change through either field is seen through the other.
    */
   private HecTime time;
   /**
    * Time window of the forecast. Both constructors make timeWindow refer to this same object, and
    * getTimeSettings returns it, so start, end, interval and time zone edits all land here.
    */
   private hms.model.project.TimeWindow alternative;
   /**
    * Save-state and start-state settings; getParameters, getSaveStateSettings and getRatioSettings
    * all return this one object.
    */
   private hms.model.project.SaveStateRatioSettings computeStore;
   /**
    * Name of the compute variant in use. Empty selects the default compute, and getRecordPathname
    * builds the F part of record paths from it.
    */
   private String currentComputeName;
   private String basinId;
   private String baseflowMethod;
   /**
    * Zone configuration names per category: lossMethod for loss rate, reservoirId for transform,
    * baseflowMethod2 for baseflow, routingMethod for routing and snowMethod for snow. An empty
    * string means the category has no configuration.
    */
   private String lossMethod;
   private String reservoirId;
   private String baseflowMethod2;
   private String routingMethod;
   private String snowMethod;
   /**
    * Listeners on the zone configuration of each category, replaced by the rebuild methods:
    * lossModel for loss, transformModel for transform, baseflowModel for routing and routingModel
    * for snow. Baseflow uses baseflowElementModel, which is declared further down.
    */
   private ProjectListener lossModel;
   private ProjectListener transformModel;
   private ProjectListener lossConfigBox;
   private ProjectListener baseflowModel;
   private ProjectListener routingModel;
   /**
    * Adjustment maps keyed by ParameterKey (a name plus the parameter's descriptor and index).
    * initElementMaps decides which category and level each one serves, and the private getters
    * return them under names of their own.
    */
   private Map<ParameterKey, ElementBase> infiltrationElements;
   private Map<ParameterKey, ElementBase> surfaceElements;
   private Map<ParameterKey, ElementBase> lossEntries;
   private Map<ParameterKey, ElementBase> baseflowElements;
   private Map<ParameterKey, ElementBase> baseflowEntries;
   private Map<ParameterKey, ElementBase> baseValueMap;
   private Map<ParameterKey, ElementBase> routingElements;
   private Map<ParameterKey, ElementBase> blendMap;
   private Map<ParameterKey, ElementBase> evaporationElements;
   private Map<ParameterKey, ElementBase> gridElements;
   /**
    * Category-and-level index over the ten adjustment maps. put, delete, store and find operations
    * reach the maps only through this index.
    */
   private Map<BasinElementType, Map<ParameterKey, ElementBase>> elementsByZone;
   /**
    * Taken by the put, delete and store methods of the adjustment and entry maps. Because it is
    * reentrant, removeAndRestoreOverride can call setOverrideByCategory while holding it.
    */
   private ReentrantLock entriesLock;
   /**
    * Held for the whole of findLatestTime.
    */
   private ReentrantLock readLock;
   /**
    * Reservoir adjustments by reservoir name; getEntries rebuilds the map whenever it is empty.
    */
   private Map<String, ReservoirAdjustment> reservoirEntries;
   /**
    * Initial baseflow entries by subbasin name; getSubbasinModels rebuilds the map whenever it is
    * empty.
    */
   private Map<String, InitialBaseflow> subbasinModels;
   /**
    * Initial reach outflow entries by reach name; getReachModels rebuilds the map whenever it is
    * empty.
    */
   private Map<String, InitialReachOutflow> hydrographEntries;
   /**
    * Soil-moisture adjustments per zone of the loss configuration; rebuilt by
    * getLossRateAdjustments when empty.
    */
   private Map<CacheKey, SoilMoistureAdjustment> lossRateAdjustments;
   /**
    * Soil-moisture adjustments per subbasin; rebuilt by getSubbasinAdjustments when empty.
    */
   private Map<CacheKey, SoilMoistureAdjustment> elementStates;
   private boolean running;
   /**
    * Reservoir release option. It starts UNDEFINED, is saved on the "Reservoir Release Option"
    * line and is read back with MissingDataMethod.fromDescription.
    */
   private MissingDataMethod status;
   /**
    * Blending switch. When false, applyBlendSettings turns blending off on every element that has
    * a blend, and matchesParameter answers false.
    */
   private boolean ready;
   /**
    * Blending items, one per element name. getItems calls loadItems whenever the list is null or
    * empty.
    */
   private List<BlendingElement> items;
   /**
    * Cache of the basin model's elements. An empty list counts as no cache, and clearBasinElements
    * empties the list in place.
    */
   private List<BasinElement2> basinElements;
   @Deprecated
   private String legacyName;
   /**
    * Full path of the forecast DSS file. getDssFileName returns it, setDssFileName replaces it,
    * and resolveDssFileName derives it from the forecast name.
    */
   private String description;
   /**
    * Log file name inside the forecast directory. ensureLogFile fills it from the run name when
    * empty.
    */
   private String label;
   /**
    * Whether spatial results are saved; read from and written as "Is Save Spatial Results" Yes or
    * No.
    */
   private boolean initialized;
   /**
    * Spatial results write interval. It is written only while initialized is true.
    */
   private int intervalValue;
   /**
    * Basin model proxy found by name. It is replaced by loadBasinProxy when the basin name
    * changes.
    */
   private hms.model.basin.BasinModel3 basinModel;
   /**
    * Basin model acquired from the proxy by getBasin. clearBasinCache releases it through the
    * proxy and sets it back to null.
    */
   private hms.model.basin.BasinModel2 basinRoot;
   /**
    * Version string. saveToFile sets it before writing and loadRecords sets it from the "Version"
    * line.
    */
   private String fileName;
   /**
    * Returned by isSaveRequired. save writes the file only while this is true, and loadFromFile
    * turns it off for a read-only file.
    */
   private boolean adjustmentsEnabled;
   /**
    * Per-basin helper built with the proxy in loadBasinProxy. It is disposed when the basin
    * changes and in dispose.
    */
   private ForecastProject basin;
   /**
    * Listener on the acquired basin model. resetBasinHandles replaces it and releaseTerrainCache
    * removes it.
    */
   private ParameterChecks secondLinkTarget;
   /**
    * Listener on the basin model's element registry. It is managed together with secondLinkTarget.
    */
   private BlendRecomputeHook baseflowElementId;
   private ComputeChangeListener fourthLinkTarget;
   /**
    * One tracker per reach, created by buildReachModels and rebuildReachRoutes and detached by
    * disposeReachHandles.
    */
   List<SpecifiedOutflowTracker> reachHandles;
   /**
    * One TableContext per reservoir, created by loadEntries and detached by disposeReservoirs.
    */
   List<TableContext> reservoirs;
   /**
    * One DssDataContext per subbasin, created by buildSubbasinModels and detached by
    * disposeSubbasinWrappers.
    */
   List<DssDataContext> subbasinWrappers;
   /**
    * Listeners on the project's gage, grid and paired-data containers. Both constructors create
    * them and dispose detaches them.
    */
   private TimeUtils timeUtils;
   private DamOutletType outletType;
   private baseflowConfigBox baseflowConfig;
   private hms.model.project.AnalysisRunner analysisRunner;

    /**
     * Compute variants of this forecast, each with its own execution time and output F part;
     * findOrCreateCompute adds to the list.
     */
    private List<hms.model.project.SimulationVariant> computes;
    private HashMap<String, ForecastResults> forecastResults;
    /**
     * Guards resultsCache and dataSet across clearLastExecution, loadDssRecords, getStoreFor and
     * the spatial-result methods.
     */
    private ReentrantLock basinLock;
    private DataSet dataSet;
    /**
     * Time-series output selection. It starts as ALL and setUnits passes each change to the data
     * export.
     */
    private hms.model.project.OutputControlMode units;

   // passing in the name of the Forecast is optional
   public Forecast(String name, HashMap<String, String> textFields)
   {
      // save name locally
      this.name = name;

      // Names start empty rather than null, so the length checks and collator comparisons
      // elsewhere work on a new forecast.
      basinName = "";
      alternativeName = "";
      description2 = "";

      // initialize the time settings
      time = new HecTime();
      // The time window takes the project's time zone, so this constructor needs a project
      // registered in ProjectDataRegistry.
      TimeZone tz = hms.model.data.ProjectDataRegistry.getProject().projectTimeZone();
      alternative = new hms.model.project.TimeWindow(tz);
      computeStore = new hms.model.project.SaveStateRatioSettings();
      currentComputeName = "";
      basinId = "";
      baseflowMethod = "";

      // No compute variants exist yet. findOrCreateCompute and toRunConfig add them on demand.
      computes = new ArrayList<>();

      dataSet = null;
      forecastResults = null;
      basinLock = new ReentrantLock();

      // New forecasts write all time-series output until setUnits or a "Time-SeriesOutput" line
      // chooses otherwise.
      units = hms.model.project.OutputControlMode.ALL;

      // set default methods to none
      lossMethod = "";
      reservoirId = "";
      baseflowMethod2 = "";
      routingMethod = "";
      snowMethod = "";
      // Blending starts enabled, so applyBlendSettings uses the items' own settings.
      ready = true;

      // create empty list
      items = new ArrayList<BlendingElement>();

      // initialize the DSS file names
      resolveLegacyDssFileName(null);
      // Passing null leaves the input DSS name empty without touching the disk. The forecast DSS
      // file is then named from the forecast name and created when absent, so constructing a
      // forecast can create a file.
      resolveDssFileName(this.name);

      // Must follow the creation of time and alternative, because loadDefaults makes storedTime
      // and timeWindow refer to those objects.
      loadDefaults();

      // Starts true, so the first save writes the file.
      adjustmentsEnabled = true;

      // reset basin references
      basinModel = null;
      basinRoot = null;
      basin = null;
      secondLinkTarget = null;
      baseflowElementId = null;
      // Listener created with this forecast and unregistered in dispose.
      fourthLinkTarget = new ComputeChangeListener(this);

      reachHandles = new ArrayList<SpecifiedOutflowTracker>();
      reservoirs = new ArrayList<TableContext>();
      subbasinWrappers = new ArrayList<DssDataContext>();

      // listeners on the project data managers
      timeUtils = new TimeUtils(hms.model.data.ProjectDataRegistry.getGageData(), this);

      // Each listener is handed this forecast and its project data container. dispose detaches all
      // three.
      outletType = new DamOutletType(hms.model.data.ProjectDataRegistry.getGridData(), this);

      baseflowConfig = new baseflowConfigBox(hms.model.data.ProjectDataRegistry.getPairedDataContainer(), this);

      // initialize element maps
      initElementMaps();

      // initialize adjustment maps
      reservoirEntries = new HashMap<String, ReservoirAdjustment>();
      // The entry maps start empty, and each getter builds its map from the basin model on first
      // read.
      subbasinModels = new HashMap<String, InitialBaseflow>();
      hydrographEntries = new HashMap<String, InitialReachOutflow>();
      lossRateAdjustments = new HashMap<CacheKey, SoilMoistureAdjustment>();
      elementStates = new HashMap<CacheKey, SoilMoistureAdjustment>();


      // Undefined until setState or a "ReservoirReleaseOption" line gives a value.
      status = MissingDataMethod.UNDEFINED;

      // The locks are created only after all maps exist; the constructor itself takes neither.
      entriesLock = new ReentrantLock();
      readLock = new ReentrantLock();
    }

   /**
    * Defaults for the fields the constructor does not set: empty description and meteorologic
    * model names, and the forecast time and time window the constructor has just created.
    */
   private void loadDefaults()
   {
      // Runs from the first constructor after time and alternative exist. storedTime and
      // timeWindow become the same objects, not copies, so a change through either name is seen
      // through the other.
      controlName = "";
      metName = "";
      storedTime = time;
      timeWindow = alternative;
   }

   /**
    * Create a new forecast from another forecast.
    *
    * @param forecast source forecast
    * @param name name of the new forecast
    */
    public Forecast(Forecast forecast, String name) 
    {
        // Copies a forecast under a new name. The base class copies its part first; then names,
        // times, method names and all entries are taken over, with every element, adjustment and
        // entry rebuilt with this forecast as owner.
        super(forecast);

        this.name = name;

        // save most properties from specified Forecast
        controlName = forecast.getControlName();
        // Name fields start empty so that setBasinName and setMetName see a change and run their
        // checks against the project.
        basinName = "";
        metName = "";
        alternativeName = "";
        description2 = "";

        // The basin name is set before the method names, because the rebuild calls below read zone
        // configurations through getBasin.
        setBasinName(forecast.getBasinName());
        setMetName(forecast.getMetName());

        // New HecTime, TimeWindow and settings objects are built from the source's values, and
        // storedTime and timeWindow are made to refer to them as in the first constructor.
        time = new HecTime(forecast.getStoredTime());
        alternative = new hms.model.project.TimeWindow(forecast.getTimeWindow());
        storedTime = time;
        timeWindow = alternative;
        computeStore = new hms.model.project.SaveStateRatioSettings(forecast.getRatioSettings());
        currentComputeName = "";
        basinId = "";
        baseflowMethod = "";
        computes = new ArrayList<>();

        dataSet = null;
        forecastResults = null;
        basinLock = new ReentrantLock();

        // copy methods from specified run
        units = forecast.getOutputType();
        // Each method name is taken over, and its zone-configuration listener is rebuilt only when
        // the name is non-empty. Transform uses rebuildTransformModel, baseflow
        // rebuildBaseflowElementModel, routing rebuildBaseflowModel and snow rebuildRoutingModel.
        lossMethod = forecast.getLossMethod();

        if ((lossMethod != null) && (lossMethod.length() > 0)) 
            rebuildLossModel();

        reservoirId = forecast.getTransformMethod();

        if ((reservoirId != null) && (reservoirId.length() > 0)) 
            rebuildTransformModel();
            

        baseflowMethod2 = forecast.getBaseflowMethod();

        if ((baseflowMethod2 != null) && (baseflowMethod2.length() > 0))
            rebuildBaseflowElementModel();

        routingMethod = forecast.getRoutingMethod();

        if ((routingMethod != null) && (routingMethod.length() > 0))
            rebuildBaseflowModel();

        snowMethod = forecast.getSnowMethod();

        if ((snowMethod != null) && (snowMethod.length() > 0))
            rebuildRoutingModel();

            

        // initialize the DSS file names
        resolveLegacyDssFileName(forecast.getLegacyName());
        // The input DSS name follows the source's, and the forecast DSS file follows the new name,
        // so both forecasts never share one output file.
        resolveDssFileName(this.name);

        // An empty label makes ensureLogFile derive the log name from the new run name.
        label = "";
        adjustmentsEnabled = true;
        // The blending switch is copied from the source.
        ready = forecast.isReady();

        // copy items from specified Forecast
        copyItems(forecast);


        // Tracker lists start empty; the entry getters fill them when the entries are built.
        reachHandles = new ArrayList<SpecifiedOutflowTracker>();
        reservoirs = new ArrayList<TableContext>();
        subbasinWrappers = new ArrayList<DssDataContext>();

        // initialize element maps
        initElementMaps();

        // copy element maps
        copyBasinElementMaps(forecast);

        // copy the adjustment settings
        copyReservoirEntries(forecast);
        // Entries are copied after initElementMaps. Reading the source through its getters builds
        // the source's entries first when they are empty.
        copySubbasinModels(forecast);
        copyReachEntries(forecast);
        copyLossRateAdjustments(forecast);
        copySubbasinAdjustments(forecast);

        entriesLock = new ReentrantLock();
        readLock = new ReentrantLock();

        // The reservoir release option is copied as is.
        status = forecast.getState();

      // reset basin references
      basinRoot = null;
      // Listeners on the basin model are dropped, while the proxy and ForecastProject set up by
      // setBasinName are kept.
      secondLinkTarget = null;
      baseflowElementId = null;
      fourthLinkTarget = new ComputeChangeListener(this);

      // listeners on the project data managers
      timeUtils = new TimeUtils(hms.model.data.ProjectDataRegistry.getGageData(), this);

      outletType = new DamOutletType(hms.model.data.ProjectDataRegistry.getGridData(), this);

      baseflowConfig = new baseflowConfigBox(hms.model.data.ProjectDataRegistry.getPairedDataContainer(), this);
   }


    private String resolveDssFileName(String currentComputeName)
    {
        // The parameter carries the forecast name in every call shown. The path is that name made
        // file-safe with a .dss extension inside the project directory. A NullPointerException,
        // such as when no project is registered, falls back to the project's DSS file, and if that
        // fails too the name stays empty.
        try
        {
            description = "";
            String converted = FileUtil.buildSafeFileName(currentComputeName, ".dss");
            description = FileUtil.joinPath(hms.model.data.ProjectDataRegistry.getProject().projectDirectory(), converted);
        }
        catch (NullPointerException e)
        {
            try
            {
                description = hms.model.data.ProjectDataRegistry.getProject().projectDSSFileName();
            }
            catch (NullPointerException ex)
            {
                // no project available; keep the current name
            }
        }

        // if the file does not yet exist, create an empty one
        if (!HecDSSFileAccess.doesDSSFileExist(description))
        {
            // Opening and closing a HecDataManager on the missing path is how the empty file gets
            // made, so every call can write to disk.
            new HecDataManager(description).close();
            Object fileUtil = null;
        }

        // Also stored in description, so callers may ignore the return value.
        return description;
    }

    @Deprecated
    private String resolveLegacyDssFileName(String baseName)
    {
        // check if a name was given
        if (baseName == null || baseName.length() < 1)
        {
            // A null or empty base name means no input DSS file, and nothing is created on disk.
            legacyName = "";
            return legacyName;
        }

        try
        {
            legacyName = "";
            String converted = FileUtil.buildSafeFileName(baseName, ".dss");
            // Same naming as resolveDssFileName: file-safe base name with .dss in the project
            // directory, with a fallback to the project's DSS file.
            legacyName = FileUtil.joinPath(hms.model.data.ProjectDataRegistry.getProject().projectDirectory(), converted);
        }
        catch (NullPointerException e)
        {
            try
            {
                legacyName = hms.model.data.ProjectDataRegistry.getProject().projectDSSFileName();
            }
            catch (NullPointerException ex)
            {
                // no project available; keep the current name
            }
        }

        // if the file does not yet exist, create an empty one
        if (!HecDSSFileAccess.doesDSSFileExist(legacyName))
        {
            // A missing file is created empty here too.
            new HecDataManager(legacyName).close();
            Object fileUtil = null;
        }

        // return the new DSS file name
        return legacyName;
    }

    private void copyItems(Forecast source)
    {
        // copy the items of the source forecast
        items = new ArrayList<BlendingElement>();
        // Each item is rebuilt with this forecast as owner. getItems on the source loads the
        // source's items first when its list is empty.
        List<BlendingElement> original = source.getItems();

        for (Iterator<BlendingElement> it = original.iterator(); it.hasNext();)
        {
            BlendingElement element = it.next();
            BlendingElement newElem = new BlendingElement(element, this);
            items.add(newElem);
        }
    }


    private void initElementMaps()
    {
        // Creates the ten maps and binds them in elementsByZone. The binding, not the field name,
        // decides what each holds: infiltrationElements loss zone, surfaceElements transform zone,
        // lossEntries baseflow zone, baseflowElements routing zone, baseflowEntries snow zone,
        // baseValueMap loss element, routingElements transform element, blendMap baseflow element,
        // evaporationElements routing element, gridElements snow element.
        infiltrationElements = new HashMap<ParameterKey, ElementBase>();
        surfaceElements = new HashMap<ParameterKey, ElementBase>();
        lossEntries = new HashMap<ParameterKey, ElementBase>();
        baseflowElements = new HashMap<ParameterKey, ElementBase>();
        baseflowEntries = new HashMap<ParameterKey, ElementBase>();
        baseValueMap = new HashMap<ParameterKey, ElementBase>();
        routingElements = new HashMap<ParameterKey, ElementBase>();
        blendMap = new HashMap<ParameterKey, ElementBase>();
        evaporationElements = new HashMap<ParameterKey, ElementBase>();
        gridElements = new HashMap<ParameterKey, ElementBase>();
        elementsByZone = new HashMap<BasinElementType, Map<ParameterKey, ElementBase>>();
        elementsByZone.put(BasinElementType.LOSS_RATE_ZONE, infiltrationElements);
        elementsByZone.put(BasinElementType.TRANSFORM_ZONE, surfaceElements);
        elementsByZone.put(BasinElementType.BASEFLOW_ZONE, lossEntries);
        elementsByZone.put(BasinElementType.REACH_ROUTING_ZONE, baseflowElements);
        elementsByZone.put(BasinElementType.SNOW_ZONE, baseflowEntries);
        elementsByZone.put(BasinElementType.LOSS_RATE_ELEMENT, baseValueMap);
        elementsByZone.put(BasinElementType.TRANSFORM_ELEMENT, routingElements);
        elementsByZone.put(BasinElementType.BASEFLOW_ELEMENT, blendMap);
        elementsByZone.put(BasinElementType.REACH_ROUTING_ELEMENT, evaporationElements);
        elementsByZone.put(BasinElementType.SNOW_ELEMENT, gridElements);
    }

   /**
    * Copies the component basin element maps from the source Forecast
    * @param forecast source Forecast
    */
    private void copyBasinElementMaps(Forecast forecast) 
    {
        // Each source map goes to the target map returned by the same getter, so each category and
        // level lands in its own map on both sides.
        copyElementMap(forecast.getInfiltrationElements(), getInfiltrationElements());
        copyElementMap(forecast.getSurfaceElements(), getSurfaceElements());
        copyElementMap(forecast.getTransformElements(), getTransformElements());
        copyElementMap(forecast.getBaseflowElements(), getBaseflowElements());
        copyElementMap(forecast.getTemperatureElements(), getTemperatureElements());
        copyElementMap(forecast.getSnowElements(), getSnowElements());
        copyElementMap(forecast.getRoutingElements(), getRoutingElements());
        copyElementMap(forecast.getPrecipitationElements(), getPrecipitationElements());
        copyElementMap(forecast.getEvaporationElements(), getEvaporationElements());
        copyElementMap(forecast.getGridElements(), getGridElements());
    }

   /**
    * Copies the elements in the source Map to the target map
    * @param source source Map
    * @param target target Map
    */
    private void copyElementMap(Map<ParameterKey, ElementBase> source, Map<ParameterKey, ElementBase> target)
    {
        // copy the elements to the target map
        for (ParameterKey key : source.keySet()) 
        {
            // Keys are shared with the source, while each value is rebuilt with this forecast as
            // owner.
            target.put(key, new ElementBase(source.get(key), this));
        }
    }

    @Override
    public void dispose()
    {
        // After the base class, the DSS file is closed if it exists, and basin listeners,
        // zone-configuration listeners and per-element trackers are released. Then the
        // data-container listeners are detached and cached models, runners and results are
        // dropped.
        super.dispose();

        stringContainer buf = new stringContainer();
        // cleanDSSFileName writes the cleaned path into buf, and that path is what gets checked
        // and closed.
        HecDataManager.cleanDSSFileName(getDssFileName(), buf);
        if (HecDataManager.doesDSSFileExist(buf.toString())) 
        {
            HecDataManager dssFile = new HecDataManager(buf.toString());
            dssFile.closeDSSFile();
        }

        // dispose all of the forecast components
        releaseTerrainCache();
        // Releases the acquired basin model through the proxy and empties the element cache.
        clearBasinCache();

        // Zone-configuration listeners of all five categories.
        releaseLossModel();
        releaseTransformModel();
        releaseBaseflowElementModel();
        releaseBaseflowModel();
        releaseRoutingModel();

        // The per-subbasin, per-reach and per-reservoir trackers are detached and their lists
        // emptied.
        disposeSubbasinWrappers();
        disposeReachHandles();
        disposeReservoirs();

        // clean up resources
        if (fourthLinkTarget != null) 
        {
            // Unregisters the compute change listener, then drops the reference so it is
            // unregistered only once.
            fourthLinkTarget.unregister();
            fourthLinkTarget = null;
        }

        if (basin != null) 
        {
            basin.dispose();
            basin = null;
        }

        if (timeUtils != null) 
        {
            timeUtils.detach();
            timeUtils = null;
        }

        if (outletType != null) 
        {
            outletType.detach();
            outletType = null;
        }

        if (baseflowConfig != null) 
        {
            baseflowConfig.detach();
            baseflowConfig = null;
        }

        basinModel = null;
        analysisRunner = null;
        forecastResults = null;
        dataSet = null;
    }

    public boolean hasLastExecution(String computeName)
    {
        // A null or empty name defers to the base class's default compute. Otherwise
        // findOrCreateCompute adds a variant of that name when none exists, so asking about an
        // unknown compute enlarges getComputes.
        if (computeName == null || computeName.length() < 1)
        {
            // use the default compute
            return super.hasLastExecution();
        }

        boolean lastExecution = false;
        SimulationVariant compute = findOrCreateCompute(computeName);

        // True only when the variant has a defined execution time.
        if (compute != null && compute.getExecutionTime().isDefined()) 
        {
            lastExecution = true;
        }

        return lastExecution;
    }

    public boolean isUpToDate(String computeName)
    {
        // A null or empty name defers to the base class's check of the default compute.
        if (computeName == null || computeName.length() < 1)
        {
            // use the default compute
            return super.isUpToDate();
        }

        boolean upToDate = false;
        // Holds the forecast's lock while reading the variant and modification times.
        lock.lock();

        try
        {
            HecTime execTime = new HecTime(10);
            // This lookup also adds a variant of that name when none exists.
            SimulationVariant compute = findOrCreateCompute(computeName);

            if (compute != null && compute.getExecutionTime().isDefined()) 
            {
                execTime.set(compute.getExecutionTime());
            }

            // Up to date only when both times are defined and the last modification is at or
            // before the execution. For example, modified 10:00 and executed 10:05 gives true;
            // modified 10:10 gives false.
            if (getLastModified() != null && getLastModified().isDefined()
                    && execTime != null && execTime.isDefined()
                    && getLastModified().lessThanEqualTo(execTime)) 
            {
                upToDate = true;
            }
        }
        finally 
        {
            lock.unlock();
        }

        return upToDate;
    }

    private void disposeReachHandles() 
    {    // clean up
        // The loop walks a copy of the list, so it is unaffected if a tracker's detach changes
        // reachHandles.
        List<SpecifiedOutflowTracker> tmp = new ArrayList<SpecifiedOutflowTracker>(reachHandles);
        for (SpecifiedOutflowTracker listener : tmp) 
        {
            listener.detach();
        }

        // The list is emptied after every tracker is detached.
        reachHandles.clear();
    }

    private void disposeReservoirs() 
    {   // clean up
        // Copy first, as in disposeReachHandles.
        List<TableContext> tmp = new ArrayList<TableContext>(reservoirs);
        for (TableContext listener : tmp) 
        {
            listener.detach();
        }

        reservoirs.clear();
    }

    private void disposeSubbasinWrappers() 
    {

        // Copy first, as in disposeReachHandles.
        List<DssDataContext> tmp = new ArrayList<DssDataContext>(subbasinWrappers);
        for (DssDataContext listener : tmp) 
        {
            listener.detach();
        }

        subbasinWrappers.clear();
    }

    @Override
    public ComputeType getType() 
    {
        // Tells callers of the base class which kind of compute this is.
        return ComputeType.FORECAST;
    }

   /**
    * Registers listeners on the given basin model
    * @param basin basin model
    */
    void resetBasinHandles(hms.model.basin.BasinModel2 basin) 
    {

        // clean up resources
        if (secondLinkTarget != null) 
        {
            // Replaces the basin-model listener and the element-registry listener with new ones on
            // the given model. The old pair is released first, so this forecast keeps one pair at
            // a time.
            secondLinkTarget.dispose();
            secondLinkTarget = null;
        }

        // clean up resources
        if (baseflowElementId != null) 
        {
            baseflowElementId.detach();
            baseflowElementId = null;
        }

        // register listener on the basin model
        secondLinkTarget = new ParameterChecks(basin, this);
        // register listener on the basin elements
        baseflowElementId = new BlendRecomputeHook(basin.getElementRegistry(), this);
    }


   /**
    * Releases the listeners registered on the basin model
    */
    final void releaseTerrainCache()
    {
        // release the basin model listener
        if (secondLinkTarget != null) 
        {
            // Pairs with resetBasinHandles. It is called before a basin change and in dispose, and
            // does nothing when no listeners exist.
            secondLinkTarget.dispose();
            secondLinkTarget = null;
        }

        // release the basin element listener
        if (baseflowElementId != null) 
        {
            baseflowElementId.detach();
            baseflowElementId = null;
        }

    }

    public int countErrors() 
    {
        // Each problem is posted to the display list and counted, and compute refuses to run while
        // the count is positive. The checks run in this order: basin name and model, met name and
        // model, DSS file, time window, forecast time, then validate() on every initial baseflow,
        // reservoir, reach and soil-moisture entry.
        int errorCount = 0;
        Object[] fields = new Object[1];
        fields[0] = getRunName();
        // validate that the basin model name is valid
        String basinName = getBasinName();


            // An empty name and an unknown model are reported separately. getBasin loads and
            // acquires the model as a side effect of the check.
            if (basinName == null || basinName.length() == 0) 
            {
                ErrorProcessor.notifyError(15007, fields, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            } 
            else
            {
                // check that the basin model exists
                if (getBasin() == null) 
                {
                    Object[] txtFields = new Object[2];
                    txtFields[0] = basinName;
                    txtFields[1] = getRunName();
                    ErrorProcessor.notifyError(15008, txtFields, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            } 


        // validate that the met model name is valid
        String metName = getMeteorologyName();

            // Met model checks mirror the basin ones, using the project's met proxy lookup.
            if (metName == null || metName.length() == 0) 
            {
                ErrorProcessor.notifyError(15009, fields, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            } 
            else
            {
                // check that the met model exists
                if (hms.model.data.ProjectDataRegistry.getProject().getMetProxy(metName) == null) 
                {
                    Object[] txtFields = new Object[2];
                    txtFields[0] = metName;
                    txtFields[1] = getRunName();
                    ErrorProcessor.notifyError(15010, txtFields, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            } 

            
            // check the forecast DSS file
            String dssName = getDssFileName();
            File dssFile = new File(dssName);
            // Reported only when the file does not exist and also cannot be written.
            if (!dssFile.exists() && !dssFile.canWrite()) 
            {
                Object[] txtFields = new Object[1];
                txtFields[0] = dssName;
                ErrorProcessor.notifyError(15014, txtFields, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            }

            
            // ensure the forecast has a valid time window
            errorCount += getTimeSettings().validate(getRunName());

            // ensure the forecast has a valid start time
            HecTime fcastStart = getStoredTime();
            // The forecast time must be defined and lie within the window: before getCurrentTime
            // (the window start) or after getEndTime is one error. For example, a window of 1 Jan
            // to 5 Jan with a forecast time of 6 Jan fails the second test.
            if (!fcastStart.isDefined()) 
            {
                ErrorProcessor.notifyError(15011, fields, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            } 
            else
            {
                // ensure start is on or after the current time
                if (fcastStart.lessThan(this.getCurrentTime())) 
                {
                    ErrorProcessor.notifyError(15012, fields, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                } 
                else if (fcastStart.greaterThan(this.getEndTime())) 
                {
                    ErrorProcessor.notifyError(15013, fields, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            } 

            // validate sub-basin parameters
            Set<String> keys = getSubbasinModels().keySet();
            for (String key : keys) 
            {
                errorCount += getSubbasinModel(key).validate();
            }

            // validate reservoir adjustments
            List<ReservoirAdjustment> entries = new ArrayList<ReservoirAdjustment>(getEntries().values());
            for (ReservoirAdjustment entry : entries) 
            {
                errorCount += entry.validate();
            }


            // validate reach parameters
            keys = getReachModels().keySet();
            for (String key : keys) 
            {
                errorCount += getReachModel(key).validate();
            }

            // validate sub-basin adjustments
            Map<CacheKey, SoilMoistureAdjustment> adjustmentModels = getSubbasinAdjustments();
            // Subbasin soil-moisture adjustments, then zone-level loss-rate adjustments, each
            // adding its own validate count.
            Set<CacheKey> keyList = adjustmentModels.keySet();
            for (CacheKey key : keyList) 
            {
                errorCount += adjustmentModels.get(key).validate();
            }

            // validate loss rate adjustments
            adjustmentModels = getLossRateAdjustments();
            keyList = adjustmentModels.keySet();
            for (CacheKey key : keyList) 
            {
                errorCount += adjustmentModels.get(key).validate();
            }

        return errorCount;
    }

    public synchronized hms.model.project.AnalysisRunner getProjectPart()
    {
        // Created once on first request and reused afterwards; the method is synchronized, so two
        // threads cannot create two runners.
        if (analysisRunner == null) 
        {
            analysisRunner = new hms.model.project.AnalysisRunner(1);
        }

        return analysisRunner;
    }

    @Override
    public void clearLastExecution()
    {
        // After the base class clears its execution time, every cached results store is closed and
        // dropped, and the spatial data set's file is deleted. Both steps run under basinLock,
        // which getStoreFor and the data-set methods share.
        super.clearLastExecution();

        basinLock.lock();

        try 
        {
            // release the cached forecast results
            if (resultsCache != null) 
            {
                for (ForecastResults forecastResult : resultsCache.values()) 
                {
                    forecastResult.close();
                }

                // Setting the cache to null makes getStoreFor start a new map and create fresh
                // stores.
                resultsCache = null;
            }

            // erase the last execution data set
            if (dataSet != null) 
            {
                dataSet.deleteFile();
                dataSet = null;
            }
        } 
        finally
        {
            basinLock.unlock();
        }
    }



   /**
    * Computes the named compute of this forecast alternative (the current one when the name is
    * null or empty).
    *
    * @return 0 on successful completion, -1 otherwise
    */
    public int compute(String computeName, boolean detailed)
    {
        // A non-empty name switches the current compute first, which also points the registry's
        // compute spec and run name at this forecast. A null or empty name runs whatever compute
        // is current.
        if (computeName != null && !computeName.isEmpty())
        {
            setCurrentComputeName(computeName);
        }
        return compute(detailed);
    }

    /** Marks the forecast computed or not: a failed compute drops the last execution and its results. */
    public void setComputed(boolean computed)
    {
        // Only false does anything; true leaves the last execution as it is.
        if (!computed)
        {
            clearLastExecution();
        }
    }

   /**
    * Executes the Forecast Run
    * @param detailed passed on to the forecast run
    * @return integer status (0 = successful completion;
    *         -1 = validation errors or failed compute)
    */
    public int compute(boolean detailed)
    {
      // Stays 0 unless the run reports failure.
      int completionStatus = 0;

      // validate model properties
      if (countErrors() > 0)
      {
         // countErrors has already posted its messages; nothing is copied or run.
         return -1;
      }

      // retrieve the project and create the forecast run
      Project project = ProjectDataRegistry.getProject();
      // The run gets the project, this forecast and the detail flag, and is filled with copies of
      // the models below.
      ForecastRun forecast = new ForecastRun(project, this, detailed);

      // retrieve a deep copy of the met model
      MetProxy metProxy = project.getMetProxy(getMeteorologyName());
      // The met model is loaded, acquired, copied and released at once, so the run works on a copy
      // and the project's model is not held during the run.
      metProxy.loadFromProject();

      MetModel metModel = metProxy.acquire();
      MetModel metCopy = new MetModel(metModel);
      forecast.setMeteorology(metCopy);
      metProxy.release();

      // retrieve a deep copy of the basin model
      BasinModel3 basinProxy = project.getBasinProxy(getBasinName());
      // The basin model is copied the same way, but release waits until the element list has been
      // taken from the copy.
      basinProxy.loadFromProjectDirectory();

      BasinModel2 basinModel = basinProxy.acquireModel();
      BasinModel2 basinCopy = new BasinModel2(basinModel);
      forecast.setBasin(basinCopy);

      // The run reads this forecast's settings through the specification.
      forecast.setSpecification(this);

      // get the basin elements
      List<BasinElement2> elementList = basinCopy.getElementsOfType(ElementType.UNSPECIFIED);
      // The element list comes from the copy, so every adjustment written below changes only the
      // copied elements.
      forecast.setBasinElements(elementList);
      basinProxy.release();

      // Snapshot of the two copies; it is detached after the run.
      ProjectModels modelSnapshot = ProjectModels.create(basinCopy, metCopy);

      // register the element names
      List<String> tinNames = new ArrayList<String>(elementList.size());
      for (BasinElement2 element : elementList)
      {
         tinNames.add(element.getName());
      }
      // The results store of the current compute keeps only elements present in this basin copy.
      getStateStore().retainElements(tinNames);
      // Components are attached after the basin, meteorology, specification and element list are
      // set.
      forecast.attachComponents();

      // disable the elements while the values are applied
      for (BasinElement2 element : elementList) 
      {
         // Tracking is turned off on every element before the values below are written and turned
         // back on afterwards.
         element.setTrackingEnabled(false);
      }

      // copy all of the alternative values
      applyAlternativeValues(elementList);
      // Blend settings go after the parameter adjustments and initial states; both set
      // lastModified on the elements they touch.
      applyBlendSettings(elementList);

      // re-enable the elements
      for (BasinElement2 element : elementList) 
      {
         element.setTrackingEnabled(true);
      }

      // toRunConfig finds or creates the variant of the current compute and sets its F part.
      // updateCompute then writes its execution time into the matching listed variant, or adds the
      // variant when none matches.
      SimulationVariant compute = toRunConfig();

      updateCompute(compute);

      HecTime execTime = compute.getExecutionTime();
      // The run starts from the variant's last execution time. If the forecast was modified after
      // that time, the run is told a full compute is required.
      forecast.setCurrentTime(execTime);
      // Lets applyForecastValues apply the soil-moisture adjustments during this run; it clears
      // the flag when a pass finds nothing to apply.
      this.soilMoistureUpdatePending = true;

      if (getLastModified().greaterThan(execTime))
      {
         forecast.setComputeRequired();
      }

      // execute the forecast model
      finalizeRun(forecast);

      // Listeners are told the outcome before the execution time is updated.
      boolean completedSuccessfully = forecast.isSuccessful();
      notifyEnd(forecast, completedSuccessfully);

      // update execution time to indicate that the model ran to completion
      if (completedSuccessfully)
      {
         // update execution time stamp
         compute.setExecutionTime(forecast.getResultTime());
      }
      else
      {
         // flag the compute as having failed
         completionStatus = -1;
      }

      // reload all records to ensure datasets are current
      loadDssRecords(true);

      // close all of the retrieved models (the run released the copies when its compute ended)
      forecast.close();
      // The snapshot is detached after the run is closed, and a garbage-collection task is queued
      // on the event bus.
      modelSnapshot.detach();
      EventBus.submitTask(new GarbageCollectTask());

      // return error code
      return completionStatus;
   }

    /**
     * Same sequence as compute, but limited to the element list that the basin copy returns for
     * the named element. Element names are not registered here. Returns 0 on success and -1 on
     * validation errors or a failed run.
     */
    public int computeSubset(String elementName, boolean detailed)
    {
        // current status
        int completionStatus = 0;

        // Same validation as compute; any error stops the subset run.
        int errorCount = countErrors();

        // validate model properties
        if (errorCount > 0) 
        {
            return -1;
        }

        // retrieve the project and create the forecast run
        Project project = ProjectDataRegistry.getProject();
        // Same setup as compute: model copies, specification and element list feed one
        // ForecastRun.
        ForecastRun forecast = new ForecastRun(project, this, detailed);

        // retrieve a deep copy of the met model
        MetProxy metProxy = project.getMetProxy(getMeteorologyName());
        metProxy.loadFromProject();

        MetModel metModel = metProxy.acquire();
        MetModel metCopy = new MetModel(metModel);
        forecast.setMeteorology(metCopy);
        metProxy.release();

        // retrieve a deep copy of the basin model
        BasinModel3 basinProxy = project.getBasinProxy(getBasinName());
        basinProxy.loadFromProjectDirectory();

        BasinModel2 basinModel = basinProxy.acquireModel();
        BasinModel2 basinCopy = new BasinModel2(basinModel);
        forecast.setBasin(basinCopy);

        forecast.setSpecification(this);

        // get the elements computed for the named element
        BasinElement2 element = basinCopy.findElementByName(elementName);
        // Only the element tree that the copy gives for the named element is passed to the run and
        // adjusted; the rest of the copy is left as is.
        List<BasinElement2> elementList = basinCopy.getElementTree(element);

        forecast.setBasinElements(elementList);
        basinProxy.release();

        ProjectModels modelSnapshot = ProjectModels.create(basinCopy, metCopy);

        // Unlike compute, the results store is not trimmed to these elements before components are
        // attached.
        forecast.attachComponents();

        // disable the elements while the values are applied
        for (BasinElement2 elementBase : elementList) 
        {
            elementBase.setTrackingEnabled(false);
        }

        // copy all of the alternative values
        applyAlternativeValues(elementList);
        applyBlendSettings(elementList);

        // re-enable the elements
        for (BasinElement2 elementBase : elementList) 
        {
            elementBase.setTrackingEnabled(true);
        }

        SimulationVariant compute = toRunConfig();

        updateCompute(compute);

        HecTime execTime = compute.getExecutionTime();
        forecast.setCurrentTime(execTime);

        // Same rule as compute: a modification after the last execution forces a full compute.
        if (getLastModified().greaterThan(execTime)) 
        {
            forecast.setComputeRequired();
        }

        // execute the forecast model
        this.soilMoistureUpdatePending = true;
        // Set just before the run; applyForecastValues may clear it during the run.
        finalizeRun(forecast);

        boolean completedSuccessfully = forecast.isSuccessful();
        notifyEnd(forecast, completedSuccessfully);

        // update execution time to indicate that the model ran to completion
        if (completedSuccessfully)
        {
            // update execution time stamp
            compute.setExecutionTime(forecast.getResultTime());
        } 
        else 
        {
            // flag the compute as having failed
            completionStatus = -1;
        }

        // reload all records to ensure datasets are current
        loadDssRecords(true);

        // close all of the retrieved models (the run released the copies when its compute ended)
        forecast.close();
        modelSnapshot.detach();
        EventBus.submitTask(new GarbageCollectTask());

        // return error code
        return completionStatus;
    }

    public int copyRecords(String targetFileName, String rename)
    {
        // Copies every record whose F part is the current compute's path into targetFileName, with
        // the F part replaced by rename. It returns the number copied, or -1 when out of date, -2
        // when this DSS file cannot be opened, -3 when nothing matches, -4 when the target cannot
        // be opened, and -5 when the copy count is below 1.
        if (!isUpToDate())
        {
            // flag that a new compute is required
            return -1;
        }

        // open the forecast and rename the records
        HecDSSUtilities input = new HecDSSUtilities();

        if (input.setDSSFileName(getDssFileName(), true) == 0)
        {
            // Wildcards on parts A to E select every record of this forecast's compute by its F
            // part alone.
            DSSPathname path = new DSSPathname();
            path.setAPart("*");
            path.setBPart("*");
            path.setCPart("*");
            path.setDPart("*");
            path.setEPart("*");
            path.setFPart(getRecordPathname());

            // List.of turns the catalog array into an unmodifiable list.
            List<String> oldPaths = List.of(input.getCatalog(false, path.toString()));

            if (oldPaths.isEmpty())
            {
                input.close();
                return -3;
            }
            else
            {
                // The renamed paths are built in the same order as oldPaths, so each old path
                // pairs with its new one. For example, /A/B/FLOW/01JAN2020/1HOUR/FOR:Run1/ with
                // rename X becomes /A/B/FLOW/01JAN2020/1HOUR/X/.
                Vector<String> vrPaths = new Vector<>();
                for (String oldPath : oldPaths)
                {
                    DSSPathname newPath = new DSSPathname(oldPath);
                    newPath.setFPart(rename);
                    vrPaths.add(newPath.getPathname());
                }

                // copy the renamed records to the target file
                HecDSSUtilities output = new HecDSSUtilities();

                if (output.setDSSFileName(targetFileName, false) == 0)
                {
                    Object[] txtFields = new Object[2];
                    txtFields[0] = oldPaths.size();
                    txtFields[1] = targetFileName;
                    // A note with the record count and target file goes out before the copy
                    // starts.
                    ErrorProcessor.notifyError(15025, txtFields, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                    int status = input.copyRecordsFrom(output, new Vector<>(oldPaths), vrPaths);

                    // A positive count is reported; a count below 1 closes both files and returns
                    // -5.
                    if (status > 0)
                    {
                        txtFields[0] = status;
                        ErrorProcessor.notifyError(15026, txtFields, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                    }

                    if (status < 1)
                    {
                        input.close();
                        output.close();
                        return -5;
                    }

                    input.close();
                    output.close();

                    return status;
                }
                else
                {
                    output.close();
                    input.close();
                    return -4;
                }
            }
        }

        input.close();
        return -2;
    }

    public hms.model.basin.BasinModel2 getBasin()
    {
        // Acquires the basin model from the proxy on first use and keeps it in basinRoot until
        // clearBasinCache. Each new acquisition also empties the element cache, so
        // getBasinElements reloads. Returns null when there is no basin name or proxy.
        if (basinRoot == null) 
        {
            hms.model.basin.BasinModel3 proxy = getBasinProxy6();

            if (proxy != null)
            {
                hms.model.basin.BasinModel2 root = proxy.acquireModel();
                basinRoot = root;

                // reset basin elements
                clearBasinElements();
            }
        }

        return basinRoot;
    }

    public void clearBasinCache() 
    {
        // release the basin model
        if (basinModel != null && basinRoot != null) 
        {
            // The model is released only when one was acquired, pairing the acquireModel in
            // getBasin.
            basinModel.release();
            basinRoot = null;
        }

        // clean up
        clearBasinElements();
    }

    private hms.model.basin.BasinModel3 getBasinProxy6()
    {
        // The proxy is looked up once and then reused until loadBasinProxy replaces it.
        if (basinModel == null)
        {
            basinModel = loadBasinProxy(getBasinName());
        }
        return basinModel;
    }

    private hms.model.basin.BasinModel3 loadBasinProxy(String currentComputeName)
    {
        // reuse the proxy if it already has the requested name
        if (basinModel != null) 
        {
            // The parameter carries a basin model name. A collator match reuses the current proxy.
            // A different name releases the listeners and the acquired model, disposes the
            // ForecastProject and then looks up the new proxy.
            if (DataUtil.getCollator().equals(currentComputeName, basinModel.getNameSync())) 
            {
                return basinModel;
            } 
            else if (basinRoot != null) 
            {
                // clean up
                releaseTerrainCache();
                clearBasinCache();
            }

            // clean up resources
            if (basin != null) 
            {
                basin.dispose();
                basin = null;
            }

            // reset 
            basinModel = null;
        }

        // get the basin proxy
        if (currentComputeName != null && currentComputeName.length() > 0)
        {
            // An empty or null name leaves basinModel null, so getBasin then returns null.
            basinModel = ProjectDataRegistry.getProject().getBasinProxy(currentComputeName);

            if (basinModel != null) 
            {
                // A new ForecastProject is built for each proxy that is found.
                basin = new ForecastProject(basinModel, this);

                // register listeners on an open basin model
                if (basinModel.isOpen()) 
                {
                    // Listeners are attached only when the model is already open, and the
                    // acquireModel used for them is released at once.
                    resetBasinHandles(basinModel.acquireModel());
                    basinModel.release();
                }
            } 
            else 
            {
                // An unknown name is reported and basinModel stays null.
                Object[] txtFields = new Object[2];
                txtFields[0] = currentComputeName;
                txtFields[1] = getRunName();
                ErrorProcessor.notifyError(15008, txtFields, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }

        // return the basin model proxy
        return basinModel;
    }

    /** The unit system of this forecast's basin model. */
    public int getUnitSystem() {
        // Requires a basin model; getBasin returns null when none is named.
        return getBasin().getUnitSystem();
    }

    public List<BasinElement2> getBasinElements() 
    {
        // An empty list counts as no cache, so a basin with no elements is asked again on every
        // call. Without a basin an empty Vector is cached.
        if (basinElements == null || basinElements.size() == 0)
        {
            hms.model.basin.BasinModel2 terrainModel = getBasin();

            if (terrainModel != null) 
            {
                basinElements = terrainModel.getAllElements();
            }
            else 
            {
                // return an empty list
                basinElements = new Vector<BasinElement2>();
            }

        }

        return basinElements;
    }

    final void clearBasinElements() 
    {
        // Empties the list in place, so callers that still hold the list see it empty.
        if (basinElements != null) 
        {
            basinElements.clear();
        }
    }

    public BasinElement2 findBasinElement(String currentComputeName)
    {
        // Searches the cached elements of the forecast's basin model.
        return findBasinElement(currentComputeName, getBasinElements());
    }

    private BasinElement2 findBasinElement(String currentComputeName, List<BasinElement2> tinElements)
    {
        // The first element whose name the project collator finds equal wins; null when none
        // matches.
        BasinElement2 basinElement = null;

        for (BasinElement2 element : tinElements)
        {
            if (DataUtil.getCollator().equals(currentComputeName, element.getName()))
            {
                basinElement = element;
                break;
            }
        }

        return basinElement;
    }

    public List<hms.model.ModelParameter> collectElements(ModelMethod method) 
    {
        // Gathers one copy of each parameter of the method across all elements, skipping any whose
        // getKey is == to one already gathered. Each copy is checked against an empty HecDouble
        // through checkValue.
        List<BasinElement2> elements = getBasinElements();
        List<hms.model.ModelParameter> parameters = new ArrayList<hms.model.ModelParameter>();
        boolean exists = false;
        HecDouble val = new HecDouble();

        // gather the parameters
        for (BasinElement2 element : elements) 
        {
            List<hms.model.ModelParameter> collected = element.getMethodParameters(method);

            for (hms.model.ModelParameter param : collected)
            {
                exists = false;

                for (hms.model.ModelParameter test : parameters)
                {
                    if (test.getKey() == param.getKey()) 
                    {
                        exists = true;
                        break;
                    }
                }
                if (!exists) 
                {
                    param = new ModelParameter(param);
                    param.checkValue(val);
                    parameters.add(param);
                }
            }
        }
        return parameters;
    }

   private String basinModelName;
   private ReentrantLock lock = new ReentrantLock();
   private HecTime referenceTime;
   private String lossMethodName;
   private String transformMethodName;
   private String baseflowMethodName;
   private String routingMethodName;
   private String snowMethodName;
   private ComputeChangeListener changeListener;
   private Map<ParameterKey, ElementBase> elementAdjustments;
   private Map<ParameterKey, ElementBase> zoneAdjustments;
   private Map<String, InitialBaseflow> initialBaseflows;
   private Map<CacheKey, SoilMoistureAdjustment> soilMoistureAdjustments;
   /**
    * Set by compute and computeSubset before each run; applyForecastValues clears it once a pass
    * finds no soil-moisture adjustment to apply.
    */
   private boolean soilMoistureUpdatePending;
   private ForecastRun forecastRun;

   /**
    * For each element of the zone, reads the element's current method of the method's category
    * and, when it equals the given method, gathers that element's parameters. Parameters of a type
    * already gathered are skipped, and each copy gets an empty value. Zone elements must be
    * Subbasin for the subbasin categories and BasinModel for CHANNEL_ROUTE, or the cast throws.
    */
   public List<ModelParameter> collectParameterInputs(BasinZone basinZone, ModelMethod method) {
      List<String> names = basinZone.getElements();
      List<ModelParameter> elemParameters = new ArrayList();
      HecDouble dt = new HecDouble();
      MethodCategory methodCat = method.getCategory();

      for(String name : names) {
         BasinElement2 element = this.findBasinElement(name);
         Object methodObj = null;
         switch (methodCat) {
            case LOSS_RATE:
               methodObj = ((Subbasin)element).getLossMethod();
               break;
            case TRANSFORM:
               methodObj = ((Subbasin)element).getTransformMethod();
               break;
            case BASEFLOW:
               methodObj = ((Subbasin)element).getBaseflowMethod();
               break;
            case CHANNEL_ROUTE:
               methodObj = ((BasinModel)element).getRouteMethod();
               break;
            case SNOW:
               methodObj = ((Subbasin)element).getSnowMethod();
               break;
            default:
               methodObj = null;
         }

         if (methodObj != null && methodObj.equals(method) && methodObj != null) {
            ModelMethod elemMethod = (ModelMethod)methodObj;
            List<ModelParameter> elemParams = element.getMethodParameters(elemMethod);

            for(ModelParameter mparam : elemParams) {
               boolean skip = false;

               for(ModelParameter mp : elemParameters) {
                  if (mp.getParameterType() == mparam.getParameterType()) {
                     skip = true;
                     break;
                  }
               }

               if (!skip) {
                  mparam = new ModelParameter(mparam);
                  mparam.setValue(dt);
                  elemParameters.add(mparam);
               }
            }
         }
      }

      return elemParameters;
   }

   /**
    * Same method lookup as collectParameterInputs for one element, but without removing
    * duplicates. Every parameter of the element's current method comes back as a copy with an
    * empty value, or an empty list for other categories.
    */
   public List<ModelParameter> getElementInputs(BasinElement2 element, MethodCategory methodCat) {
      List<ModelParameter> elemParameters = new ArrayList();
      HecDouble dt = new HecDouble();
      Object methodObj = null;
      switch (methodCat) {
         case LOSS_RATE:
            methodObj = ((Subbasin)element).getLossMethod();
            break;
         case TRANSFORM:
            methodObj = ((Subbasin)element).getTransformMethod();
            break;
         case BASEFLOW:
            methodObj = ((Subbasin)element).getBaseflowMethod();
            break;
         case CHANNEL_ROUTE:
            methodObj = ((BasinModel)element).getRouteMethod();
            break;
         case SNOW:
            methodObj = ((Subbasin)element).getSnowMethod();
            break;
         default:
            methodObj = null;
      }

      if (methodObj != null) {
         ModelMethod elemMethod = (ModelMethod)methodObj;
         List<ModelParameter> elemParams = element.getMethodParameters(elemMethod);

         for(ModelParameter mparam : elemParams) {
            ModelParameter parameter = new ModelParameter(mparam);
            parameter.setValue(dt);
            elemParameters.add(parameter);
         }
      }

      return elemParameters;
   }

   /**
    * Returns the zone's weighted mean of the parameter over its elements, in the basin's unit
    * system. Subbasins weigh by area and other elements by 1. For example, subbasin A (area 10,
    * value 2) and subbasin B (area 30, value 4) give (20 + 120) / 40 = 3.5, shown with the largest
    * precision among the values.
    */
   public ParameterValue computeBaseValue(String zoneName, ModelParameter param) {
      ParameterValue pv = new ParameterValue(param.getParams());
      String methodName = "";
      // The method name comes from the forecast's zone configuration of the parameter's category;
      // other categories throw.
      switch (param.getMethod().getCategory()) {
         case LOSS_RATE:
            methodName = this.getLossMethod();
            break;
         case TRANSFORM:
            methodName = this.getTransformMethod();
            break;
         case BASEFLOW:
            methodName = this.getBaseflowMethod();
            break;
         case CHANNEL_ROUTE:
            methodName = this.getRoutingMethod();
            break;
         case SNOW:
            methodName = this.getSnowMethod();
            break;
         default:
            String methodCat = param.getName(true);
               throw new UnsupportedOperationException("ForecastAlternative.getBaseValue() is not programmed for " + methodCat);
      }

      BasinModel2 basin = this.getBasin();
      pv.setUnitSystem(basin.getUnitSystem());
      // With no configuration for the category the value stays unset.
      if (methodName.length() > 0) {
         // findElement here is the zone-configuration lookup by name, not the adjustment lookup of
         // the same name further down.
         BasinZone xzone = this.findElement(methodName).getZone(zoneName);
         double weightedValue = (double)0.0F;
         double totalWeight = (double)0.0F;
         int precision = -1;

         for(String elemName : xzone.getElements()) {
            BasinElement2 element = basin.getElement(elemName);
            ParameterValue sourcePV = element.getParameterValue((Parameter)param);
            // Elements whose value is unset add neither weight nor value.
            if (sourcePV.hasValue()) {
               precision = Math.max(precision, sourcePV.getHecValue().precision());
               if (element.getElementType().equals(ElementType.SUBBASIN)) {
                  // subbasins are weighted by their area
                  double sbArea = element.getArea().getValue().value();
                  totalWeight += sbArea;
                  weightedValue += sbArea * sourcePV.getValue().value();
               } else {
                  ++totalWeight;
                  weightedValue += sourcePV.getValue().value();
               }
            }
         }

         // When no element has a value the total weight is 0 and the value stays unset, which
         // avoids a division by zero.
         if (totalWeight > (double)0.0F) {
            HecDouble baseValue = new HecDouble();
            baseValue.setPrecision(precision);
            baseValue.set(weightedValue / totalWeight);
            pv.setValue(baseValue);
         }
      }

      return pv;
   }

   /**
    * Null when no basin model is available or it has no configuration of that name.
    */
   public ZoneConfiguration findElement(String methodName) {
      BasinModel2 basin = this.getBasin();
      return basin == null ? null : basin.getZoneConfiguration(methodName);
   }

   /**
    * Filters the basin's zone configurations by the element type the category works on: subbasin
    * for the subbasin methods, reach for routing and channel loss-gain, diversion, reservoir;
    * other categories get every configuration. Without a basin the list is empty.
    */
   public List<ZoneConfiguration> getElementsOfType(MethodCategory methodCat) {
      List<ZoneConfiguration> alternativeElements = new ArrayList();
      BasinModel2 basin = this.getBasin();
      if (basin == null) {
         return alternativeElements;
      } else {
         List<ZoneConfiguration> allElements = basin.getZoneConfigurations();
         switch (methodCat) {
            case LOSS_RATE:
            case TRANSFORM:
            case BASEFLOW:
            case SNOW:
            case CANOPY:
            case SURFACE:
               for(ZoneConfiguration elem : allElements) {
                  if (elem.getElementType().equals(ElementType.SUBBASIN)) {
                     alternativeElements.add(elem);
                  }
               }
               break;
            case CHANNEL_ROUTE:
            case CHANNEL_LOSS_GAIN:
               for(ZoneConfiguration elem : allElements) {
                  if (elem.getElementType().equals(ElementType.REACH)) {
                     alternativeElements.add(elem);
                  }
               }
               break;
            case DIVERSION:
               for(ZoneConfiguration elem : allElements) {
                  if (elem.getElementType().equals(ElementType.DIVERSION)) {
                     alternativeElements.add(elem);
                  }
               }
               break;
            case RESERVOIR:
               for(ZoneConfiguration elem : allElements) {
                  if (elem.getElementType().equals(ElementType.RESERVOIR)) {
                     alternativeElements.add(elem);
                  }
               }
               break;
            default:
               for(ZoneConfiguration elem : allElements) {
                  alternativeElements.add(elem);
               }
         }

         return alternativeElements;
      }
   }

   /**
    * Null for categories the forecast has no configuration for, or when the configuration name is
    * empty.
    */
   protected ZoneConfiguration getBaseElement(MethodCategory methodCat) {
      String methodName = "";
      switch (methodCat) {
         case LOSS_RATE:
            methodName = this.getLossMethod();
            break;
         case TRANSFORM:
            methodName = this.getTransformMethod();
            break;
         case BASEFLOW:
            methodName = this.getBaseflowMethod();
            break;
         case CHANNEL_ROUTE:
            methodName = this.getRoutingMethod();
            break;
         case SNOW:
            methodName = this.getSnowMethod();
      }

      return methodName.length() > 0 ? this.findElement(methodName) : null;
   }

   /**
    * For each blending item whose element is in the given list: an enabled item sets its blend
    * method, missing percent, maximum time span and, for linear taper, taper duration; a disabled
    * item sets NO_BLEND. The element then takes the item's lastModified.
    */
   private void applyBlendSettings(List<BasinElement2> basinElements) {
      if (this.isReady()) {
         for(BlendingElement item : this.getItems()) {
            BasinElement2 be = this.findBasinElement(item.getElementName(), basinElements);
            if (be != null) {
               if (item.isEnabled()) {
                  BlendMethodType blendMethod = item.getBlendMethod();
                  be.setBlendMethod(blendMethod);
                  if (item.getPercentMissingFlow().hasValue()) {
                     HecDouble lossBlendTime = new HecDouble(item.getPercentMissingFlow().getHecValue());
                     be.getBlend().setMissingPercent(lossBlendTime);
                  }

                  if (item.getMaxTimeSpan().hasValue()) {
                     // The maximum time span is scaled by 60 before it is stored; for example 3
                     // becomes 180.
                     HecDouble lossBlendRampTime = new HecDouble(item.getMaxTimeSpan().getHecValue());
                     lossBlendRampTime.multiply((double)60.0F);
                     be.getBlend().setMaxTimeSpan(lossBlendRampTime);
                  }

                  // The cast relies on getBlend returning a LinearTaperBlend once the method is
                  // LINEAR_TAPER_BLEND. The taper duration is scaled by 60 like the time span.
                  if (blendMethod.equals(BlendMethodType.LINEAR_TAPER_BLEND)) {
                     HecDouble taperBlendTime = new HecDouble(item.getTaperDuration().getHecValue());
                     taperBlendTime.multiply((double)60.0F);
                     ((LinearTaperBlend)be.getBlend()).setTaperDuration(taperBlendTime);
                  }
               } else {
                  be.setBlendMethod(BlendMethodType.NO_BLEND);
               }

               be.setLastModified(item.getLastModified());
            }
         }
      } else {
         // With blending off, every element that has a blend is set to NO_BLEND, whatever its item
         // says.
         for(BasinElement2 be : basinElements) {
            if (be.getBlend() != null) {
               be.setBlendMethod(BlendMethodType.NO_BLEND);
            }
         }
      }

   }

   /**
    * Applies soil-moisture adjustments at the given time to the subbasins in the list. Nothing
    * happens for an undefined time, an empty list, or when no update is pending.
    */
   protected void applyForecastValues(HecTime fBaseflowStr, List<BasinElement2> basinElements) {
      if (fBaseflowStr.isDefined() && basinElements.size() != 0) {
         if (!this.soilMoistureUpdatePending) {
            return;
         }

         List<String> subbasinNames = new ArrayList();
         Map<CacheKey, SoilMoistureAdjustment> subbasinMap = this.getSubbasinAdjustments();
         Set<CacheKey> subbasinKX = subbasinMap.keySet();
         boolean hasForecastUpdates = false;

         // Subbasin-level adjustments go first; each subbasin that gets a non-empty adjustment is
         // recorded in subbasinNames.
         for(BasinElement2 be : basinElements) {
            if (be instanceof Subbasin) {
               for(CacheKey kx : subbasinKX) {
                  if (hms.model.data.DataUtil.getCollator().equals(be.getName(), kx.getName())) {
                     SoilMoistureAdjustment soilCapacityAdj = subbasinMap.get(kx);
                     if (soilCapacityAdj.getAdjustments().size() > 0) {
                        Subbasin subbasin = (Subbasin)be;
                        soilCapacityAdj.applyAdjustment(fBaseflowStr, subbasin);
                        subbasinNames.add(subbasin.getName());
                        hasForecastUpdates = true;
                     }
                  }
               }
            }
         }

         Map<CacheKey, SoilMoistureAdjustment> basinMap = this.getLossRateAdjustments();
         Set<CacheKey> subBasinKX = basinMap.keySet();
         ZoneConfiguration zoneConfig = this.getBaseElement(MethodCategory.LOSS_RATE);
         boolean lossRateChange = false;

         // Zone-level adjustments with entries reach each element of their zone in the loss
         // configuration, except the subbasins already handled. The element is cast to Subbasin.
         for(CacheKey kx : subBasinKX) {
            SoilMoistureAdjustment soilCapacityAdj = basinMap.get(kx);
            if (soilCapacityAdj.getAdjustments().size() > 0) {
               // zone adjustments skip subbasins that already got their own adjustment
               for(String elemName : zoneConfig.getZone(soilCapacityAdj.getTargetName()).getElements()) {
                  if (!subbasinNames.contains(elemName)) {
                     for(BasinElement2 be : basinElements) {
                        if (hms.model.data.DataUtil.getCollator().equals(be.getName(), elemName)) {
                           soilCapacityAdj.applyAdjustment(fBaseflowStr, (Subbasin)be);
                        }
                     }
                  }
               }

               lossRateChange = true;
            }
         }

         // The pending flag is cleared only when neither pass found a non-empty adjustment, so a
         // later call still applies them while any exist.
         if (!lossRateChange && !hasForecastUpdates) {
            this.soilMoistureUpdatePending = false;
         }
      }
   }

   /**
    * Writes the forecast's values onto the given elements. Per category, element then zone
    * adjustments come from that category's maps and zone configuration; then initial baseflow,
    * initial reach outflow and reservoir entries are applied, and markDirty flags a save.
    */
   private void applyAlternativeValues(List<BasinElement2> basinElements) {
      this.applyDefaultValues(basinElements, this.elementsByZone.get(BasinElementType.LOSS_RATE_ELEMENT), this.elementsByZone.get(BasinElementType.LOSS_RATE_ZONE), this.getLossMethod());
      this.applyDefaultValues(basinElements, this.elementsByZone.get(BasinElementType.TRANSFORM_ELEMENT), this.elementsByZone.get(BasinElementType.TRANSFORM_ZONE), this.getTransformMethod());
      this.applyDefaultValues(basinElements, this.elementsByZone.get(BasinElementType.BASEFLOW_ELEMENT), this.elementsByZone.get(BasinElementType.BASEFLOW_ZONE), this.getBaseflowMethod());
      this.applyDefaultValues(basinElements, this.elementsByZone.get(BasinElementType.REACH_ROUTING_ELEMENT), this.elementsByZone.get(BasinElementType.REACH_ROUTING_ZONE), this.getRoutingMethod());
      this.applyDefaultValues(basinElements, this.elementsByZone.get(BasinElementType.SNOW_ELEMENT), this.elementsByZone.get(BasinElementType.SNOW_ZONE), this.getSnowMethod());
      this.linkPrecipItems(basinElements, this.getSubbasinModels());
      this.linkChannelItems(basinElements, this.getReachModels());
      this.linkSinkItems(basinElements, this.getEntries());
      this.markDirty();
   }

   /**
    * Each subbasin whose exact name is a key of the map (a plain map lookup, not the collator)
    * gets its initial baseflow entry applied and takes the entry's lastModified.
    */
   private void linkPrecipItems(List<BasinElement2> basinElements, Map<String, InitialBaseflow> initBaseflow) {
      for(BasinElement2 be : basinElements) {
         if (be instanceof Subbasin) {
            Subbasin subbasin = (Subbasin)be;
            InitialBaseflow initConfig = initBaseflow.get(subbasin.getName());
            if (initConfig != null) {
               initConfig.applyToBasin(subbasin);
               subbasin.setLastModified(initConfig.getLastModified());
            }
         }
      }

   }

   /**
    * Same as linkPrecipItems for the elements that are BasinModel instances, using the initial
    * reach outflow entries.
    */
   private void linkChannelItems(List<BasinElement2> basinElements, Map<String, InitialReachOutflow> channelConfigs) {
      for(BasinElement2 be : basinElements) {
         if (be instanceof BasinModel) {
            BasinModel reach = (BasinModel)be;
            InitialReachOutflow channelConfig = channelConfigs.get(reach.getName());
            if (channelConfig != null) {
               channelConfig.applyToBasin(reach);
               reach.setLastModified(channelConfig.getLastModified());
            }
         }
      }

   }

   /**
    * For each reservoir entry, every element whose name the collator matches is cast to Reservoir,
    * gets the entry applied and takes its lastModified.
    */
   private void linkSinkItems(List<BasinElement2> basinElements, Map<String, ReservoirAdjustment> unitConfigs) {
      for(ReservoirAdjustment unitConfig : unitConfigs.values()) {
         String reservoirName = unitConfig.getName();

         for(BasinElement2 be : basinElements) {
            if (hms.model.data.DataUtil.getCollator().equals(be.getName(), reservoirName)) {
               Reservoir sink = (Reservoir)be;
               unitConfig.applyToBasin(sink);
               sink.setLastModified(unitConfig.getLastModified());
            }
         }
      }

   }

   /**
    * Element adjustments apply first: each value is computed from the basin's own element and
    * written to the matching element in the list. Any element with an element adjustment in this
    * category is then excluded from every zone adjustment of the category, for all parameters, not
    * only the one it overrides.
    */
   private void applyDefaultValues(List<BasinElement2> basinElements, Map<ParameterKey, ElementBase> elementMap, Map<ParameterKey, ElementBase> basinMap, String methodName) {
      BasinModel2 basin = this.getBasin();
      List<String> elemNames = new ArrayList();

      for(Map.Entry<ParameterKey, ElementBase> entry : elementMap.entrySet()) {
         String elemName = entry.getKey().getName();
         ElementBase elemBase = entry.getValue();

         for(BasinElement2 be : basinElements) {
            if (hms.model.data.DataUtil.getCollator().equals(elemName, be.getName())) {
               // The base value is read from the forecast's basin model, not from the element
               // being written.
               BasinElement2 source = basin.getElement(elemName);
               this.applyAdjustedValue(elemBase, source, be);
               elemNames.add(elemName);
            }
         }
      }

      // zone adjustments apply only to elements without their own adjustment
      ZoneConfiguration zoneConfig = basin.getZoneConfiguration(methodName);
      if (zoneConfig != null) {
         for(Map.Entry<ParameterKey, ElementBase> entry : basinMap.entrySet()) {
            String zoneName = entry.getKey().getName();
            ElementBase elemBase = entry.getValue();
            BasinZone xzone = zoneConfig.getZone(zoneName);
            if (xzone != null) {
               for(String elemName : xzone.getElements()) {
                  // elemNames is matched by plain string equality.
                  if (!elemNames.contains(elemName)) {
                     BasinElement2 elemSource = basin.getElement(elemName);
                     if (elemSource != null) {
                        BasinElement2 elemTarget = this.findBasinElement(elemName, basinElements);
                        if (elemTarget != null) {
                           this.applyAdjustedValue(elemBase, elemSource, elemTarget);
                        }
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * True when the target element's current method of the parameter's category equals the
    * parameter's method. Snow also accepts temperature-index parameters on a gridded
    * temperature-index subbasin, and other categories give false. The casts require Subbasin for
    * the subbasin categories and BasinModel for the channel ones.
    */
   private boolean isApplicable(ElementBase elemBase, BasinElement2 element) {
      boolean isValid = false;
      MethodCategory methodCat = elemBase.getParameter().getMethod().getCategory();
      if (methodCat.equals(MethodCategory.CANOPY)) {
         if (((Subbasin)element).getCanopyMethod().equals(elemBase.getParameter().getMethod())) {
            isValid = true;
         }
      } else if (methodCat.equals(MethodCategory.SURFACE)) {
         if (((Subbasin)element).getSurfaceMethod().equals(elemBase.getParameter().getMethod())) {
            isValid = true;
         }
      } else if (methodCat.equals(MethodCategory.LOSS_RATE)) {
         if (((Subbasin)element).getLossMethod().equals(elemBase.getParameter().getMethod())) {
            isValid = true;
         }
      } else if (methodCat.equals(MethodCategory.TRANSFORM)) {
         if (((Subbasin)element).getTransformMethod().equals(elemBase.getParameter().getMethod())) {
            isValid = true;
         }
      } else if (methodCat.equals(MethodCategory.BASEFLOW)) {
         if (((Subbasin)element).getBaseflowMethod().equals(elemBase.getParameter().getMethod())) {
            isValid = true;
         }
      } else if (methodCat.equals(MethodCategory.CHANNEL_ROUTE)) {
         if (((BasinModel)element).getRouteMethod().equals(elemBase.getParameter().getMethod())) {
            isValid = true;
         }
      } else if (methodCat.equals(MethodCategory.CHANNEL_LOSS_GAIN)) {
         if (((BasinModel)element).getLossType().equals(elemBase.getParameter().getMethod())) {
            isValid = true;
         }
      } else if (methodCat.equals(MethodCategory.SNOW)) {
         Subbasin subbasin = (Subbasin)element;
         // temperature index parameters also apply to the gridded variant
         if (!subbasin.getSnowMethod().equals(elemBase.getParameter().getMethod())) {
            if (elemBase.getParameter().getMethod().equals(SnowMethod.TEMPERATURE_INDEX) && subbasin.getSnowMethod().equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX)) {
               isValid = true;
            }
         } else {
            isValid = true;
         }
      }

      return isValid;
   }

   /**
    * Writes the adjusted value only when the adjustment applies to the target's current method and
    * the result is defined. It then copies the adjustment's lastModified and clears the modified
    * mark on the written value.
    */
   private void applyAdjustedValue(ElementBase elemBase, BasinElement2 source, BasinElement2 target) {
      if (this.isApplicable(elemBase, target)) {
         HecDouble newValue = this.adjustValue(elemBase, source);
         if (newValue.isDefined()) {
            target.setParameterValue(elemBase.getParameter(), newValue);
            target.setLastModified(elemBase.getLastModified());
            target.getParameterValue(elemBase.getParameter()).setModified(false);
         }

      }
   }

   /**
    * The adjustment is used only when the base is defined and the adjustment has a value;
    * otherwise the base comes back. For a base of 0.5: VALUE 0.8 gives 0.8, INCREMENT 0.1 gives
    * 0.6, FACTOR 1.2 gives 0.6; any other type throws.
    */
   private HecDouble adjustValue(ElementBase elemBase, BasinElement2 source) {
      ParameterValue pval = source.getParameterValue((Parameter)elemBase.getParameter());
      HecDouble dval = pval.getHecValue();
      if (dval.isDefined() && elemBase.getAdjustment().hasValue()) {
         switch (elemBase.getAdjustmentType()) {
            case NONE:
               break;
            case VALUE:
               dval.set(elemBase.getAdjustment().getHecValue());
               break;
            case INCREMENT:
               dval.add(elemBase.getAdjustment().getHecValue());
               break;
            case FACTOR:
               dval.multiply(elemBase.getAdjustment().getHecValue());
               break;
            default:
               throw new IllegalArgumentException("adjustment type =  " + elemBase.getAdjustmentType());
         }

         return dval;
      } else {
         return dval;
      }
   }

	private String subbasinMethod;
	
	/**
	 * Finds the latest modification time among the forecast inputs that touch one element,
	 * checking sources in a fixed order. It returns as soon as the running latest is after
	 * startTime and records the result in initialTimes when that map is given. For example, with
	 * startTime 08:00, a loss zone adjustment at 07:00 and a loss element adjustment at 09:00, it
	 * returns 09:00 after the second source.
	 */
	public HecTime findLatestTime(HecTime startTime, String elementName,Optional<Map<String, HecTime>> initialTimes) {
		readLock.lock();
		try {
			// A time already recorded for this element is returned unchanged, so repeated calls
			// with one map cost one search per element.
			if (initialTimes.isPresent()) {
				// map has an entry. return the accumulated time or earliest
				// time available for this element name
				HecTime time = initialTimes.get().get(elementName);
				if (time != null) {
					return time;
				}
			}
			// The running latest starts undefined, and each source takes it over or raises it.
			HecTime latestTime = new HecTime(10);
			Collator collator = DataUtil.createCollator();
			BasinElement2 element = getBasin().findElementByName(elementName);
			// Subbasins check, in order: loss zone, loss element, transform zone, transform
			// element, baseflow zone, baseflow element, initial baseflow, loss-rate soil moisture,
			// subbasin soil moisture.
			if (element.getElementType().equals(ElementType.SUBBASIN)) {
				try {
					// loss elements
					String lossMethod = getLossMethod(); 
					// Zone sources look up the zone holding this element in the category's
					// configuration and match adjustment labels against the zone's name.
					ZoneConfiguration config = getBasin().getZoneConfiguration(lossMethod);
					
					if(config!= null) {	
			        	BasinZone zone = config.findElementByKey(elementName);
			        
						for (ElementBase record : getInfiltrationElements().values()) {
							if (collator.equals(record.getLabel(), zone.getName())) {
								if (!latestTime.isDefined()) {
									latestTime.set(record.getLastModified());
								} else if (record.getLastModified().greaterThan(latestTime)) {
									latestTime.set(record.getLastModified());
								}
							}
						}
			        }
				}catch(NullPointerException ex) {}
				try {
					// Early return once the latest is after startTime. A later source could only
					// raise the time, and any time after startTime already answers the caller.
					if (latestTime.isDefined() && startTime.isDefined() && latestTime.greaterThan(startTime)) {
						if (initialTimes.isPresent()) {
							initialTimes.get().put(elementName, latestTime);
						}
						return latestTime;//can never be less than existing
					}
				}catch(NullPointerException ex) {}
				// Loss element adjustments (the map bound to LOSS_RATE_ELEMENT), matched by the
				// element's own name.
				for (ElementBase record : getSnowElements().values()) {
					if (collator.equals(record.getLabel(), elementName)) {
						if (!latestTime.isDefined()) {
							latestTime.set(record.getLastModified());
						} else if (record.getLastModified().greaterThan(latestTime)) {
							latestTime.set(record.getLastModified());
						}
					}
				}
				try {
					if (latestTime.isDefined() && startTime.isDefined() && latestTime.greaterThan(startTime)) {
						if (initialTimes.isPresent()) {
							initialTimes.get().put(elementName, latestTime);
						}
						return latestTime;// can never be less than existing
					}
				}catch(NullPointerException ex){}
				
				//transform zone elements
				try {
					String zoneEntry = getTransformMethod();
					ZoneConfiguration surfaceConfig = getBasin().getZoneConfiguration(zoneEntry);
					if(surfaceConfig != null) {
						BasinZone surfaceZone = surfaceConfig.findElementByKey(elementName);
						for (ElementBase adjust : getSurfaceElements().values()) {
							if(collator.equals(adjust.getLabel(), surfaceZone.getName())) {
								if(!latestTime.isDefined()) {
									latestTime.set(adjust.getLastModified());
								}else if(adjust.getLastModified().greaterThan(latestTime)) {
									latestTime.set(adjust.getLastModified());
								}
							}
						}
					}
				}catch(NullPointerException ex) {}
				try {
					if (latestTime.isDefined() && startTime.isDefined() && latestTime.greaterThan(startTime)) {
						if (initialTimes.isPresent()) {
							initialTimes.get().put(elementName, latestTime);
						}
						return latestTime;// can never be less than existing
					}
				}catch(NullPointerException ex){}
				// Transform element adjustments, matched by element name.
				for (ElementBase record : getRoutingElements().values()) {
					if (collator.equals(record.getLabel(), elementName)) {
						if (!latestTime.isDefined()) {
							latestTime.set(record.getLastModified());
						} else if (record.getLastModified().greaterThan(latestTime)) {
							latestTime.set(record.getLastModified());
						}
					}
				}
				try {
					if (latestTime.isDefined() && startTime.isDefined() && latestTime.greaterThan(startTime)) {
						if (initialTimes.isPresent()) {
							initialTimes.get().put(elementName, latestTime);
						}
						return latestTime;// can never be less than existing
					}
				}catch(NullPointerException ex){}
				//baseflow zone elements 
				try {
					String temperatureZone = getBaseflowMethod();
					ZoneConfiguration temperatureConfig = getBasin().getZoneConfiguration(temperatureZone);
					if(temperatureConfig != null) {
						BasinZone temperatureElement= temperatureConfig.findElementByKey(elementName);
						// Baseflow zone adjustments (the map bound to BASEFLOW_ZONE), matched by
						// the zone's name in the baseflow configuration.
						for(ElementBase temperature: getTransformElements().values()) {
							if(collator.equals(temperature.getLabel(), temperatureElement.getName())) {
								if(!latestTime.isDefined()) {
									latestTime.set(temperature.getLastModified());
								}else if(temperature.getLastModified().greaterThan(latestTime)) {
									latestTime.set(temperature.getLastModified());
								} 
							}
						}
					}
				}catch(NullPointerException ex) {}
				try {
					if (latestTime.isDefined() && startTime.isDefined() && latestTime.greaterThan(startTime)) {
						if (initialTimes.isPresent()) {
							initialTimes.get().put(elementName, latestTime);
						}
						return latestTime;// can never be less than existing
					}
				}catch(NullPointerException ex){}
				// Baseflow element adjustments, matched by element name.
				for (ElementBase record : getPrecipitationElements().values()) {
					if (collator.equals(record.getLabel(), elementName)) {
						if (!latestTime.isDefined()) {
							latestTime.set(record.getLastModified());
						} else if (record.getLastModified().greaterThan(latestTime)) {
							latestTime.set(record.getLastModified());
						}
					}
				}
				try {
					if (latestTime.isDefined() && startTime.isDefined() && latestTime.greaterThan(startTime)) {
						if (initialTimes.isPresent()) {
							initialTimes.get().put(elementName, latestTime);
						}
						return latestTime;// can never be less than existing
					}
				}catch(NullPointerException ex){}
				// find initial baseflow
				for (InitialBaseflow adjust : getSubbasinModels().values()) {
					if (collator.equals(adjust.getElementName(), elementName)) {
						if (!latestTime.isDefined()) {
							latestTime.set(adjust.getLastModified());
						} else if (adjust.getLastModified().greaterThan(latestTime)) {
							latestTime.set(adjust.getLastModified());
						}
						// At most one initial baseflow entry per element is taken.
						break;//only found once
					}
				}
				
				try {
					if (latestTime.isDefined() && startTime.isDefined() && latestTime.greaterThan(startTime)) {
						if (initialTimes.isPresent()) {
							initialTimes.get().put(elementName, latestTime);
						}
						return latestTime;// can never be less than existing
					}
				}catch(NullPointerException ex){}
				try {
					String lossZone = getLossMethod();
					ZoneConfiguration lossConfig = getBasin().getZoneConfiguration(lossZone);
					if(lossConfig!=null) {
						BasinZone lossZoneElement= lossConfig.findElementByKey(elementName);
					
						// Loss-rate soil-moisture adjustments are matched by target zone name.
						for(SoilMoistureAdjustment soil: getLossRateAdjustments().values()) {
							if(collator.equals(soil.getTargetName(), lossZoneElement.getName())) {
								if(!latestTime.isDefined()) {
									latestTime.set(soil.getLastModified());
								}else if(soil.getLastModified().greaterThan(latestTime)) {
									latestTime.set(soil.getLastModified());
								}
								
							}
						}
					}
				}catch(NullPointerException ex) {}
				try {
					if (latestTime.isDefined() && startTime.isDefined() && latestTime.greaterThan(startTime)) {
						if (initialTimes.isPresent()) {
							initialTimes.get().put(elementName, latestTime);
						}
						return latestTime;// can never be less than existing
					}
				}catch(NullPointerException ex){}
				// subbasin soil moisture
				for(SoilMoistureAdjustment adjust : getSubbasinAdjustments().values()) {
					if(collator.equals(adjust.getTargetName(), elementName)) {
						if(!latestTime.isDefined()) {
							latestTime.set(adjust.getLastModified());
						}else if(adjust.getLastModified().greaterThan(latestTime)) {
							latestTime.set(adjust.getLastModified());
						}
					}
				}
				try {
					if (latestTime.isDefined() && startTime.isDefined() && latestTime.greaterThan(startTime)) {
						if (initialTimes.isPresent()) {
							initialTimes.get().put(elementName, latestTime);
						}
						return latestTime;// can never be less than existing
					}
				}catch(NullPointerException ex){}
			}else if(element.getElementType().equals(ElementType.REACH)) {
				//routing zone elements 
				try {
					// Reaches check, in order: routing zone, routing element, initial reach
					// outflow, the snow-element map matched by the reach's zone in the snow
					// configuration, then the baseflow-zone map matched by the reach's own name.
					String baseflowZone = getRoutingMethod();
					ZoneConfiguration baseflowConfig = getBasin().getZoneConfiguration(baseflowZone);
					if(baseflowConfig!= null) {
						BasinZone baseflowElement= baseflowConfig.findElementByKey(elementName);
				
						for(ElementBase baseflow : getBaseflowElements().values()) {
							if(collator.equals(baseflow.getLabel(), baseflowElement.getName())) {
								if(!latestTime.isDefined()) {
									latestTime.set(baseflow.getLastModified());
								}else if(baseflow.getLastModified().greaterThan(latestTime)) {
									latestTime.set(baseflow.getLastModified());
								}
							}
						}
					}
				}catch(NullPointerException ex) {}
			
				try {
					if (latestTime.isDefined() && startTime.isDefined() && latestTime.greaterThan(startTime)) {
						if (initialTimes.isPresent()) {
							initialTimes.get().put(elementName, latestTime);
						}
						return latestTime;// can never be less than existing
					}
				}catch(NullPointerException ex){}
				for(ElementBase evaporation: getEvaporationElements().values()) {
					if(collator.equals(evaporation.getLabel(), elementName)) {
						if(!latestTime.isDefined()) {
							latestTime.set(evaporation.getLastModified());
						}else if(evaporation.getLastModified().greaterThan(latestTime)) {
							latestTime.set(evaporation.getLastModified());
						}
					}
				}
				try {
					if (latestTime.isDefined() && startTime.isDefined() && latestTime.greaterThan(startTime)) {
						if (initialTimes.isPresent()) {
							initialTimes.get().put(elementName, latestTime);
						}
						return latestTime;// can never be less than existing
					}
				}catch(NullPointerException ex){}
				for (InitialReachOutflow baseflow : getReachModels().values()) {
					if (collator.equals(baseflow.getReachName(), elementName)) {
						if (!latestTime.isDefined()) {
							latestTime.set(baseflow.getLastModified());
						} else if (baseflow.getLastModified().greaterThan(latestTime)) {
							latestTime.set(baseflow.getLastModified());
						}
						break;
					}
				}
				try {
					if (latestTime.isDefined() && startTime.isDefined() && latestTime.greaterThan(startTime)) {
						if (initialTimes.isPresent()) {
							initialTimes.get().put(elementName, latestTime);
						}
						return latestTime;// can never be less than existing
					}
				}catch(NullPointerException ex){}
				//snow zone elements 
				try {
					String gridMethod = getSnowMethod();
					ZoneConfiguration gridConfig = getBasin().getZoneConfiguration(gridMethod);
					if(gridConfig != null) {
						BasinZone gridElement = gridConfig.findElementByKey(elementName);
						for(ElementBase grid : getGridElements().values()) {
							if(collator.equals(grid.getLabel(),gridElement.getName())) {
								if (!latestTime.isDefined()) {
									latestTime.set(grid.getLastModified());
								} else if (grid.getLastModified().greaterThan(latestTime)) {
									latestTime.set(grid.getLastModified());
								}
							}
						}
					}
				}catch(NullPointerException ex) {
					// In this branch the NullPointerException is logged instead of being ignored
					// silently.
					logger.warning(ex::getMessage);
				}
				try {
					if (latestTime.isDefined() && startTime.isDefined() && latestTime.greaterThan(startTime)) {
						if (initialTimes.isPresent()) {
							initialTimes.get().put(elementName, latestTime);
						}
						return latestTime;// can never be less than existing
					}
				}catch(NullPointerException ex) {
					logger.warning(ex::getMessage);
				}
				for(ElementBase transformElement : getTransformElements().values()) {
					if(collator.equals(transformElement.getLabel(), elementName)) {
						if(!latestTime.isDefined()) {
							latestTime.set(transformElement.getLastModified());
						}else if(transformElement.getLastModified().greaterThan(latestTime)) {
							latestTime.set(transformElement.getLastModified());
						}
					}
				}
				try {
					if (latestTime.isDefined() && startTime.isDefined() && latestTime.greaterThan(startTime)) {
						if (initialTimes.isPresent()) {
							initialTimes.get().put(elementName, latestTime);
						}
						return latestTime;// can never be less than existing
					}
				}catch(NullPointerException ex) {
					logger.log(Level.WARNING, ex, ex::getMessage );
				}
				
			}else if(element.getElementType().equals(ElementType.RESERVOIR)) {
				// Reservoirs check only their reservoir entry, matched by name; other element
				// types skip straight to recording the result.
				for(ReservoirAdjustment res: getEntries().values()) {
					if(collator.equals(res.getName(), elementName)) {
						if(!latestTime.isDefined()) {
							latestTime.set(res.getLastModified());
						}else if(res.getLastModified().greaterThan(latestTime)) {
							latestTime.set(res.getLastModified());
						}
						break;//only found one
					}
				}
				try {
					if (latestTime.isDefined() && startTime.isDefined() && latestTime.greaterThan(startTime)) {
						if (initialTimes.isPresent()) {
							initialTimes.get().put(elementName, latestTime);
						}
						return latestTime;// can never be less than existing
					}
				}catch(NullPointerException ex){}	
			}

			// When no source beats startTime, the latest found (possibly undefined) is recorded
			// and returned.
			if (initialTimes.isPresent()) {
				initialTimes.get().put(elementName, latestTime);
			}
			return latestTime;
		}finally {
			readLock.unlock();
		}
	}
	/**
	 * Applies the reservoir adjustments to the given elements.
	 * @param elements
	 */
	protected void refreshSeries(List<BasinElement2> elements) {
		applyValues(elements,this.getEntries());
	}

	/**
	 * Applies each reservoir adjustment to the reservoir elements with a matching name.
	 *
	 */
	private void applyValues(List<BasinElement2> reservoirElements, Map<String,ReservoirAdjustment> reservoirMap) {
		// The step starts at the forecast time and uses the window's interval. Each reservoir
		// entry is applied to every reservoir element whose name the collator matches, and the
		// element is cast to Reservoir.
		TimeStep step = TimeStep.of(this.getStoredTime().getLocalDateTime(), getInterval());
		for (ReservoirAdjustment res : reservoirMap.values()) {
			String resvId = res.getName();
			for(BasinElement2  resv :reservoirElements) { 
				if(DataUtil.getCollator().equals(resv.getName(),resvId)) {
					res.applyForecastToBasin(step, (Reservoir) resv);
				}
			}
			
		}
	}
	
	/**
	 * Computes the parameter value using both the basin and the alternative.
	 * 
	 * @param zoneId
	 * @param elementName
	 * @param parameter
	 * @return the element adjustment for this alternative
	 */
	public ParameterValue computeValue(String zoneId, String elementName, ModelParameter parameter) {
		// The first argument names the basin element and the second the zone. The zone's
		// adjustment of the parameter is applied to that element's value; with no zone adjustment
		// the element's own value is returned.
		ParameterValue value = new ParameterValue(parameter.getParams());
		ElementBase element = findElement(elementName, parameter);

		BasinElement2 source = getBasin().findElementByName(zoneId);
		if (element != null) {
			value.setValue(adjustValue(element, source));
		} else {
			value = source.getParameterValue((Parameter) parameter);
		}
		return value;
	}
	
	/**
	 * Applies the element's own adjustment of the parameter (from the category's element map) to
	 * the element's basin value, or returns the basin value when there is none.
	 */
	public ParameterValue getValueByKey(String elementName,ModelParameter parameter) {
		ParameterValue value = new ParameterValue(parameter.getParams());
		ElementBase element = findElementByType(elementName, parameter);

		BasinElement2 source = getBasin().findElementByName(elementName);
		if (element != null) {
			value.setValue(adjustValue(element, source));
		} else {
			value = source.getParameterValue((Parameter) parameter);
		}
		return value;
	}
	
	/**
	 * Chooses the element's adjustment first; failing that, the adjustment of the zone holding the
	 * element in the category's configuration; failing that, the element's own value. Categories
	 * without a forecast configuration skip the zone step.
	 */
	protected ParameterValue computeDefaultValue(String zoneId,ModelParameter parameter) {
		ParameterValue value = new ParameterValue(parameter.getParams());
		ElementBase element = findElementByType(zoneId, parameter);
		BasinModel2 b = getBasin();
		BasinElement2 source = b.findElementByName(zoneId);
		if (element != null) {
			value.setValue(adjustValue(element, source));
		} else {
			String zoneMethod = "";
			ModelMethod m = parameter.getMethod();
			MethodCategory category = m.getCategory();
			switch(category) {
			case LOSS_RATE:
				zoneMethod = getLossMethod();
				break;
			case TRANSFORM:
				zoneMethod = getTransformMethod();
				break;
			case BASEFLOW:
				zoneMethod = getBaseflowMethod();
				break;
			case CHANNEL_ROUTE:
				zoneMethod = getRoutingMethod();
				break;
			case SNOW:
				zoneMethod = getSnowMethod();
				break;
			default:
				zoneMethod="";
				break;
			}
			
			if(zoneMethod.length() >0) {
				ZoneConfiguration config = b.getZoneConfiguration(zoneMethod);
				// When the configuration lists no zone for the element, the basin value is used.
				BasinZone zone = config.findElementByKey(zoneId);
				if(zone== null) {
					value = source.getParameterValue((Parameter) parameter);
				}else {
					value = computeValue(zoneId,zone.getName(), parameter);
				}
			}else {
				value = source.getParameterValue((Parameter) parameter);
			}
			
		}
		return value;
	}
	/**
	 * Returns an empty value when the basin has no element of that name, instead of failing.
	 */
	public ParameterValue getDefaultValue(String elementName, ModelParameter parameter) {
		ParameterValue value;
		BasinElement2 source = getBasin().findElementByName(elementName);
		if (source != null) {
			value = source.getParameterValue((Parameter) parameter);
		} else {
			value = new ParameterValue(parameter.getParams());
			value.setValue(new HecDouble());
		}
		return value;
	}
	/**
	 * Return the map of overrides.
	 *
	 * @return the overrideMap
	 */
	private Map<BasinElementType, Map<ParameterKey, ElementBase>> getOverrideMap() {
		// Gives printTimes and loadRecords one map to walk, so every category and level is written
		// and read with the same "<type> Adjustment" tag.
		return this.elementsByZone;
	}

	/**
	 * Determines whether the specified method category is overridden for the
	 * element
	 * 
	 * @param elementName
	 * @param method
	 * @return whether the specified method category is overridden for the
	 *         element
	 */
	public boolean isOverridden(String elementName, ModelMethod method) {
		// True when the category's element map holds a key for this element name (by collator)
		// whose key's getUnit() equals the method. Categories other than the five throw.
		boolean value = false;

		BasinElementType key;
		MethodCategory type = method.getCategory();
		switch (type) {
		case LOSS_RATE:
			key = BasinElementType.LOSS_RATE_ELEMENT;
			break;
		case TRANSFORM:
			key = BasinElementType.TRANSFORM_ELEMENT;
			break;
		case BASEFLOW:
			key = BasinElementType.BASEFLOW_ELEMENT;
			break;
		case CHANNEL_ROUTE:
			key = BasinElementType.REACH_ROUTING_ELEMENT;
			break;
		case SNOW:
			key = BasinElementType.SNOW_ELEMENT;
			break;
		default:
			throw new IllegalArgumentException("ForecastAlternative.isZoneAdjustmentOverridden: method category = " + type);
		}		

		Iterator<ParameterKey> entries = elementsByZone.get(key).keySet().iterator();
		while (entries.hasNext()) {
			ParameterKey entry = entries.next();
			if (DataUtil.getCollator().equals(elementName, entry.getName())) {
				if (entry.getKey().getUnit().equals(method)) {
					value = true;
					break;
				}
			}
		}

		return value;
	}

	/**
	 * Sets the override for this model component
	 * 
	 * @param elementName
	 * @param parameter
	 * @param type
	 * @param value
	 */
	public void setOverride(String elementName, ModelParameter parameter, AdjustmentType type, HecDouble value) {
		
		// Writes an element-level adjustment through putOverride, where type NONE removes it.
		// setZoneComputeDirty runs only when the stored map changed.
		MethodCategory category = parameter.getMethod().getCategory();
		BasinElementType key = elementTypeFor(category);

		if (key != null) {
			int changed = 0;

			if (putOverride(key, elementName, parameter, type, value)) {
				// setZoneComputeDirty accepts the five categories and returns at once for them;
				// any other category throws.
				setZoneComputeDirty(category, elementName, true);
			}
		}		
	}
	/**
	 * The basin zone configuration named by this forecast's method for the category; null when the
	 * category has no method here or no basin model is available.
	 */
	private ZoneConfiguration zoneConfigurationFor(MethodCategory category) {
		// Null for a category without a configuration or when no basin model is loaded.
		String zoneMethod;
		switch(category) {
		case LOSS_RATE:
			zoneMethod = getLossMethod();
			break;
		case TRANSFORM:
			zoneMethod = getTransformMethod();
			break;
		case BASEFLOW:
			zoneMethod = getBaseflowMethod();
			break;
		case CHANNEL_ROUTE:
			zoneMethod = getRoutingMethod();
			break;
		case SNOW:
			zoneMethod = getSnowMethod();
			break;
		default:
			return null;
		}
		BasinModel2 basin = getBasin();
		return basin == null ? null : basin.getZoneConfiguration(zoneMethod);
	}

	/**
	 * Element names of the zone named zoneMethodName in the configuration of the parameter's
	 * category. A NullPointerException, such as a missing basin, configuration or zone, gives an
	 * empty list; the notify methods pass that list on to listeners.
	 */
	private List<String> listElements(String zoneMethodName, ModelParameter parameter){
		List<String> elements = new ArrayList<>(10);
		MethodCategory category = parameter.getMethod().getCategory();
		String zoneMethod = "";
		switch(category) {
		case LOSS_RATE:
			zoneMethod = getLossMethod();
			break;
		case TRANSFORM:
			zoneMethod = getTransformMethod();
			break;
		case BASEFLOW:
			zoneMethod = getBaseflowMethod();
			break;
		case CHANNEL_ROUTE:
			zoneMethod = getRoutingMethod();
			break;
		case SNOW:
			zoneMethod = getSnowMethod();
			break;
		default:
			break;
		}

		try{
			ZoneConfiguration config = getBasin().getZoneConfiguration(zoneMethod);
			elements.addAll(config.getElementByName(zoneMethodName).getElements());
		}catch(NullPointerException ex) {}
		return elements;
	}
	/**
	 * Sets an override for all the subElements contained in the zone.
	 * @param elementName
	 * @param parameter
	 * @param type
	 * @param value
	 */
	public void setOverrideByCategory(String elementName, ModelParameter parameter, AdjustmentType type, HecDouble value) {
		// Same storage rules as setOverride but in the category's zone map. No compute-dirty mark
		// is set.
		BasinElementType key = zoneTypeFor(parameter.getMethod().getCategory());

		if (key != null) {
			putOverride(key, elementName, parameter, type, value);
		}
	}
	/**
	 * Removes the element override of the parameter for this basin element.
	 * @param elementName the element name of the basin element
	 * @param parameter the model parameter whose override is removed
	 */
	public void removeOverride(String elementName, ModelParameter parameter) {
		// The mark is set only when an element adjustment was actually removed.
		MethodCategory category = parameter.getMethod().getCategory();

		BasinElementType key = elementTypeFor(category);
		if (key != null) {
			int changed = 0;

			if (deleteOverride(key, elementName, parameter)) {
				this.setZoneComputeDirty(category, elementName, true);
			}
		}
	}

	/**
	 * Deletes the override for this basin element updating any element override with the
	 * fixed value.
	 * 
	 * @param elementName
	 * @param parameter
	 */
	public void resetOverride(String elementName, ModelParameter parameter) {
		// When the element adjustment is fixed it is removed and its type and value are stored
		// again as a zone adjustment under the element's name; a non-fixed adjustment is left
		// alone.
		MethodCategory category = parameter.getMethod().getCategory();

		BasinElementType key = elementTypeFor(category);
		if (key != null) {
			int changed = 0;
			if (removeAndRestoreOverride(key, elementName, parameter)) {
				this.setZoneComputeDirty(category, elementName, true);
			}
		}
	}
	/**
	 * Removes an override by category
	 * @param elementName the element name
	 * @param parameter The model parameter
	 */
	public void removeOverrideByCategory(String elementName, ModelParameter parameter) {
		// Removes the zone-map entry; nothing else is updated.
		BasinElementType key = zoneTypeFor(parameter.getMethod().getCategory());

		if (key != null) {
			deleteOverride(key, elementName, parameter);
		}
	}
	/**
	 * Clears all overrides of the method for this element.
	 * @param elementName
	 * @param modelMethod
	 */
	public void clearOverrides(String elementName, ModelMethod modelMethod) {
		// Collects first and deletes after, so the key set is not modified while it is being
		// iterated.
		BasinElementType category = zoneTypeFor(modelMethod.getCategory());
		
		Set<ParameterKey> keys = elementsByZone.get(category).keySet();
		List<ModelParameter> parameters = new ArrayList<>(5);
		for(ParameterKey key : keys) {
			if(DataUtil.getCollator().equals(elementName, key.getName())) {
				if (key.getKey().getUnit().equals(modelMethod)) {
					ModelParameter adjustedParameter = new ModelParameter(key.getKey(), new ParameterValue());
					// The copy keeps the stored key's index, so deleteOverride rebuilds an equal
					// ParameterKey and finds the entry.
					adjustedParameter.setIndex(key.getOrder());
					parameters.add(adjustedParameter);
				}
			}
		}
		int l = parameters.size();
		for(int i = 0; i < l; i++) {
			removeOverrideByCategory(elementName,parameters.get(i));
		}
	}
	/**
	 * restores the parameter for this element. This is similar to removeOverride, except it is 
	 * done on the zone level.
	 * @param zoneMethod
	 * @param parameter
	 */
	public void restoreOverride(String zoneMethod, ModelParameter parameter) {
		// At zone level a fixed adjustment is only removed. The dirty mark goes to the zone the
		// configuration lists under that key, when the configuration and zone exist.
		MethodCategory category = parameter.getMethod().getCategory();
		BasinElementType key = zoneTypeFor(category);

		if (key != null) {
			int changed = 0;
			if (removeAndRestoreOverride(key, zoneMethod, parameter)) {
				ZoneConfiguration config = zoneConfigurationFor(category);

				if(config != null) {
					BasinZone zoneElement = config.findElementByKey(zoneMethod);
					if(zoneElement != null) {//make sure method exists in zone
						this.setZoneComputeDirty(category, zoneElement.getName(), true);		
					}
				}
			}
		}		
	}
	
	/**
	 * Puts an override into storage.
	 * 
	 * @param key
	 * @param zoneId
	 * @param parameter
	 * @param type
	 * @param value
	 * @return whether the stored overrides changed
	 */
	private boolean putOverride(BasinElementType key, String zoneId, ModelParameter parameter, AdjustmentType type,
			HecDouble value) {
		// Type NONE removes the stored entry instead of storing one. Otherwise the entry is found
		// by (zoneId, owner, index): an existing one is updated field by field and a new one is
		// created. Returns true only when the map changed.
		boolean result = false;
		entriesLock.lock();
		try {
			if (type.equals(AdjustmentType.NONE)) {
				if (deleteOverride(key, zoneId, parameter)) {
					result = true;
				}
			} else {

				Descriptor owner = parameter.getOwner();
				int index = parameter.getIndex();
				ParameterKey model = new ParameterKey(zoneId, owner, index);
				// Make sure this parameter is not already stored
				Map<ParameterKey, ElementBase> entries = this.elementsByZone.get(key);
				if (entries.containsKey(model)) {
					// Map contains the parameter, keep track of data changes
					ElementBase element = entries.get(model);
					boolean keysDifferent = false;
					boolean valueDifferent = false;

					// Label, parameter and type count as key changes; the value is compared
					// separately.
					if (!element.getLabel().equals(zoneId)) {
						element.setLabel(zoneId);
						keysDifferent = true;
					}
					if (!element.getParameter().equals(parameter)) {
						element.setParameter(parameter);
						keysDifferent = true;
					}
					if (!element.getAdjustmentType().equals(type)) {
						element.setAdjustmentType(type);
						keysDifferent = true;
					}
					// Compares raw double values, so 1.0 and 1.00 count as the same value.
					if (element.getAdjustment().getValue().value() != value.value()) {
						element.setValue(value);
						valueDifferent = true;
					}

					// A key-only change sends an "updated" and then a "modified" notice; a value
					// change sends only "modified". Zone and element entries are treated alike.
					if (keysDifferent || valueDifferent) {
						if (key.isZone()) {
							if (!valueDifferent) {
								this.notifyElementUpdated(element);
							}
							this.notifyElementModified(element);
						} else {
							if (!valueDifferent) {
								this.notifyElementUpdated(element);
							}
							this.notifyElementModified(element);
						}
						
						result = true;
					}
				} else {
					ElementBase element = new ElementBase(this);
					// New zone entries are marked through setNoZoneAdjustment(true), element
					// entries with false.
					element.setNoZoneAdjustment(key.isZone());
					element.setLabel(zoneId);
					element.setParameter(parameter);
					element.setAdjustmentType(type);
					element.setValue(value);
					entries.put(model, element);
					if (key.isZone()) {
						this.notifyElementAdded(element);
					} else {
						this.notifyElementAdded(element);
					}
					result = true;
				}
			}
		}finally {
			entriesLock.unlock();
		}
		return result;
	}

	/**
	 * Marks this override for deletion. This removes the override entry from the
	 * model.
	 * 
	 * @param key
	 * @param zoneId
	 * @param parameter
	 */
	private boolean deleteOverride(BasinElementType key, String zoneId, ModelParameter parameter) {
		// Builds the same (zoneId, owner, index) key as putOverride. It returns true and sends a
		// removal notice only when an entry was there.
		boolean result = false;
		entriesLock.lock();
		try {
			Descriptor owner = parameter.getOwner();
			int index = parameter.getIndex();
			ParameterKey model = new ParameterKey(zoneId, owner, index);
			Map<ParameterKey, ElementBase> entries = this.elementsByZone.get(key);
			ElementBase foundOverride = entries.get(model);
			if (foundOverride != null) {
				ElementBase element = entries.remove(model);
				if (element != null) {
					if (key.isZone()) {
						this.notifyElementRemoved(element);
					} else {
						this.notifyElementRemoved(element);
					}
					result = true;
				}
			} 
		}finally {
			entriesLock.unlock();
		}
		return result;
	}
	
	/**
	 * Marks this override for deletion. This removes the override entry from the
	 * model. Restores the zone parameter if it is defined.
	 * 
	 * @param key
	 * @param zoneId
	 * @param parameter
	 */
	private boolean removeAndRestoreOverride(BasinElementType key, String zoneId, ModelParameter parameter) {
		// Removes the entry only when it is fixed. For an element-level entry it then stores the
		// removed type and value as a zone adjustment under the same name, through
		// setOverrideByCategory; the reentrant entriesLock allows that nested call.
		boolean result = false;
		entriesLock.lock();
		try {
			Descriptor owner = parameter.getOwner();
			int index = parameter.getIndex();
			ParameterKey model = new ParameterKey(zoneId, owner, index);
			Map<ParameterKey, ElementBase> entries = this.elementsByZone.get(key);
			ElementBase foundOverride = entries.get(model);
			if (foundOverride.isFixed()) {
				ElementBase element = entries.remove(model);
				if (element != null) {

					if (key.isZone()) {
						this.notifyElementRemoved(element);
					} else {
						this.notifyElementRemoved(element);
						setOverrideByCategory(zoneId, parameter, element.getAdjustmentType(),
								element.getAdjustment().getValue());
					}
					result = true;
				}
			} 
		}finally {
			entriesLock.unlock();
		}
		return result;
	}

	/**
	 * @param elementName
	 * @param parameter
	 */
	public void setFactorOverride(String elementName, ModelParameter parameter) {
		// A non-fixed zone adjustment stored under the element's name is copied into the element
		// map as it is; a fixed one is left alone. With no zone adjustment, a FACTOR element
		// adjustment without a value is stored.
		BasinElementType category = elementTypeFor(parameter.getMethod().getCategory());
		
		ElementBase element= this.findElement(elementName, parameter);
		if (element != null) {
			if(!element.isFixed()) {
				ElementBase record = new ElementBase(element, this);
				storeOverride(category, elementName,  record);
			}
		} else {
			ElementBase newElement = new ElementBase(this);
			newElement.setNoZoneAdjustment(true);
			newElement.setLabel(elementName);
			newElement.setParameter(parameter);
			newElement.setAdjustmentType(AdjustmentType.FACTOR);
			storeOverride(category, elementName, newElement);
		}
		
	}
	/**
	 * Creates a zone record for this override
	 * @param elementName
	 * @param parameter
	 */
	public void setValueOverride(String elementName, ModelParameter parameter) {
		// A non-fixed adjustment already stored under the name is copied back into the zone map.
		// Otherwise a new VALUE adjustment seeded with the element's own basin value is stored.
		BasinElementType category = zoneTypeFor(parameter.getMethod().getCategory());
	
		ElementBase element = findElement(elementName, parameter);
		if(element != null) {
			if(!element.isFixed()) {
				ElementBase record = new ElementBase(element, this);
				storeOverride(category, elementName,  record);
			}
		}else {
			ElementBase newElement = new ElementBase(this);
			newElement.setOverrideZoneAdjustment(true);
			newElement.setLabel(elementName);
			newElement.setParameter(parameter);
			newElement.setAdjustmentType(AdjustmentType.VALUE);
			newElement.setValue(getDefaultValue(elementName,parameter).getValue());
			storeOverride(category, elementName, newElement);
		}
		
	}
	/**
	 * general override storage
	 * @param key
	 * @param elementName
	 * @param newElement
	 */
	private boolean storeOverride(BasinElementType key, String elementName, ElementBase newElement ) {
		// Stores the record under (elementName, owner, index), replacing any entry with that key.
		// Replacing sends "updated" and "modified" notices; adding sends "added". It always
		// returns true.
		int changed = 0;
		boolean result = false;
		entriesLock.lock();
		try {
			Descriptor owner = newElement.getParameter().getOwner();
			int index = newElement.getParameter().getIndex();
			ParameterKey model = new ParameterKey(elementName, owner, index);
			// Make sure this parameter is not already stored
			Map<ParameterKey, ElementBase> entries = this.elementsByZone.get(key);
			if (entries.containsKey(model)) {
				entries.put(model, newElement);
				if(key.isZone()) {
					notifyElementUpdated(newElement);
					notifyElementModified(newElement);
				}else {
					notifyElementUpdated(newElement);
					notifyElementModified(newElement);
				}
				result = true;
			}else {
				entries.put(model, newElement);
				if(key.isZone()) {
					notifyElementAdded(newElement);
				}else {
					notifyElementAdded(newElement);
				}
				result = true;
			}
		}finally {
			entriesLock.unlock();
		}
		return result;
	}
  private boolean saveRequired;
  
  /**
   * Maps a category to its zone-level map; any category other than the five throws.
   */
  private BasinElementType zoneTypeFor(MethodCategory category) {
    BasinElementType basinElementType;
    switch (category) {
      case LOSS_RATE:
        basinElementType = BasinElementType.LOSS_RATE_ZONE;
        break;
      case TRANSFORM:
        basinElementType = BasinElementType.TRANSFORM_ZONE;
        break;
      case BASEFLOW:
        basinElementType = BasinElementType.BASEFLOW_ZONE;
        break;
      case CHANNEL_ROUTE:
        basinElementType = BasinElementType.REACH_ROUTING_ZONE;
        break;
      case SNOW:
        basinElementType = BasinElementType.SNOW_ZONE;
        break;
      default:
        throw new IllegalArgumentException("ForecastAlternative.setZoneAdjustment: method category = " + category);
    } 
    
    return basinElementType;
  }

  /**
   * Zone adjustments of the method whose label equals zoneName, sorted by OrderComparator.
   */
  public List<ElementBase> getElementsForZone(ModelMethod method, String zoneName) {
    BasinElementType basinElementType = zoneTypeFor(method.getCategory());
    Map<ParameterKey, ElementBase> map = this.elementsByZone.get(basinElementType);
    ArrayList<ElementBase> arrayList = new ArrayList<>();
    
    for (ParameterKey overrideKey : map.keySet()) {
      
      ElementBase overrideRecord = map.get(overrideKey);
      
      if (overrideRecord.getParameter().getMethod().equals(method) && overrideRecord.getLabel().equals(zoneName)) {
        
        arrayList.add(overrideRecord);
      }
    } 

    Collections.sort(arrayList, new OrderComparator(this));
    
    return arrayList;
  }

  /**
   * Element adjustments of the method for the elements listed in the zone of the category's
   * configuration. The list is empty when the forecast has no configuration for the category.
   */
  public List<ElementBase> getElementsForCategory(ModelMethod method, String zoneName) {
    BasinElementType basinElementType = elementTypeFor(method.getCategory());
    Map<ParameterKey, ElementBase> map = this.elementsByZone.get(basinElementType);
    ArrayList<ElementBase> arrayList = new ArrayList<>();
    Set<ParameterKey> set = map.keySet();
    String str2 = "";
    String methodName;
    
    switch (basinElementType) {
      
      case LOSS_RATE_ELEMENT:
        methodName = getLossMethod();
        break;
      
      case TRANSFORM_ELEMENT:
        methodName = getTransformMethod();
        break;
      
      case BASEFLOW_ELEMENT:
        methodName = getBaseflowMethod();
        break;
      
      case REACH_ROUTING_ELEMENT:
        methodName = getRoutingMethod();
        break;
      
      case SNOW_ELEMENT:
        methodName = getSnowMethod();
        break;
      
      default:
        methodName = "";
        break;
    } 

    if (methodName.length() == 0)
    {
      return arrayList;
    }
    
    List<String> list = getZoneConfiguration(methodName).getZone(zoneName).getElements();

    for (ParameterKey overrideKey : set) {
      
      ElementBase overrideRecord = map.get(overrideKey);
      
      if (overrideRecord.getParameter().getMethod().equals(method) && list.contains(overrideRecord.getLabel())) {
        
        arrayList.add(overrideRecord);
      }
    } 
    
    return arrayList;
  }

  /**
   * Looks in the zone map of the parameter's category.
   */
  public ElementBase findElement(String zoneName, ModelParameter parameter) {
    return findElementIn(zoneTypeFor(parameter.getMethod().getCategory()), zoneName, parameter);
  }

  /**
   * Maps a category to its element-level map; any category other than the five throws.
   */
  private BasinElementType elementTypeFor(MethodCategory category) {
    BasinElementType basinElementType;
    switch (category) {
      case LOSS_RATE:
        basinElementType = BasinElementType.LOSS_RATE_ELEMENT;
        break;
      case TRANSFORM:
        basinElementType = BasinElementType.TRANSFORM_ELEMENT;
        break;
      case BASEFLOW:
        basinElementType = BasinElementType.BASEFLOW_ELEMENT;
        break;
      case CHANNEL_ROUTE:
        basinElementType = BasinElementType.REACH_ROUTING_ELEMENT;
        break;
      case SNOW:
        basinElementType = BasinElementType.SNOW_ELEMENT;
        break;
      default:
        throw new IllegalArgumentException("ForecastAlternative.setZoneAdjustment: method category = " + category);
    } 

    return basinElementType;
  }

  /**
   * Looks in the element map of the parameter's category.
   */
  public ElementBase findElementByType(String elementName, ModelParameter parameter) {
    return findElementIn(elementTypeFor(parameter.getMethod().getCategory()), elementName, parameter);
  }

  /**
   * Results of the has...Data checks, recorded when those checks are asked to record.
   */
  private boolean lossRateZonesDefined;
  private boolean transformZonesDefined;
  private boolean baseflowZonesDefined;
  private boolean routingZonesDefined;
  private boolean snowZonesDefined;

  private void setLossRateZonesDefined(boolean defined) {
    lossRateZonesDefined = defined;
  }

  private void setTransformZonesDefined(boolean defined) {
    transformZonesDefined = defined;
  }

  private void setBaseflowZonesDefined(boolean defined) {
    baseflowZonesDefined = defined;
  }

  private void setRoutingZonesDefined(boolean defined) {
    routingZonesDefined = defined;
  }

  private void setSnowZonesDefined(boolean defined) {
    snowZonesDefined = defined;
  }

  /**
   * True only when the loss method names a zone configuration with at least one non-empty zone;
   * empty zones do not count. With record set, the result is also recorded through
   * setLossRateZonesDefined.
   */
  public boolean hasLossRateData(boolean record) {
    // A configuration whose zones are all empty counts as undefined. For example, zones [] and [A]
    // give true, while zones [] and [] give false.
    boolean defined = false;
    BasinModel2 basinModel2 = getBasin();
    
    if (basinModel2 != null) {
      
      String configurationName = getLossMethod();
      
      if (configurationName != null && configurationName.length() > 0) {
        
        ZoneConfiguration zoneConfiguration = basinModel2.getZoneConfiguration(configurationName);
        
        if (zoneConfiguration != null)
        {
          for (BasinZone basinZone : zoneConfiguration.getZones()) {
            
            if (basinZone.getElements().size() > 0) {
              
              defined = true;
              
              break;
            } 
          } 
        }
      } 
    } 

    if (record)
    {
      setLossRateZonesDefined(defined);
    }
    
    return defined;
  }

  /**
   * Same test as hasLossRateData for the transform configuration; with record set, the result is
   * kept through setTransformZonesDefined.
   */
  public boolean hasTransformData(boolean record) {
    boolean defined = false;
    BasinModel2 basinModel2 = getBasin();
    
    if (basinModel2 != null) {
      
      String configurationName = getTransformMethod();
      
      if (configurationName != null && configurationName.length() > 0) {
        
        ZoneConfiguration zoneConfiguration = basinModel2.getZoneConfiguration(configurationName);
        
        if (zoneConfiguration != null)
        {
          for (BasinZone basinZone : zoneConfiguration.getZones()) {
            
            if (basinZone.getElements().size() > 0) {
              
              defined = true;
              
              break;
            } 
          } 
        }
      } 
    } 

    if (record)
    {
      setTransformZonesDefined(defined);
    }
    
    return defined;
  }

  /**
   * Same test for the baseflow configuration, recorded through setBaseflowZonesDefined.
   */
  public boolean hasBaseflowData(boolean record) {
    boolean defined = false;
    BasinModel2 basinModel2 = getBasin();
    
    if (basinModel2 != null) {
      
      String configurationName = getBaseflowMethod();
      
      if (configurationName != null && configurationName.length() > 0) {
        
        ZoneConfiguration zoneConfiguration = basinModel2.getZoneConfiguration(configurationName);
        
        if (zoneConfiguration != null)
        {
          for (BasinZone basinZone : zoneConfiguration.getZones()) {
            
            if (basinZone.getElements().size() > 0) {
              
              defined = true;
              
              break;
            } 
          } 
        }
      } 
    } 

    if (record)
    {
      setBaseflowZonesDefined(defined);
    }
    
    return defined;
  }

  /**
   * Same test for the routing configuration, recorded through setRoutingZonesDefined.
   */
  public boolean hasReachRoutingData(boolean record) {
    boolean defined = false;
    BasinModel2 basinModel2 = getBasin();
    
    if (basinModel2 != null) {
      
      String configurationName = getRoutingMethod();
      
      if (configurationName != null && configurationName.length() > 0) {
        
        ZoneConfiguration zoneConfiguration = basinModel2.getZoneConfiguration(configurationName);
        
        if (zoneConfiguration != null)
        {
          for (BasinZone basinZone : zoneConfiguration.getZones()) {
            
            if (basinZone.getElements().size() > 0) {
              
              defined = true;
              
              break;
            } 
          } 
        }
      } 
    } 

    if (record)
    {
      setRoutingZonesDefined(defined);
    }
    
    return defined;
  }

  /**
   * Same test for the snow configuration, recorded through setSnowZonesDefined.
   */
  public boolean hasSnowData(boolean record) {
    boolean defined = false;
    BasinModel2 basinModel2 = getBasin();
    
    if (basinModel2 != null) {
      
      String configurationName = getSnowMethod();
      
      if (configurationName != null && configurationName.length() > 0) {
        
        ZoneConfiguration zoneConfiguration = basinModel2.getZoneConfiguration(configurationName);
        
        if (zoneConfiguration != null)
        {
          for (BasinZone basinZone : zoneConfiguration.getZones()) {
            
            if (!basinZone.getElements().isEmpty()) {
              
              defined = true;
              
              break;
            } 
          } 
        }
      } 
    } 

    if (record)
    {
      setSnowZonesDefined(defined);
    }
    
    return defined;
  }

  /**
   * The key is built from the parameter's descriptor and index, and the lookup goes through the
   * map bound to the given type.
   */
  private ElementBase findElementIn(BasinElementType elementType, String location, ModelParameter parameter) {
    Descriptor descriptor = parameter.getDescriptor();
    int index = parameter.getIndex();
    
    ParameterKey overrideKey = new ParameterKey(location, descriptor, index);
    
    return this.elementsByZone.get(elementType).get(overrideKey);
  }

  /**
   * Records flagged as zone adjustments are labelled with an element name, which is returned as
   * is. Other records carry a zone key, and the zone's name is looked up in the configuration of
   * the record's category.
   */
  public String getElementName(ElementBase element) {
    String name;
    String str2 = "";

    if (element.isOverrideZoneAdjustment()) {
      
      name = element.getLabel();
    }
    else {
      
      // zone overrides are stored by zone key; resolve the zone's display name
      ZoneConfiguration zoneConfiguration = zoneConfigurationFor(element.getParameter().getMethod().getCategory());

      name = zoneConfiguration.getZone(element.getLabel()).getName();
    } 
    
    return name;
  }
  
  /**
   * Sets the number of decimals on every adjustment and entry. The maps are gathered in a HashSet,
   * which keeps only one of any maps that are equal, such as several empty ones.
   */
  protected void applyAdjustments(int decimals) {
    HashSet<Map<ParameterKey, ElementBase>> hashSet = new HashSet<>();
    hashSet.add(getInfiltrationElements());
    hashSet.add(getSurfaceElements());
    hashSet.add(getTransformElements());
    hashSet.add(getBaseflowElements());
    hashSet.add(getTemperatureElements());
    hashSet.add(getSnowElements());
    hashSet.add(getRoutingElements());
    hashSet.add(getPrecipitationElements());
    hashSet.add(getEvaporationElements());
    hashSet.add(getGridElements());

    for (Map<ParameterKey, ElementBase> map : hashSet) {
      
      for (Map.Entry<ParameterKey, ElementBase> entry : map.entrySet())
      {
        entry.getValue().setDecimals(decimals);
      }
    } 
    
    for (Map.Entry<String, InitialBaseflow> entry : getSubbasinModels().entrySet())
    {
      entry.getValue().setPrecision(decimals);
    }
    
    for (Map.Entry<String, InitialReachOutflow> entry : getReachModels().entrySet())
    {
      entry.getValue().setPrecision(decimals);
    }

    for (Map.Entry<String, ReservoirAdjustment> entry : getEntries().entrySet())
    {
      entry.getValue().setPrecision(decimals);
    }
  }
  
  /**
   * Clears in place; elementsByZone keeps referring to the same map.
   */
  private void clearMap(Map<ParameterKey, ElementBase> map) {
    map.clear();
  }
  
  /**
   * Loss rate zone map.
   */
  private Map<ParameterKey, ElementBase> getInfiltrationElements() {
    return this.infiltrationElements;
  }
  
  /**
   * Transform zone map.
   */
  private Map<ParameterKey, ElementBase> getSurfaceElements() {
    return this.surfaceElements;
  }
  
  /**
   * Returns lossEntries, the baseflow zone map.
   */
  private Map<ParameterKey, ElementBase> getTransformElements() {
    return this.lossEntries;
  }
  
  /**
   * Returns the routing zone map.
   */
  public Map<ParameterKey, ElementBase> getBaseflowElements() {
    return this.baseflowElements;
  }
  
  /**
   * Returns baseflowEntries, the snow zone map.
   */
  private Map<ParameterKey, ElementBase> getTemperatureElements() {
    return this.baseflowEntries;
  }
  
  /**
   * Returns baseValueMap, the loss rate element map.
   */
  private Map<ParameterKey, ElementBase> getSnowElements() {
    return this.baseValueMap;
  }
  
  /**
   * Transform element map.
   */
  private Map<ParameterKey, ElementBase> getRoutingElements() {
    return this.routingElements;
  }
  
  /**
   * Returns blendMap, the baseflow element map.
   */
  private Map<ParameterKey, ElementBase> getPrecipitationElements() {
    return this.blendMap;
  }
  
  /**
   * Routing element map.
   */
  private Map<ParameterKey, ElementBase> getEvaporationElements() {
    return this.evaporationElements;
  }
  
  /**
   * Snow element map.
   */
  private Map<ParameterKey, ElementBase> getGridElements() {
    return this.gridElements;
  }
  
  /**
   * Empty when no snow configuration is set, when no snow zone contains the element (the last
   * containing zone wins), or when the snow zone map has no PX_TEMPERATURE entry for that zone.
   * Otherwise the element's value is adjusted by the zone entry's value using the type of the last
   * valid PX_TEMPERATURE record. For example, a value of 2.0 with INCREMENT 0.5 gives 2.5.
   */
  public HecDouble getTemperatureAdjustment(String elementName) {
    BasinElement2 basinElement2 = getBasin().getElement(elementName);
    if (this.snowMethod == null || this.snowMethod.isEmpty()) return new HecDouble();
    
    List<BasinZone> list = getBasin().getZoneConfiguration(this.snowMethod).getZones();
    ParameterKey zoneKey = null;
    String zoneName = null;
    for (BasinZone basinZone : list) {
      if (basinZone.containsElement(elementName)) {
        zoneName = basinZone.getName();
      }
    } 
    if (zoneName == null) return new HecDouble();
    
    Set<ParameterKey> set = this.baseflowEntries.keySet();
    for (ParameterKey overrideKey2 : set) {
      
      if (overrideKey2.getName().equals(zoneName) && overrideKey2.getKey().equals(ParameterName.PX_TEMPERATURE)) {
        zoneKey = overrideKey2;
      }
    } 
    if (zoneKey == null) return new HecDouble();
    
    HecDouble hecDouble = new HecDouble();
    
    for (ParameterKey overrideKey2 : set) {
      
      ElementBase overrideRecord = this.baseflowEntries.get(overrideKey2);
      if (this.baseflowEntries.get(zoneKey).getAdjustment().isValid() && overrideRecord.getAdjustment().isValid() && overrideKey2.getKey().equals(ParameterName.PX_TEMPERATURE)) {
        
        hecDouble = basinElement2.getParameterValue((Parameter)overrideRecord.getParameter()).getValue();
        ParameterValue parameterValue = this.baseflowEntries.get(zoneKey).getAdjustment();
        switch (overrideRecord.getAdjustmentType())
        {
          case NONE:
            break;
          
          case VALUE:
            hecDouble.set(parameterValue.getValue().value());
            break;
          
          case INCREMENT:
            hecDouble.add(parameterValue.getValue().value());
            break;
          
          case FACTOR:
            hecDouble.multiply(parameterValue.getValue().value());
            break;
          
          default:
            throw new IllegalArgumentException("adjustment type =  " + overrideRecord.getAdjustmentType());
        } 
      } 
    } 

    return hecDouble;
  }
  
  /**
   * Same steps as getTemperatureAdjustment, with BASE_TEMPERATURE in place of PX_TEMPERATURE.
   */
  public HecDouble getBaseTemperatureAdjustment(String elementName) {
    BasinElement2 basinElement2 = getBasin().getElement(elementName);
    if (this.snowMethod == null || this.snowMethod.isEmpty()) return new HecDouble();
    
    List<BasinZone> list = getBasin().getZoneConfiguration(this.snowMethod).getZones();
    ParameterKey zoneKey = null;
    String zoneName = null;
    for (BasinZone basinZone : list) {
      if (basinZone.containsElement(elementName)) {
        zoneName = basinZone.getName();
      }
    } 
    if (zoneName == null) return new HecDouble();
    
    Set<ParameterKey> set = this.baseflowEntries.keySet();
    for (ParameterKey overrideKey2 : set) {
      
      if (overrideKey2.getName().equals(zoneName) && overrideKey2.getKey().equals(ParameterName.BASE_TEMPERATURE)) {
        zoneKey = overrideKey2;
      }
    } 
    if (zoneKey == null) return new HecDouble();
    
    HecDouble hecDouble = new HecDouble();
    
    for (ParameterKey overrideKey2 : set) {
      
      ElementBase overrideRecord = this.baseflowEntries.get(overrideKey2);
      if (this.baseflowEntries.get(zoneKey).getAdjustment().isValid() && overrideRecord.getAdjustment().isValid() && overrideKey2.getKey().equals(ParameterName.BASE_TEMPERATURE)) {
        
        hecDouble = basinElement2.getParameterValue((Parameter)overrideRecord.getParameter()).getValue();
        ParameterValue parameterValue = this.baseflowEntries.get(zoneKey).getAdjustment();
        switch (overrideRecord.getAdjustmentType())
        {
          case NONE:
            break;
          
          case VALUE:
            hecDouble.set(parameterValue.getValue().value());
            break;
          
          case INCREMENT:
            hecDouble.add(parameterValue.getValue().value());
            break;
          
          case FACTOR:
            hecDouble.multiply(parameterValue.getValue().value());
            break;
          
          default:
            throw new IllegalArgumentException("adjustment type =  " + overrideRecord.getAdjustmentType());
        } 
      } 
    } 

    return hecDouble;
  }

  /**
   * An empty map is rebuilt on every read, so removing every adjustment brings back the defaults
   * the next time the map is read.
   */
  public Map<CacheKey, SoilMoistureAdjustment> getLossRateAdjustments() {
    if (this.lossRateAdjustments.size() == 0)
    {
      buildLossRateAdjustments();
    }
    
    return this.lossRateAdjustments;
  }
  
  private void clearLossRateAdjustments() {
    if (this.lossRateAdjustments != null)
    {
      this.lossRateAdjustments.clear();
    }
  }
  
  /**
   * One group of adjustments per zone of the loss configuration; nothing when the loss method is
   * empty or the configuration is missing.
   */
  private void buildLossRateAdjustments() {
    clearLossRateAdjustments();

    if (getLossMethod().length() > 0) {
      
      ZoneConfiguration zoneConfiguration = zoneConfigurationFor(MethodCategory.LOSS_RATE);
      
      if (zoneConfiguration != null)
      {
        for (BasinZone basinZone : zoneConfiguration.getZones()) {
          
          addLossRateElement(basinZone);
        }
      }
    } 
  }

  /**
   * Looks at the loss method of each subbasin in the zone. Deficit-constant methods add one
   * moisture-deficit adjustment for the zone; soil-moisture-accounting methods add soil, GW1 and
   * GW2 storage adjustments. A zone with one of each kind therefore gets four. Non-subbasin
   * elements are logged and skipped.
   */
  private void addLossRateElement(BasinZone zone) {
    boolean usesDeficitConstant = false;
    boolean usesSoilMoistureAccounting = false;
    List<String> list = zone.getElements();
    BasinModel2 basinModel2 = getBasin();
    
    for (String elementName : list) {
      
      BasinElement2 basinElement2 = basinModel2.findElementByName(elementName);
      
      try {
        LossMethod lossMethod = ((Subbasin)basinElement2).getLossMethod();
        
        switch (lossMethod) {
          case DEFICIT_CONSTANT:
          case GRIDDED_DEFICIT_CONSTANT:
            usesDeficitConstant = true;
            break;
          case SOIL_MOISTURE_ACCOUNT:
          case GRIDDED_SOIL_MOISTURE_ACCOUNT:
            usesSoilMoistureAccounting = true;
            break;
          default:
            break;
        } 
      } catch (ClassCastException classCastException) {
        
        logger.warning(() -> classCastException.getMessage() + " \nBasin name: " + basinElement2.getBasinModel().name() + ", Element name: " + basinElement2.getName());
      } 
    } 
    
    if (usesDeficitConstant)
    {
      addLossRateAdjustment(createLossRateAdjustment(zone, SimulationStatus.DC_MOISTURE_DEFICIT));
    }
    
    if (usesSoilMoistureAccounting) {
      
      addLossRateAdjustment(createLossRateAdjustment(zone, SimulationStatus.SMA_SOIL_STORAGE));
      addLossRateAdjustment(createLossRateAdjustment(zone, SimulationStatus.SMA_GW1_STORAGE));
      addLossRateAdjustment(createLossRateAdjustment(zone, SimulationStatus.SMA_GW2_STORAGE));
    } 
  }
  
  /**
   * Zone adjustments are marked through setOverrideZoneAdjustment(true), which sends them into
   * this map when read back from file.
   */
  private SoilMoistureAdjustment createLossRateAdjustment(BasinZone zone, SimulationStatus stateVariable) {
    String zoneName = zone.getName();
    SoilMoistureAdjustment soilMoistureAdjustment = new SoilMoistureAdjustment(this);
    soilMoistureAdjustment.setTargetName(zoneName);
    soilMoistureAdjustment.setOverrideZoneAdjustment(true);
    soilMoistureAdjustment.setStateVariable(stateVariable);
    
    return soilMoistureAdjustment;
  }

  /**
   * Each adjustment is rebuilt with this forecast as owner, while the source's keys are kept.
   */
  private void copyLossRateAdjustments(Forecast source) {
    HashMap<CacheKey, SoilMoistureAdjustment> hashMap = new HashMap<>();
    Map<CacheKey, SoilMoistureAdjustment> map = source.getLossRateAdjustments();
    
    for (CacheKey cacheKey : map.keySet()) {
      
      SoilMoistureAdjustment soilMoistureAdjustment = map.get(cacheKey);
      
      hashMap.put(cacheKey, cloneLossRateAdjustment(soilMoistureAdjustment));
    } 
    
    this.lossRateAdjustments = hashMap;
  }

  private SoilMoistureAdjustment cloneLossRateAdjustment(SoilMoistureAdjustment adjustment) {
    return new SoilMoistureAdjustment(adjustment, this);
  }

  /**
   * The key is derived from the adjustment, so an adjustment with an equal key replaces the one
   * stored.
   */
  private boolean addLossRateAdjustment(SoilMoistureAdjustment adjustment) {
    boolean added = false;
    
    if (adjustment == null) return added;
    
    this.entriesLock.lock();
    
    try {
      CacheKey cacheKey = new CacheKey(adjustment);
      this.lossRateAdjustments.put(cacheKey, adjustment);
      added = true;
      notifyAdjustmentAdded(adjustment);
    }
    finally {
      
      this.entriesLock.unlock();
    } 
    
    return added;
  }

  /**
   * Listeners hear "removing" before and "removed" after the entry leaves the map.
   */
  private boolean removeLossRateAdjustment(CacheKey key) {
    boolean removed = false;

    this.entriesLock.lock();
    
    try {
      if (this.lossRateAdjustments.containsKey(key)) {
        
        SoilMoistureAdjustment soilMoistureAdjustment = this.lossRateAdjustments.get(key);

        fireAdjustmentRemoving(soilMoistureAdjustment);
        
        this.lossRateAdjustments.remove(key);
        removed = true;
        
        notifyAdjustmentRemoved(soilMoistureAdjustment);
      } 
    } finally {
      
      this.entriesLock.unlock();
    } 
    
    return removed;
  }
  
  /**
   * Adds adjustments for names in the configuration that have none, then removes adjustments whose
   * name the configuration no longer lists. The removal walks a copy of the keys because it
   * changes the map.
   */
  private void syncLossRateAdjustments(ZoneConfiguration configuration) {
    Map<CacheKey, SoilMoistureAdjustment> map = getLossRateAdjustments();
    List<String> list = new ArrayList<>(configuration.getElementNames());

    for (String zoneName : list) {
      
      SoilMoistureAdjustment soilMoistureAdjustment = findEntryByName(map, zoneName);
      
      if (soilMoistureAdjustment == null)
      {
        addLossRateElement(configuration.getZone(zoneName));
      }
    } 
    
    // iterate a copy, removal modifies the map
    for (CacheKey cacheKey : new ArrayList<>(map.keySet())) {
      
      if (!list.contains(cacheKey.getName()))
      {
        removeLossRateAdjustment(cacheKey);
      }
    } 
  }
  
  /**
   * Called after applyAlternativeValues writes the forecast's values.
   */
  void markDirty() {
    this.saveRequired = true;
  }
  
  /**
   * An empty map is rebuilt on every read, as with the loss-rate adjustments.
   */
  public Map<CacheKey, SoilMoistureAdjustment> getSubbasinAdjustments() {
    if (this.elementStates.size() == 0)
    {
      buildSubbasinAdjustments();
    }
    
    return this.elementStates;
  }

  /**
   * Matches by collator on the key's name and returns the first match of any state variable.
   */
  public SoilMoistureAdjustment getSubbasinAdjustment(String elementName) {
    return findEntryByName(getSubbasinAdjustments(), elementName);
  }
  
  private void clearSubbasinAdjustments() {
    if (this.elementStates != null)
    {
      this.elementStates.clear();
    }
  }
  
  /**
   * One group per subbasin of the basin model; no basin gives an empty map.
   */
  private void buildSubbasinAdjustments() {
    clearSubbasinAdjustments();
    BasinModel2 basinModel2 = getBasin();
    
    if (basinModel2 != null) {
      
      List<BasinElement2> list = basinModel2.getElements(ElementType.SUBBASIN);
      
      for (BasinElement2 basinElement2 : list)
      {
        addSubbasinAdjustments((Subbasin)basinElement2);
      }
    } 
  }
  
  /**
   * Deficit-constant subbasins get one moisture-deficit adjustment, soil-moisture-accounting
   * subbasins get three storage adjustments, and other loss methods get none.
   */
  private void addSubbasinAdjustments(Subbasin subbasin) {
    switch (subbasin.getLossMethod()) {
      case DEFICIT_CONSTANT:
      case GRIDDED_DEFICIT_CONSTANT:
        addSubbasinAdjustment(createSubbasinAdjustment(subbasin, SimulationStatus.DC_MOISTURE_DEFICIT));
        break;

      case SOIL_MOISTURE_ACCOUNT:
      case GRIDDED_SOIL_MOISTURE_ACCOUNT:
        addSubbasinAdjustment(createSubbasinAdjustment(subbasin, SimulationStatus.SMA_SOIL_STORAGE));
        addSubbasinAdjustment(createSubbasinAdjustment(subbasin, SimulationStatus.SMA_GW1_STORAGE));
        addSubbasinAdjustment(createSubbasinAdjustment(subbasin, SimulationStatus.SMA_GW2_STORAGE));
        break;

      default:
        break;
    } 
  }
  
  /**
   * Subbasin adjustments are marked through setOverrideZoneAdjustment(false), which keeps them in
   * elementStates when read back.
   */
  private SoilMoistureAdjustment createSubbasinAdjustment(Subbasin subbasin, SimulationStatus stateVariable) {
    String subbasinName = subbasin.getName();
    SoilMoistureAdjustment soilMoistureAdjustment = new SoilMoistureAdjustment(this);
    soilMoistureAdjustment.setTargetName(subbasinName);
    soilMoistureAdjustment.setOverrideZoneAdjustment(false);
    soilMoistureAdjustment.setStateVariable(stateVariable);
    
    return soilMoistureAdjustment;
  }

  /**
   * Uses the same copy as the loss-rate adjustments, so each copy is owned by this forecast.
   */
  private void copySubbasinAdjustments(Forecast source) {
    HashMap<CacheKey, SoilMoistureAdjustment> hashMap = new HashMap<>();
    Map<CacheKey, SoilMoistureAdjustment> map = source.getSubbasinAdjustments();
    
    for (CacheKey cacheKey : map.keySet()) {
      
      SoilMoistureAdjustment soilMoistureAdjustment = map.get(cacheKey);
      
      hashMap.put(cacheKey, cloneLossRateAdjustment(soilMoistureAdjustment));
    } 
    
    this.elementStates = hashMap;
  }

  /**
   * An adjustment with an equal key replaces the one stored.
   */
  private boolean addSubbasinAdjustment(SoilMoistureAdjustment adjustment) {
    boolean added = false;
    
    if (adjustment == null) return added;
    
    this.entriesLock.lock();
    
    try {
      CacheKey cacheKey = new CacheKey(adjustment);
      this.elementStates.put(cacheKey, adjustment);
      added = true;
      notifyAdjustmentAdded(adjustment);
    }
    finally {
      
      this.entriesLock.unlock();
    } 
    
    return added;
  }

  /**
   * Removes every state variable of the element and notifies for each. The iterator's remove is
   * used, so the key set is changed only through the loop's own iterator.
   */
  private boolean removeSubbasinAdjustments(String elementName) {
    boolean removed = false;

    this.entriesLock.lock();
    
    try {
      Iterator<CacheKey> iterator = this.elementStates.keySet().iterator();
      
      while (iterator.hasNext()) {
        
        CacheKey cacheKey = iterator.next();
        
        if (DataUtil.getCollator().equals(elementName, cacheKey.getName())) {
          
          SoilMoistureAdjustment soilMoistureAdjustment = this.elementStates.get(cacheKey);

          fireAdjustmentRemoving(soilMoistureAdjustment);
          
          iterator.remove();
          removed = true;
          
          notifyAdjustmentRemoved(soilMoistureAdjustment);
        } 
      } 
    } finally {
      
      this.entriesLock.unlock();
    } 
    
    return removed;
  }

  /**
   * Passes a gage rename to every initial baseflow, initial reach outflow and reservoir entry;
   * each decides for itself whether it refers to the gage.
   */
  void propagateDataChange(String oldName, String newName, GageType gageType) {
    Map<String, InitialBaseflow> map = getSubbasinModels();
    
    for (String elementName : map.keySet())
    {
      map.get(elementName).onFlowGageRenamed(oldName, newName, gageType);
    }

    Map<String, InitialReachOutflow> reachModels = getReachModels();
    
    for (String reachName : reachModels.keySet())
    {
      reachModels.get(reachName).onGageChanged(oldName, newName, gageType);
    }

    for (ReservoirAdjustment reservoirAdjustment : getEntries().values())
    {
      reservoirAdjustment.onStageGageRenamed(oldName, newName, gageType);
    }
  }
  /**
   * Grid and paired-data renames need no change here.
   */
  void onMeasureChange(String oldName, String newName, DataType dataType) {}
  void onRecordChange(String oldName, String newName, PairedDataType pairedDataType) {}
  /**
   * An empty map is rebuilt on every read, together with the subbasin trackers.
   */
  public Map<String, InitialBaseflow> getSubbasinModels() {
    if (this.subbasinModels.size() == 0)
    {
      buildSubbasinModels();
    }
    
    return this.subbasinModels;
  }
  
  /**
   * Plain map lookup by exact name.
   */
  public InitialBaseflow getSubbasinModel(String elementName) {
    return getSubbasinModels().get(elementName);
  }
  
  private void clearSubbasinModels() {
    if (this.subbasinModels != null)
    {
      this.subbasinModels.clear();
    }
  }
  
  /**
   * Builds entries for the subbasins whose baseflow method gets one, and creates a tracker for
   * every subbasin. The old trackers are detached first.
   */
  private void buildSubbasinModels() {
    clearSubbasinModels();
    disposeSubbasinWrappers();
    BasinModel2 basinModel2 = getBasin();
    
    if (basinModel2 != null) {
      
      List<BasinElement2> list = basinModel2.getElements(ElementType.SUBBASIN);
      
      for (BasinElement2 basinElement2 : list) {
        
        Subbasin subbasin = (Subbasin)basinElement2;
        InitialBaseflow initialBaseflow = createSubbasinModel(subbasin);
        
        if (initialBaseflow != null)
        {
          this.subbasinModels.put(subbasin.getName(), initialBaseflow);
        }

        DssDataContext dssDataContext = new DssDataContext(subbasin, this);
        this.subbasinWrappers.add(dssDataContext);
      } 
    } 
  }
  
  /**
   * Recession-type and linear or Boussinesq baseflow methods get an entry; monthly constant, none
   * and unspecified get null; any other method throws.
   */
  InitialBaseflow createSubbasinModel(Subbasin subbasin) {
    InitialBaseflow initialBaseflow;
    switch (subbasin.getBaseflowMethod()) {
      case BOUNDED_RECESSION:
      case LINEAR_RESERVOIR:
      case NL_BOUSSINESQ:
      case RECESSION: {
        String subbasinName = subbasin.getName();
        initialBaseflow = new InitialBaseflow(subbasinName, this);
        break;
      }
      case MONTHLY_CONSTANT:
      case BASEFLOW_NONE:
      case UNSPECIFIED_BASEFLOW:
        initialBaseflow = null;
        break;
      default:
        throw new IllegalArgumentException("Unknown baseflow method: " + subbasin.getBaseflowMethod());
    } 
    
    return initialBaseflow;
  }

  /**
   * Each entry is rebuilt with this forecast as owner.
   */
  private void copySubbasinModels(Forecast source) {
    HashMap<String, InitialBaseflow> hashMap = new HashMap<>();
    Map<String, InitialBaseflow> map = source.getSubbasinModels();
    
    for (String elementName : map.keySet()) {
      
      InitialBaseflow initialBaseflow = map.get(elementName);
      
      hashMap.put(elementName, cloneSubbasinModel(initialBaseflow));
    } 
    
    this.subbasinModels = hashMap;
  }

  private InitialBaseflow cloneSubbasinModel(InitialBaseflow source) {
    return new InitialBaseflow(source, this);
  }

  /**
   * Adding to an empty map first makes getSubbasinModels rebuild the entries from the basin, so
   * the new entry joins the built ones. An entry with the same name is replaced.
   */
  boolean addSubbasinModel(InitialBaseflow model) {
    boolean added = false;
    
    if (model == null) return added;
    
    this.entriesLock.lock();
    
    try {
      getSubbasinModels().put(model.getElementName(), model);
      added = true;
      notifyTracking(model);
    }
    finally {
      
      this.entriesLock.unlock();
    } 
    
    return added;
  }

  /**
   * "Removing" and "removed" notices bracket the removal.
   */
  boolean removeSubbasinModel(String elementName) {
    boolean removed = false;

    this.entriesLock.lock();
    
    try {
      Map<String, InitialBaseflow> map = getSubbasinModels();
      
      if (map.containsKey(elementName)) {
        
        fireBaseflowRemoving(elementName);
        map.remove(elementName);
        removed = true;

        fireBaseflowRemoved(elementName);
      } 
    } finally {
      
      this.entriesLock.unlock();
    } 
    
    return removed;
  }

  /**
   * Clears the adjusted value of every initial baseflow; notifyStartTime calls it after a change
   * of the window start.
   */
  private void resetSubbasinTemperatures() {
    for (InitialBaseflow initialBaseflow : getSubbasinModels().values())
    {
      initialBaseflow.setAdjustedValue(new HecDouble());
    }
  }
  
  /**
   * An empty map is rebuilt on every read, together with the reach trackers.
   */
  public Map<String, InitialReachOutflow> getReachModels() {
    if (this.hydrographEntries.size() == 0)
    {
      buildReachModels();
    }
    
    return this.hydrographEntries;
  }
  
  public InitialReachOutflow getReachModel(String elementName) {
    return getReachModels().get(elementName);
  }
  
  /**
   * Each entry is released before the map is emptied.
   */
  private void clearReachModels() {
    if (this.hydrographEntries != null) {
      
      for (String str : this.hydrographEntries.keySet())
      {
        this.hydrographEntries.get(str).release();
      }
      
      this.hydrographEntries.clear();
    } 
  }
  
  /**
   * Only reaches whose initial variable is SPECIFIED_OUTFLOW and whose route method is known get
   * an entry; an unspecified route gets none and an unknown one throws. A tracker is made for
   * every reach.
   */
  private void buildReachModels() {
    clearReachModels();
    disposeReachHandles();
    BasinModel2 basinModel2 = getBasin();
    
    if (basinModel2 != null) {
      
      List<BasinElement2> list = basinModel2.getElements(ElementType.REACH);
      
      for (BasinElement2 basinElement2 : list) {
        
        BasinModel basinModel = (BasinModel)basinElement2;
        
        if (basinModel.getRoute().getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {
          
          switch (basinModel.getRouteMethod()) {
            case KINEMATIC_WAVE_ROUTE:
            case LAG:
            case LAG_AND_K:
            case MODIFIED_PULS:
            case MUSK_CUNGE_8PT:
            case MUSK_CUNGE_STD:
            case MUSKINGUM:
            case MUSKINGUM_CUNGE:
            case NORMAL_DEPTH:
            case ROUTE_NONE:
            case STRADDLE_STAGGER: {
              InitialReachOutflow initialReachOutflow = createEntryFromBasin(basinModel);
              this.hydrographEntries.put(basinModel.getName(), initialReachOutflow);
              break;
            }
            
            case UNSPECIFIED_ROUTE:
              break;
            
            default:
              throw new IllegalArgumentException("Unknown route method: " + basinModel.getRouteMethod());
          } 
        } 

        SpecifiedOutflowTracker reachHandle = new SpecifiedOutflowTracker(basinModel, this);
        this.reachHandles.add(reachHandle);
      } 
    } 
  }
	/**
	 * The description is kept in controlName; getDescription and setDescription go through it.
	 */
	private String controlName;
	private String metName;
	private ReentrantLock nameLock = new ReentrantLock();
	/**
	 * Refers to the same HecTime as time once a constructor has run.
	 */
	private HecTime storedTime;
	/**
	 * Refers to the same TimeWindow as alternative once a constructor has run.
	 */
	private TimeWindow timeWindow;
	private Map<ParameterKey, ElementBase> snowElements;
	private Map<ParameterKey, ElementBase> precipitationElements;
	private Map<String, InitialBaseflow> subbasinEntries;
	private Map<String, InitialReachOutflow> reachEntries;
	private Map<CacheKey, SoilMoistureAdjustment> adjustments;
	private Map<CacheKey, SoilMoistureAdjustment> previousAdjustments;
	private boolean dirty;
	private String dssFileName;
	private String comment;
	private int revision;
	private String sourceName;

	/** Start of the record paths set by the host; empty for the default. */
	private String pathPrefix = "";
	private boolean computing;
	private ReentrantLock cacheLock;

	/**
	 * Creates a new entry for the reach, named after it and owned by this forecast.
	 */
	private InitialReachOutflow createEntryFromBasin(BasinModel basinItem)
	{
		String name = basinItem.getName();
		return new InitialReachOutflow(name, this);
	}

	/**
	 * Each entry is rebuilt with this forecast as owner.
	 */
	private void copyReachEntries(Forecast src)
	{
		Map<String, InitialReachOutflow> map = new HashMap<>();
		Map<String, InitialReachOutflow> srcMap = src.getReachModels();
		for (String key : srcMap.keySet())
		{
			InitialReachOutflow entry = srcMap.get(key);
			map.put(key, copyReachEntry(entry));
		}
		this.hydrographEntries = map;
	}

	private InitialReachOutflow copyReachEntry(InitialReachOutflow src)
	{
		return new InitialReachOutflow(src, this);
	}

	/**
	 * Stored under the reach name, replacing any entry of that name. As with subbasins, an empty
	 * map is rebuilt from the basin first.
	 */
	private boolean addReachEntry(InitialReachOutflow entry)
	{
		boolean found = false;
		if (entry == null) {
			return found;
		}
		this.entriesLock.lock();
		try
		{
			Map<String, InitialReachOutflow> map = getReachModels();
			map.put(entry.getReachName(), entry);
			found = true;
			notifyOutflowChanged(entry);
		}
		finally
		{
			this.entriesLock.unlock();
		}
		return found;
	}

	/**
	 * Listeners hear "removing" and "removed" only when the key exists.
	 */
	final boolean removeReachEntry(String key)
	{
		boolean found = false;
		this.entriesLock.lock();
		try
		{
			Map<String, InitialReachOutflow> map = getReachModels();
			if (map.containsKey(key))
			{
				fireReachEntryRemoving(key);
				map.remove(key);
				fireReachEntryRemoved(key);
			}
		}
		finally
		{
			this.entriesLock.unlock();
		}
		return found;
	}

	/**
	 * Synchronized read of the reservoir release option.
	 */
	public synchronized MissingDataMethod getState() {
		return this.status;
	}

	/**
	 * Listeners hear only real changes.
	 */
	public void setState(MissingDataMethod newState) {
		if (this.status.equals(newState)) {
			return;
		}
		this.status = newState;
		fireStateChanged(this.status);
	}

	/**
	 * Exact-name lookup; getEntries builds the map first when it is empty.
	 */
	public ReservoirAdjustment findReservoirEntry(String key) {
		return getEntries().get(key);
	}

	/**
	 * An empty map is rebuilt on every read, together with the reservoir trackers.
	 */
	public Map<String, ReservoirAdjustment> getEntries() {
		if (this.reservoirEntries.size() == 0) {
			loadEntries();
		}
		return this.reservoirEntries;
	}

	/**
	 * Entries are made only for reservoirs with routing enabled, while a TableContext is made for
	 * every reservoir. Old entries are disposed and old trackers detached first.
	 */
	private void loadEntries() {
		clearEntries();

		disposeReservoirs();
		BasinModel2 basin = getBasin();
		if (basin != null) {

			List<BasinElement2> reservoirElements = basin.getElements(ElementType.RESERVOIR);

			for (BasinElement2 element : reservoirElements) {
				Reservoir reservoir = (Reservoir)element;
				if (reservoir.isRoutingEnabled()) {
					ReservoirAdjustment reservoirEntry = createReservoirEntry(reservoir);
					if (reservoirEntry != null) {
						this.reservoirEntries.put(reservoir.getName(), reservoirEntry);
					}
				}
				TableContext rti = new TableContext(reservoir, this);
				this.reservoirs.add(rti);
			}
		}
	}

	/**
	 * Null for a reservoir without routing enabled.
	 */
	ReservoirAdjustment createReservoirEntry(Reservoir reservoirBasinElement)
	{
		ReservoirAdjustment entry = null;

		if (reservoirBasinElement.isRoutingEnabled())
		{
			String resName = reservoirBasinElement.getName();
			entry = new ReservoirAdjustment(resName, this);
		}
		return entry;
	}

	/**
	 * The new entry takes its name from the reservoir element of this forecast's basin that
	 * matches the source entry's name.
	 */
	private ReservoirAdjustment copyReservoirEntry(ReservoirAdjustment srcEntry)
	{
		String resName = ((Reservoir)getBasin().getElement(srcEntry.getName())).getName();
		return new ReservoirAdjustment(srcEntry, resName, this);
	}

	/**
	 * Each entry is disposed before the map is emptied.
	 */
	private void clearEntries()
	{
		if (this.reservoirEntries != null) {
			for (String name : this.reservoirEntries.keySet()) {
				ReservoirAdjustment entry = this.reservoirEntries.get(name);
				entry.dispose();
			}
			this.reservoirEntries.clear();
		}
	}

	/**
	 * Entries for which copyReservoirEntry gives null are left out.
	 */
	private void copyReservoirEntries(Forecast alt)
	{
		Map<String, ReservoirAdjustment> map = alt.getEntries();
		Map<String, ReservoirAdjustment> tMap = new HashMap<>();
		for (String name : map.keySet())
		{
			ReservoirAdjustment sourceEntry = map.get(name);
			ReservoirAdjustment targetEntry = copyReservoirEntry(sourceEntry);
			if (targetEntry != null) {
				tMap.put(name, targetEntry);
			}
		}
		this.reservoirEntries = tMap;
	}

	/**
	 * Stored under the entry's name, replacing any entry of that name, and listeners are told of
	 * the change.
	 */
	boolean addReservoirEntry(ReservoirAdjustment entry)
	{
		boolean found = false;

		if (entry == null) {
			return found;
		}
		this.entriesLock.lock();
		try
		{
			Map<String, ReservoirAdjustment> map = getEntries();
			String basinElementName = entry.getName();

			ReservoirAdjustment tempEntry = map.get(basinElementName);
			if (tempEntry != null) {
				map.remove(basinElementName);
			}
			map.put(basinElementName, entry);
			found = true;
			notifyReservoirChanged(entry);
		}
		finally
		{
			this.entriesLock.unlock();
		}
		return found;
	}

	/**
	 * "Removing" goes out before the attempt, even when the key is absent; "removed" follows only
	 * when an entry was removed.
	 */
	final boolean removeReservoirEntry(String key)
	{
		boolean result = false;
		int i = 0;
		this.entriesLock.lock();
		try
		{
			Map<String, ReservoirAdjustment> map = getEntries();

			fireReservoirEntryRemoving(key);
			result = map.remove(key) != null;
			if (result) {
				fireReservoirEntryRemoved(key);
			}
		}
		finally
		{
			this.entriesLock.unlock();
		}
		return result;
	}

	/**
	 * Moves everything keyed by an element's name to its new name. The results store forgets the
	 * old element, and the five element-level maps are re-keyed. Initial baseflow, reach,
	 * reservoir and subbasin soil-moisture entries are recreated under the new name. An empty new
	 * name removes those entries without re-adding them, and leaves the element maps as they are.
	 */
	public void renameItem(String oldName, String newName) {

		ElementStateStore fd = this.getStateStore();
		fd.removeElement(oldName);
		if (fd.isDirty())
			fd.save();

		// Cached results stores are dropped so they are read again under the new names.
		this.loadDssRecords(true);

		clearBasinElements();

		// Only the element-level maps are re-keyed; zone maps are keyed by zone and are
		// unaffected.
		renameMapKey(getSnowElements(), oldName, newName);
		renameMapKey(getRoutingElements(), oldName, newName);
		renameMapKey(getPrecipitationElements(), oldName, newName);
		renameMapKey(getEvaporationElements(), oldName, newName);
		renameMapKey(getGridElements(), oldName, newName);

		InitialBaseflow item = this.getSubbasinModel(oldName);
		if (item != null) {
			removeSubbasinModel(oldName);
			if (newName.length() > 0) {
				addSubbasinModel(new InitialBaseflow(item, newName, this));
			}
		}

		InitialReachOutflow rEntry = getReachModel(oldName);
		if (rEntry != null) {
			removeReachEntry(oldName);
			if (newName.length() > 0) {
				addReachEntry(new InitialReachOutflow(rEntry, newName, this));
			}
		}
		ReservoirAdjustment resEntry = findReservoirEntry(oldName);
		if (resEntry != null) {
			removeReservoirEntry(oldName);
			if (newName.length() > 0) {
				addReservoirEntry(new ReservoirAdjustment(resEntry, newName, this));
			}
		}

		// The matches are collected before removing, so the adjustments can be rebuilt under the
		// new name afterwards.
		List<SoilMoistureAdjustment> luEntries = new ArrayList<>();
		for (Map.Entry<CacheKey, SoilMoistureAdjustment> luPair : this.getSubbasinAdjustments().entrySet()) {
			if (DataUtil.getCollator().equals(oldName, luPair.getKey().getName())) {
				luEntries.add(luPair.getValue());
			}
		}
		if (!luEntries.isEmpty()) {
			this.removeSubbasinAdjustments(oldName);
			if (newName.length() > 0) {
				for (SoilMoistureAdjustment luEntry : luEntries) {
					this.addSubbasinAdjustment(new SoilMoistureAdjustment(luEntry, newName, this));
				}
			}
		}
	}

	// Moves every entry whose element name matches findKey to a key carrying newKey.
	private void renameMapKey(Map<ParameterKey, ElementBase> map, String findKey, String newKey)
	{
		// Null or empty names leave the map unchanged. Otherwise matching keys are taken out and
		// put back with the new name, keeping descriptor and order. For example, ("Sub1", d, 0)
		// and ("Sub1", d, 1) become ("Sub2", d, 0) and ("Sub2", d, 1), with labels set to Sub2.
		if ((findKey == null) || (findKey.length() < 1) || (newKey == null) || (newKey.length() < 1)) {
			return;
		}

		Map<ParameterKey, ElementBase> foundElementMap = new HashMap<>();
		Iterator<ParameterKey> i = map.keySet().iterator();
		while (i.hasNext())
		{
			ParameterKey key = i.next();
			if (DataUtil.getCollator().equals(findKey, key.getName()))
			{
				foundElementMap.put(key, map.get(key));
				i.remove();
			}
		}
		for (ParameterKey key : foundElementMap.keySet())
		{
			ElementBase be = foundElementMap.get(key);
			ParameterKey remappedKey = new ParameterKey(newKey, key.getKey(), key.getOrder());

			be.setLabel(newKey);

			map.put(remappedKey, be);
		}
	}

	/**
	 * Checked by applyBlendSettings and matchesParameter.
	 */
	public boolean isReady()
	{
		return this.ready;
	}

	/**
	 * A null or empty list triggers loadItems on every read.
	 */
	public List<BlendingElement> getItems()
	{
		if ((this.items == null) || (this.items.size() < 1)) {
			loadItems();
		}
		return this.items;
	}

	/**
	 * Keeps one item per element name, matched by collator. An identical item already there
	 * returns false and leaves the list alone; a different item of that name is replaced.
	 */
	public boolean addItem(BlendingElement litem)
	{
		boolean isChanged = false;
		List<BlendingElement> items = this.getItems();
		Collator collator = DataUtil.getCollator();

		for (BlendingElement array : items)
		{
			if (collator.equals(array.getElementName(), litem.getElementName()))
			{
				if (array.matches(litem))
				{
					return isChanged;
				}

				items.remove(array);
				break;
			}
		}
		return items.add(litem);
	}

	/**
	 * First item whose element name the collator matches, or null.
	 */
	public BlendingElement findItem(String litemId)
	{
		List<BlendingElement> items = getItems();
		Collator collator = DataUtil.getCollator();
		for (BlendingElement item : items)
		{
			if (collator.equals(item.getElementName(), litemId)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * One item for each basin element with an observed hydrograph. Listeners are told only when an
	 * item was added.
	 */
	final void loadItems()
	{
		this.items = new ArrayList<>();
		boolean changed = false;
		for (BasinElement2 element : getBasinElements())
		{
			if (element.hasObservedHydrograph()) {
				if (updateItem(element, this.items))
					{
						changed = true;
					}
			}
		}
		if (changed) {
			fireItemsChanged();
		}
	}

	/**
	 * An existing item of the element's name is removed when the element has lost its hydrograph;
	 * otherwise a new item is added for an element with a hydrograph. Returns whether the list
	 * changed.
	 */
	private boolean updateItem(BasinElement2 element, List<BlendingElement> litems)
	{
		boolean isChanged = false;
		Collator collator = DataUtil.getCollator();
		for (BlendingElement array : litems)
		{
			if (collator.equals(array.getElementName(), element.getName()))
			{
				if (!element.hasObservedHydrograph())
				{
					isChanged = litems.remove(array);
				}
				return isChanged;
			}
		}
		if (element.hasObservedHydrograph()) {
			isChanged = litems.add(new BlendingElement(element.getName(), this));
		}
		return isChanged;
	}

	/**
	 * Accepts the five zone categories without any action; any other category throws.
	 */
	private void setZoneComputeDirty(MethodCategory method, String subbasinName, boolean state) {

		switch (method) {
		case LOSS_RATE:
		case TRANSFORM:
		case BASEFLOW:
		case CHANNEL_ROUTE:
		case SNOW:
			return;

		default:
			throw new IllegalArgumentException("ForecastAlternative.setZoneComputeDirty: method category = " + method);
		}
	}

	/**
	 * The window start, where the compute period begins.
	 */
	public synchronized HecTime getCurrentTime()
	{
		return this.timeWindow.getStartTime();
	}

	/**
	 * An equal time is ignored. A new start notifies listeners and, once updateLastModified
	 * reports a change, clears every initial baseflow's adjusted value.
	 */
	public synchronized void setCurrentTime(HecTime newTime)
	{
		if (getCurrentTime().equalTo(newTime)) {
			return;
		}
		this.timeWindow.setStartTime(newTime);
		notifyStartTime(getCurrentTime());
	}

	public synchronized void setCurrentTimeString(String newTimeString)
	{
		// Comparison ignores case on the formatted time of day.
		if (getCurrentTime().time().compareToIgnoreCase(newTimeString) == 0) {
			return;
		}
		this.timeWindow.setStartTimeOfDay(newTimeString);
		notifyStartTime(getCurrentTime());
	}

	public synchronized void setCurrentDate(String newDateString)
	{
		// Only the date part is compared, by julian day. For example, setting 5 Mar on a start of
		// 5 Mar 14:00 is ignored, while 6 Mar moves the start to that date.
		HecTime lastModifiedTime = new HecTime(getCurrentTime());
		lastModifiedTime.set(newDateString);
		if (getCurrentTime().julian() == lastModifiedTime.julian()) {
			return;
		}
		this.timeWindow.setStartDate(newDateString);
		notifyStartTime(getCurrentTime());
	}

	/**
	 * Returns the shared object itself, so a caller that changes it in place changes the forecast
	 * time.
	 */
	public synchronized HecTime getStoredTime()
	{
		return this.storedTime;
	}

	/**
	 * Set in place, so the alias field time changes too.
	 */
	public synchronized void setStoredTime(HecTime newTime)
	{
		if (this.storedTime.equalTo(newTime)) {
			return;
		}
		this.storedTime.set(newTime);
		notifyExecutionTime(this.storedTime);
	}

	public synchronized void setStoredTimeString(String newTimeString)
	{
		if (this.storedTime.time().compareToIgnoreCase(newTimeString) == 0) {
			return;
		}
		this.storedTime.setTime(newTimeString);
		notifyExecutionTime(this.storedTime);
	}

	/**
	 * Compared by julian day, as in setCurrentDate.
	 */
	public synchronized void setStoredDate(String newDateString)
	{
		HecTime lastModifiedTime = new HecTime(this.storedTime);
		lastModifiedTime.set(newDateString);
		if (this.storedTime.julian() == lastModifiedTime.julian()) {
			return;
		}
		this.storedTime.setDate(newDateString);
		notifyExecutionTime(this.storedTime);
	}

	/**
	 * The window end.
	 */
	public synchronized HecTime getEndTime()
	{
		return this.timeWindow.getEndTime();
	}

	public synchronized void setEndTime(HecTime time) {
		if (getEndTime().equalTo(time)) {
			return;
		}
		this.timeWindow.setEndTime(time);
		notifyEndTime(getEndTime());
	}

	public synchronized void setEndTimeString(String timeString) {
		if (getEndTime().time().compareToIgnoreCase(timeString) == 0) {
			return;
		}
		this.timeWindow.setEndTimeOfDay(timeString);
		notifyEndTime(getEndTime());
	}

	public synchronized void setEndDate(String dateString) {
		HecTime lastModifiedTime = new HecTime(getEndTime());
		lastModifiedTime.set(dateString);
		if (getEndTime().julian() == lastModifiedTime.julian()) {
			return;
		}
		this.timeWindow.setEndDate(dateString);
		notifyEndTime(getEndTime());
	}

	public synchronized int getInterval() {
		return this.timeWindow.getInterval();
	}

	/**
	 * Changing from a positive interval deletes the records of the current compute path, since
	 * they no longer fit the new interval. For example, 60 to 15 deletes them, while 0 to 15
	 * deletes nothing.
	 */
	public synchronized void setInterval(int i) {
		int oldInterval = getInterval();
		if (oldInterval == i) {
			return;
		}
		if (oldInterval > 0) {
			clearDssRecords();
		}
		this.timeWindow.setInterval(i);
		notifyIntervalChanged(getInterval());
	}

	public synchronized TimeZone getTimeZone() {
		return this.timeWindow.getTimeZone();
	}

	/**
	 * A time zone equal to the current one is ignored; a null old zone always takes the new one.
	 */
	public synchronized void setTimeZone(TimeZone timeZone) {
		TimeZone oldTimeZone = getTimeZone();
		if ((oldTimeZone != null) && (oldTimeZone.equals(timeZone))) {
			return;
		}
		this.timeWindow.setTimeZone(timeZone);
		notifyTimeZoneChanged(getTimeZone());
	}

	/**
	 * Hands the variant and time to the base class's updateLastExecution.
	 */
	public void setComputeTime(SimulationVariant computeRecord, HecTime newTime)
	{
		updateLastExecution(computeRecord, newTime);
	}

	/**
	 * findOrCreateCompute adds a variant for an unknown name, which then answers with its own
	 * undefined time.
	 */
	public HecTime getComputeTime(String compute)
	{
		HecTime computeTime = new HecTime();
		SimulationVariant computeRecord = findOrCreateCompute(compute);
		if (computeRecord != null) {
			computeTime.set(computeRecord.getExecutionTime());
		} else {
			computeTime.set(getLastExecution());
		}
		return computeTime;
	}

	public List<SimulationVariant> getComputes()
	{
		return this.computes;
	}

	/**
	 * Finds or creates the variant of the current compute and sets its output F part to the
	 * current path, so a prefix change is picked up at the next run.
	 */
	@Override
	public SimulationVariant toRunConfig()
	{
		String compute = getCurrentComputeName();
		SimulationVariant computeRecord = findOrCreateCompute(compute);
		if (computeRecord == null)
		{
			computeRecord = new SimulationVariant();
			computeRecord.setSimulationVariant(compute);
			computeRecord.setDataVariantName(getName());
			getComputes().add(computeRecord);
		}
		computeRecord.setOutputFPart(buildPathName(compute));

		return computeRecord;
	}

	/**
	 * True when the named compute has run to completion.
	 */
	public boolean hasCompute(String compute)
	{
		// Same rule as hasLastExecution, including the variant it may add.
		return hasLastExecution(compute);
	}

	/**
	 * True when the named compute is listed, without adding it.
	 */
	public boolean hasVariant(String compute)
	{
		// Exact, case-sensitive match on the variant name.
		for (SimulationVariant array : getComputes())
		{
			if (array.getSimulationVariant().equals(compute))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The listed compute of that name, or null; unlike findOrCreateCompute it adds nothing.
	 */
	public SimulationVariant findSource(String compute)
	{
		// Exact, case-sensitive match, as hasVariant.
		for (SimulationVariant array : getComputes())
		{
			if (array.getSimulationVariant().equals(compute))
			{
				return array;
			}
		}
		return null;
	}

	public SimulationVariant findOrCreateCompute(String compute)
	{
		// The localized default-compute label, in any case, stands for the empty name. Other names
		// match exactly, and an unknown name is added with this forecast's name and path, so the
		// compute name must not be null.
		if (compute.equalsIgnoreCase(Messages.getText("MainFrame_CurrentCompute_ForecastDefault"))) {
			compute = "";
		}
		SimulationVariant  computeRecord = null;
		List<SimulationVariant> computes = getComputes();
		boolean found = false;
		for (SimulationVariant array : computes)
		{
			if (array.getSimulationVariant().equals(compute))
			{
				computeRecord = array;
				found = true;
				break;
			}
		}
		if (!found)
		{
			computeRecord = new SimulationVariant();
			computeRecord.setSimulationVariant(compute);
			computeRecord.setDataVariantName(getName());
			computeRecord.setOutputFPart(buildPathName(compute));
			computes.add(computeRecord);
		}
		return computeRecord;
	}

	/**
	 * The variant is matched with equals and its execution time copied over. A variant not found
	 * is added, and listeners are told a compute was added.
	 */
	private void updateCompute(SimulationVariant computeRecord)
	{
		List<SimulationVariant> computes = getComputes();
		boolean found = false;
		for (SimulationVariant array : computes)
		{
			if (array.equals(computeRecord))
			{
				array.setExecutionTime(computeRecord.getExecutionTime());
				found = true;
				break;
			}
		}
		if (!found)
		{
			computes.add(computeRecord);
			fireComputeAdded(computeRecord.getSimulationVariant());
		}
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		// The forecast and log files are removed under the old name before the name changes. The
		// DSS file is renamed only when updateFileNames is called.
		if (this.name.equals(name)) {
			return;
		}
		// The forecast and log files are named from the name, so they go before it changes;
		// updateFileNames then names the new ones.
		deleteForecastFiles();
		this.name = name;
		notifyNameChanged(this.name);
	}

	/**
	 * Lets the file names follow the name set last: the log file name is made again from it and the
	 * DSS file is the one of the new name, as a renamed run's.
	 */
	public void updateFileNames()
	{
		// An emptied label makes ensureLogFile build the log name from the current name;
		// resolveDssFileName then names and creates the DSS file of that name.
		setLabel("");
		ensureLogFile();
		notifyDssFileChanged(resolveDssFileName(this.name));
	}

	public String getCurrentComputeName()
	{
		return this.currentComputeName;
	}

	public void setCurrentComputeName(String name)
	{
		// Case-insensitive, so "A" and "a" count as the same compute.
		if (this.currentComputeName.equalsIgnoreCase(name)) {
			return;
		}
		this.currentComputeName = name;
		ComputeSpecification computeRecord = ProjectDataRegistry.getComputeSpec();
		// Registers this forecast as the project's compute spec unless the spec is already a
		// forecast with this run name.
		if ((computeRecord == null) || (!computeRecord.getType().equals(ComputeType.FORECAST)) || (!DataUtil.getCollator().equals(computeRecord.getName(), getRunName()))) {
			ProjectDataRegistry.setComputeSpec(this, Forecast.class);
		}
		ProjectDataRegistry.setRunName(this.currentComputeName, Forecast.class);
		fireCurrentComputeChanged(this.currentComputeName);
	}

	@Override
	public synchronized String getDssFileName()
	{
		return this.description;
	}

	@Deprecated
	public synchronized String getLegacyName()
	{
		return this.legacyName;
	}

	/**
	 * Same deletion as deleteDssRecords, ignoring the count.
	 */
	protected void clearDssRecords()
	{
		deleteDssRecordsByPath(getRecordPathname());
	}

	public int deleteDssRecords()
	{
		return deleteDssRecordsByPath(getRecordPathname());
	}

	// Deletes the records of type 100 whose F part is the given value.
	private int deleteDssRecordsByPath(String value)
	{
		// Catalogues the records whose F part is the given value and keeps those of recordType
		// 100. It deletes them through HecDSSUtilities, closes both handles and drops the cached
		// results stores, returning the delete call's result.
		HecDataManager dssfile = new HecDataManager(getDssFileName());
		DSSPathname path = new DSSPathname();
		path.setAPart("*");
		path.setBPart("*");
		path.setCPart("*");
		path.setDPart("*");
		path.setEPart("*");
		path.setFPart(value);

		String[] recList = dssfile.getCatalog(false, path.toString());

		List<String> newList = new ArrayList<>();
		for (String array : recList)
		{
			if (dssfile.recordType(array) == 100) {
				newList.add(array);
			}
		}
		HecDSSUtilities dssutilities = new HecDSSUtilities();
		dssutilities.setDSSFileName(dssfile.DSSFileName());
		int result = dssutilities.delete(new Vector(newList));
		dssutilities.done();
		dssfile.done();
		loadDssRecords(true);
		return result;
	}

	/**
	 * A forecast file that cannot be deleted but can be written is overwritten with a single
	 * marker line. The log file is deleted when present. Returns whether the forecast file was
	 * deleted.
	 */
	protected boolean deleteForecastFiles()
	{
		boolean fileAltDeleted = false;
		String forecastFilePath = getFilePath();
		File file = new File(forecastFilePath);

		if (file.exists())
		{
			fileAltDeleted = file.delete();
			if (!fileAltDeleted)
			{
				if (file.canWrite())
				{
					PrintWriter writer = null;
					try
					{
						writer = new PrintWriter(new FileWriter(file));
						writer.println("Forecast Alternative: -deleted-");
					}
					catch (FileNotFoundException e){}
					catch (IOException e) {}
					finally
					{
						if (writer != null) {
							writer.close();
						}
					}
				}
			}
		}
		File computeFile = new File(FileUtil.joinPath(DataUtil.getForecastDir(), getLogFileName()));
		if (computeFile.exists()) {
			computeFile.delete();
		}
		return fileAltDeleted;
	}

	/**
	 * Path F part of the current compute.
	 */
	@Override
	public String getRecordPathname()
	{
		return buildPathName(getCurrentComputeName());
	}

	/**
	 * "FOR:" plus the file-safe run name, or the host prefix in its place, then ":" and the
	 * file-safe compute name when there is one. For example, run Run1 with compute A gives
	 * FOR:Run1:A, and with no compute gives FOR:Run1, as long as neither name has characters that
	 * replaceUnsafeChars changes.
	 */
	public String buildPathName(String compute)
	{
		String path = "FOR:" + FileUtil.replaceUnsafeChars(getRunName());
		// A prefix set by the host replaces the run part.
		if (pathPrefix.length() > 0) {
			path = pathPrefix;
		}
		if (compute.length() > 0) {
			path = path + ":" + FileUtil.replaceUnsafeChars(compute);
		}
		return path;
	}

	public String getRunName()
	{
		return this.name;
	}

	/** Sets the start of the record paths the host asks for; an empty prefix restores "FOR:" and the run name. */
	public void setPathPrefix(String prefix)
	{
		// A null prefix is stored as empty, which restores the default start.
		this.pathPrefix = (prefix == null) ? "" : prefix;
	}

	@Override
	public String getDataVariantName()
	{
		return getRunName();
	}

	/**
	 * The base class's basin setter goes through the same checks as setBasinName.
	 */
	@Override
	public void setBasin(String basinName)
	{
		setBasinName(basinName);
	}

	/**
	 * A name the collator finds equal is ignored. Otherwise the forecast file, log file and
	 * results state file under the old name are deleted, the name changes, and the log file is
	 * made again. Listeners get the new name and the old/new pair.
	 */
	public synchronized void setRunName(String name)
	{
		if (DataUtil.getCollator().equals(this.name, name)) {
			return;
		}
		List<String> filePaths = new ArrayList<>(3);
		filePaths.add(getFilePath());
		filePaths.add(DataUtil.getForecastDir() + File.separator + getLogFileName());
		filePaths.add(DataUtil.getResultsDir() + File.separator + this.getStateStore().getFileName());
		for (String path : filePaths)
		{
			if (path == null) {
				continue;
			}
			Path tpath = Paths.get(path);
			if (Files.isRegularFile(tpath)) {
				try
				{
					Files.deleteIfExists(tpath);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		String oldString = this.name;

		this.name = name;

		setLabel("");
		ensureLogFile();

		notifyRunNameChanged(this.name);
		notifyNamePairChanged(oldString, this.name);
	}

	public synchronized String getControlName()
	{
		return this.controlName;
	}

	/**
	 * The description is kept as the control name; it is saved on the "Description" line.
	 */
	public String getDescription()
	{
		return getControlName();
	}

	public void setDescription(String description)
	{
		setControlName(description);
	}

	/** Sets the forecast description (the value a forecast edit carries). */
	public void setValue(String value)
	{
		setDescription(value);
	}

	/** The name the forecast's results are kept under in the job store. */
	public String getKey()
	{
		return getName();
	}

	/**
	 * True when an alternative of the forecast is chosen (the compute list's name, "" for the
	 * forecast's own) and the forecast is not computing now.
	 */
	public boolean isAvailable(String compute)
	{
		// Null means no alternative is chosen.
		return compute != null && !getRunning();
	}

	/**
	 * A collator-equal name is ignored; listeners hear only when updateLastModified reports a
	 * change.
	 */
	public synchronized void setControlName(String controlName)
	{
		if (DataUtil.getCollator().equals(this.controlName, controlName)) {
			return;
		}
		this.controlName = controlName;
		notifyControlNameChanged(this.controlName);
	}

	/**
	 * Read under nameLock, shared with setBasinName and the met name methods.
	 */
	public String getBasinName()
	{
		this.nameLock.lock();
		try
		{
			return this.basinName;
		}
		finally
		{
			this.nameLock.unlock();
		}
	}

	/**
	 * A null name is taken as empty. An unknown name is reported and stored as empty; a known one
	 * loads its proxy and rebuilds every category's listener. In both cases the reservoir entries
	 * are cleared and the zone checks recorded again. Listeners hear the change after nameLock is
	 * released.
	 */
	@Override
	public void setBasinName(String name)
	{
		boolean needToActivateName = false;
		this.nameLock.lock();
		try
		{
			if (name == null) {
				name = "";
			}
			if (DataUtil.getCollator().equals(this.basinName, name)) {
				return;
			}
			if (name.length() > 0) {
				if (ProjectDataRegistry.getProject().getBasinProxy(name) == null)
				{
					ErrorProcessor.notifyError(15027, new Object[] {name, getRunName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					this.basinName = "";
				}
				else
				{
					this.basinName = name;
					loadBasinProxy(this.basinName);
					updateBasinReference(this.basinName);
				}
			} else {
				this.basinName = "";
			}
			// Dropping the entries makes getEntries rebuild them from the newly named basin.
			clearEntries();

			hasLossRateData(true);
			hasTransformData(true);
			hasBaseflowData(true);
			hasReachRoutingData(true);
			hasSnowData(true);

			needToActivateName = true;
		}
		finally
		{
			this.nameLock.unlock();
			if (needToActivateName) {
				notifyBasinNameChanged(this.basinName);
			}
		}
	}

	/**
	 * Read under nameLock.
	 */
	public String getMeteorologyName()
	{
		this.nameLock.lock();
		try
		{
			return this.metName;
		}
		finally
		{
			this.nameLock.unlock();
		}
	}

	/**
	 * Same rules as setBasinName against the project's met proxies. A known name is also passed to
	 * the base class, and listeners hear the change after the lock is released.
	 */
	public void setMetName(String name)
	{
		boolean needToActivateName = false;
		this.nameLock.lock();
		try
		{
			if (name == null) {
				name = "";
			}
			if (DataUtil.getCollator().equals(this.metName, name)) {
				return;
			}
			if (name.length() > 0) {
				if (ProjectDataRegistry.getProject().getMetProxy(name) == null)
				{
					ErrorProcessor.notifyError(15024, new Object[] {name, getRunName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					this.metName = "";
				}
				else
				{
					this.metName = name;
					super.setMetName(this.metName);
				}
			} else {
				this.metName = "";
			}
			needToActivateName = true;
		}
		finally
		{
			this.nameLock.unlock();
			if (needToActivateName) {
				fireMetChanged(this.metName);
			}
		}
	}

	public synchronized String getLossMethod()
	{
		return this.lossMethod;
	}

	/**
	 * Requires a loaded basin model.
	 */
	public BasinElement2 getElement(String name)
	{
		return getBasin().getElement(name);
	}

	/**
	 * Each method of this forecast is the name of a zone configuration of its basin model.
	 */
	public ZoneConfiguration getZoneConfiguration(String name)
	{
		return getBasin().getZoneConfiguration(name);
	}

	/**
	 * The names below are further ways to read and set the same five configuration names.
	 */
	public String getLossZoneConfigName()
	{
		return getLossMethod();
	}

	public String getTransformZoneConfigName()
	{
		return getTransformMethod();
	}

	public String getBaseflowZoneConfigName()
	{
		return getBaseflowMethod();
	}

	public String getRouteZoneConfigName()
	{
		return getRoutingMethod();
	}

	public String getSnowZoneConfigName()
	{
		return getSnowMethod();
	}

	public String getLossConfigName()
	{
		return getLossMethod();
	}

	public String getTransformConfigName()
	{
		return getTransformMethod();
	}

	public String getBaseflowConfigName()
	{
		return getBaseflowMethod();
	}

	public String getRoutingConfigName()
	{
		return getRoutingMethod();
	}

	public String getSnowConfigName()
	{
		return getSnowMethod();
	}

	public void setLossZoneConfigName(String name)
	{
		setLossMethod(name);
	}

	public void setTransformZoneConfigName(String name)
	{
		setTransformMethod(name);
	}

	public void setBaseflowZoneConfigName(String name)
	{
		setBaseflowMethod(name);
	}

	public void setLossConfigName(String name)
	{
		setLossMethod(name);
	}

	public void setTransformConfigName(String name)
	{
		setTransformMethod(name);
	}

	public void setBaseflowConfigName(String name)
	{
		setBaseflowMethod(name);
	}

	public void setRoutingConfigName(String name)
	{
		setRoutingMethod(name);
	}

	public void setSnowConfigName(String name)
	{
		setSnowMethod(name);
	}

	/** A zone configuration of the basin model renamed: each method naming it takes the new name, its adjustments kept. */
	synchronized void renameZoneConfiguration(String oldName, String newName)
	{
		// Every method whose name the collator matches takes the new name. The adjustment maps and
		// zone-configuration listeners stay as they are.
		Collator collator = DataUtil.getCollator();
		this.lossMethod = collator.equals(this.lossMethod, oldName) ? newName : this.lossMethod;
		this.reservoirId = collator.equals(this.reservoirId, oldName) ? newName : this.reservoirId;
		this.baseflowMethod2 = collator.equals(this.baseflowMethod2, oldName) ? newName : this.baseflowMethod2;
		this.routingMethod = collator.equals(this.routingMethod, oldName) ? newName : this.routingMethod;
		this.snowMethod = collator.equals(this.snowMethod, oldName) ? newName : this.snowMethod;
	}

	/** A zone configuration of the basin model renamed: the listeners hear it for each category listing its element type. */
	void zoneConfigurationsChanged(ZoneConfiguration config)
	{
		// Routing is matched against reach configurations, and every other category against
		// subbasin configurations.
		for (MethodCategory category : new MethodCategory[] { MethodCategory.LOSS_RATE, MethodCategory.TRANSFORM, MethodCategory.BASEFLOW, MethodCategory.CHANNEL_ROUTE, MethodCategory.SNOW }) {
			if (config.getElementType().equals(category == MethodCategory.CHANNEL_ROUTE ? ElementType.REACH : ElementType.SUBBASIN)) {
				notifyCategoryChanged(category);
			}
		}
	}

	/**
	 * A collator-equal name is ignored. Without a basin the change is refused with a warning and
	 * the name emptied; with one, the listener is rebuilt on the new configuration. In both cases
	 * the loss zone adjustments are cleared, as they were keyed by the old configuration's zones.
	 */
	public synchronized void setLossMethod(String method)
	{
		if (DataUtil.getCollator().equals(this.lossMethod, method)) {
			return;
		}
		if (getBasin() == null)
		{
			ErrorProcessor.notifyError(15015, new Object[] { getRunName() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			this.lossMethod = "";
			releaseLossModel();
		}
		else
		{
			this.lossMethod = method;
			rebuildLossModel();
		}
		clearMap(getInfiltrationElements());
		fireLossMethodChanged(this.lossMethod);
		hasLossRateData(true);
	}

	public synchronized String getTransformMethod()
	{
		return this.reservoirId;
	}

	/**
	 * Same rules for transform; the transform zone adjustments are cleared.
	 */
	public synchronized void setTransformMethod(String method)
	{
		if (DataUtil.getCollator().equals(this.reservoirId, method)) {
			return;
		}
		if (getBasin() == null)
		{
			ErrorProcessor.notifyError(15015, new Object[] { getRunName() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			this.reservoirId = "";
			releaseTransformModel();
		}
		else
		{
			this.reservoirId = method;
			rebuildTransformModel();
		}
		clearMap(getSurfaceElements());
		fireTransformMethodChanged(this.reservoirId);
		hasTransformData(true);
	}

	public synchronized String getBaseflowMethod()
	{
		return this.baseflowMethod2;
	}

	/**
	 * Same rules for baseflow; the map cleared is the baseflow zone map that getTransformElements
	 * returns.
	 */
	public synchronized void setBaseflowMethod(String method)
	{
		if (DataUtil.getCollator().equals(this.baseflowMethod2, method)) {
			return;
		}
		if (getBasin() == null)
		{
			ErrorProcessor.notifyError(15015, new Object[] { getRunName() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			this.baseflowMethod2 = "";
			releaseBaseflowElementModel();
		}
		else
		{
			this.baseflowMethod2 = method;
			rebuildBaseflowElementModel();
		}
		clearMap(getTransformElements());
		fireBaseflowMethodChanged(this.baseflowMethod2);
		hasBaseflowData(true);
	}

	public synchronized String getRoutingMethod()
	{
		return this.routingMethod;
	}

	/**
	 * Same rules for routing; the map cleared is the routing zone map that getBaseflowElements
	 * returns.
	 */
	public synchronized void setRoutingMethod(String method)
	{
		if (DataUtil.getCollator().equals(this.routingMethod, method)) {
			return;
		}
		if (getBasin() == null)
		{
			ErrorProcessor.notifyError(15015, new Object[] { getRunName() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			this.routingMethod = "";
			releaseBaseflowModel();
		}
		else
		{
			this.routingMethod = method;
			rebuildBaseflowModel();
		}
		clearMap(getBaseflowElements());
		fireRoutingMethodChanged(this.routingMethod);
		hasReachRoutingData(true);
	}

	public synchronized String getSnowMethod()
	{
		return this.snowMethod;
	}

	/**
	 * Same rules for snow; the map cleared is the snow zone map that getTemperatureElements
	 * returns.
	 */
	public synchronized void setSnowMethod(String method)
	{
		if (DataUtil.getCollator().equals(this.snowMethod, method)) {
			return;
		}
		if (getBasin() == null)
		{
			ErrorProcessor.notifyError(15015, new Object[] { getRunName() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			this.snowMethod = "";
			releaseRoutingModel();
		}
		else
		{
			this.snowMethod = method;
			rebuildRoutingModel();
		}
		clearMap(getTemperatureElements());
		fireSnowMethodChanged(this.snowMethod);
		hasSnowData(true);
	}

	/**
	 * The forecast file name inside the forecast directory, from the run name.
	 */
	public String getFileName()
	{
		// File-safe run name with the .forecast extension.
		return FileUtil.buildSafeFileName(getRunName(), ".forecast");
	}

	public String getForecastFileName()
	{
		return getFilePath();
	}

	/**
	 * The stored log file name; empty or null until one is stored.
	 */
	public String getLogFileName()
	{
		// Unlike ensureLogFile, this neither derives nor creates a name.
		return this.label;
	}

	public String getOutputFileName()
	{
		return getDssFileName();
	}

	public void setOutputFileName(String path)
	{
		setDssFileName(path);
	}

	/**
	 * The forecast file sits in the forecast directory, named from the run name.
	 */
	public String getFilePath()
	{
		String fileName = FileUtil.buildSafeFileName(getRunName(), ".forecast");
		return FileUtil.joinPath(DataUtil.getForecastDir(), fileName);
	}

	/**
	 * Nothing is written while isSaveRequired is false, and 0 is returned in that case.
	 */
	public synchronized int save(boolean saveEntriesOption)
	{
		int saveFlag = 0;

		if (!isSaveRequired()) {
			return saveFlag;
		}
		return saveToFile(getFilePath(), saveEntriesOption);
	}
	private BlendRecomputeHook blendRecomputeHook;
	private ComputeChangeListener computeChangeListener;

	/**
	 * Stamps the version, creates the file when missing and writes everything through printTimes.
	 * An unwritable file returns -1 after an error message, and so does an IOException on opening.
	 * The saveEntries flag is not used while writing.
	 */
	public synchronized int saveToFile(String inputFileName, boolean flag)
	{
		setVersion(HmsVersion.getVersion(3));
		PrintWriter bufferedWriter = null;
		File outputFile = new File(inputFileName);

		if (!outputFile.exists()) {
			try {
				outputFile.createNewFile();
			}
			catch (IOException creationException)
			{
			}
		}
		if (!outputFile.canWrite()) {
			Object[] errorArgs = new Object[1];
			errorArgs[0] = inputFileName;
			ErrorProcessor.notifyError(15002, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}

		try
		{
			bufferedWriter = new PrintWriter(new FileWriter(outputFile));
			printTimes(bufferedWriter);
		}
		catch (IOException ioException) {
			System.out.println("File IO Exception: " + inputFileName);
			System.out.println(ioException.getMessage());
			ioException.printStackTrace();
			Object[] errorArgs = new Object[1];
			errorArgs[0] = inputFileName;
			ErrorProcessor.notifyError(15003, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}
		finally {
			if (bufferedWriter != null) {
				bufferedWriter.close();
			}
		}

		return 0;
	}

	private void setVersion(String value)
	{
		this.fileName = value;
	}

	private String getVersion()
	{
		return this.fileName;
	}

	/**
	 * Writes the forecast as "Key: value" lines, ending with "End Forecast Alternative".
	 * loadRecords reads the same keys back with the spaces removed, so a renamed line label must
	 * also change there.
	 */
	@Override
	protected void printTimes(PrintWriter out)
	{
		out.println("Forecast Alternative: " + getRunName());
		out.println("     Description: " + getControlName());
		out.println("     Version: " + getVersion());
		// ensureLogFile may create the log file while the forecast is being written.
		if (ensureLogFile().length() > 0) {
			out.println("     Log File: " + ensureLogFile());
		}

		if (this.description.length() > 0) {
			// Paths are written relative to the working directory.
			out.println("     DSS File: " + FileUtil.stripParentPath(DataUtil.getWorkingDir(), this.description));
		}
		if (this.legacyName.length() > 0) {
			out.println("     Input DSS File: " + FileUtil.stripParentPath(DataUtil.getWorkingDir(), this.legacyName));
		}

		super.printTimes(out);
		out.println();
		out.println("     Basin Model Name: " + getBasinName());
		out.println("     Met Model Name: " + getMeteorologyName());

		TimeZone tz = getTimeZone();
		if (tz != null) {
			out.println("     Time Zone ID: " + tz.getID());
		}

		HecTime t = getCurrentTime();
		if (t.isDefined())
		{
			out.println("     Start Date: " + t.date());
			out.println("     Start Time: " + t.time());
		}

		t = getStoredTime();
		if (t.isDefined())
		{
			out.println("     Forecast Date: " + t.date());
			out.println("     Forecast Time: " + t.time());
		}

		t = getEndTime();
		if (t.isDefined())
		{
			out.println("     End Date: " + t.date());
			out.println("     End Time: " + t.time());
		}

		if (this.initialized) {
			out.println("     Is Save Spatial Results: Yes");
		}
		else {
			out.println("     Is Save Spatial Results: No");
		}
		if (this.initialized) {
			out.println("     Spatial Results Write Interval: " + this.intervalValue);
		}

		// Skipped when the interval equals Integer.MIN_VALUE.
		int interval = getInterval();
		if (interval != -2147483648)
			out.println("     Time Interval: " + Integer.toString(interval));
		getSaveStateSettings().writeSettings(out);

		out.println("     Time-Series Output: " + getOutputType().toString());

		getDataStore().write(out);
		getDataExport().writeResults(out);

		out.println("     Reservoir Release Option: " + getState());

		String zoneName = getLossMethod();
		if (zoneName.length() > 0) {
			out.println("     Loss Rate Zone Configuration Name: " + zoneName);
		}
		zoneName = getTransformMethod();
		if (zoneName.length() > 0) {
			out.println("     Transform Zone Configuration Name: " + zoneName);
		}
		zoneName = getBaseflowMethod();
		if (zoneName.length() > 0) {
			out.println("     Baseflow Zone Configuration Name: " + zoneName);
		}
		zoneName = getRoutingMethod();
		if (zoneName.length() > 0) {
			out.println("     Routing Zone Configuration Name: " + zoneName);
		}
		zoneName = getSnowMethod();
		if (zoneName.length() > 0) {
			out.println("     Snow Zone Configuration Name: " + zoneName);
		}

		// Each adjustment map is written under its BasinElementType name plus " Adjustment", which
		// loadRecords matches after removing spaces.
		Map<BasinElementType, Map<ParameterKey, ElementBase>> allAdjustments = getOverrideMap();
		for (Iterator<Map.Entry<BasinElementType, Map<ParameterKey, ElementBase>>> it = allAdjustments.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry<BasinElementType, Map<ParameterKey, ElementBase>> entry = it.next();
			String categoryDescriptor = entry.getKey() + " Adjustment: ";
			Map<ParameterKey, ElementBase> elementMap = entry.getValue();
			Set<ParameterKey> keySet = elementMap.keySet();
			for (Iterator<ParameterKey> it2 = keySet.iterator(); it2.hasNext(); )
			{
				ParameterKey adjustmentKey = it2.next();
				out.println();
				out.println("     " + categoryDescriptor + adjustmentKey.getName());
				ElementBase er = elementMap.get(adjustmentKey);
				er.writeTo(out);
				out.println("     End " + categoryDescriptor + adjustmentKey.getName());
			}

		}

		// The entry getters build their maps when empty, so saving can write entries built from
		// the basin model.
		Map<String, InitialBaseflow> subbasinMap = getSubbasinModels();
		Set<String> nameSet = subbasinMap.keySet();
		for (Iterator<String> it = nameSet.iterator(); it.hasNext(); )
		{
			String name = it.next();
			InitialBaseflow rec = subbasinMap.get(name);
			rec.writeTo(out);
		}

		Map<CacheKey, SoilMoistureAdjustment> soilMap = getSubbasinAdjustments();
		Set<CacheKey> keySet = soilMap.keySet();
		for (Iterator<CacheKey> it = keySet.iterator(); it.hasNext(); )
		{
			CacheKey key = it.next();
			SoilMoistureAdjustment rec = soilMap.get(key);
			rec.writeTo(out);
		}

		soilMap = getLossRateAdjustments();
		keySet = soilMap.keySet();
		for (Iterator<CacheKey> it = keySet.iterator(); it.hasNext(); )
		{
			CacheKey key = it.next();
			SoilMoistureAdjustment rec = soilMap.get(key);
			rec.writeTo(out);
		}

		Map<String, InitialReachOutflow> reachMap = getReachModels();
		Set<String> keySet2 = reachMap.keySet();
		for (Iterator<String> it = keySet2.iterator(); it.hasNext(); )
		{
			String name = it.next();
			InitialReachOutflow rec = reachMap.get(name);
			rec.writeTo(out);
		}

		Collection<ReservoirAdjustment> reservoirs = getEntries().values();
		for (Iterator<ReservoirAdjustment> it = reservoirs.iterator(); it.hasNext(); ) {
			ReservoirAdjustment rec = it.next();
			rec.writeTo(out);
		}

		for (BlendingElement thisElement : getItems())
		{
			thisElement.printDetails(out);
		}

		// Compute variants come last, before the closing line.
		for (SimulationVariant thisVariant : this.getComputes())
				thisVariant.writeSummary(out);

		out.println("End Forecast Alternative: " + getRunName());
	}

	/**
	 * false also posts the project save message.
	 */
	public void setSaveRequired(boolean newState)
	{
		this.adjustmentsEnabled = newState;

		if (!this.adjustmentsEnabled)
			ErrorProcessor.issueProjectSaveMessage();
	}

	public boolean isSaveRequired()
	{
		return this.adjustmentsEnabled;
	}

	/**
	 * Reads the file at getFilePath; path is passed on as the project path for normalizing
	 * separators. A missing file returns 0. A file that cannot be read, written or parsed, or
	 * whose first key is not ForecastAlternative, returns -1; an unwritable file also turns saving
	 * off.
	 */
	public int loadFromFile(String path, HashMap<String, String> records)
	{
		FileReader fileReader;

		String currentFileName = getFilePath();
		File inputFile = new File(currentFileName);
		if (!inputFile.exists())
			return 0;
		if (!inputFile.canRead()) {
			Object[] errorArgs = new Object[1];
			errorArgs[0] = currentFileName;
			ErrorProcessor.notifyError(15004, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}
		if (!inputFile.canWrite()) {
			setSaveRequired(false);
			Object[] errorArgs = new Object[1];
			errorArgs[0] = currentFileName;
			ErrorProcessor.notifyError(15002, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}

		try {
			fileReader = new FileReader(inputFile);
		}
		catch (FileNotFoundException e) {
			System.out.println("File Not Found Exception: " + inputFile.getName());
			System.out.println(e.getMessage());
			e.printStackTrace();
			return -1;
		}

		List<ParsedLine> lines = new ArrayList<ParsedLine>(25);
		BufferedReader bufferedReader = new BufferedReader(fileReader);
		try
		{
			// A read of no records is reported and returns -1; the reader is closed either way.
			if (FileUtil.readRecords(bufferedReader, lines, false, false) == 0) {
				Object[] msgArgs = new Object[1];
				msgArgs[0] = currentFileName;
				ErrorProcessor.notifyError(15005, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				return -1;
			}
		}
		finally
		{
			try
			{
				bufferedReader.close();
			}
			catch (IOException e) {
			}
		}

		ParsedLine firstLine = lines.get(0);
		if ((firstLine == null) || (firstLine.key.compareToIgnoreCase("ForecastAlternative") != 0)) {
			Object[] msgArgs = new Object[1];
			msgArgs[0] = currentFileName;
			ErrorProcessor.notifyError(15005, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return -1;
		}
		// The header line is marked used so loadRecords skips it.
		firstLine.used = true;
		loadRecords(lines, path, records);
		return 0;
	}

	// Latest of this alternative's modification time and those of its basin and met models.
	public HecTime getEarliestTime()
	{
		// Starts from this forecast's last modified time and moves to the basin's or met model's
		// time when that one is later, ignoring undefined times.
		HecTime startTime = getLastModified();
		BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(getBasinName());
		if (basinProxy != null) {
			HecTime modIt = basinProxy.getLastModifiedTime();
			if ((modIt.isDefined()) && ((!startTime.isDefined()) || (modIt.greaterThan(startTime)))) {
				startTime.set(modIt);
			}
		}

		MetProxy metProxy = ProjectDataRegistry.getProject().getMetProxy(getMeteorologyName());
		if (metProxy != null) {
			HecTime modIt = metProxy.getLastModified();
			if ((modIt.isDefined()) && ((!startTime.isDefined()) || (modIt.greaterThan(startTime))))
				startTime.set(modIt);
		}
		return startTime;
	}

	/**
	 * One pass over the parsed lines. Plain keys set properties; section tags collect lines until
	 * their End tag and hand them to the entry they name. Lines are marked used so applyProperties
	 * can take what is left. Afterwards the time zone, log name and execution times are set right.
	 */
	private void loadRecords(List<ParsedLine> lines, String projectPath, HashMap<String, String> fileNameMap)
	{
		// The forecast is disabled while loading and re-enabled at the end.
		setEnabled(false);
		super.readTimeProperties(lines);

		List<ParsedLine> blendingElementRecords = new ArrayList<ParsedLine>();
		boolean parsingBlendingElement = false;
		BlendingElement blendingElement = null;

		List<ParsedLine> subbasinRecords = new ArrayList<ParsedLine>();
		boolean parsingSubbasin = false;
		InitialBaseflow subbasinModel = null;

		List<ParsedLine> reachRecords = new ArrayList<ParsedLine>();
		boolean parsingReach = false;
		InitialReachOutflow reachModel = null;

		List<ParsedLine> reservoirRecords = new ArrayList<ParsedLine>();
		boolean parsingReservoir = false;
		ReservoirAdjustment reservoirModel = null;

		List<ParsedLine> soilMoistureRecords = new ArrayList<ParsedLine>();
		boolean parsingSoilMoisture = false;
		SoilMoistureAdjustment soilMoistureModel = null;

		List<ParsedLine> simulationVariantRecords = new ArrayList<ParsedLine>();
		boolean parsingVariant = false;
		SimulationVariant variantComputeBase = null;

		List<ParsedLine> adjustmentRecords = new ArrayList<ParsedLine>();
		boolean parsingAdjustment = false;
		boolean readingLimitValue = false;
		String propertyKey = "";
		String key = "";
		Map<ParameterKey, ElementBase> entryMap = null;
		String oldTZId = "";

		for (ParsedLine thisLineObj : lines)
		{
			if ((thisLineObj.used) || (thisLineObj.key == null) || (thisLineObj.key.length() < 1))
			{
				continue;
			}
			// Keys arrive without spaces, as printTimes' labels with the blanks removed.
			if (thisLineObj.key.equalsIgnoreCase("ForecastAlternative")) {
				setAlternativeName(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("Description")) {
				setDescription(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("Version")) {
				setVersion(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			// Stored times are skipped; the base class read its time properties before this loop.
			if (thisLineObj.key.equalsIgnoreCase("LastModifiedDate")) {
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("LastModifiedTime")) {
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("MeteorologyExecutionDate")) {
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("MeteorologyExecutionTime")) {
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("BasinExecutionDate")) {
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("BasinExecutionTime")) {
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("LogFile")) {
				setLabel(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("InputDssFile")) {
				String pp = "";
				try { pp = ProjectDataRegistry.getProject().projectDirectory();
				} catch (NullPointerException e) {
				}
				// Relative paths are resolved against the project directory.
				setLegacyDssFileName(FileUtil.joinPath(pp, FileUtil.normalizeSeparators(thisLineObj.value, projectPath)));
				thisLineObj.used = true; continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("DssFile")) {
				String pn = "";
				try { pn = ProjectDataRegistry.getProject().projectDSSFileName();
				} catch (NullPointerException e) {
				}
				// A DSS file name equal, ignoring case, to the project's own DSS file takes the
				// project's path; other names are joined to the project directory.
				if (FileUtil.getFileName(pn).toLowerCase().compareTo(thisLineObj.value.toLowerCase()) == 0) {
					setDssFileName(pn);
				} else {
					String pp = "";
					try { pp = ProjectDataRegistry.getProject().projectDirectory();
					} catch (NullPointerException e) {
					}
					setDssFileName(FileUtil.joinPath(pp, FileUtil.normalizeSeparators(thisLineObj.value, projectPath)));
				}
				thisLineObj.used = true; continue;
			}
			// setBasinName runs before the zone configuration lines, so the configurations are
			// looked up in this basin model.
			if (thisLineObj.key.equalsIgnoreCase("BasinModelName")) {
				setBasinName(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("MetModelName")) {
				setMetName(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("TimeZoneID")) {
				// The time zone id is held until after the loop and applied once at the end.
				oldTZId = thisLineObj.value;
				thisLineObj.used = true;
				continue;
			}if (thisLineObj.key.equalsIgnoreCase("TimeZoneGMTOffset")) {
				// The GMT offset is parsed but not stored; a value that is not a number throws.
				Integer.parseInt(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("StartDate")) {
				setCurrentDate(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("StartTime")) {
				setCurrentTimeString(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("ForecastDate")) {
				setStoredDate(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("ForecastTime")) {
				setStoredTimeString(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("EndDate")) {
				setEndDate(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("EndTime")) {
				setEndTimeString(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("TimeInterval")) {
				setInterval(Integer.parseInt(thisLineObj.value));
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("SaveStateName")) {
				setSaveStateName(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("SaveStateDescription")) {
				setSaveStateDescription(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("SaveStateType")) {
				setSaveStateType(SaveTiming.parse(thisLineObj.value));
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("SaveStateDate")) {
				setSaveStateDate(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("SaveStateTime")) {
				setSaveStateTime(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}
			if (thisLineObj.key.equalsIgnoreCase("StartStateName")) {
				setStartStateName(thisLineObj.value);
				thisLineObj.used = true;
				continue;
			}

			// These two keys fall through to the end of the loop instead of continuing, with the
			// same effect.
			if (thisLineObj.key.compareToIgnoreCase("IsSaveSpatialResults") == 0) {
				if (thisLineObj.value.compareToIgnoreCase("Yes") == 0) {
					this.initialized = true;
					thisLineObj.used = true;
				}
				else {
					this.initialized = false;
					thisLineObj.used = true;
				}
			}
			else if (thisLineObj.key.compareToIgnoreCase("SpatialResultsWriteInterval") == 0)
			{
				this.intervalValue = Integer.parseInt(thisLineObj.value);
				thisLineObj.used = true;
			}
			else
			{
				if (thisLineObj.key.equalsIgnoreCase("ReservoirReleaseOption"))
				{
					setState(MissingDataMethod.fromDescription(thisLineObj.value));
					thisLineObj.used = true;
					continue;
				}
				if (thisLineObj.key.equalsIgnoreCase("LossRateZoneConfigurationName"))
				{
					setLossMethod(thisLineObj.value);
					thisLineObj.used = true;
					continue;
				}
				if (thisLineObj.key.equalsIgnoreCase("TransformZoneConfigurationName"))
				{
					setTransformMethod(thisLineObj.value);
					thisLineObj.used = true;
					continue;
				}
				if (thisLineObj.key.equalsIgnoreCase("BaseflowZoneConfigurationName"))
				{
					setBaseflowMethod(thisLineObj.value);
					thisLineObj.used = true;
					continue;
				}
				if (thisLineObj.key.equalsIgnoreCase("RoutingZoneConfigurationName"))
				{
					setRoutingMethod(thisLineObj.value);
					thisLineObj.used = true;
					continue;
				}
				if (thisLineObj.key.equalsIgnoreCase("SnowZoneConfigurationName"))
				{
					setSnowMethod(thisLineObj.value);
					thisLineObj.used = true;
					continue;
				}
				if (thisLineObj.key.equalsIgnoreCase("Time-SeriesOutput"))
				{
					setUnits(OutputControlMode.fromInternalName(thisLineObj.value));
					thisLineObj.used = true;
					continue;
				}
				if (thisLineObj.key.equalsIgnoreCase("SpatialVariableType"))
				{
					getDataStore().loadItems(lines);
					thisLineObj.used = true;
					continue;
				}
				if (thisLineObj.key.equalsIgnoreCase("EndForecastAlternative"))
				{
					thisLineObj.used = true;
					break;
				}
				if (thisLineObj.key.equalsIgnoreCase("End"))
				{
					thisLineObj.used = true;
					break;
				}
				// Section values name an existing entry. When the name has no entry the section's
				// lines are collected and dropped.
				if (thisLineObj.key.equalsIgnoreCase("InitialBaseflow"))
				{
					subbasinModel = getSubbasinModel(thisLineObj.value);
					subbasinRecords.clear();
					parsingSubbasin = true;
					thisLineObj.used = true;
					continue;
				}if (thisLineObj.key.equalsIgnoreCase("EndInitialBaseflow"))
				{
					if (subbasinModel != null)
					{
						subbasinRecords.add(thisLineObj);
						subbasinModel.readRecords(subbasinRecords);
					}
					subbasinRecords.clear();
					parsingSubbasin = false;
					thisLineObj.used = true;
					continue;
				}
				if (parsingSubbasin)
				{
					subbasinRecords.add(thisLineObj);
					continue;
				}if (thisLineObj.key.equalsIgnoreCase("InitialReachOutflow"))
				{
					reachModel = getReachModel(thisLineObj.value);
					reachRecords.clear();
					parsingReach = true;
					thisLineObj.used = true;
					continue;
				}if (thisLineObj.key.equalsIgnoreCase("EndInitialReachOutflow"))
				{
					if (reachModel != null)
					{
						reachRecords.add(thisLineObj);
						reachModel.readRecords(reachRecords);
					}
					reachRecords.clear();
					parsingReach = false;
					thisLineObj.used = true;
					continue;
				}
				if (parsingReach)
				{
					reachRecords.add(thisLineObj);
					continue;
				}if (thisLineObj.key.equalsIgnoreCase("ReservoirAdjustment"))
				{
					reservoirModel = findReservoirEntry(thisLineObj.value);
					reservoirRecords.clear();
					parsingReservoir = true;
					thisLineObj.used = true;
					continue;
				}if (thisLineObj.key.equalsIgnoreCase("EndReservoirAdjustment"))
				{
					if (reservoirModel != null)
					{
						reservoirRecords.add(thisLineObj);
						reservoirModel.readRecords(reservoirRecords);
					}
					reservoirRecords.clear();
					parsingReservoir = false;
					thisLineObj.used = true;
					continue;
				}
				if (parsingReservoir)
				{
					reservoirRecords.add(thisLineObj);
					continue;
				}if (thisLineObj.key.equalsIgnoreCase("SoilMoistureAdjustment"))
				{
					// A soil-moisture section builds a new adjustment, which goes to the zone or
					// the subbasin map by its flag once it is read.
					soilMoistureModel = new SoilMoistureAdjustment(this);
					soilMoistureRecords.clear();
					parsingSoilMoisture = true;
					thisLineObj.used = true;
					continue;
				}if (thisLineObj.key.equalsIgnoreCase("EndSoilMoistureAdjustment"))
				{
					if (soilMoistureModel != null)
					{
						soilMoistureRecords.add(thisLineObj);
						soilMoistureModel.readRecords(soilMoistureRecords);
						if (soilMoistureModel.isOverrideZoneAdjustment())
							addLossRateAdjustment(soilMoistureModel);
						else {
							addSubbasinAdjustment(soilMoistureModel);
						}
					}
					soilMoistureRecords.clear();
					parsingSoilMoisture = false;
					soilMoistureModel = null;
					thisLineObj.used = true;
					continue;
				}
				if (parsingSoilMoisture)
				{
					soilMoistureRecords.add(thisLineObj);

				}
				else if (thisLineObj.key.equalsIgnoreCase("BlendingElement"))
				{
					blendingElement = new BlendingElement(thisLineObj.value, this);
					blendingElementRecords.clear();
					parsingBlendingElement = true;
					thisLineObj.used = true;
				}
				else if (thisLineObj.key.equalsIgnoreCase("EndBlendingElement"))
				{
					// Blending sections for elements missing from the basin are dropped.
					BasinModel2 basin = getBasin();
					if ((basin != null) && (basin.findElementByName(blendingElement.getElementName()) != null))
					{
						blendingElementRecords.add(thisLineObj);
						blendingElement.applyProperties(blendingElementRecords);
						addItem(blendingElement);
					}
					blendingElementRecords.clear();
					parsingBlendingElement = false;
					thisLineObj.used = true;
				}
				else if (parsingBlendingElement)
				{
					blendingElementRecords.add(thisLineObj);
				}
				else if (thisLineObj.key.equalsIgnoreCase("SimulationVariant"))
				{
					variantComputeBase = new SimulationVariant();
					variantComputeBase.setSimulationVariant(thisLineObj.value);
					simulationVariantRecords.clear();
					parsingVariant = true;
					thisLineObj.used = true;

				}
				else if (thisLineObj.key.equalsIgnoreCase("EndSimulationVariant"))
				{
					simulationVariantRecords.add(thisLineObj);
					// Each variant reads its lines and is merged into the compute list through
					// updateCompute.
					variantComputeBase.readVariantRecords(simulationVariantRecords, projectPath, fileNameMap);
					updateCompute(variantComputeBase);
					simulationVariantRecords.clear();
					parsingVariant = false;
					thisLineObj.used = true;

				}
				else
				{
					if (parsingVariant)
					{
						simulationVariantRecords.add(thisLineObj);
						continue;
					}
					// Lines inside an adjustment section are collected up to "End" plus the
					// section's tag. A MaximumValue or MinimumValue line selects LimitElement.
					if (parsingAdjustment)
					{
						adjustmentRecords.add(thisLineObj);
						if (thisLineObj.key.equalsIgnoreCase("End" + key))
						{
							try {
								ElementBase adjustmentRecord;
								// A MaximumValue or MinimumValue line anywhere in the section
								// makes the record a LimitElement.
								if (readingLimitValue)
								{
									adjustmentRecord = new LimitElement(this);
								}
								else {
									adjustmentRecord = new ElementBase(this);
								}

								adjustmentRecord.setLabel(propertyKey);
								adjustmentRecord.readRecords(adjustmentRecords);
								// Records flagged as zone adjustments are kept only if they apply
								// to the named element's current method. A NullPointerException,
								// such as an unknown element, drops the record.
								if (adjustmentRecord.isOverrideZoneAdjustment())
								{
									try
									{
										if (isApplicable(adjustmentRecord, this.basinRoot.findElementByName(adjustmentRecord.getLabel())))
										{
											entryMap.put(new ParameterKey(propertyKey, adjustmentRecord.getParameter().getOwner(), adjustmentRecord.getParameter().getIndex()), adjustmentRecord);
										}

									}
									catch (NullPointerException e)
									{
									}
								}
								else
								{
									entryMap.put(new ParameterKey(propertyKey, adjustmentRecord.getParameter().getOwner(), adjustmentRecord.getParameter().getIndex()), adjustmentRecord);
								}
							}
							catch (NullPointerException npException)
							{
							}
							catch (IllegalArgumentException iaException)
							{
							}
							finally {
								adjustmentRecords.clear();
								parsingAdjustment = false;
								thisLineObj.used = true;
							}

						}
						else if (thisLineObj.key.equalsIgnoreCase("MaximumValue"))
						{
							readingLimitValue = true;
						}
						else if (thisLineObj.key.equalsIgnoreCase("MinimumValue"))
						{
							readingLimitValue = true;

						}
					}
					else
					{
						// The section tag is the BasinElementType name plus "Adjustment" with
						// spaces removed, as printTimes writes it.
						for (Map.Entry<BasinElementType, Map<ParameterKey, ElementBase>> entry : getOverrideMap().entrySet())
						{
							String adjustmentName = FileUtil.removeSpaces(entry.getKey() + "Adjustment");
							if (thisLineObj.key.equalsIgnoreCase(adjustmentName))
							{
								readingLimitValue = false;
								key = adjustmentName;
								entryMap = entry.getValue();
								propertyKey = thisLineObj.value;
								adjustmentRecords.clear();
								parsingAdjustment = true;
								thisLineObj.used = true;
								break;
							}
						}
						if (thisLineObj.used) {
							continue;
						}
						// Older files spell these two tags without the "l" in "Baseflow".
						boolean isAdjustment = true;
						BasinElementType thisAdjustmentCategory = null;
						if (thisLineObj.key.equalsIgnoreCase("BasefowZoneAdjustment"))
						{
							thisAdjustmentCategory = BasinElementType.BASEFLOW_ZONE;
						}
						else if (thisLineObj.key.equalsIgnoreCase("BasefowElementAdjustment"))
						{
							thisAdjustmentCategory = BasinElementType.BASEFLOW_ELEMENT;
						}
						else {
							isAdjustment = false;
						}
						if (isAdjustment)
						{
							readingLimitValue = false;
							entryMap = getOverrideMap().get(thisAdjustmentCategory);
							key = thisLineObj.key;
							propertyKey = thisLineObj.value;
							adjustmentRecords.clear();
							parsingAdjustment = true;
							thisLineObj.used = true;
						}
					}
				}
			}
		}
		// Lines left unused go to the base class.
		applyProperties(lines);
		if ((oldTZId != null) && (oldTZId.length() > 0))
		{
			TimeZone tz = TimeZone.getTimeZone(oldTZId);
			setTimeZone(tz);
		}
		// The basin model is acquired afresh on next use.
		clearBasinCache();
		if ((ensureLogFile() == null) || (ensureLogFile().length() < 1)) {
			setLabel(null);
		}
		setEnabled(true);
		boolean isDssValid = validateDssFile(getDssFileName());
		File rundir = new File(ForecastResults.buildPath(getRunName(), "", true));
		// An invalid DSS file or a missing results directory clears the last execution, so the
		// forecast counts as not computed.
		if ((!isDssValid) || (!rundir.exists())) {
			clearLastExecution();
		}
		// The same check is applied to each variant's own results directory.
		for (SimulationVariant var : getComputes())
		{
			rundir = new File(ForecastResults.buildPath(getRunName(), var.getSimulationVariant(), true));
			if ((!isDssValid) || (!rundir.exists()))
				var.clearExecutionTime();
		}
	}
    private String startDate;
    private String endDate;
    private ReentrantLock stateLock = new ReentrantLock();
    private HecTime executionTime;
    private String startTimeOfDay;
    private String endTimeOfDay;
    private String timeZoneId;
    private String notes;
    private ProjectListener baseflowElementModel;
    private ReentrantLock elementLock;
    private ReentrantLock resultLock;
    private Map<String, ReservoirAdjustment> reservoirAdjustments;
    private Map<String, InitialReachOutflow> initialOutflows;
    private boolean flagged;
    private ProjectSettings projectSettings;

    /**
     * Result stores keyed by compute name.
     */
    private HashMap<String, hms.cache.ForecastResults> resultsCache;

    /**
     * Listeners of other kinds are skipped.
     */
    private List<NoOpRunListener> getTypedListeners() {
        ArrayList<NoOpRunListener> filtered = new ArrayList<NoOpRunListener>();

        for (ComputeListener listener : this.getListeners()) {
            if (listener instanceof NoOpRunListener) {
                filtered.add((NoOpRunListener) listener);
            }
        }

        return filtered;
    }

    /**
     * Like most notify methods here, listeners hear only when updateLastModified reports a change.
     */
    private void notifyOutputControlMode(OutputControlMode mode) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (NoOpRunListener listener : this.getTypedListeners()) {
            listener.onOutputControlChanged(mode);
        }

    }

    private void notifyStartTime(HecTime time) {

        // A false result from updateLastModified stops the notice from reaching listeners.
        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        // The cast inside try lets listeners that are not NoOpRunListener be skipped.
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onStartTimeChanged(time);
            } catch (ClassCastException e) {
            }
        }

        // Initial baseflow adjusted values are cleared only when the window start change was taken
        // as a modification.
        this.resetSubbasinTemperatures();

    }

    private void notifyEndTime(HecTime time) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onEndTimeChanged(time);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyExecutionTime(HecTime time) {
        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onLastExecutionUpdated(time);
            } catch (ClassCastException e) {
            }
        }


    }

    private void notifyIntervalChanged(int interval) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setInterval(interval);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyTimeZoneChanged(TimeZone zone) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onTimeZoneChanged(zone);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyStartDateChanged(String date) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onStartDateChanged(date);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyDescriptionChanged(String description) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onDescriptionChanged(description);
            } catch (ClassCastException e) {
            }
        }

    }

    /**
     * Sent without touching the modification time.
     */
    private void notifyLegacyNameChanged(String name) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setLegacyName(name);
            } catch (ClassCastException e) {
            }
        }

    }

    /**
     * The removal notices below are sent without touching the modification time.
     */
    private void fireAdjustmentRemoving(SoilMoistureAdjustment adjustment) {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onSoilMoistureRemoving(adjustment);
            } catch (ClassCastException e) {
            }
        }
    }

    private void fireBaseflowRemoving(String name) {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onInitialBaseflowRemoving(name);
            } catch (ClassCastException e) {
            }
        }
    }

    private void fireBaseflowRemoved(String name) {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onInitialBaseflowRemoved(name);
            } catch (ClassCastException e) {
            }
        }
    }

    private void fireReachEntryRemoving(String name) {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onInitialOutflowRemoving(name);
            } catch (ClassCastException e) {
            }
        }
    }

    private void fireReachEntryRemoved(String name) {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onInitialOutflowRemoved(name);
            } catch (ClassCastException e) {
            }
        }
    }

    private void fireReservoirEntryRemoving(String name) {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onReservoirAdjustmentRemoving(name);
            } catch (ClassCastException e) {
            }
        }
    }

    private void fireReservoirEntryRemoved(String name) {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onReservoirAdjustmentRemoved(name);
            } catch (ClassCastException e) {
            }
        }
    }

    private void fireStateChanged(MissingDataMethod state) {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onMissingDataMethodChanged(state);
            } catch (ClassCastException e) {
            }
        }
    }

    private void fireItemsChanged() {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onItemsChanged();
            } catch (ClassCastException e) {
            }
        }
    }

    private void fireComputeAdded(String name) {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onComputeAdded(name);
            } catch (ClassCastException e) {
            }
        }
    }

    private void fireCurrentComputeChanged(String name) {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onCurrentComputeNameChanged(name);
            } catch (ClassCastException e) {
            }
        }
    }

    private void fireMetChanged(String name) {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onMetNameChanged(name);
            } catch (ClassCastException e) {
            }
        }
    }

    private void fireLossMethodChanged(String method) {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onLossMethodChanged(method);
            } catch (ClassCastException e) {
            }
        }
    }

    private void fireTransformMethodChanged(String method) {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onTransformMethodChanged(method);
            } catch (ClassCastException e) {
            }
        }
    }

    private void fireBaseflowMethodChanged(String method) {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onBaseflowMethodChanged(method);
            } catch (ClassCastException e) {
            }
        }
    }

    private void fireRoutingMethodChanged(String method) {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onRoutingMethodChanged(method);
            } catch (ClassCastException e) {
            }
        }
    }

    private void fireSnowMethodChanged(String method) {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onSnowMethodChanged(method);
            } catch (ClassCastException e) {
            }
        }
    }

    private void notifyRunNameChanged(String name) {
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setRunName(name);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyControlNameChanged(String name) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setControlName(name);
            } catch (ClassCastException e) {
            }
        }
    }

    private void notifyBasinNameChanged(String name) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onCurrentBasinChanged(name);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyRunningChanged(boolean value) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onRunningChangedFlag(value);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyEndDateChanged(String date) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onEndDateChanged(date);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyOverrideChanged(boolean value) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onOverrideChanged(value);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyStartTimeOfDayChanged(String date) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setStartTimeOfDay(date);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyEnabledChanged(boolean enabled) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onEnabledChanged(enabled);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyEndTimeOfDayChanged(String date) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setEndTimeOfDay(date);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyCalibrationChanged(boolean value) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setCalibrationFlag(value);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyReportNameChanged(String name) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        List<ComputeListener> snapshot;

        // The listener list is copied under its own lock, so listeners added or removed during
        // delivery do not disturb it.
        synchronized (this.listeners) {
            snapshot = new ArrayList<ComputeListener>(this.listeners);
        }

        snapshot.stream().filter(NoOpRunListener.class::isInstance).map(NoOpRunListener.class::cast)
                .forEach(listener -> listener.updateLabel(name));

    }

    /**
     * Send notice that the flag value for this compute object has changed.
     *
     * @param value the new flag value
     */
    protected void notifyFlagChanged(boolean value) {

        // Snapshot as in notifyReportNameChanged; the modification time is not touched.
        List<ComputeListener> snapshot;

        synchronized (this.listeners) {
            snapshot = new ArrayList<ComputeListener>(this.listeners);
        }

        snapshot.stream().filter(NoOpRunListener.class::isInstance).map(NoOpRunListener.class::cast)
                .forEach(listener -> listener.updateFlag(value));

    }

    /**
     * Listeners hear the end of a compute only when updateLastModified reports a change.
     */
    final void notifyComputeComplete() {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onComputeCompleted();
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyCategoryChanged(MethodCategory category) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onMethodCategoryChanged(category);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyDssFileChanged(String dssFile) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onDssFileChanged(dssFile);
            } catch (ClassCastException e) {
            }
        }

    }

    final void notifyReset() {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onComputeReset();
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyFinish() {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onComputeEnded();
            } catch (ClassCastException e) {
            }
        }

    }

    /**
     * Along with the record, listeners get the element names of the record's zone through
     * listElements.
     */
    private void notifyElementAdded(ElementBase element) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        Iterator<ComputeListener> iterator = this.getListeners().iterator();
        List<String> elements = this.listElements(element.getLabel(), element.getParameter());

        while (iterator.hasNext()) {
            try {
                NoOpRunListener listener = (NoOpRunListener) iterator.next();
                listener.onElementAdded(element);
                listener.onNamesChanged(elements);
            } catch (ClassCastException e) {
            }
        }

    }

    protected void notifyElementRenamed(ElementBase element) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        Iterator<ComputeListener> iterator = this.getListeners().iterator();
        List<String> elements = this.listElements(element.getLabel(), element.getParameter());

        while (iterator.hasNext()) {
            try {
                NoOpRunListener listener = (NoOpRunListener) iterator.next();
                listener.onElementRenamed(element);
                listener.onNamesChanged(elements);
            } catch (ClassCastException e) {
            }
        }

    }

    protected void notifyElementUpdated(ElementBase element) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        Iterator<ComputeListener> iterator = this.getListeners().iterator();

        while (iterator.hasNext()) {
            try {
                NoOpRunListener listener = (NoOpRunListener) iterator.next();
                listener.onElementUpdated(element);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyElementRemoved(ElementBase element) {
        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        Iterator<ComputeListener> iterator = this.getListeners().iterator();
        List<String> elements = this.listElements(element.getLabel(), element.getParameter());

        while (iterator.hasNext()) {
            try {
                NoOpRunListener listener = (NoOpRunListener) iterator.next();
                listener.onElementRemoved(element);
                listener.onNamesChanged(elements);
            } catch (ClassCastException e) {
            }
        }

    }

    /**
     * The list sent to listeners holds only the record's own label.
     */
    private void notifyElementReset(ElementBase element) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        Iterator<ComputeListener> iterator = this.getListeners().iterator();

        List<String> elements = new ArrayList<String>();

        elements.add(element.getLabel());

        while (iterator.hasNext()) {
            try {
                NoOpRunListener listener = (NoOpRunListener) iterator.next();
                listener.resetElement(element);
                listener.onNamesChanged(elements);
            } catch (ClassCastException e) {
            }
        }

    }

    /**
     * Sent after putOverride or storeOverride changes a record, with the record's label as the
     * only name.
     */
    protected void notifyElementModified(ElementBase element) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        Iterator<ComputeListener> iterator = this.getListeners().iterator();
        List<String> elements = new ArrayList<String>();
        elements.add(element.getLabel());

        while (iterator.hasNext()) {
            try {
                NoOpRunListener listener = (NoOpRunListener) iterator.next();
                listener.onElementChanged(element);
                listener.onNamesChanged(elements);
            } catch (ClassCastException e) {
            }
        }

    }

    protected void notifyElementFlagged(ElementBase element) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        Iterator<ComputeListener> iterator = this.getListeners().iterator();

        while (iterator.hasNext()) {
            try {
                NoOpRunListener listener = (NoOpRunListener) iterator.next();
                listener.flagElement(element);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyElementCleared(ElementBase element) {
        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        Iterator<ComputeListener> iterator = this.getListeners().iterator();

        List<String> elements = new ArrayList<String>();

        elements.add(element.getLabel());

        while (iterator.hasNext()) {
            try {
                NoOpRunListener listener = (NoOpRunListener) iterator.next();
                listener.clearElement(element);
                listener.onNamesChanged(elements);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyTracking(InitialBaseflow element) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onInitialBaseflowChanged(element);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyDescriptionUpdated(String description) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onDescriptionTextChanged(description);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyStageNameChanged(String name) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setStageName(name);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyAdjustmentAdded(SoilMoistureAdjustment adjustment) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onSoilMoistureAdded(adjustment);
            } catch (ClassCastException e) {
            }
        }

    }

    /**
     * @param adjustment Soil Moisture adjustment to remove from compute
     */
    private void notifyAdjustmentRemoved(SoilMoistureAdjustment adjustment) {

        // Sent without touching the modification time.
        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onSoilMoistureRemoved(adjustment);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyAdjustmentChanged(SoilMoistureAdjustment adjustment) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onSoilMoistureChanged(adjustment);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyOutflowChanged(InitialReachOutflow tracker) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onInitialOutflowChanged(tracker);
            } catch (ClassCastException e) {
            }
        }

    }

    @Override
    protected void notifyNameChanged(String name) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onNameChanged(name);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyNoteChanged(String note) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setNote(note);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyDataChanged(ModelParameter parameter) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setData(parameter);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyReservoirChanged(ReservoirAdjustment param) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onReservoirAdjustmentChanged(param);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyPathChanged(String note) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setPath(note);
            } catch (ClassCastException e) {
            }
        }

    }

    private void notifyUnitsChanged(String units) {

        boolean modified = this.updateLastModified(null);

        if (!modified) {
            return;
        }

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).onUnitsChanged(units);
            } catch (ClassCastException e) {
            }
        }

    }

    public void notifyCoupledChanged(boolean result) {

        for (ComputeListener listener : this.getListeners()) {
            try {
                ((NoOpRunListener) listener).setCoupled(result);
            } catch (ClassCastException e) {
            }
        }

    }

    /**
     * Sets the DSS file name. When the file's folder cannot be read or written
     * the default name is used instead; a missing DSS file is created.
     *
     * @param path
     */
    @Override
    public synchronized void setDssFileName(String path) {

        // A path equal to the current one, ignoring case, is ignored. A folder that cannot be read
        // or written falls back to the default name made from the forecast name. A missing file is
        // created, the last execution is cleared (older results belong to the old file) and
        // listeners are told.
        if (this.description != null && this.description.equalsIgnoreCase(path)) {
            return;
        }

        String dir = FileUtil.getParentPath(path);
        File file = new File(dir);

        if (!file.canRead() || !file.canWrite()) {
            path = this.resolveDssFileName(this.name);
        }

        this.description = path;

        boolean exists = HecDSSFileAccess.doesDSSFileExist(this.description);

        if (!exists) {
            HecDataManager manager = new HecDataManager(this.description);
            manager.close();
            manager = null;
        }

        this.clearLastExecution();
        this.notifyDssFileChanged(this.description);

    }

    /**
     * An empty folder or one that cannot be read or written leaves the input DSS name empty. A
     * named file that does not exist is created empty.
     */
    @Deprecated
    public synchronized void setLegacyDssFileName(String path) {

        if (this.legacyName != null && this.legacyName.equalsIgnoreCase(path)) {
            return;
        }

        String dir = FileUtil.getParentPath(path);

        if (dir == null || dir.length() < 1) {
            path = this.resolveLegacyDssFileName(null);
        } else {
            File file = new File(dir);

            if (!file.canRead() || !file.canWrite()) {
                path = this.resolveLegacyDssFileName(null);
            }
        }

        this.legacyName = path;

        if (this.legacyName.length() > 0 && !HecDSSFileAccess.doesDSSFileExist(this.legacyName)) {
            HecDataManager manager = new HecDataManager(this.legacyName);
            manager.close();
            manager = null;
        }

    }

    /**
     * The three getters return the same settings object.
     */
    @Override
    public SaveStateRatioSettings getParameters() {
        return this.computeStore;
    }

    public SaveStateRatioSettings getSaveStateSettings() {
        return this.computeStore;
    }

    public SaveStateRatioSettings getRatioSettings() {
        return this.computeStore;
    }

    @Override
    public TimeWindow getTimeSettings() {
        return this.alternative;
    }

    /**
     * Forecasts use no ratio.
     */
    @Override
    public hms.model.project.RatioType getControlSettings() {
        return hms.model.project.RatioType.NO_RATIO;
    }

    /**
     * A fixed ratio of 1.0 with precision 0.
     */
    @Override
    public ParameterValue getGridSettings() {
        ParameterValue ratio = new ParameterValue();
        ratio.setValue(1.0, 0);
        return ratio;
    }

    @Override
    public boolean isComplete() {
        return false;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    /**
     * Null when the forecast has no log file name.
     */
    public List<String> getFileLines() {

        List<String> lines = null;

        if (this.getLabel().length() > 0) {
            lines = FileUtil.readLines(DataUtil.getForecastDir(), this.getLabel());
        }

        return lines;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Null is stored as given, and ensureLogFile turns it into empty later.
     */
    public void setLabel(String label) {

        if (this.label != null
                && label != null
                && DataUtil.getCollator().equals(this.label, label)) {
            return;
        }

        this.label = label;

    }

    /**
     * An empty label is derived from the run name as a .log file name. The file is created in the
     * forecast directory when missing, and errors are reported when it cannot be created, read or
     * written. With no run name, an empty name comes back without touching the disk.
     */
    @Override
    public String ensureLogFile() {

        if (this.label == null) {
            this.label = "";
        }

        String controlName = this.getRunName();
        String label = this.getLabel();

        if (label.length() == 0) {

            if (controlName.length() == 0) {
                return label;
            }

            label = FileUtil.buildSafeFileName(controlName, ".log");

        }

        String path = FileUtil.joinPath(DataUtil.getForecastDir(), label);

        File file = new File(path);

        if (!file.exists()) {

            try {
                file.createNewFile();
            } catch (IOException e) {
                ErrorProcessor.notifyError(15000, new Object[]{label},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }

        }

        if (!file.canWrite() || !file.canRead()) {
            ErrorProcessor.notifyError(15001, new Object[]{label},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        this.label = label;

        return label;

    }

    /**
     * @return true if a start state is used
     */
    @Override
    public boolean isDisabled() {
        // The save-state accessors below all go to the settings of getParameters.
        return this.getParameters().hasStartState();
    }

    /**
     * @return the name of the start state.
     */
    @Override
    public String getComputeName() {
        return this.getParameters().getStartStateName();
    }

    public void setStartStateName(String name) {
        this.getParameters().setStartStateName(name);
    }

    /**
     * Return the save state name.
     *
     * @return Name of the save state
     */
    @Override
    public String getModelName() {
        return this.getParameters().getSaveStateName();
    }

    public void setSaveStateName(String name) {
        this.getParameters().setSaveStateName(name);
    }

    /**
     * @return the save state description.
     */
    @Override
    public String getOutputName() {
        return this.getParameters().getSaveStateDescription();
    }

    public void setSaveStateDescription(String desc) {
        this.getParameters().setSaveStateDescription(desc);
    }

    /**
     * @return the boolean save state flag as <tt>true</tt> or <tt>false</tt>.
     */
    @Override
    public boolean isRunnable() {
        return this.getParameters().shouldSaveState();
    }

    /**
     * @return the HecTime for saving a state.
     */
    @Override
    public HecTime getStartTime() {
        return this.getParameters().getSaveStateTime();
    }

    /**
     * Sets the date at which the state is saved.
     *
     * @param date The required saved state date
     */
    public void setSaveStateDate(String date) {
        this.getParameters().setSaveStateDate(date);
    }

    /**
     * Sets the time at which the state is saved.
     *
     * @param time The required saved state time
     */
    public void setSaveStateTime(String time) {
        this.getParameters().setSaveStateTime(time);
    }

    /**
     * @return when the state is saved.
     */
    @Override
    public SaveTiming getSaveTiming() {
        return this.getParameters().getSaveStateType();
    }

    public void setSaveStateType(SaveTiming type) {
        this.getParameters().setSaveStateType(type);
    }

    /**
     * Orders by run name with the project collator.
     */
    public int compareTo(Forecast control) {

        String s1 = this.getRunName();
        String s2 = control.getRunName();

        return DataUtil.getCollator().compare(s1, s2);

    }

    /**
     * @param object The object to compare this with
     */
    @Override
    public boolean equals(Object object) {

        // Two forecasts are equal when the collator finds their names equal; any non-Forecast
        // object gives false.
        if (object == null) {
            return false;
        }

        try {
            Forecast control = (Forecast) object;

            if (!DataUtil.getCollator().equals(this.name, control.name)) {
                return false;
            }

            return true;
        } catch (ClassCastException e) {
            return false;
        }

    }

    /**
     * The zone configurations watched for each method belong to the basin model, so a newly
     * named basin model has every method's watcher attached again.
     */
    private void updateBasinReference(String basinName) {
        // Rebuilds the listener of every category against the newly named basin model.
        rebuildLossModel();
        rebuildTransformModel();
        rebuildBaseflowElementModel();
        rebuildBaseflowModel();
        rebuildRoutingModel();
    }

    /**
     * Disposes the old listener and, when a loss configuration is named, listens on it in the
     * current basin; getBasin must return a model whenever the name is non-empty.
     */
    private void rebuildLossModel() {

        if (this.lossModel != null) {
            this.lossModel.dispose();
            this.lossModel = null;
        }

        String name = this.getLossMethod();

        if (name != null && name.length() > 0) {

            ZoneConfiguration element = this.getBasin().getZoneConfiguration(name);

            if (element != null) {
                this.lossModel = new ProjectListener(element, this);
            }

        }

    }

    private void releaseLossModel() {

        if (this.lossModel != null) {
            this.lossModel.dispose();
            this.lossModel = null;
        }

    }

    /**
     * Same pattern for the transform configuration.
     */
    private void rebuildTransformModel() {

        if (this.transformModel != null) {
            this.transformModel.dispose();
            this.transformModel = null;
        }

        String name = this.getTransformMethod();

        if (name != null && name.length() > 0) {

            ZoneConfiguration element = this.getBasin().getZoneConfiguration(name);

            if (element != null) {
                this.transformModel = new ProjectListener(element, this);
            }

        }

    }

    private void releaseTransformModel() {

        if (this.transformModel != null) {
            this.transformModel.dispose();
            this.transformModel = null;
        }

    }

    /**
     * Same pattern for the baseflow configuration, held in baseflowElementModel.
     */
    private void rebuildBaseflowElementModel() {

        if (this.baseflowElementModel != null) {
            this.baseflowElementModel.dispose();
            this.baseflowElementModel = null;
        }

        String name = this.getBaseflowMethod();

        if (name != null && name.length() > 0) {

            ZoneConfiguration element = this.getBasin().getZoneConfiguration(name);

            if (element != null) {
                this.baseflowElementModel = new ProjectListener(element, this);
            }

        }

    }

    private void releaseBaseflowElementModel() {

        if (this.baseflowElementModel != null) {
            this.baseflowElementModel.dispose();
            this.baseflowElementModel = null;
        }

    }

    /**
     * Same pattern for the routing configuration, held in baseflowModel.
     */
    private void rebuildBaseflowModel() {

        if (this.baseflowModel != null) {
            this.baseflowModel.dispose();
            this.baseflowModel = null;
        }

        String name = this.getRoutingMethod();

        if (name != null && name.length() > 0) {

            ZoneConfiguration element = this.getBasin().getZoneConfiguration(name);

            if (element != null) {
                this.baseflowModel = new ProjectListener(element, this);
            }

        }

    }

    private void releaseBaseflowModel() {

        if (this.baseflowModel != null) {
            this.baseflowModel.dispose();
            this.baseflowModel = null;
        }

    }

    /**
     * Same pattern for the snow configuration, held in routingModel.
     */
    private void rebuildRoutingModel() {

        if (this.routingModel != null) {
            this.routingModel.dispose();
            this.routingModel = null;
        }

        String name = this.getSnowMethod();

        if (name != null && name.length() > 0) {

            ZoneConfiguration element = this.getBasin().getZoneConfiguration(name);

            if (element != null) {
                this.routingModel = new ProjectListener(element, this);
            }

        }

    }

    private void releaseRoutingModel() {

        if (this.routingModel != null) {
            this.routingModel.dispose();
            this.routingModel = null;
        }

    }

    /**
     * Results store of the current compute.
     */
    @Override
    public ElementStateStore getStateStore() {
        return this.getStoreFor(this.getCurrentComputeName());
    }

    /**
     * Runs the forecast on the calling thread.
     */
    private void finalizeRun(ForecastRun run) {
        run.execute();
    }

    /**
     * Drops the cached results stores so that each is read again from its file when next asked for.
     * With all false the store of the current compute is kept.
     */
    void loadDssRecords(boolean all) {

        // With all true every cached store is dropped; with false only the store of the current
        // compute survives. Dropped stores are rebuilt by getStoreFor on next request.
        basinLock.lock();

        try {

            if (this.resultsCache != null) {
                String current = this.getCurrentComputeName();
                this.resultsCache.keySet().removeIf(id -> all || !java.util.Objects.equals(id, current));
            }

        } finally {
            this.basinLock.unlock();
        }

    }

    public ElementStateStore getResults(String id) {
        return getStoreFor(id);
    }

    public ElementStateStore getResults() {
        return getStateStore();
    }

    /**
     * Returns the results store for the given compute name, creating it when
     * there is none yet.
     */
    public ElementStateStore getStoreFor(String id) {

        // Creates the cache and the store on first request for a compute name, so repeated calls
        // return the same store until it is dropped.
        basinLock.lock();

        try {

            if (this.resultsCache == null) {
                this.resultsCache = new HashMap<String, hms.cache.ForecastResults>();
            }

            hms.cache.ForecastResults store = this.resultsCache.get(id);

            if (store == null) {
                store = new hms.cache.ForecastResults(this, id);
                this.resultsCache.put(id, store);
            }

            return store;

        } finally {
            this.basinLock.unlock();
        }

    }

    @Override
    public boolean isSaveSpatialResults() {
        return this.initialized;
    }

    /**
     * Listeners hear about the change through the base class's current-time notice.
     */
    public void setInitialized(boolean value) {
        this.initialized = value;
        this.notifyCurrentTime();
    }

    /**
     * Creates a new data set for this control and keeps it as the current one.
     *
     * @param project The project the data set is created for
     * @return The newly created data set
     */
    @Override
    public DataSet createSpatialResults(Project2 project) {

        // A new data set replaces the current one. The reentrant basinLock lets
        // getOrCreateSpatialResults call this while holding it.
        basinLock.lock();

        try {
            this.dataSet = new DataSet(this, project);
            return this.dataSet;
        } finally {
            this.basinLock.unlock();
        }

    }

    /**
     * Return the currently associated data set. If the data set
     * has not been previously created then it is created.
     *
     * @param project The project the data set is created for
     * @return The currently associated data set
     */
    @Override
    public DataSet getOrCreateSpatialResults(Project2 project) {

        // Created at most once until clearLastExecution or dispose drops it.
        basinLock.lock();

        try {

            if (this.dataSet == null) {
                this.dataSet = this.createSpatialResults(project);
            }

            return this.dataSet;

        } finally {
            this.basinLock.unlock();
        }

    }

    public void setIntervalValue(int interval) {
        this.intervalValue = interval;
    }

    @Override
    public int getSpatialWriteInterval() {
        return this.intervalValue;
    }

    @Override
    public DataSet getSpatialResults() {

        basinLock.lock();

        try {
            return this.dataSet;
        } finally {
            this.basinLock.unlock();
        }

    }

    /**
     * Runs when the basin model changes. It needs a basin name and a loaded model and warns
     * otherwise. It then drops adjustments that point at zones or elements no longer present, one
     * category at a time, and brings the reach, subbasin and reservoir entries in line with the
     * model.
     */
    final void notifyBasinChanged() {

        final String name = this.getBasinName();

        if (name == null || name.length() == 0) {
            ErrorProcessor.notifyError(15007, new Object[]{this.getRunName()},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return;
        }

        BasinModel2 basin = this.getBasin();

        if (basin == null) {
            ErrorProcessor.notifyError(15008, new Object[]{name, this.getRunName()},
                    ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return;
        }

        this.validateFirstTargetLinks(basin);
        this.validateSecondTargetLinks(basin);
        this.validateThirdTargetLinks(basin);
        this.validateFourthTargetLinks(basin);
        this.validateFifthTargetLinks(basin);
        this.rebuildReachRoutes(basin);
        this.syncSubbasinModels(basin);
        this.syncReservoirModels(basin);

    }

	/**
	 * When the loss configuration is gone only a warning is given. Otherwise zone adjustments
	 * labelled with a zone the configuration no longer has are removed, and loss element
	 * adjustments whose element is gone from the basin are reported and removed through
	 * removeOverrideByCategory, which deletes from the zone map of the parameter's category.
	 */
	private void validateFirstTargetLinks(hms.model.basin.BasinModel2 basinModel) {
		String lossName = getLossMethod();
		if (lossName.length() > 0) {
			ZoneConfiguration zone = basinModel.findZone(lossName);
			if (zone == null) {
				Object[] ancArray = new Object[2];
				ancArray[0] = lossName;
				ancArray[1] = basinModel.name();
				ErrorProcessor.notifyError(15017, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			} else {
				java.util.Map map = getInfiltrationElements();
				// Iterates a copy of the keys, because removeOverrideByCategory deletes from this
				// same zone map.
				Iterator it1 = new ArrayList(map.keySet()).iterator();
				while (it1.hasNext()) {
					Object obj = it1.next();
					ElementBase vmValue = (ElementBase)map.get(obj);
					String elementName = vmValue.getLabel();
					if (zone.getElementByName(elementName) == null) {
						Object[] ancArray = new Object[2];
						ancArray[0] = elementName;
						ancArray[1] = lossName;
						ErrorProcessor.notifyError(15018, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						removeOverrideByCategory(elementName, vmValue.getParameter());
						ancArray[0] = vmValue.getParameter().describe(true);
						ancArray[1] = elementName;
						ErrorProcessor.notifyError(15019, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
				map = getSnowElements();
				Iterator it2 = map.keySet().iterator();
				while (it2.hasNext()) {
					Object obj = it2.next();
					ElementBase vmValue = (ElementBase)map.get(obj);
					String elementName = vmValue.getLabel();
					if (basinModel.findElementByName(elementName) == null) {
						Object[] ancArray = new Object[2];
						ancArray[0] = elementName;
						ancArray[1] = basinModel.name();
						ErrorProcessor.notifyError(15020, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						removeOverrideByCategory(elementName, vmValue.getParameter());
						ancArray[0] = vmValue.getParameter().describe(true);
						ancArray[1] = elementName;
						ErrorProcessor.notifyError(15021, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
			}
		}
	}

	/**
	 * Same checks for the transform zone and element adjustments.
	 */
	private void validateSecondTargetLinks(hms.model.basin.BasinModel2 basinModel) {
		String transformName = getTransformMethod();
		if (transformName.length() > 0) {
			ZoneConfiguration zone = basinModel.findZone(transformName);
			if (zone == null) {
				Object[] ancArray = new Object[2];
				ancArray[0] = transformName;
				ancArray[1] = basinModel.name();
				ErrorProcessor.notifyError(15017, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			} else {
				java.util.Map map = getSurfaceElements();
				Iterator it1 = new ArrayList(map.keySet()).iterator();
				while (it1.hasNext()) {
					Object obj = it1.next();
					ElementBase vmValue = (ElementBase)map.get(obj);
					String elementName = vmValue.getLabel();
					if (zone.getElementByName(elementName) == null) {
						Object[] ancArray = new Object[2];
						ancArray[0] = elementName;
						ancArray[1] = transformName;
						ErrorProcessor.notifyError(15018, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						removeOverrideByCategory(elementName, vmValue.getParameter());
						ancArray[0] = vmValue.getParameter().describe(true);
						ancArray[1] = elementName;
						ErrorProcessor.notifyError(15019, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
				map = getRoutingElements();
				Iterator it2 = map.keySet().iterator();
				while (it2.hasNext()) {
					Object obj = it2.next();
					ElementBase vmValue = (ElementBase)map.get(obj);
					String elementName = vmValue.getLabel();
					if (basinModel.findElementByName(elementName) == null) {
						Object[] ancArray = new Object[2];
						ancArray[0] = elementName;
						ancArray[1] = basinModel.name();
						ErrorProcessor.notifyError(15020, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						removeOverrideByCategory(elementName, vmValue.getParameter());
						ancArray[0] = vmValue.getParameter().describe(true);
						ancArray[1] = elementName;
						ErrorProcessor.notifyError(15021, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
			}
		}
	}

	/**
	 * Same checks for the baseflow zone and element adjustments.
	 */
	private void validateThirdTargetLinks(hms.model.basin.BasinModel2 basinModel) {
		String baseflowName = getBaseflowMethod();
		if (baseflowName.length() > 0) {
			ZoneConfiguration zone = basinModel.findZone(baseflowName);
			if (zone == null) {
				Object[] ancArray = new Object[2];
				ancArray[0] = baseflowName;
				ancArray[1] = basinModel.name();
				ErrorProcessor.notifyError(15017, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			} else {
				java.util.Map map = getTransformElements();
				Iterator it1 = new ArrayList(map.keySet()).iterator();
				while (it1.hasNext()) {
					Object obj = it1.next();
					ElementBase vmValue = (ElementBase)map.get(obj);
					String elementName = vmValue.getLabel();
					if (zone.getElementByName(elementName) == null) {
						Object[] ancArray = new Object[2];
						ancArray[0] = elementName;
						ancArray[1] = baseflowName;
						ErrorProcessor.notifyError(15018, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						removeOverrideByCategory(elementName, vmValue.getParameter());
						ancArray[0] = vmValue.getParameter().describe(true);
						ancArray[1] = elementName;
						ErrorProcessor.notifyError(15019, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
				map = getPrecipitationElements();
				Iterator it2 = map.keySet().iterator();
				while (it2.hasNext()) {
					Object obj = it2.next();
					ElementBase vmValue = (ElementBase)map.get(obj);
					String elementName = vmValue.getLabel();
					if (basinModel.findElementByName(elementName) == null) {
						Object[] ancArray = new Object[2];
						ancArray[0] = elementName;
						ancArray[1] = basinModel.name();
						ErrorProcessor.notifyError(15020, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						removeOverrideByCategory(elementName, vmValue.getParameter());
						ancArray[0] = vmValue.getParameter().describe(true);
						ancArray[1] = elementName;
						ErrorProcessor.notifyError(15021, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
					
				}
			}
		}
	}

	/**
	 * Same checks for the routing zone and element adjustments, with their own warnings for
	 * missing reaches.
	 */
	private void validateFourthTargetLinks(hms.model.basin.BasinModel2 basinModel) {
		String routingName = getRoutingMethod();
		if (routingName.length() > 0) {
			ZoneConfiguration zone = basinModel.findZone(routingName);
			if (zone == null) {
				Object[] ancArray = new Object[2];
				ancArray[0] = routingName;
				ancArray[1] = basinModel.name();
				ErrorProcessor.notifyError(15017, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			} else {
				java.util.Map map = getBaseflowElements();
				Iterator it1 = new ArrayList(map.keySet()).iterator();
				while (it1.hasNext()) {
					Object obj = it1.next();
					ElementBase vmValue = (ElementBase)map.get(obj);
					String elementName = vmValue.getLabel();
					if (zone.getElementByName(elementName) == null) {
						Object[] ancArray = new Object[2];
						ancArray[0] = elementName;
						ancArray[1] = routingName;
						ErrorProcessor.notifyError(15018, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						removeOverrideByCategory(elementName, vmValue.getParameter());
						ancArray[0] = vmValue.getParameter().describe(true);
						ancArray[1] = elementName;
						ErrorProcessor.notifyError(15019, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
				map = getEvaporationElements();
				Iterator it2 = map.keySet().iterator();
				while (it2.hasNext()) {
					Object obj = it2.next();
					ElementBase vmValue = (ElementBase)map.get(obj);
					String elementName = vmValue.getLabel();
					if (basinModel.findElementByName(elementName) == null) {
						Object[] ancArray = new Object[2];
						ancArray[0] = elementName;
						ancArray[1] = basinModel.name();
						ErrorProcessor.notifyError(15022, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						removeOverrideByCategory(elementName, vmValue.getParameter());
						ancArray[0] = vmValue.getParameter().describe(true);
						ancArray[1] = elementName;
						ErrorProcessor.notifyError(15023, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
			}
		}
	}

	/**
	 * Same checks for the snow zone and element adjustments.
	 */
	private void validateFifthTargetLinks(hms.model.basin.BasinModel2 basinModel) {
		String snowName = getSnowMethod();
		if (snowName.length() > 0) {
			ZoneConfiguration zone = basinModel.findZone(snowName);
			if (zone == null) {
				Object[] ancArray = new Object[2];
				ancArray[0] = snowName;
				ancArray[1] = basinModel.name();
				ErrorProcessor.notifyError(15017, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			} else {
				java.util.Map map = getTemperatureElements();
				Iterator it1 = new ArrayList(map.keySet()).iterator();
				while (it1.hasNext()) {
					Object obj = it1.next();
					ElementBase vmValue = (ElementBase)map.get(obj);
					String elementName = vmValue.getLabel();
					if (zone.getElementByName(elementName) == null) {
						Object[] ancArray = new Object[2];
						ancArray[0] = elementName;
						ancArray[1] = snowName;
						ErrorProcessor.notifyError(15018, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						removeOverrideByCategory(elementName, vmValue.getParameter());
						ancArray[0] = vmValue.getParameter().describe(true);
						ancArray[1] = elementName;
						ErrorProcessor.notifyError(15019, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
				map = getGridElements();
				Iterator it2 = map.keySet().iterator();
				while (it2.hasNext()) {
					Object obj = it2.next();
					ElementBase vmValue = (ElementBase)map.get(obj);
					String elementName = vmValue.getLabel();
					if (basinModel.findElementByName(elementName) == null) {
						Object[] ancArray = new Object[2];
						ancArray[0] = elementName;
						ancArray[1] = basinModel.name();
						ErrorProcessor.notifyError(15022, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						removeOverrideByCategory(elementName, vmValue.getParameter());
						ancArray[0] = vmValue.getParameter().describe(true);
						ancArray[1] = elementName;
						ErrorProcessor.notifyError(15023, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
				}
			}
		}
	}

	/**
	 * Detaches the old reach trackers, brings the initial reach outflow entries
	 * in line with the reaches of the basin model and drops the stale ones.
	 */
	private void rebuildReachRoutes(hms.model.basin.BasinModel2 basinModel) {
		// Old trackers are detached and dropped. Each reach with a SPECIFIED_OUTFLOW initial
		// variable and a known method gets or keeps an entry bound to it, and every reach gets a
		// new tracker. Entries for reaches that are gone or no longer specify outflow are removed
		// through the key iterator.
		InitialReachOutflow initialReachOutflow;
		BasinModel reach;
		// Detach and drop the old trackers
		Iterator it1 = reachHandles.iterator();
		while (it1.hasNext()) {
			Object obj = it1.next();
			SpecifiedOutflowTracker handle = (SpecifiedOutflowTracker)obj;
			handle.detach();
		}
		reachHandles.clear();
		// Need the mapping for initial reach outflows
		java.util.Map theMap = getReachModels();
		// Walk all reaches of the basin model
		Iterator it2 = basinModel.getElementsOfType(hms.model.project.ElementType.REACH).iterator();
		while (it2.hasNext()) {
			Object obj = it2.next();
			reach = (BasinModel)obj;
			if (reach.getRoute().getInitialVariable().equals(hms.model.basin.routing.VariableType.SPECIFIED_OUTFLOW)) {
				switch (reach.getRouteMethod()) {
					case KINEMATIC_WAVE_ROUTE:
					case LAG:
					case LAG_AND_K:
					case MODIFIED_PULS:
					case MUSK_CUNGE_8PT:
					case MUSK_CUNGE_STD:
					case MUSKINGUM:
					case MUSKINGUM_CUNGE:
					case NORMAL_DEPTH:
					case ROUTE_NONE:
					case STRADDLE_STAGGER:
						// Look up the entry of the reach; add it if it's missing
						initialReachOutflow = (InitialReachOutflow)theMap.get(reach.getName());
						if (initialReachOutflow == null) {
							initialReachOutflow = createEntryFromBasin(reach);
							theMap.put(reach.getName(), initialReachOutflow);
						}
						initialReachOutflow.bindBasin(reach);
						break;
					case UNSPECIFIED_ROUTE:
						break;
					default:
						throw new IllegalArgumentException("Unknown route method: " + reach.getRouteMethod());
				}
			}
			SpecifiedOutflowTracker routeHandles = new SpecifiedOutflowTracker(reach, this);
			reachHandles.add(routeHandles);
		}
		// out of all the reaches, are there any old entries to remove?
		Iterator it3 = theMap.keySet().iterator();
		while (it3.hasNext()) {
			Object obj = it3.next();
			String reachName = (String)obj;
			reach = (BasinModel)basinModel.findElementByName(reachName);
			if (reach == null) {
				it3.remove();
			} else if (!reach.getRoute().getInitialVariable().equals(hms.model.basin.routing.VariableType.SPECIFIED_OUTFLOW)) {
				it3.remove();
			}
		}
	}

	/**
	 * Brings the initial baseflow entries in line with the subbasins of the basin model.
	 */
	private void syncSubbasinModels(hms.model.basin.BasinModel2 basinModel) {
		// Subbasins without an entry get one when their baseflow method calls for it. Entries for
		// deleted subbasins are removed, and the others have their handlers updated to the current
		// subbasin.
		java.util.Map theMap = getSubbasinModels();
		Iterator it1 = basinModel.getElementsOfType(hms.model.project.ElementType.SUBBASIN).iterator();
		while (it1.hasNext()) {
			Object obj = it1.next();
			Subbasin subbasin = (Subbasin)obj;
			InitialBaseflow subbasinObject = (InitialBaseflow)theMap.get(subbasin.getName());
			if (subbasinObject == null) {
				subbasinObject = createSubbasinModel(subbasin);
				if (subbasinObject != null)
					theMap.put(subbasin.getName(), subbasinObject);
			}
		}
		// Out of all of the subbasins, are there any old entries to remove?
		Iterator it2 = theMap.keySet().iterator();
		while (it2.hasNext()) {
			Object obj = it2.next();
			String subbasinName = (String)obj;
			Subbasin subbasin = (Subbasin)basinModel.findElementByName(subbasinName);
			if (subbasin == null) {
				//its been deleted, remove from map.
				it2.remove();
			} else {
				InitialBaseflow subbasinObject = (InitialBaseflow)theMap.get(subbasinName);
				if (subbasinObject != null) {
					//still exists make sure our property handlers are correct
					subbasinObject.updateHandlers(subbasin);
				}
			}
		}
	}

	/**
	 * Routing-enabled reservoirs without an entry get one. Entries for reservoirs that are gone or
	 * no longer route are removed, and the rest are attached to the current reservoir.
	 */
	private void syncReservoirModels(hms.model.basin.BasinModel2 basinModel) {
		java.util.Map theMap = getEntries();
		Iterator it1 = basinModel.getElementsOfType(hms.model.project.ElementType.RESERVOIR).iterator();
		while (it1.hasNext()) {
			Object obj = it1.next();
			Reservoir reservoir = (Reservoir)obj;
			if (reservoir.isRoutingEnabled()) {
				ReservoirAdjustment reservoirEntry = (ReservoirAdjustment)theMap.get(reservoir.getName());
				if (reservoirEntry == null) {
					reservoirEntry = createReservoirEntry(reservoir);
					theMap.put(reservoir.getName(), reservoirEntry);
				}
			}
		}
		// Out of all of the reservoirs, are there any old entries to remove?
		Iterator it2 = theMap.keySet().iterator();
		while (it2.hasNext()) {
			Object obj = it2.next();
			String reservoirName = (String)obj;
			Reservoir reservoir = (Reservoir)basinModel.findElementByName(reservoirName);
			if (reservoir == null) {
				it2.remove();
			} else if (!reservoir.isRoutingEnabled()) {
				it2.remove();
			} else {
				ReservoirAdjustment reservoirEntry = (ReservoirAdjustment)theMap.get(reservoirName);
				// its still there, attach
				reservoirEntry.attachToBasin(reservoir);
			}
		}
	}

	/**
	 * Updates the time of this forecast
	 * @param time the new time
	 */
	public void updateTime(HecTime time) {
		// Passed to updateLastModified, which takes the time only when it is later than the one
		// held.
		updateLastModified(time);
	}

	/**
	 * Finds the entry in the map with the given name
	 * @param map the entries by key
	 * @param name the entry name
	 */
	private static SoilMoistureAdjustment findEntryByName(Map<CacheKey, SoilMoistureAdjustment> map, String name) {
		// Collator match on the key's name; the first match is returned, or null.
		Iterator it1 = map.keySet().iterator();
		while (it1.hasNext()) {
			Object obj = it1.next();
			CacheKey key = (CacheKey)obj;
			// Compare the names with the collator
			if (hms.model.data.DataUtil.getCollator().equals(key.getName(), name))
				return map.get(key);
		}
		return null;
	}

	@Override
	public hms.model.project.OutputControlMode getOutputType() {
        return units;
	}

	/**
	 * An equal selection is ignored. A new one goes to the data export before listeners hear of
	 * it.
	 */
	public void setUnits(hms.model.project.OutputControlMode newUnits) {
		if (units.equals(newUnits))
			return;
		units = newUnits;
		// Pass the units on to the data export
		getDataExport().setSelection(units);
		notifyOutputControlMode(units);
	}

	/**
	 * With blending on, only observed-flow series match, whatever the B part; with blending off
	 * nothing matches.
	 */
	@Override
	public boolean matchesParameter(SeriesKind kind, String partB) {
		if (isReady())
			return SeriesKind.OBSERVED_FLOW.equals(kind);
		return false;
	}

	public String getAlternativeName() {
		return alternativeName;
	}

	/**
	 * Null is stored as empty, and listeners hear every call, changed or not.
	 */
	public void setAlternativeName(String name) {
		alternativeName = (name == null) ? "" : name;
		for (ComputeListener listener : this.getListeners()) {
			try {
				((NoOpRunListener) listener).onAlternativeNameChanged(alternativeName);
			} catch (ClassCastException e) {
			}
		}
	}

	/**
	 * Orders forecasts by run name with the project collator.
	 */
	public int compareForecast(Forecast other) {
		// Collator order on run names, as compareTo(Forecast).
		return DataUtil.getCollator().compare(getRunName(), other.getRunName());
	}

	/**
	 * Compares this forecast with another and returns a negative number, zero,
	 * or a positive number indicating the correct ordering
	 * @param other the other forecast
	 * @see Comparable#compareTo(Object)
	 */
	@Override
	public int compareTo(Object other) {
		// The argument must be a Forecast, or the cast throws.
		return compareForecast((Forecast)other);
	}

	// The forms below are the names the callers use for members that stand above.

	public String getBasinModelName() { return getBasinName(); }

	/**
	 * Same checks and notices as setBasinName.
	 */
	public void setBasinModelName(String name) { setBasinName(name); }

	public String getMetModelName() { return getMeteorologyName(); }

	public void setMetModelName(String name) { setMetName(name); }

	public BasinModel2 getBasinModel() { return getBasin(); }

	public HecTime getLastModifiedTime() { return getLastModified(); }

	public String getFilename() { return getFileName(); }

	public int saveAs(String path, boolean saveEntries) { return saveToFile(path, saveEntries); }

	public int saveResults(boolean saveEntries) { return save(saveEntries); }

	public void setDssFile(String path) { setDssFileName(path); }

	/** The start of the time window, where the lookback period begins. */
	public void setStartTime(HecTime time) { setCurrentTime(time); }

	/**
	 * The start of the window, same as setCurrentTime.
	 */
	public void setLookbackStart(HecTime time) { setCurrentTime(time); }

	/** The forecast time, at which the adjustments are applied. */
	public HecTime getForecastTime() { return getStoredTime(); }

	/**
	 * The forecast time is set in place, same as setStoredTime.
	 */
	public void setForecastTime(HecTime time) { setStoredTime(time); }

	public void setForecastStart(HecTime time) { setStoredTime(time); }

	public HecTime getInitializationTime() { return getStoredTime(); }

	public void setForecastEnd(HecTime time) { setEndTime(time); }

	public int getComputationTimeStep() { return getInterval(); }

	/**
	 * Changing the step may delete records, as setInterval does.
	 */
	public void setComputationTimeStep(int minutes) { setInterval(minutes); }

	public int getIntervalMinutes() { return getInterval(); }

	public void setIntervalMinutes(int minutes) { setInterval(minutes); }

	public boolean isSpatialResults() { return isSaveSpatialResults(); }

	public void setSpatialResults(boolean value) { setInitialized(value); }

	public int getGridInterval() { return getSpatialWriteInterval(); }

	public void setGridInterval(int interval) { setIntervalValue(interval); }

	public hms.model.project.OutputControlMode getUnits() { return getOutputType(); }

	public String getLossName() { return getLossMethod(); }

	public String getTransformName() { return getTransformMethod(); }

	public String getBaseflowName() { return getBaseflowMethod(); }

	public String getRouteName() { return getRoutingMethod(); }

	public String getRouteMethod() { return getRoutingMethod(); }

	public String getSnowName() { return getSnowMethod(); }

	public List<SimulationVariant> getVariants() { return getComputes(); }

	public List<SimulationVariant> getSimulationVariants() { return getComputes(); }

	public Map<String, InitialReachOutflow> getReaches() { return getReachModels(); }

	public Map<String, InitialReachOutflow> getInitialReachOutflows() { return getReachModels(); }

	public Map<String, ReservoirAdjustment> getReservoirs() { return getEntries(); }

	public List<BlendingElement> getBlendingElements() { return getItems(); }

	public BlendingElement getBlendingElement(String name) { return findItem(name); }

	public boolean addBlendingElement(BlendingElement element) { return addItem(element); }

	public List<ZoneConfiguration> getZoneConfigurations(MethodCategory category) { return getElementsOfType(category); }

	public ZoneConfiguration getZoneSet(String methodName) { return findElement(methodName); }

	public boolean hasLossZoneConfig(boolean record) { return hasLossRateData(record); }

	public boolean hasTransformZoneConfig(boolean record) { return hasTransformData(record); }

	public boolean hasBaseflowZoneConfig(boolean record) { return hasBaseflowData(record); }

	public boolean hasRouteZoneConfig(boolean record) { return hasReachRoutingData(record); }

	public boolean hasSnowZoneConfig(boolean record) { return hasSnowData(record); }

	public boolean hasLossParameters(boolean record) { return hasLossRateData(record); }

	public boolean hasTransformParameters(boolean record) { return hasTransformData(record); }

	public boolean hasBaseflowParameters(boolean record) { return hasBaseflowData(record); }

	public boolean hasRouteParameters(boolean record) { return hasReachRoutingData(record); }

	/** True when the element carries its own adjustments for the method. */
	public boolean hasLossMethodChanged(String elementName, LossMethod method) { return isOverridden(elementName, method); }

	/**
	 * Same test as isOverridden.
	 */
	public boolean hasTransformMethodChanged(String elementName, ModelMethod method) { return isOverridden(elementName, method); }

	public boolean hasBaseflowMethodChanged(String elementName, ModelMethod method) { return isOverridden(elementName, method); }

	/** The zone adjustments of the method for the zone. */
	public List<ElementBase> collectInputs(ModelMethod method, String zoneName) { return getElementsForZone(method, zoneName); }

	/** The element adjustments of the method for the elements of the zone. */
	public List<ElementBase> findInputs(ModelMethod method, String zoneName) { return getElementsForCategory(method, zoneName); }

	/**
	 * The methods from here on pass straight through to the members named in each call.
	 */
	public List<ModelParameter> getZoneParameters(BasinZone zone, ModelMethod method) { return collectParameterInputs(zone, method); }

	public List<ModelParameter> getElementParameters(BasinElement2 element, MethodCategory category) { return getElementInputs(element, category); }

	public List<ModelParameter> getMethodParameters(ModelMethod method) { return collectElements(method); }

	/** The zone adjustment of the parameter for the zone, or null. */
	public ElementBase getZoneAdjustment(String zoneName, ModelParameter parameter) { return findElement(zoneName, parameter); }

	/**
	 * Looks up the zone map, same as getZoneAdjustment.
	 */
	public ElementBase getZoneParameter(String zoneName, ModelParameter parameter) { return findElement(zoneName, parameter); }

	/** The element adjustment of the parameter for the element, or null. */
	public ElementBase getElementOverride(String elementName, ModelParameter parameter) { return findElementByType(elementName, parameter); }

	public ElementBase getElementParameter(String elementName, ModelParameter parameter) { return findElementByType(elementName, parameter); }

	public ElementBase getReachParameter(String elementName, ModelParameter parameter) { return findElementByType(elementName, parameter); }

	/** The area-weighted value of the parameter over the zone's elements. */
	public ParameterValue getZoneValue(String zoneName, ModelParameter parameter) { return computeBaseValue(zoneName, parameter); }

	/** The element's own value of the parameter. */
	public ParameterValue getElementValue(String elementName, ModelParameter parameter) { return getDefaultValue(elementName, parameter); }

	/** The element's value with the zone's adjustment applied. */
	public ParameterValue getAdjustedValue(String elementName, String zoneName, ModelParameter parameter) { return computeValue(elementName, zoneName, parameter); }

	/**
	 * The first argument names the element and the second the zone, as in computeValue.
	 */
	public ParameterValue getZoneParameter(String elementName, String zoneName, ModelParameter parameter) { return computeValue(elementName, zoneName, parameter); }

	/** The element's value with its own adjustment applied. */
	public ParameterValue getAdjustedParameter(String elementName, ModelParameter parameter) { return getValueByKey(elementName, parameter); }

	/**
	 * Element-level, same as setOverride; type NONE removes.
	 */
	public void setAdjustment(String elementName, ModelParameter parameter, AdjustmentType type, HecDouble value) { setOverride(elementName, parameter, type, value); }

	public void setElementOverride(String elementName, ModelParameter parameter, AdjustmentType type, HecDouble value) { setOverride(elementName, parameter, type, value); }

	public void setElementAdjustment(String elementName, ModelParameter parameter, AdjustmentType type, HecDouble value) { setOverride(elementName, parameter, type, value); }

	/**
	 * Zone-level; type NONE removes.
	 */
	public void setZoneAdjustment(String zoneName, ModelParameter parameter, AdjustmentType type, HecDouble value) { setOverrideByCategory(zoneName, parameter, type, value); }

	public void removeZoneAdjustment(String zoneName, ModelParameter parameter) { removeOverrideByCategory(zoneName, parameter); }

	/** Adds an empty value adjustment of the parameter for the zone, unless the zone has one. */
	public void addZoneParameter(String zoneName, ModelParameter parameter) {
		// The new zone entry has no value until one is set.
		if (getZoneParameter(zoneName, parameter) == null) {
			setOverrideByCategory(zoneName, parameter, AdjustmentType.VALUE, new HecDouble());
		}
	}

	/** Adds an empty value override of the parameter for the element, unless it has one. */
	public void addElementParameter(String elementName, ModelParameter parameter) {
		// The new element entry has no value until one is set.
		if (getElementParameter(elementName, parameter) == null) {
			setOverride(elementName, parameter, AdjustmentType.VALUE, new HecDouble());
		}
	}

	/** The parameters of the method over the forecast's elements, one of each kind. */
	public List<ModelParameter> getParameters(ModelMethod method) { return collectElements(method); }

	/** The adjustments may be edited while the forecast is not computing. */
	public boolean isEditable() { return !getRunning(); }

	public String getDssFile() { return getDssFileName(); }

	public HecTime getModifiedTime() { return getLastModified(); }

	/** Takes the time (UTC) as the last modified time when it is later than the one held. */
	public void setLastModified(HecTime time) { updateLastModified(time); }

	/** Names the source of the forecast's data ("" for none). */
	public synchronized void setSourceName(String name)
	{
		// Stored only; printTimes does not write it.
		this.sourceName = name;
	}

	/** Sets the forecast's comment. */
	public synchronized void setComment(String comment)
	{
		// Stored only; printTimes does not write it.
		this.comment = comment;
	}
}
