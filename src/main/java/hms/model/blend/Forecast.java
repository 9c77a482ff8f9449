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
import hms.model.data.Collation;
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
   private HecTime time;
   private hms.model.project.TimeWindow alternative;
   private hms.model.project.SaveStateRatioSettings computeStore;
   private String currentComputeName;
   private String basinId;
   private String baseflowMethod;
   private String lossMethod;
   private String reservoirId;
   private String baseflowMethod2;
   private String routingMethod;
   private String snowMethod;
   private projectListener lossModel;
   private projectListener transformModel;
   private projectListener lossConfigBox;
   private projectListener baseflowModel;
   private projectListener routingModel;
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
   private Map<BasinElementType, Map<ParameterKey, ElementBase>> elementsByZone;
   private ReentrantLock entriesLock;
   private ReentrantLock readLock;
   private Map<String, ReservoirAdjustment> reservoirEntries;
   private Map<String, InitialBaseflow> subbasinModels;
   private Map<String, InitialReachOutflow> hydrographEntries;
   private Map<CacheKey, SoilMoistureAdjustment> lossRateAdjustments;
   private Map<CacheKey, SoilMoistureAdjustment> elementStates;
   private boolean running;
   private MissingDataMethod status;
   private boolean ready;
   private List<BlendingElement> items;
   private List<BasinElement2> basinElements;
   @Deprecated
   private String legacyName;
   private String description;
   private String label;
   private boolean initialized;
   private int intervalValue;
   private hms.model.basin.BasinModel3 basinModel;
   private hms.model.basin.BasinModel2 basinRoot;
   private String fileName;
   private boolean adjustmentsEnabled;
   private Project2 basin;
   private ParameterChecks secondLinkTarget;
   private BlendRecomputeHook baseflowElementId;
   private ComputeChangeListener fourthLinkTarget;
   List<SpecifiedOutflowTracker> reachHandles;
   List<TableContext> reservoirs;
   List<DssDataContext> subbasinWrappers;
   private TimeUtils timeUtils;
   private DamOutletType outletType;
   private baseflowConfigBox baseflowConfig;
   private hms.model.project.AnalysisRunner analysisRunner;

    private List<hms.model.project.SimulationVariant> computes;
    private HashMap<String, ForecastResults> forecastResults;
    private ReentrantLock basinLock;
    private DataSet dataSet;
    private hms.model.project.OutputControlMode units;

   // passing in the name of the Forecast is optional
   public Forecast(String name, HashMap<String, String> textFields)
   {
      // save name locally
      this.name = name;

      basinName = "";
      alternativeName = "";
      description2 = "";

      // initialize the time settings
      time = new HecTime();
      // A project must already be registered: its time zone seeds the time window, and no null
      // check guards this call.
      TimeZone tz = hms.model.data.ProjectDataRegistry.getProject().projectTimeZone();
      alternative = new hms.model.project.TimeWindow(tz);
      computeStore = new hms.model.project.SaveStateRatioSettings();
      currentComputeName = "";
      basinId = "";
      baseflowMethod = "";

      computes = new ArrayList<>();

      dataSet = null;
      forecastResults = null;
      basinLock = new ReentrantLock();

      units = hms.model.project.OutputControlMode.ALL;

      // set default methods to none
      lossMethod = "";
      reservoirId = "";
      baseflowMethod2 = "";
      routingMethod = "";
      snowMethod = "";
      ready = true;

      // create empty list
      items = new ArrayList<BlendingElement>();

      // initialize the DSS file names
      resolveLegacyDssFileName(null);
      resolveDssFileName(this.name);

      loadDefaults();

      adjustmentsEnabled = true;

      // reset basin references
      basinModel = null;
      basinRoot = null;
      basin = null;
      secondLinkTarget = null;
      baseflowElementId = null;
      // Created here and unregistered in dispose, so every constructed forecast must be disposed
      // to drop this listener.
      fourthLinkTarget = new ComputeChangeListener(this);

      reachHandles = new ArrayList<SpecifiedOutflowTracker>();
      reservoirs = new ArrayList<TableContext>();
      subbasinWrappers = new ArrayList<DssDataContext>();

      // listeners on the project data managers
      timeUtils = new TimeUtils(hms.model.data.ProjectDataRegistry.getGageData(), this);

      outletType = new DamOutletType(hms.model.data.ProjectDataRegistry.getGridData(), this);

      baseflowConfig = new baseflowConfigBox(hms.model.data.ProjectDataRegistry.getElementStore(), this);

      // initialize element maps
      initElementMaps();

      // initialize adjustment maps
      reservoirEntries = new HashMap<String, ReservoirAdjustment>();
      subbasinModels = new HashMap<String, InitialBaseflow>();
      hydrographEntries = new HashMap<String, InitialReachOutflow>();
      lossRateAdjustments = new HashMap<CacheKey, SoilMoistureAdjustment>();
      elementStates = new HashMap<CacheKey, SoilMoistureAdjustment>();


      status = MissingDataMethod.UNDEFINED;

      entriesLock = new ReentrantLock();
      readLock = new ReentrantLock();
    }

   /**
    * Create a new forecast from another forecast.
    *
    * @param forecast source forecast
    * @param name name of the new forecast
    */
    public Forecast(Forecast forecast, String name) 
    {
        super(forecast);

        this.name = name;

        // save most properties from specified Forecast
        basinName = forecast.getControlName();
        alternativeName = "";
        description2 = "";

        // The copy takes the source's basin and met selections through the setters rather than
        // copying the fields directly.
        setBasinName4(forecast.getBasinName());
        setMetName(forecast.getMetName());

        time = new HecTime(forecast.getStoredTime());
        alternative = new hms.model.project.TimeWindow(forecast.getTimeWindow());
        computeStore = new hms.model.project.SaveStateRatioSettings(forecast.getRatioSettings());
        currentComputeName = "";
        basinId = "";
        baseflowMethod = "";
        computes = new ArrayList<>();

        dataSet = null;
        forecastResults = null;
        basinLock = new ReentrantLock();

        // copy methods from specified run
        units = forecast.getUnits();
        lossMethod = forecast.getLossMethod();

        // Each method model is loaded only when the source has a non-empty method name for it;
        // otherwise the corresponding model stays unloaded.
        if ((lossMethod != null) && (lossMethod.length() > 0)) 
            loadLossModel();

        reservoirId = forecast.getTransformMethod();

        if ((reservoirId != null) && (reservoirId.length() > 0)) 
            loadTransformModel();
            

        baseflowMethod2 = forecast.getBaseflowMethod();

        if ((baseflowMethod2 != null) && (baseflowMethod2.length() > 0))
            loadBaseflowModel();

        routingMethod = forecast.getRoutingMethod();

        if ((routingMethod != null) && (routingMethod.length() > 0))
            loadRoutingModel();

        snowMethod = forecast.getSnowMethod();

        if ((snowMethod != null) && (snowMethod.length() > 0))
            loadSnowModel();

            

        // initialize the DSS file names
        resolveLegacyDssFileName(forecast.getLegacyName());
        resolveDssFileName(this.name);

        label = "";
        adjustmentsEnabled = true;
        ready = forecast.isReady();

        // copy items from specified Forecast
        copyItems(forecast);


        reachHandles = new ArrayList<SpecifiedOutflowTracker>();
        reservoirs = new ArrayList<TableContext>();
        subbasinWrappers = new ArrayList<DssDataContext>();

        // initialize element maps
        initElementMaps();

        // copy element maps
        copyBasinElementMaps(forecast);

        // copy the adjustment settings
        copyReservoirEntries(forecast);
        copySubbasinModels(forecast);
        copyQEntries(forecast);
        copyLossRateAdjustments(forecast);
        copySubbasinAdjustments(forecast);

        entriesLock = new ReentrantLock();
        readLock = new ReentrantLock();

        status = forecast.getState();

      // reset basin references
      basinRoot = null;
      secondLinkTarget = null;
      baseflowElementId = null;
      fourthLinkTarget = new ComputeChangeListener(this);

      // listeners on the project data managers
      timeUtils = new TimeUtils(hms.model.data.ProjectDataRegistry.getGageData(), this);

      outletType = new DamOutletType(hms.model.data.ProjectDataRegistry.getGridData(), this);

      baseflowConfig = new baseflowConfigBox(hms.model.data.ProjectDataRegistry.getElementStore(), this);
   }


    /**
     * Builds the forecast DSS path from the given name inside the project directory. If that
     * throws NullPointerException, the project DSS file name is used instead. If that also throws,
     * description keeps the value set before the failing call. The file is then created when
     * missing, and the resulting name is returned.
     */
    private String resolveDssFileName(String currentComputeName)
    {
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
            // Opening and closing a HecDataManager on a missing name creates an empty DSS file, so
            // later opens and catalog reads find an existing file.
            new HecDataManager(description).close();
            Object fileUtil = null;
        }

        return description;
    }

    @Deprecated
    private String resolveLegacyDssFileName(String baseName)
    {
        // check if a name was given
        if (baseName == null || baseName.length() < 1)
        {
            legacyName = "";
            return legacyName;
        }

        try
        {
            legacyName = "";
            String converted = FileUtil.buildSafeFileName(baseName, ".dss");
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
            new HecDataManager(legacyName).close();
            Object fileUtil = null;
        }

        // return the new DSS file name
        return legacyName;
    }

    /**
     * Replaces items with a fresh list holding one new BlendingElement per source item, bound to
     * this forecast, in the source's order.
     */
    private void copyItems(Forecast source)
    {
        // copy the items of the source forecast
        items = new ArrayList<BlendingElement>();
        List<BlendingElement> original = source.getItems();

        for (Iterator<BlendingElement> it = original.iterator(); it.hasNext();)
        {
            BlendingElement element = it.next();
            BlendingElement newElem = new BlendingElement(element, this);
            items.add(newElem);
        }
    }


    /**
     * Creates ten empty parameter maps and indexes them by BasinElementType. The zone map holds
     * the same map objects as the fields, so an entry added through either is visible through
     * both. Replacing one of these fields later without putting it into elementsByZone again would
     * leave the zone lookup on the old map.
     */
    private void initElementMaps()
    {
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
        // The pairing of types to fields is fixed here; lookups by type depend on exactly these
        // pairs.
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
            target.put(key, new ElementBase(source.get(key), this));
        }
    }

    @Override
    public void dispose()
    {
        // The base class is disposed first. The forecast DSS file is then closed under its cleaned
        // name, and only if that file exists.
        super.dispose();

        stringContainer buf = new stringContainer();
        HecDataManager.cleanDSSFileName(getDescription(), buf);
        if (HecDataManager.doesDSSFileExist(buf.toString())) 
        {
            HecDataManager dssFile = new HecDataManager(buf.toString());
            dssFile.closeDSSFile();
        }

        // dispose all of the forecast components
        releaseTerrainCache();
        clearBasinCache();

        releaseLossModel();
        releaseTransformModel();
        releaseBaseflowModel();
        releaseRoutingModel();
        releaseSnowModel();

        disposeSubbasinWrappers();
        disposeReachHandles();
        disposeReservoirs();

        // clean up resources
        if (fourthLinkTarget != null) 
        {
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
            timeUtils.dispose();
            timeUtils = null;
        }

        if (outletType != null) 
        {
            outletType.dispose();
            outletType = null;
        }

        if (baseflowConfig != null) 
        {
            baseflowConfig.dispose();
            baseflowConfig = null;
        }

        basinModel = null;
        analysisRunner = null;
        forecastResults = null;
        dataSet = null;
    }

    public boolean hasLastExecution(String computeName)
    {
        // A null or empty compute name falls back to the base class's default compute.
        if (computeName == null || computeName.length() < 1)
        {
            // use the default compute
            return super.hasLastExecution();
        }

        boolean lastExecution = false;
        SimulationVariant compute = findOrCreateCompute(computeName);

        if (compute != null && compute.getExecutionTime().isDefined()) 
        {
            lastExecution = true;
        }

        return lastExecution;
    }

    public boolean isUpToDate(String computeName)
    {
        if (computeName == null || computeName.length() < 1)
        {
            // use the default compute
            return super.isUpToDate();
        }

        // The result is true only when both the last modified time and the compute's execution
        // time are defined and the modification is not later than the execution. Otherwise,
        // including when no compute is found, the result is false.
        boolean upToDate = false;
        lock.lock();

        try
        {
            HecTime execTime = new HecTime(10);
            SimulationVariant compute = findOrCreateCompute(computeName);

            if (compute != null && compute.getExecutionTime().isDefined()) 
            {
                execTime.set(compute.getExecutionTime());
            }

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
        // Disposal iterates over a copy, so the loop is unaffected if a dispose call changes
        // reachHandles. The list is emptied afterwards in any case.
        List<SpecifiedOutflowTracker> tmp = new ArrayList<SpecifiedOutflowTracker>(reachHandles);
        for (SpecifiedOutflowTracker listener : tmp) 
        {
            listener.dispose();
        }

        reachHandles.clear();
    }

    private void disposeReservoirs() 
    {   // clean up
        List<TableContext> tmp = new ArrayList<TableContext>(reservoirs);
        for (TableContext listener : tmp) 
        {
            listener.dispose();
        }

        reservoirs.clear();
    }

    private void disposeSubbasinWrappers() 
    {

        List<DssDataContext> tmp = new ArrayList<DssDataContext>(subbasinWrappers);
        for (DssDataContext listener : tmp) 
        {
            listener.dispose();
        }

        subbasinWrappers.clear();
    }

    @Override
    public ComputeType getComputeType() 
    {
        return ComputeType.FORECAST;
    }

   /**
    * Registers listeners on the given basin model
    * @param basin basin model
    */
    private void resetBasinHandles(hms.model.basin.BasinModel2 basin) 
    {

        // clean up resources
        if (secondLinkTarget != null) 
        {
            secondLinkTarget.dispose();
            secondLinkTarget = null;
        }

        // clean up resources
        if (baseflowElementId != null) 
        {
            baseflowElementId.dispose();
            baseflowElementId = null;
        }

        // register listener on the basin model
        secondLinkTarget = new ParameterChecks(basin, this);
        // register listener on the basin elements
        baseflowElementId = new BlendRecomputeHook(basin.getElements(), this);
    }


   /**
    * Releases the listeners registered on the basin model
    */
    final void releaseTerrainCache()
    {
        // release the basin model listener
        if (secondLinkTarget != null) 
        {
            secondLinkTarget.dispose();
            secondLinkTarget = null;
        }

        // release the basin element listener
        if (baseflowElementId != null) 
        {
            baseflowElementId.dispose();
            baseflowElementId = null;
        }

    }

    /**
     * Reports each problem to the display list and returns the total count. Zero means the
     * forecast can run, and both compute methods stop with -1 on any count above zero.
     */
    public int countErrors() 
    {
        int errorCount = 0;
        Object[] fields = new Object[1];
        fields[0] = getRunName();
        // validate that the basin model name is valid
        String basinName = getBasinName();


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
        String metName = getMetName();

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
            String dssName = getDescription();
            File dssFile = new File(dssName);
            // An error is raised only when the file both does not exist and cannot be written.
            if (!dssFile.exists() && !dssFile.canWrite()) 
            {
                Object[] txtFields = new Object[1];
                txtFields[0] = dssName;
                ErrorProcessor.notifyError(15014, txtFields, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            }

            
            // ensure the forecast has a valid time window
            errorCount += getTimeWindow().validate(getRunName());

            // ensure the forecast has a valid start time
            HecTime fcastStart = getStoredTime();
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
            List<ReservoirAdjustment> entries = new ArrayList<ReservoirAdjustment>(getReservoirEntries().values());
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

    /**
     * Synchronized, so concurrent callers share one runner that is created on first use.
     */
    public synchronized hms.model.project.AnalysisRunner getProjectPart()
    {
        if (analysisRunner == null) 
        {
            analysisRunner = new hms.model.project.AnalysisRunner(1);
        }

        return analysisRunner;
    }

    @Override
    public void clearLastExecution()
    {
        super.clearLastExecution();

        // Under basinLock, every cached result is closed before the map is dropped, and the data
        // set's file is deleted. A later run therefore starts without results from this one.
        basinLock.lock();

        try 
        {
            // release the cached forecast results
            if (forecastResults != null) 
            {
                for (ForecastResults forecastResult : forecastResults.values()) 
                {
                    forecastResult.close();
                }

                forecastResults = null;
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
    * Executes the Forecast Run
    * @param detailed passed on to the forecast run
    * @return integer status (0 = successful completion;
    *         -1 = validation errors or failed compute)
    */
    public int setRunning(boolean detailed)
    {
      int completionStatus = 0;

      // validate model properties
      if (countErrors() > 0)
      {
         return -1;
      }

      // retrieve the project and create the forecast run
      Project project = ProjectDataRegistry.getProject();
      ForecastRun forecast = new ForecastRun(project, this, detailed);

      // retrieve a deep copy of the met model
      MetProxy metProxy = project.getMetProxy(getMetProxyName());
      // The proxy is loaded before it is acquired. It is released as soon as the copy is made, so
      // the run works only on metCopy.
      metProxy.loadFromProject();

      MetModel metModel = metProxy.acquire();
      MetModel metCopy = new MetModel(metModel);
      forecast.setMetModel(metCopy);
      metProxy.release();

      // retrieve a deep copy of the basin model
      BasinModel3 basinProxy = project.getBasinProxy(getBasinProxyName());
      basinProxy.loadFromProjectDirectory();

      BasinModel2 basinModel = basinProxy.acquireModel();
      BasinModel2 basinCopy = new BasinModel2(basinModel);
      forecast.setBasinModel(basinCopy);

      forecast.setForecast(this);

      // get the basin elements
      List<BasinElement2> elementList = basinCopy.getElementsOfType(ElementType.UNSPECIFIED);
      forecast.setElements(elementList);
      basinProxy.release();

      ProjectModels modelSnapshot = ProjectModels.create(basinCopy, metCopy);

      // register the element names
      List<String> tinNames = new ArrayList<String>(elementList.size());
      for (BasinElement2 element : elementList)
      {
         tinNames.add(element.getName());
      }
      // The names of all elements in this run are registered before values are applied.
      getElementRegistry().setElementNames(tinNames);
      forecast.attachElements(elementList, this);

      // disable the elements while the values are applied
      for (BasinElement2 element : elementList) 
      {
         element.setComputeEnabled(false);
      }

      // copy all of the alternative values
      applyAlternativeValues(elementList);
      applyBlendSettings(elementList);

      // re-enable the elements
      for (BasinElement2 element : elementList) 
      {
         element.setComputeEnabled(true);
      }

      SimulationVariant compute = getCurrentCompute();

      updateCompute(compute);

      HecTime execTime = compute.getExecutionTime();
      forecast.setCurrentTime(execTime);

      // The run is flagged as requiring a compute when the forecast changed after the compute's
      // last execution time.
      if (getLastModified().greaterThan(execTime))
      {
         forecast.setComputeRequired();
      }

      // execute the forecast model
      finalizeRun(forecast);

      boolean completedSuccessfully = forecast.isSuccessful();
      applyRunResult(forecast, completedSuccessfully);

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

      // close all of the retrieved models
      forecast.close();
      modelSnapshot.detach();
      metCopy.releaseReferences();
      basinCopy.releaseReferences();
      EventBus.submitTask(new GarbageCollectTask());

      // return error code
      return completionStatus;
   }

    /**
     * Same sequence as setRunning, but limited to the element list that the basin copy returns for
     * the named element. Element names are not registered here. Returns 0 on success and -1 on
     * validation errors or a failed run.
     */
    public int computeSubset(String elementName, boolean detailed)
    {
        // current status
        int completionStatus = 0;

        int errorCount = countErrors();

        // validate model properties
        if (errorCount > 0) 
        {
            return -1;
        }

        // retrieve the project and create the forecast run
        Project project = ProjectDataRegistry.getProject();
        ForecastRun forecast = new ForecastRun(project, this, detailed);

        // retrieve a deep copy of the met model
        MetProxy metProxy = project.getMetProxy(getMetProxyName());
        metProxy.loadFromProject();

        MetModel metModel = metProxy.acquire();
        MetModel metCopy = new MetModel(metModel);
        forecast.setMetModel(metCopy);
        metProxy.release();

        // retrieve a deep copy of the basin model
        BasinModel3 basinProxy = project.getBasinProxy(getBasinProxyName());
        basinProxy.loadFromProjectDirectory();

        BasinModel2 basinModel = basinProxy.acquireModel();
        BasinModel2 basinCopy = new BasinModel2(basinModel);
        forecast.setBasinModel(basinCopy);

        forecast.setForecast(this);

        // get the elements computed for the named element
        BasinElement2 element = basinCopy.findElementByName(elementName);
        List<BasinElement2> elementList = basinCopy.getComputeItemCount(element);

        forecast.setElements(elementList);
        basinProxy.release();

        ProjectModels modelSnapshot = ProjectModels.create(basinCopy, metCopy);

        forecast.attachElements(elementList, this);

        // disable the elements while the values are applied
        for (BasinElement2 elementBase : elementList) 
        {
            elementBase.setComputeEnabled(false);
        }

        // copy all of the alternative values
        applyAlternativeValues(elementList);
        applyBlendSettings(elementList);

        // re-enable the elements
        for (BasinElement2 elementBase : elementList) 
        {
            elementBase.setComputeEnabled(true);
        }

        SimulationVariant compute = getCurrentCompute();

        updateCompute(compute);

        HecTime execTime = compute.getExecutionTime();
        forecast.setCurrentTime(execTime);

        if (getLastModified().greaterThan(execTime)) 
        {
            forecast.setComputeRequired();
        }

        // execute the forecast model
        finalizeRun(forecast);

        boolean completedSuccessfully = forecast.isSuccessful();
        applyRunResult(forecast, completedSuccessfully);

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

        // close all of the retrieved models
        forecast.close();
        modelSnapshot.detach();
        metCopy.releaseReferences();
        basinCopy.releaseReferences();
        EventBus.submitTask(new GarbageCollectTask());

        // return error code
        return completionStatus;
    }

    /**
     * Returns the number of records copied. Otherwise: -1 when a compute is required, -2 when the
     * forecast file cannot be opened, -3 when no records match, -4 when the target cannot be
     * opened, and -5 when nothing was copied.
     */
    public int copyRecords(String targetFileName, String rename)
    {
        if (!isUpToDate())
        {
            // flag that a new compute is required
            return -1;
        }

        // open the forecast and rename the records
        HecDSSUtilities input = new HecDSSUtilities();

        // A return of 0 is treated as success here and for the output file below.
        if (input.setDSSFileName(getDescription(), true) == 0)
        {
            DSSPathname path = new DSSPathname();
            path.setAPart("*");
            path.setBPart("*");
            path.setCPart("*");
            path.setDPart("*");
            path.setEPart("*");
            // Wildcards in parts A to E, with the F part fixed to this forecast's path name,
            // select only this forecast's records.
            path.setFPart(getDssPathName());

            List<String> oldPaths = List.of(input.getCatalog(false, path.toString()));

            if (oldPaths.isEmpty())
            {
                input.close();
                return -3;
            }
            else
            {
                // vrPaths runs parallel to oldPaths: entry i is oldPaths[i] with its F part
                // replaced by rename.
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
                    ErrorProcessor.notifyError(15025, txtFields, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                    int status = input.copyRecordsFrom(output, new Vector<>(oldPaths), vrPaths);

                    if (status > 0)
                    {
                        txtFields[0] = status;
                        ErrorProcessor.notifyError(15026, txtFields, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                    }

                    // A status below 1 means no record was reported copied, so both files are
                    // closed and -5 is returned.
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
        // On first use the basin model is acquired from the proxy and kept. Clearing the element
        // list makes it be rebuilt from this root on the next request. The acquired model is
        // released in clearBasinCache.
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
            basinModel.release();
            basinRoot = null;
        }

        // clean up
        clearBasinElements();
    }

    private hms.model.basin.BasinModel3 getBasinProxy6()
    {
        // The proxy is looked up only when none is cached, using the current basin name.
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
            // Names are compared with the project collator, so a name equal under that collator
            // reuses the cached proxy.
            if (Collation.getCollator().equals(currentComputeName, basinModel.getNameSync())) 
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
            basinModel = ProjectDataRegistry.getProject().getBasinProxy(currentComputeName);

            if (basinModel != null) 
            {
                basin = new Project2(basinModel, this);

                // register listeners on an open basin model
                if (basinModel.isOpen()) 
                {
                    resetBasinHandles(basinModel.acquireModel());
                    basinModel.release();
                }
            } 
            else 
            {
                Object[] txtFields = new Object[2];
                txtFields[0] = currentComputeName;
                txtFields[1] = getRunName();
                // An unknown basin name is reported with the same error code that countErrors
                // uses, and the proxy stays null.
                ErrorProcessor.notifyError(15008, txtFields, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }

        // return the basin model proxy
        return basinModel;
    }

    public int getBasinElementCount() {
        return getBasin().getUnitSystem();
    }

    public List<BasinElement2> getBasinElements() 
    {
        // The cache is rebuilt whenever it is null or empty. When no basin is available an empty
        // list is stored, so the next call tries again.
        if (basinElements == null || basinElements.size() == 0)
        {
            hms.model.basin.BasinModel2 terrainModel = getBasin();

            if (terrainModel != null) 
            {
                basinElements = terrainModel.getAllElementsWithChildren();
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
        // Clearing rather than nulling still leaves a size of zero, which getBasinElements treats
        // as a request to rebuild.
        if (basinElements != null) 
        {
            basinElements.clear();
        }
    }

    public BasinElement2 findBasinElement(String currentComputeName)
    {
        return findBasinElement(currentComputeName, getBasinElements());
    }

    private BasinElement2 findBasinElement(String currentComputeName, List<BasinElement2> tinElements)
    {
        BasinElement2 basinElement = null;

        // Returns the first element whose name matches under the project collator, or null when
        // none matches.
        for (BasinElement2 element : tinElements)
        {
            if (Collation.getCollator().equals(currentComputeName, element.getName()))
            {
                basinElement = element;
                break;
            }
        }

        return basinElement;
    }

    public List<hms.model.ModelParameter> collectElements(ModelMethod method) 
    {
        List<BasinElement2> elements = getBasinElements();
        List<hms.model.ModelParameter> parameters = new ArrayList<hms.model.ModelParameter>();
        boolean exists = false;
        HecDouble val = new HecDouble();

        // gather the parameters
        for (BasinElement2 element : elements) 
        {
            List<hms.model.ModelParameter> collected = element.collectParameters(method);

            for (hms.model.ModelParameter param : collected)
            {
                // A parameter is skipped when an already collected parameter has a key that is ==
                // to its key, so the first element that supplies a key decides which parameter is
                // kept.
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
                    // The list stores a new ModelParameter built from the collected one.
                    // checkValue is then called on it with a single HecDouble that is shared
                    // across all parameters.
                    param = new ModelParameter(param);
                    param.checkValue(val);
                    parameters.add(param);
                }
            }
        }
        return parameters;
    }
}
