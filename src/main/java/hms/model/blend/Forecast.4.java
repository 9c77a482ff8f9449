package hms.model.blend;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hms.ParameterValue;
import hms.model.Descriptor;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.ModelParameter;
import hms.model.ParameterReference;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinZone;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.routing.VariableType;
import hms.model.basin.snow.ParameterName;
import hms.model.data.DataUtil;
import hms.model.data.ParameterDataType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.project.ComputeBase;
import hms.model.project.ElementType;
import hms.model.project.SaveStateRatioSettings;
import hms.model.project.TimeWindow;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class Forecast
  extends ComputeBase
  implements Comparable {
  private static final Logger logger = Logger.getLogger(Forecast.class.getName());
  private String alternativeName;
  private String description2;
  private ReentrantLock lock4 = new ReentrantLock();
  private HecTime time; private TimeWindow alternative; private SaveStateRatioSettings computeStore; private String currentComputeName; private String basinId; private String baseflowMethod; private String lossMethod; private String reservoirId; private String baseflowMethod2; private String snowMethod; private Map<OverrideKey, OverrideRecord> infiltrationElements; private Map<OverrideKey, OverrideRecord> surfaceElements; private Map<OverrideKey, OverrideRecord> lossEntries; private Map<OverrideKey, OverrideRecord> baseflowElements; private Map<OverrideKey, OverrideRecord> baseflowEntries; private Map<OverrideKey, OverrideRecord> baseValueMap; private Map<OverrideKey, OverrideRecord> routingElements; private Map<OverrideKey, OverrideRecord> blendMap; private Map<OverrideKey, OverrideRecord> evaporationElements; private Map<OverrideKey, OverrideRecord> gridElements; private Map<BasinElementType, Map<OverrideKey, OverrideRecord>> elementsByZone;
  /**
   * Guards additions to and removals from the adjustment and initial-baseflow maps, including the
   * events fired during those changes.
   */
  private ReentrantLock entriesLock;
  private Map<String, InitialBaseflow> subbasinModels;
  private Map<String, InitialReachOutflow> hydrographEntries;
  private Map<CacheKey, SoilMoistureAdjustment> lossRateAdjustments;
  private Map<CacheKey, SoilMoistureAdjustment> elementStates;
  private boolean saveRequired;
  @Deprecated
  private String legacyName;
  private String description;
  private boolean adjustmentsEnabled;
  private Project2 basin; private ParameterChecks secondLinkTarget; private BlendRecomputeHook baseflowElementId; private ComputeChangeListener fourthLinkTarget; List<routingConfigBox> reachHandles; List<DssDataContext> subbasinWrappers; private baseflowConfigBox dataSource;
  
  /**
   * Maps a method category to the key of its zone-level override map. Only the five categories
   * listed are accepted; any other throws IllegalArgumentException.
   */
  private BasinElementType zoneTypeFor(MethodCategory paramMethodCategory) {
    BasinElementType basinElementType;
    switch (paramMethodCategory) {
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
        throw new IllegalArgumentException("ForecastAlternative.setZoneAdjustment: method category = " + paramMethodCategory);
    } 
    
    return basinElementType;
  }

  /**
   * Zone-level overrides whose method and zone location both match, sorted by OrderComparator.
   * elementsByZone must hold a map for the zone type, or the lookup throws NullPointerException.
   */
  public List<OverrideRecord> getElementsForZone(ModelMethod paramModelMethod, String paramString) {
    BasinElementType basinElementType = zoneTypeFor(paramModelMethod.getCategory());
    Map<OverrideKey, OverrideRecord> map = this.elementsByZone.get(basinElementType);
    ArrayList<OverrideRecord> arrayList = new ArrayList<>();
    
    for (OverrideKey overrideKey : map.keySet()) {
      
      OverrideRecord overrideRecord = map.get(overrideKey);
      
      if (overrideRecord.getParameter().getMethod().equals(paramModelMethod) && overrideRecord.getLocationName().equals(paramString)) {
        
        arrayList.add(overrideRecord);
      }
    } 

    Collections.sort(arrayList, new OrderComparator(this));
    
    return arrayList;
  }

  /**
   * Element-level overrides for the method whose location is one of the named zone's elements.
   * Unlike getElementsForZone, the result is not sorted, so its order follows the map's iteration.
   */
  public List<OverrideRecord> getElementsForCategory(ModelMethod paramModelMethod, String paramString) {
    BasinElementType basinElementType = elementTypeFor(paramModelMethod.getCategory());
    Map<OverrideKey, OverrideRecord> map = this.elementsByZone.get(basinElementType);
    ArrayList<OverrideRecord> arrayList = new ArrayList<>();
    Set<OverrideKey> set = map.keySet();
    String str2 = "";
    String str;
    
    switch (basinElementType) {
      
      case LOSS_RATE_ELEMENT:
        str = getLossMethod();
        break;
      
      case TRANSFORM_ELEMENT:
        str = getTransformMethod();
        break;
      
      case BASEFLOW_ELEMENT:
        str = getBaseflowMethod();
        break;
      
      case REACH_ROUTING_ELEMENT:
        str = getRoutingMethod();
        break;
      
      case SNOW_ELEMENT:
        str = getSnowMethod();
        break;
      
      default:
        str = "";
        break;
    } 

    // An empty method name means no zone configuration is selected for this category, so an empty
    // list is returned instead of looking one up.
    if (str.length() == 0)
    {
      return arrayList;
    }
    
    List<String> list = findZoneConfiguration(str).getZone(paramString).getElements();

    for (OverrideKey overrideKey : set) {
      
      OverrideRecord overrideRecord = map.get(overrideKey);
      
      // Element names are matched with exact String.equals against the zone's element list.
      if (overrideRecord.getParameter().getMethod().equals(paramModelMethod) && list.contains(overrideRecord.getLocationName())) {
        
        arrayList.add(overrideRecord);
      }
    } 
    
    return arrayList;
  }

  /**
   * Looks up the zone-level override; findElementByType looks up the element-level one.
   */
  public OverrideRecord findElement(String paramString, ModelParameter paramModelParameter) {
    return findElementIn(zoneTypeFor(paramModelParameter.getMethod().getCategory()), paramString, paramModelParameter);
  }

  /**
   * Same category set as zoneTypeFor, but it selects the element-level override map.
   */
  private BasinElementType elementTypeFor(MethodCategory paramMethodCategory) {
    BasinElementType basinElementType;
    switch (paramMethodCategory) {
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
        throw new IllegalArgumentException("ForecastAlternative.setZoneAdjustment: method category = " + paramMethodCategory);
    } 

    return basinElementType;
  }

  public OverrideRecord findElementByType(String paramString, ModelParameter paramModelParameter) {
    return findElementIn(elementTypeFor(paramModelParameter.getMethod().getCategory()), paramString, paramModelParameter);
  }

  /**
   * True only when the loss method names a zone configuration with at least one non-empty zone;
   * empty zones do not count. With paramBoolean set, the result is also recorded through
   * setLossRateZonesDefined.
   */
  public boolean hasLossRateData(boolean paramBoolean) {
    boolean bool = false;
    BasinModel2 basinModel2 = getBasin();
    
    if (basinModel2 != null) {
      
      String str = getLossMethod();
      
      if (str != null && str.length() > 0) {
        
        ZoneConfiguration zoneConfiguration = basinModel2.getZoneConfiguration(str);
        
        if (zoneConfiguration != null)
        {
          for (BasinZone basinZone : zoneConfiguration.getZones()) {
            
            if (basinZone.getElements().size() > 0) {
              
              bool = true;
              
              break;
            } 
          } 
        }
      } 
    } 

    if (paramBoolean)
    {
      setLossRateZonesDefined(bool);
    }
    
    return bool;
  }

  /**
   * Same test as hasLossRateData for the transform method, recorded through
   * setTransformZonesDefined.
   */
  public boolean hasTransformData(boolean paramBoolean) {
    boolean bool = false;
    BasinModel2 basinModel2 = getBasin();
    
    if (basinModel2 != null) {
      
      String str = getTransformMethod();
      
      if (str != null && str.length() > 0) {
        
        ZoneConfiguration zoneConfiguration = basinModel2.getZoneConfiguration(str);
        
        if (zoneConfiguration != null)
        {
          for (BasinZone basinZone : zoneConfiguration.getZones()) {
            
            if (basinZone.getElements().size() > 0) {
              
              bool = true;
              
              break;
            } 
          } 
        }
      } 
    } 

    if (paramBoolean)
    {
      setTransformZonesDefined(bool);
    }
    
    return bool;
  }

  /**
   * Same test for the baseflow method, recorded through setBaseflowZonesDefined.
   */
  public boolean hasBaseflowData(boolean paramBoolean) {
    boolean bool = false;
    BasinModel2 basinModel2 = getBasin();
    
    if (basinModel2 != null) {
      
      String str = getBaseflowMethod();
      
      if (str != null && str.length() > 0) {
        
        ZoneConfiguration zoneConfiguration = basinModel2.getZoneConfiguration(str);
        
        if (zoneConfiguration != null)
        {
          for (BasinZone basinZone : zoneConfiguration.getZones()) {
            
            if (basinZone.getElements().size() > 0) {
              
              bool = true;
              
              break;
            } 
          } 
        }
      } 
    } 

    if (paramBoolean)
    {
      setBaseflowZonesDefined(bool);
    }
    
    return bool;
  }

  /**
   * Same test for the routing method, recorded through setRoutingZonesDefined.
   */
  public boolean hasReachRoutingData(boolean paramBoolean) {
    boolean bool = false;
    BasinModel2 basinModel2 = getBasin();
    
    if (basinModel2 != null) {
      
      String str = getRoutingMethod();
      
      if (str != null && str.length() > 0) {
        
        ZoneConfiguration zoneConfiguration = basinModel2.getZoneConfiguration(str);
        
        if (zoneConfiguration != null)
        {
          for (BasinZone basinZone : zoneConfiguration.getZones()) {
            
            if (basinZone.getElements().size() > 0) {
              
              bool = true;
              
              break;
            } 
          } 
        }
      } 
    } 

    if (paramBoolean)
    {
      setRoutingZonesDefined(bool);
    }
    
    return bool;
  }

  /**
   * Same test for the snow method, recorded through setSnowZonesDefined.
   */
  public boolean hasSnowData(boolean paramBoolean) {
    boolean bool = false;
    BasinModel2 basinModel2 = getBasin();
    
    if (basinModel2 != null) {
      
      String str = getSnowMethod();
      
      if (str != null && str.length() > 0) {
        
        ZoneConfiguration zoneConfiguration = basinModel2.getZoneConfiguration(str);
        
        if (zoneConfiguration != null)
        {
          for (BasinZone basinZone : zoneConfiguration.getZones()) {
            
            if (!basinZone.getElements().isEmpty()) {
              
              bool = true;
              
              break;
            } 
          } 
        }
      } 
    } 

    if (paramBoolean)
    {
      setSnowZonesDefined(bool);
    }
    
    return bool;
  }

  /**
   * The key combines the location, the descriptor and the parameter index, so one parameter at two
   * indexes is stored as two entries. Returns null when no override exists.
   */
  private OverrideRecord findElementIn(BasinElementType paramBasinElementType, String paramString, ModelParameter paramModelParameter) {
    Descriptor descriptor = paramModelParameter.getDescriptor();
    int i = paramModelParameter.getIndex();
    
    OverrideKey overrideKey = new OverrideKey(paramString, descriptor, i);
    
    return this.elementsByZone.get(paramBasinElementType).get(overrideKey);
  }

  public String getElementName(OverrideRecord paramOverrideRecord) {
    String str;
    String str2 = "";

    // An element location is already a display name, so it is returned as is.
    if (paramOverrideRecord.isElementLocation()) {
      
      str = paramOverrideRecord.getLocationName();
    }
    else {
      
      // zone overrides are stored by zone key; resolve the zone's display name
      ZoneConfiguration zoneConfiguration = getZoneConfiguration(paramOverrideRecord.getParameter().getMethod().getCategory());

      str = zoneConfiguration.findZone(paramOverrideRecord.getLocationName()).getName();
    } 
    
    return str;
  }
  
  /**
   * The HashSet compares maps by content, so two maps with equal entries (two empty maps, for
   * example) count once and are visited once. The visiting order across maps is unspecified.
   */
  protected void applyAdjustments(int paramInt) {
    HashSet<Map<OverrideKey, OverrideRecord>> hashSet = new HashSet<>();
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

    for (Map<OverrideKey, OverrideRecord> map : hashSet) {
      
      for (Map.Entry<OverrideKey, OverrideRecord> entry : map.entrySet())
      {
        ((OverrideRecord)entry.getValue()).update(paramInt);
      }
    } 
    
    // These getters build their maps lazily when they are empty, so this step may create entries
    // before updating them.
    for (Map.Entry<String, InitialBaseflow> entry : getSubbasinModels().entrySet())
    {
      ((InitialBaseflow)entry.getValue()).update(paramInt);
    }
    
    for (Map.Entry<String, InitialReachOutflow> entry : getReachModels().entrySet())
    {
      ((InitialReachOutflow)entry.getValue()).update(paramInt);
    }

    for (Map.Entry<String, ReservoirAdjustment> entry : getReservoirAdjustments().entrySet())
    {
      ((ReservoirAdjustment)entry.getValue()).update(paramInt);
    }
  }
  
  private void clearMap(Map<OverrideKey, OverrideRecord> paramMap) {
    paramMap.clear();
  }
  
  private Map<OverrideKey, OverrideRecord> getInfiltrationElements() {
    return this.infiltrationElements;
  }
  
  private Map<OverrideKey, OverrideRecord> getSurfaceElements() {
    return this.surfaceElements;
  }
  
  /**
   * Transform overrides are stored in the lossEntries field.
   */
  private Map<OverrideKey, OverrideRecord> getTransformElements() {
    return this.lossEntries;
  }
  
  private Map<OverrideKey, OverrideRecord> getBaseflowElements() {
    return this.baseflowElements;
  }
  
  /**
   * Temperature overrides are stored in the baseflowEntries field, the same map read by the
   * temperature adjustment methods.
   */
  private Map<OverrideKey, OverrideRecord> getTemperatureElements() {
    return this.baseflowEntries;
  }
  
  /**
   * Snow overrides are stored in the baseValueMap field.
   */
  private Map<OverrideKey, OverrideRecord> getSnowElements() {
    return this.baseValueMap;
  }
  
  private Map<OverrideKey, OverrideRecord> getRoutingElements() {
    return this.routingElements;
  }
  
  /**
   * Precipitation overrides are stored in the blendMap field.
   */
  private Map<OverrideKey, OverrideRecord> getPrecipitationElements() {
    return this.blendMap;
  }
  
  private Map<OverrideKey, OverrideRecord> getEvaporationElements() {
    return this.evaporationElements;
  }
  
  private Map<OverrideKey, OverrideRecord> getGridElements() {
    return this.gridElements;
  }
  
  /**
   * Finds the snow zone holding the element, then the zone's PX_TEMPERATURE entry in
   * baseflowEntries, and adjusts the element's own parameter with it. Returns a new default
   * HecDouble when no snow method is set, no zone holds the element, or the zone has no such
   * entry.
   */
  public HecDouble getTemperatureAdjustment(String paramString) {
    BasinElement2 basinElement2 = getBasin().getElement(paramString);
    if (this.snowMethod == null || this.snowMethod.isEmpty()) return new HecDouble();
    
    List<BasinZone> list = getBasin().getZoneConfiguration(this.snowMethod).getZones();
    OverrideKey overrideKey1 = null;
    String str = null;
    for (BasinZone basinZone : list) {
      if (basinZone.containsElement(paramString)) {
        str = basinZone.getName();
      }
    } 
    if (str == null) return new HecDouble();
    
    Set<OverrideKey> set = this.baseflowEntries.keySet();
    for (OverrideKey overrideKey2 : set) {
      
      if (overrideKey2.getLocationName().equals(str) && overrideKey2.getParameterName().equals(ParameterName.PX_TEMPERATURE)) {
        overrideKey1 = overrideKey2;
      }
    } 
    if (overrideKey1 == null) return new HecDouble();
    
    HecDouble hecDouble = new HecDouble();
    
    for (OverrideKey overrideKey2 : set) {
      
      OverrideRecord overrideRecord = this.baseflowEntries.get(overrideKey2);
      // Every valid PX_TEMPERATURE entry, at any location, qualifies here, and each one overwrites
      // hecDouble. The result therefore comes from the last qualifying entry in the key set's
      // iteration order.
      if (((OverrideRecord)this.baseflowEntries.get(overrideKey1)).getParameterValue().isValid() && overrideRecord.getParameterValue().isValid() && overrideKey2.getParameterName().equals(ParameterName.PX_TEMPERATURE)) {
        
        hecDouble = basinElement2.getParameter((ParameterReference)overrideRecord.getParameter()).getValue();
        ParameterValue parameterValue = ((OverrideRecord)this.baseflowEntries.get(overrideKey1)).getParameterValue();
        // The adjustment type comes from the iterated entry, but the value comes from the zone's
        // entry. With a base of 2.0 and a zone value of 1.5: VALUE gives 1.5, INCREMENT gives 3.5,
        // FACTOR gives 3.0 and NONE keeps 2.0.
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
   * Same steps as getTemperatureAdjustment, but for BASE_TEMPERATURE entries. The same
   * last-qualifying-entry rule applies, and a new default HecDouble is returned on each early
   * exit.
   */
  public HecDouble getBaseTemperatureAdjustment(String paramString) {
    BasinElement2 basinElement2 = getBasin().getElement(paramString);
    if (this.snowMethod == null || this.snowMethod.isEmpty()) return new HecDouble();
    
    List<BasinZone> list = getBasin().getZoneConfiguration(this.snowMethod).getZones();
    OverrideKey overrideKey1 = null;
    String str = null;
    for (BasinZone basinZone : list) {
      if (basinZone.containsElement(paramString)) {
        str = basinZone.getName();
      }
    } 
    if (str == null) return new HecDouble();
    
    Set<OverrideKey> set = this.baseflowEntries.keySet();
    for (OverrideKey overrideKey2 : set) {
      
      if (overrideKey2.getLocationName().equals(str) && overrideKey2.getParameterName().equals(ParameterName.BASE_TEMPERATURE)) {
        overrideKey1 = overrideKey2;
      }
    } 
    if (overrideKey1 == null) return new HecDouble();
    
    HecDouble hecDouble = new HecDouble();
    
    for (OverrideKey overrideKey2 : set) {
      
      OverrideRecord overrideRecord = this.baseflowEntries.get(overrideKey2);
      if (((OverrideRecord)this.baseflowEntries.get(overrideKey1)).getParameterValue().isValid() && overrideRecord.getParameterValue().isValid() && overrideKey2.getParameterName().equals(ParameterName.BASE_TEMPERATURE)) {
        
        hecDouble = basinElement2.getParameter((ParameterReference)overrideRecord.getParameter()).getValue();
        ParameterValue parameterValue = ((OverrideRecord)this.baseflowEntries.get(overrideKey1)).getParameterValue();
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
   * An empty map counts as not built. A forecast with no loss-rate zones, or none whose elements
   * use deficit-constant or soil-moisture loss, rebuilds on every call.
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
   * Entries are built only when a loss method is set and its zone configuration is found;
   * otherwise the map stays empty.
   */
  private void buildLossRateAdjustments() {
    clearLossRateAdjustments();

    if (getLossMethod().length() > 0) {
      
      ZoneConfiguration zoneConfiguration = getZoneConfiguration(MethodCategory.LOSS_RATE);
      
      if (zoneConfiguration != null)
      {
        for (BasinZone basinZone : zoneConfiguration.getZones()) {
          
          addLossRateElement(basinZone);
        }
      }
    } 
  }

  /**
   * A zone gets one DC_MOISTURE_DEFICIT entry if any element uses a deficit-constant method, and
   * three SMA entries if any uses soil-moisture accounting. A zone mixing both gets four entries.
   */
  private void addLossRateElement(BasinZone paramBasinZone) {
    boolean bool1 = false;
    boolean bool2 = false;
    List<String> list = paramBasinZone.getElements();
    BasinModel2 basinModel2 = getBasin();
    
    for (String str : list) {
      
      BasinElement2 basinElement2 = basinModel2.findElement(str);
      
      try {
        LossMethod lossMethod = ((Subbasin)basinElement2).getLossMethod();
        
        switch (lossMethod) {
          case DEFICIT_CONSTANT:
          case GRIDDED_DEFICIT_CONSTANT:
            bool1 = true;
            break;
          case SOIL_MOISTURE_ACCOUNT:
          case GRIDDED_SOIL_MOISTURE_ACCOUNT:
            bool2 = true;
            break;
          default:
            break;
        } 
      } catch (ClassCastException classCastException) {
        
        // The supplier defers building the message until the logger accepts WARNING.
        logger.warning(() -> classCastException.getMessage() + " \nBasin name: " + basinElement2.getBasinModel().name() + ", Element name: " + basinElement2.getName());
      } 
    } 
    
    if (bool1)
    {
      addLossRateAdjustment(createLossRateAdjustment(paramBasinZone, SimulationStatus.DC_MOISTURE_DEFICIT));
    }
    
    if (bool2) {
      
      addLossRateAdjustment(createLossRateAdjustment(paramBasinZone, SimulationStatus.SMA_SOIL_STORAGE));
      addLossRateAdjustment(createLossRateAdjustment(paramBasinZone, SimulationStatus.SMA_GW1_STORAGE));
      addLossRateAdjustment(createLossRateAdjustment(paramBasinZone, SimulationStatus.SMA_GW2_STORAGE));
    } 
  }
  
  /**
   * Zone-level entry: the location is the zone name and the zone flag is true, which distinguishes
   * it from the subbasin entries built in createSubbasinAdjustment.
   */
  private SoilMoistureAdjustment createLossRateAdjustment(BasinZone paramBasinZone, SimulationStatus paramSimulationStatus) {
    String str = paramBasinZone.getName();
    SoilMoistureAdjustment soilMoistureAdjustment = new SoilMoistureAdjustment(this);
    soilMoistureAdjustment.setLocationName(str);
    soilMoistureAdjustment.setZone(true);
    soilMoistureAdjustment.setStatus(paramSimulationStatus);
    
    return soilMoistureAdjustment;
  }

  /**
   * Reads the source through its getter, so a source with an empty map builds its map first. Each
   * entry is copied with this forecast as owner, and the keys are reused unchanged.
   */
  private void copyLossRateAdjustments(Forecast paramForecast) {
    HashMap<CacheKey, SoilMoistureAdjustment> hashMap = new HashMap<>();
    Map<CacheKey, SoilMoistureAdjustment> map = paramForecast.getLossRateAdjustments();
    
    for (CacheKey cacheKey : map.keySet()) {
      
      SoilMoistureAdjustment soilMoistureAdjustment = map.get(cacheKey);
      
      hashMap.put(cacheKey, cloneLossRateAdjustment(soilMoistureAdjustment));
    } 
    
    this.lossRateAdjustments = hashMap;
  }

  private SoilMoistureAdjustment cloneLossRateAdjustment(SoilMoistureAdjustment paramSoilMoistureAdjustment) {
    return new SoilMoistureAdjustment(paramSoilMoistureAdjustment, this);
  }

  /**
   * put replaces any entry with an equal CacheKey without firing a removal event. Listeners are
   * notified while entriesLock is held. A null argument returns false and fires nothing.
   */
  private boolean addLossRateAdjustment(SoilMoistureAdjustment paramSoilMoistureAdjustment) {
    boolean bool = false;
    
    if (paramSoilMoistureAdjustment == null) return bool;
    
    this.entriesLock.lock();
    
    try {
      CacheKey cacheKey = new CacheKey(paramSoilMoistureAdjustment);
      this.lossRateAdjustments.put(cacheKey, paramSoilMoistureAdjustment);
      bool = true;
      fireAdjustmentAdded(paramSoilMoistureAdjustment);
    }
    finally {
      
      this.entriesLock.unlock();
    } 
    
    return bool;
  }

  /**
   * Listeners see the entry before removal (removing) and after removal (removed), both under
   * entriesLock. A missing key returns false and fires no event.
   */
  private boolean removeLossRateAdjustment(CacheKey paramCacheKey) {
    boolean bool = false;

    this.entriesLock.lock();
    
    try {
      if (this.lossRateAdjustments.containsKey(paramCacheKey)) {
        
        SoilMoistureAdjustment soilMoistureAdjustment = this.lossRateAdjustments.get(paramCacheKey);

        fireAdjustmentRemoving(soilMoistureAdjustment);
        
        this.lossRateAdjustments.remove(paramCacheKey);
        bool = true;
        
        fireAdjustmentRemoved(soilMoistureAdjustment);
      } 
    } finally {
      
      this.entriesLock.unlock();
    } 
    
    return bool;
  }
  
  /**
   * Adds entries for zones where findEntryByName finds none. A zone that already has an entry is
   * not re-examined, so a change in its elements' loss methods does not change its entry set.
   */
  private void syncLossRateAdjustments(ZoneConfiguration paramZoneConfiguration) {
    Map<CacheKey, SoilMoistureAdjustment> map = getLossRateAdjustments();
    List<String> list = new ArrayList<>(paramZoneConfiguration.getZoneNames());

    for (String str : list) {
      
      SoilMoistureAdjustment soilMoistureAdjustment = findEntryByName(map, str);
      
      if (soilMoistureAdjustment == null)
      {
        addLossRateElement(paramZoneConfiguration.getZone(str));
      }
    } 
    
    // iterate a copy, removal modifies the map
    for (CacheKey cacheKey : new ArrayList<>(map.keySet())) {
      
      if (!list.contains(cacheKey.getLocationName()))
      {
        removeLossRateAdjustment(cacheKey);
      }
    } 
  }
  
  private void markDirty() {
    this.saveRequired = true;
  }
  
  public Map<CacheKey, SoilMoistureAdjustment> getSubbasinAdjustments() {
    if (this.elementStates.size() == 0)
    {
      buildSubbasinAdjustments();
    }
    
    return this.elementStates;
  }

  public SoilMoistureAdjustment getSubbasinAdjustment(String paramString) {
    return findEntryByName(getSubbasinAdjustments(), paramString);
  }
  
  private void clearSubbasinAdjustments() {
    if (this.elementStates != null)
    {
      this.elementStates.clear();
    }
  }
  
  /**
   * Builds entries for every subbasin. A forecast without a basin leaves the map empty.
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
   * A subbasin gets one deficit entry or three SMA storage entries depending on its loss method.
   * Other loss methods get none.
   */
  private void addSubbasinAdjustments(Subbasin paramSubbasin) {
    switch (paramSubbasin.getLossMethod()) {
      case DEFICIT_CONSTANT:
      case GRIDDED_DEFICIT_CONSTANT:
        addSubbasinAdjustment(createSubbasinAdjustment(paramSubbasin, SimulationStatus.DC_MOISTURE_DEFICIT));
        break;

      case SOIL_MOISTURE_ACCOUNT:
      case GRIDDED_SOIL_MOISTURE_ACCOUNT:
        addSubbasinAdjustment(createSubbasinAdjustment(paramSubbasin, SimulationStatus.SMA_SOIL_STORAGE));
        addSubbasinAdjustment(createSubbasinAdjustment(paramSubbasin, SimulationStatus.SMA_GW1_STORAGE));
        addSubbasinAdjustment(createSubbasinAdjustment(paramSubbasin, SimulationStatus.SMA_GW2_STORAGE));
        break;

      default:
        break;
    } 
  }
  
  /**
   * Subbasin-level entry: the location is the subbasin name and the zone flag is false.
   */
  private SoilMoistureAdjustment createSubbasinAdjustment(Subbasin paramSubbasin, SimulationStatus paramSimulationStatus) {
    String str = paramSubbasin.getName();
    SoilMoistureAdjustment soilMoistureAdjustment = new SoilMoistureAdjustment(this);
    soilMoistureAdjustment.setLocationName(str);
    soilMoistureAdjustment.setZone(false);
    soilMoistureAdjustment.setStatus(paramSimulationStatus);
    
    return soilMoistureAdjustment;
  }

  /**
   * Uses the same copy helper as the loss-rate map, so subbasin entries are copied with this
   * forecast as owner.
   */
  private void copySubbasinAdjustments(Forecast paramForecast) {
    HashMap<CacheKey, SoilMoistureAdjustment> hashMap = new HashMap<>();
    Map<CacheKey, SoilMoistureAdjustment> map = paramForecast.getSubbasinAdjustments();
    
    for (CacheKey cacheKey : map.keySet()) {
      
      SoilMoistureAdjustment soilMoistureAdjustment = map.get(cacheKey);
      
      hashMap.put(cacheKey, cloneLossRateAdjustment(soilMoistureAdjustment));
    } 
    
    this.elementStates = hashMap;
  }

  private boolean addSubbasinAdjustment(SoilMoistureAdjustment paramSoilMoistureAdjustment) {
    boolean bool = false;
    
    if (paramSoilMoistureAdjustment == null) return bool;
    
    this.entriesLock.lock();
    
    try {
      CacheKey cacheKey = new CacheKey(paramSoilMoistureAdjustment);
      this.elementStates.put(cacheKey, paramSoilMoistureAdjustment);
      bool = true;
      fireAdjustmentAdded(paramSoilMoistureAdjustment);
    }
    finally {
      
      this.entriesLock.unlock();
    } 
    
    return bool;
  }

  /**
   * Removes every entry for the location, up to three for soil-moisture accounting. Names are
   * matched with the DataUtil collator rather than equals.
   */
  private boolean removeSubbasinAdjustments(String paramString) {
    boolean bool = false;

    this.entriesLock.lock();
    
    try {
      Iterator<CacheKey> iterator = this.elementStates.keySet().iterator();
      
      while (iterator.hasNext()) {
        
        CacheKey cacheKey = iterator.next();
        
        if (DataUtil.getCollator().equals(paramString, cacheKey.getLocationName())) {
          
          SoilMoistureAdjustment soilMoistureAdjustment = this.elementStates.get(cacheKey);

          fireAdjustmentRemoving(soilMoistureAdjustment);
          
          // Removing through the iterator avoids ConcurrentModificationException while the key set
          // is being walked.
          iterator.remove();
          bool = true;
          
          fireAdjustmentRemoved(soilMoistureAdjustment);
        } 
      } 
    } finally {
      
      this.entriesLock.unlock();
    } 
    
    return bool;
  }

  /**
   * Forwards a gage data change to every initial-baseflow, reach-outflow and reservoir entry. The
   * getters may build their maps first.
   */
  private void propagateDataChange(String paramString1, String paramString2, GageType paramGageType) {
    Map<String, InitialBaseflow> map = getSubbasinModels();
    
    for (String str : map.keySet())
    {
      ((InitialBaseflow)map.get(str)).dataChanged(paramString1, paramString2, paramGageType);
    }

    Map<String, InitialReachOutflow> map1 = getReachModels();
    
    for (String str1 : map1.keySet())
    {
      ((InitialReachOutflow)map1.get(str1)).dataChanged(paramString1, paramString2, paramGageType);
    }

    for (ReservoirAdjustment reservoirAdjustment : getReservoirAdjustments().values())
    {
      reservoirAdjustment.dataChanged(paramString1, paramString2, paramGageType);
    }
  }
  private void onMeasureChange(String paramString1, String paramString2, DataType paramDataType) {}
  private void onRecordChange(String paramString1, String paramString2, ParameterDataType paramParameterDataType) {}
  /**
   * An empty map triggers a rebuild, which also clears and repopulates subbasinWrappers. Basins
   * whose subbasins all use methods that yield no entry rebuild both on every call.
   */
  public Map<String, InitialBaseflow> getSubbasinModels() {
    if (this.subbasinModels.size() == 0)
    {
      buildSubbasinModels();
    }
    
    return this.subbasinModels;
  }
  
  public InitialBaseflow getSubbasinModel(String paramString) {
    return getSubbasinModels().get(paramString);
  }
  
  private void clearSubbasinModels() {
    if (this.subbasinModels != null)
    {
      this.subbasinModels.clear();
    }
  }
  
  /**
   * A DssDataContext is created for every subbasin, including those for which createSubbasinModel
   * returns null.
   */
  private void buildSubbasinModels() {
    clearSubbasinModels();
    clearSubbasinWrappers();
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
   * Only the four recession and reservoir style baseflow methods get an initial-baseflow entry.
   * The three listed no-entry methods give null, and any other method throws
   * IllegalArgumentException.
   */
  private InitialBaseflow createSubbasinModel(Subbasin paramSubbasin) {
    InitialBaseflow initialBaseflow;
    switch (paramSubbasin.getBaseflowMethod()) {
      case BOUNDED_RECESSION:
      case LINEAR_RESERVOIR:
      case NL_BOUSSINESQ:
      case RECESSION: {
        String str1 = paramSubbasin.getName();
        initialBaseflow = new InitialBaseflow(str1, this);
        break;
      }
      case MONTHLY_CONSTANT:
      case BASEFLOW_NONE:
      case UNSPECIFIED_BASEFLOW:
        initialBaseflow = null;
        break;
      default:
        throw new IllegalArgumentException("Unknown baseflow method: " + paramSubbasin.getBaseflowMethod());
    } 
    
    return initialBaseflow;
  }

  /**
   * Each initial-baseflow entry is copied with this forecast as owner, under the same name key.
   */
  private void copySubbasinModels(Forecast paramForecast) {
    HashMap<String, InitialBaseflow> hashMap = new HashMap<>();
    Map<String, InitialBaseflow> map = paramForecast.getSubbasinModels();
    
    for (String str : map.keySet()) {
      
      InitialBaseflow initialBaseflow = map.get(str);
      
      hashMap.put(str, cloneSubbasinModel(initialBaseflow));
    } 
    
    this.subbasinModels = hashMap;
  }

  private InitialBaseflow cloneSubbasinModel(InitialBaseflow paramInitialBaseflow) {
    return new InitialBaseflow(paramInitialBaseflow, this);
  }

  /**
   * Keyed by the entry's name, so an existing entry with that name is replaced. Calling the getter
   * inside the lock may trigger a lazy build first.
   */
  private boolean addSubbasinModel(InitialBaseflow paramInitialBaseflow) {
    boolean bool = false;
    
    if (paramInitialBaseflow == null) return bool;
    
    this.entriesLock.lock();
    
    try {
      getSubbasinModels().put(paramInitialBaseflow.getName(), paramInitialBaseflow);
      bool = true;
      fireBaseflowAdded(paramInitialBaseflow);
    }
    finally {
      
      this.entriesLock.unlock();
    } 
    
    return bool;
  }

  /**
   * The removing event fires before the entry leaves the map, and the removed event fires after.
   */
  private boolean removeSubbasinModel(String paramString) {
    boolean bool = false;

    this.entriesLock.lock();
    
    try {
      Map<String, InitialBaseflow> map = getSubbasinModels();
      
      if (map.containsKey(paramString)) {
        
        fireBaseflowRemoving(paramString);
        map.remove(paramString);
        bool = true;

        fireBaseflowRemoved(paramString);
      } 
    } finally {
      
      this.entriesLock.unlock();
    } 
    
    return bool;
  }

  /**
   * Sets every initial-baseflow entry's value to a new default HecDouble.
   */
  private void resetSubbasinTemperatures() {
    for (InitialBaseflow initialBaseflow : getSubbasinModels().values())
    {
      initialBaseflow.setValue(new HecDouble());
    }
  }
  
  /**
   * An empty map triggers a rebuild, which also clears reachHandles and disposes existing entries.
   * Basins with no specified-outflow reaches rebuild on every call.
   */
  public Map<String, InitialReachOutflow> getReachModels() {
    if (this.hydrographEntries.size() == 0)
    {
      buildReachModels();
    }
    
    return this.hydrographEntries;
  }
  
  public InitialReachOutflow getReachModel(String paramString) {
    return getReachModels().get(paramString);
  }
  
  /**
   * Each entry is disposed before the map is cleared, so no disposed entry stays reachable through
   * the map.
   */
  private void clearReachModels() {
    if (this.hydrographEntries != null) {
      
      for (String str : this.hydrographEntries.keySet())
      {
        ((InitialReachOutflow)this.hydrographEntries.get(str)).dispose();
      }
      
      this.hydrographEntries.clear();
    } 
  }
  
  /**
   * Creates an outflow entry only for reaches whose initial condition is SPECIFIED_OUTFLOW and
   * whose route method is known. UNSPECIFIED_ROUTE yields no entry, and an unlisted method throws.
   * A routingConfigBox is added for every reach regardless.
   */
  private void buildReachModels() {
    clearReachModels();
    clearReachHandles();
    BasinModel2 basinModel2 = getBasin();
    
    if (basinModel2 != null) {
      
      List<BasinElement2> list = basinModel2.getElements(ElementType.REACH);
      
      for (BasinElement2 basinElement2 : list) {
        
        BasinModel basinModel = (BasinModel)basinElement2;
        
        if (basinModel.getInitialCondition().getVariableType().equals(VariableType.SPECIFIED_OUTFLOW)) {
          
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
              InitialReachOutflow initialReachOutflow = createRoute(basinModel);
              this.hydrographEntries.put(basinModel.getName(), initialReachOutflow);
              break;
            }
            
            case UNSPECIFIED_ROUTE:
              break;
            
            default:
              throw new IllegalArgumentException("Unknown route method: " + basinModel.getRouteMethod());
          } 
        } 

        routingConfigBox reachHandle = new routingConfigBox(basinModel, this);
        this.reachHandles.add(reachHandle);
      } 
    } 
  }
}
