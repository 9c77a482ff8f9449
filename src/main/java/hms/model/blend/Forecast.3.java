package hms.model.blend;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hms.ParameterValue;
import hms.model.BaseParameter;
import hms.model.Descriptor;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.ModelParameter;
import hms.model.TimeStep;
import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinZone;
import hms.model.basin.Reservoir;
import hms.model.basin.ZoneConfiguration;
import hms.model.data.DataUtil;
import hms.model.project.ComputeBase;
import hms.model.project.ElementType;
import hms.model.project.SaveStateRatioSettings;
import hms.model.project.TimeWindow;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Forecast  extends ComputeBase implements Comparable {
	/**
	 * the class logger
	 */
	private static final Logger logger = Logger.getLogger(Forecast.class.getName());
	
	private String alternativeName;

	private String description;

	private HecTime time;

	private TimeWindow alternative;

	private SaveStateRatioSettings computeStore;

	private String currentComputeName;

	private String basinId;
	
	private String baseflowMethod;

	private ProjectListener routingModel;

	private String reservoirId;

	private String subbasinMethod;
	
	private ReentrantLock entriesLock;
	private ReentrantLock readLock;
	/**
	 * The subbasin baseflow models
	 */
	private Map<String, InitialBaseflow> subbasinModels;
	/**
	 * the element override adjustments
	 */
	private Map<OverrideKey, OverrideRecord> baseValueMap;
	/**
	 * the element adjustments
	 */
	private Map<OverrideCategory, Map<OverrideKey, OverrideRecord>> elementsByZone;

	/**
	 * the soil adjustments that affect field capacity,
	 * water content, and wilting point
	 */
	private Map<CacheKey, SoilMoistureAdjustment> elementStates;

	private boolean adjustmentsEnabled;

	private ForecastProject basin;
	
	private ParameterChecks secondLinkTarget;
	
	private ReentrantLock lock = new ReentrantLock();
	
	private BlendRecomputeHook baseflowElementId;
	
	private ComputeChangeListener fourthLinkTarget;

	List<SpecifiedOutflowTracker> reachHandles;
	private BaseflowConfigBox dataSource;
	
	/**
	 * Finds the time of the latest forecast adjustment for the named element and holds readLock
	 * for the whole scan. The answer is cached in initialTimes when that map is given. Sources are
	 * scanned in a fixed order by element type. After each source, if the running maximum is
	 * already after startTime, it is stored and returned, so later sources are never looked at.
	 * The result is therefore the first running maximum to pass startTime, not always the latest
	 * time across every source.
	 */
	public HecTime findLatestTime(HecTime startTime, String elementName,Optional<Map<String, HecTime>> initialTimes) {
		readLock.lock();
		try {
			// A cached entry wins outright, even when it is earlier than startTime or undefined.
			// Dropping the entry is the only way to force a fresh scan.
			if (initialTimes.isPresent()) {
				// map has an entry. return the accumulated time or earliest
				// time available for this element name
				HecTime time = initialTimes.get().get(elementName);
				if (time != null) {
					return time;
				}
			}
			HecTime latestTime = new HecTime(10);
			Collator collator = DataUtil.createCollator();
			// The element must be found in the basin. This call sits outside every catch, so a
			// missing element ends the method with an exception.
			BasinElement element = getBasin().findElementByName(elementName);
			if (element.getElementType().equals(ElementType.SUBBASIN)) {
				// Zone-based sources are matched by the zone's name, not the element's. A missing
				// zone configuration, or a key with no zone (null from findElementByKey), throws
				// inside this block and is swallowed. That source then adds nothing.
				try {
					// loss elements
					String lossMethod = getLossMethod(); 
					ZoneConfiguration config = getBasin().getZoneConfiguration(lossMethod);
					
					if(config!= null) {	
			        	BasinZone zone = config.findElementByKey(elementName);
			        
						for (OverrideRecord record : getInfiltrationElements().values()) {
							// Names are compared with the project collator, not String.equals, so
							// matching follows the collator's rules.
							if (collator.equals(record.getElementName(), zone.getName())) {
								if (!latestTime.isDefined()) {
									latestTime.set(record.getTime());
								} else if (record.getTime().greaterThan(latestTime)) {
									latestTime.set(record.getTime());
								}
							}
						}
			        }
				}catch(NullPointerException ex) {}
				try {
					// The running maximum only grows, so once it passes startTime no later source
					// can lower it. A null startTime or latestTime throws here and is swallowed,
					// so the scan carries on to the next source.
					if (latestTime.isDefined() && startTime.isDefined() && latestTime.greaterThan(startTime)) {
						if (initialTimes.isPresent()) {
							initialTimes.get().put(elementName, latestTime);
						}
						return latestTime;//can never be less than existing
					}
				}catch(NullPointerException ex) {}
				for (OverrideRecord record : getSnowElements().values()) {
					if (collator.equals(record.getElementName(), elementName)) {
						if (!latestTime.isDefined()) {
							latestTime.set(record.getTime());
						} else if (record.getTime().greaterThan(latestTime)) {
							latestTime.set(record.getTime());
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
						for (OverrideRecord adjust : getSurfaceElements().values()) {
							if(collator.equals(adjust.getElementName(), surfaceZone.getName())) {
								if(!latestTime.isDefined()) {
									latestTime.set(adjust.getTime());
								}else if(adjust.getTime().greaterThan(latestTime)) {
									latestTime.set(adjust.getTime());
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
				for (OverrideRecord record : getRoutingElements().values()) {
					if (collator.equals(record.getElementName(), elementName)) {
						if (!latestTime.isDefined()) {
							latestTime.set(record.getTime());
						} else if (record.getTime().greaterThan(latestTime)) {
							latestTime.set(record.getTime());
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
						for(OverrideRecord temperature: getTemperatureElements().values()) {
							if(collator.equals(temperature.getElementName(), temperatureElement.getName())) {
								if(!latestTime.isDefined()) {
									latestTime.set(temperature.getTime());
								}else if(temperature.getTime().greaterThan(latestTime)) {
									latestTime.set(temperature.getTime());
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
				for (OverrideRecord record : getPrecipitationElements().values()) {
					if (collator.equals(record.getElementName(), elementName)) {
						if (!latestTime.isDefined()) {
							latestTime.set(record.getTime());
						} else if (record.getTime().greaterThan(latestTime)) {
							latestTime.set(record.getTime());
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
							latestTime.set(adjust.getTime());
						} else if (adjust.getTime().greaterThan(latestTime)) {
							latestTime.set(adjust.getTime());
						}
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
					
						for(SoilMoistureAdjustment soil: getLossRateAdjustments().values()) {
							if(collator.equals(soil.getTargetName(), lossZoneElement.getName())) {
								if(!latestTime.isDefined()) {
									latestTime.set(soil.getTime());
								}else if(soil.getTime().greaterThan(latestTime)) {
									latestTime.set(soil.getTime());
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
							latestTime.set(adjust.getTime());
						}else if(adjust.getTime().greaterThan(latestTime)) {
							latestTime.set(adjust.getTime());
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
					String baseflowZone = getRoutingMethod();
					ZoneConfiguration baseflowConfig = getBasin().getZoneConfiguration(baseflowZone);
					if(baseflowConfig!= null) {
						BasinZone baseflowElement= baseflowConfig.findElementByKey(elementName);
				
						for(OverrideRecord baseflow : getBaseflowElements().values()) {
							if(collator.equals(baseflow.getElementName(), baseflowElement.getName())) {
								if(!latestTime.isDefined()) {
									latestTime.set(baseflow.getTime());
								}else if(baseflow.getTime().greaterThan(latestTime)) {
									latestTime.set(baseflow.getTime());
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
				for(OverrideRecord evaporation: getEvaporationElements().values()) {
					if(collator.equals(evaporation.getElementName(), elementName)) {
						if(!latestTime.isDefined()) {
							latestTime.set(evaporation.getTime());
						}else if(evaporation.getTime().greaterThan(latestTime)) {
							latestTime.set(evaporation.getTime());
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
				// As with subbasin baseflow, only the first reach model with this name counts.
				for (InitialReachOutflow baseflow : getReachModels().values()) {
					if (collator.equals(baseflow.getReachName(), elementName)) {
						if (!latestTime.isDefined()) {
							latestTime.set(baseflow.getTime());
						} else if (baseflow.getTime().greaterThan(latestTime)) {
							latestTime.set(baseflow.getTime());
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
						for(OverrideRecord grid : getGridElements().values()) {
							if(collator.equals(grid.getElementName(),gridElement.getName())) {
								if (!latestTime.isDefined()) {
									latestTime.set(grid.getTime());
								} else if (grid.getTime().greaterThan(latestTime)) {
									latestTime.set(grid.getTime());
								}
							}
						}
					}
				}catch(NullPointerException ex) {
					// In the reach branch a failed snow-zone lookup is logged, while the other
					// zone lookups above fail silently.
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
				for(OverrideRecord transformElement : getTransformElements().values()) {
					if(collator.equals(transformElement.getElementName(), elementName)) {
						if(!latestTime.isDefined()) {
							latestTime.set(transformElement.getTime());
						}else if(transformElement.getTime().greaterThan(latestTime)) {
							latestTime.set(transformElement.getTime());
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
				// Only the first reservoir entry with a matching name is used.
				for(ReservoirAdjustment res: getEntries().values()) {
					if(collator.equals(res.getName(), elementName)) {
						if(!latestTime.isDefined()) {
							latestTime.set(res.getTime());
						}else if(res.getTime().greaterThan(latestTime)) {
							latestTime.set(res.getTime());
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

			// This is reached when no source pushed the maximum past startTime, and also for
			// element types other than subbasin, reach and reservoir. Whatever value latestTime
			// holds, possibly never set, is cached and returned.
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
	protected void refreshSeries(List<BasinElement> elements) {
		applyValues(elements,this.getEntries());
	}

	/**
	 * Applies each reservoir adjustment to the reservoir elements with a matching name.
	 *
	 */
	private void applyValues(List<BasinElement> reservoirElements, Map<String,ReservoirAdjustment> reservoirMap) {
		// One time step is built from the stored time and interval and shared by every adjustment.
		TimeStep step = TimeStep.of(this.getStoredTime().getLocalDateTime(), getInterval());
		for (ReservoirAdjustment res : reservoirMap.values()) {
			String resvId = res.getName();
			for(BasinElement  resv :reservoirElements) { 
				if(DataUtil.getCollator().equals(resv.getName(),resvId)) {
					// Every element whose name matches is cast to Reservoir. The list must hold
					// only reservoirs under those names, or the cast throws.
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
		ParameterValue value = new ParameterValue(parameter.getParams());
		OverrideRecord element = findElement(elementName, parameter);

		BasinElement source = getBasin().findElementByName(zoneId);
		if (element != null) {
			value.setValue(adjustValue(element, source));
		} else {
			value = source.getParameterValue((BaseParameter) parameter);
		}
		return value;
	}
	
	public ParameterValue getValueByKey(String elementName,ModelParameter parameter) {
		ParameterValue value = new ParameterValue(parameter.getParams());
		OverrideRecord element = findElementByType(elementName, parameter);

		BasinElement source = getBasin().findElementByName(elementName);
		if (element != null) {
			value.setValue(adjustValue(element, source));
		} else {
			value = source.getParameterValue((BaseParameter) parameter);
		}
		return value;
	}
	
	protected ParameterValue computeDefaultValue(String zoneId,ModelParameter parameter) {
		ParameterValue value = new ParameterValue(parameter.getParams());
		OverrideRecord element = findElementByType(zoneId, parameter);
		BasinModel b = getBasin();
		BasinElement source = b.findElementByName(zoneId);
		if (element != null) {
			value.setValue(adjustValue(element, source));
		} else {
			String zoneMethod = "";
			ModelMethod m = parameter.getOwner().getMethod();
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
			
			// A category with no zone method leaves the string empty, and the element's own
			// parameter value is used.
			if(zoneMethod.length() >0) {
				// A configuration must exist for the chosen zone method. The result is
				// dereferenced without a null check.
				ZoneConfiguration config = b.getZoneConfiguration(zoneMethod);
				BasinZone zone = config.findElementByKey(zoneId);
				if(zone== null) {
					value = source.getParameterValue((BaseParameter) parameter);
				}else {
					// Arguments are passed so the override is looked up under the zone name while
					// the fallback value comes from the basin element zoneId.
					value = computeValue(zoneId,zone.getName(), parameter);
				}
			}else {
				value = source.getParameterValue((BaseParameter) parameter);
			}
			
		}
		return value;
	}
	public ParameterValue getDefaultValue(String elementName, ModelParameter parameter) {
		ParameterValue value;
		BasinElement source = getBasin().findElementByName(elementName);
		if (source != null) {
			value = source.getParameterValue((BaseParameter) parameter);
		} else {
			// With no matching element, an empty HecDouble stands in for the parameter value.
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
	private Map<OverrideCategory, Map<OverrideKey, OverrideRecord>> getOverrideMap() {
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
		boolean value = false;

		OverrideCategory key;
		MethodCategory type = method.getCategory();
		switch (type) {
		case LOSS_RATE:
			key = OverrideCategory.LOSS_RATE_ELEMENT;
			break;
		case TRANSFORM:
			key = OverrideCategory.TRANSFORM_ELEMENT;
			break;
		case BASEFLOW:
			key = OverrideCategory.BASEFLOW_ELEMENT;
			break;
		case CHANNEL_ROUTE:
			key = OverrideCategory.REACH_ROUTING_ELEMENT;
			break;
		case SNOW:
			key = OverrideCategory.SNOW_ELEMENT;
			break;
		default:
			// Only these five method categories can carry overrides. Any other category is
			// rejected.
			throw new IllegalArgumentException("ForecastAlternative.isZoneAdjustmentOverridden: method category = " + type);
		}		

		// elementsByZone must hold a map for the category. The scan stops at the first key whose
		// element name and parameter method both match.
		Iterator<OverrideKey> entries = elementsByZone.get(key).keySet().iterator();
		while (entries.hasNext()) {
			OverrideKey entry = entries.next();
			if (DataUtil.getCollator().equals(elementName, entry.getElementName())) {
				if (entry.getParameter().getMethod().equals(method)) {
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
		
		MethodCategory category = parameter.getMethod().getCategory();
		OverrideCategory key = overrideCategoryOf(category);

		if (key != null) {
			int changed = 0;

			// The element is marked dirty only when the stored overrides actually changed.
			// Repeating the same value leaves the dirty state alone.
			if (putOverride(key, elementName, parameter, type, value)) {
				setOverrideDirty(category, elementName, true);
			}
		}		
	}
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

		// An unmapped category, a missing configuration or an unknown zone name makes this return
		// an empty list rather than fail.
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
		OverrideCategory key = zoneCategoryOf(parameter.getMethod().getCategory());

		if (key != null) {
			// Unlike setOverride, zone-level changes here never mark anything dirty.
			putOverride(key, elementName, parameter, type, value);
		}
	}
	/**
	 * Removes the element override of the parameter for this basin element.
	 * @param elementName the element name of the basin element
	 * @param parameter the model parameter whose override is removed
	 */
	public void removeOverride(String elementName, ModelParameter parameter) {
		MethodCategory category = parameter.getMethod().getCategory();

		OverrideCategory key = overrideCategoryOf(category);
		if (key != null) {
			int changed = 0;

			if (deleteOverride(key, elementName, parameter)) {
				this.setOverrideDirty(category, elementName, true);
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
		MethodCategory category = parameter.getMethod().getCategory();

		OverrideCategory key = overrideCategoryOf(category);
		if (key != null) {
			int changed = 0;
			if (removeAndRestoreOverride(key, elementName, parameter)) {
				this.setOverrideDirty(category, elementName, true);
			}
		}
	}
	/**
	 * Removes an override by category
	 * @param elementName the element name
	 * @param parameter The model parameter
	 */
	public void removeOverrideByCategory(String elementName, ModelParameter parameter) {
		OverrideCategory key = zoneCategoryOf(parameter.getMethod().getCategory());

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
		OverrideCategory category = zoneCategoryOf(modelMethod.getCategory());
		
		Set<OverrideKey> keys = elementsByZone.get(category).keySet();
		List<ModelParameter> parameters = new ArrayList<>(5);
		// Matching parameters are gathered first and removed after the loop. Removing inside the
		// loop would change the key set being iterated.
		for(OverrideKey key : keys) {
			if(DataUtil.getCollator().equals(elementName, key.getElementName())) {
				if (key.getParameter().getMethod().equals(modelMethod)) {
					ModelParameter adjustedParameter = new ModelParameter(key.getParameter(), new ParameterValue());
					// The copy keeps the stored key's index, so deleteOverride rebuilds an equal
					// OverrideKey and finds the entry.
					adjustedParameter.setIndex(key.getIndex());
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
		MethodCategory category = parameter.getMethod().getCategory();
		OverrideCategory key = zoneCategoryOf(category);

		if (key != null) {
			int changed = 0;
			if (removeAndRestoreOverride(key, zoneMethod, parameter)) {
				ZoneConfiguration config = zoneConfigurationFor(category);

				// The dirty flag is set under the zone element's name. It is skipped when the
				// category has no configuration or the key maps to no zone.
				if(config != null) {
					BasinZone zoneElement = config.findElementByKey(zoneMethod);
					if(zoneElement != null) {//make sure method exists in zone
						this.setOverrideDirty(category, zoneElement.getName(), true);		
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
	private boolean putOverride(OverrideCategory key, String zoneId, ModelParameter parameter, AdjustmentType type,
			HecDouble value) {
		boolean result = false;
		// entriesLock is reentrant. A thread holding it can call deleteOverride from here, and can
		// reach this method again through removeAndRestoreOverride and setOverrideByCategory,
		// without blocking itself.
		entriesLock.lock();
		try {
			// An adjustment type of NONE means remove the stored override. The result is true only
			// if one existed.
			if (type.equals(AdjustmentType.NONE)) {
				if (deleteOverride(key, zoneId, parameter)) {
					result = true;
				}
			} else {

				Descriptor owner = parameter.getOwner();
				int index = parameter.getIndex();
				OverrideKey model = new OverrideKey(zoneId, owner, index);
				// Make sure this parameter is not already stored
				Map<OverrideKey, OverrideRecord> entries = this.elementsByZone.get(key);
				if (entries.containsKey(model)) {
					// Map contains the parameter, keep track of data changes
					OverrideRecord element = entries.get(model);
					boolean keysDifferent = false;
					boolean valueDifferent = false;

					if (!element.getElementName().equals(zoneId)) {
						element.setElementName(zoneId);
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
					if (!element.getValue().matches(value.value())) {
						element.setValue(value);
						valueDifferent = true;
					}

					// With only key fields changed, the record is updated and then notified. With
					// a changed value, only the notify call is made.
					if (keysDifferent || valueDifferent) {
						if (key.isZone()) {
							if (!valueDifferent) {
								this.updateZoneRecord(element);
							}
							this.notifyZoneRecord(element);
						} else {
							if (!valueDifferent) {
								this.updateRecord(element);
							}
							this.notifyRecord(element);
						}
						
						result = true;
					}
				} else {
					// A new record takes its zone flag from the category, so zone and element
					// records go to the matching add call.
					OverrideRecord element = new OverrideRecord(this);
					element.setZone(key.isZone());
					element.setElementName(zoneId);
					element.setParameter(parameter);
					element.setAdjustmentType(type);
					element.setValue(value);
					entries.put(model, element);
					if (key.isZone()) {
						this.addZoneRecord(element);
					} else {
						this.addRecord(element);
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
	private boolean deleteOverride(OverrideCategory key, String zoneId, ModelParameter parameter) {
		boolean result = false;
		entriesLock.lock();
		try {
			Descriptor owner = parameter.getOwner();
			int index = parameter.getIndex();
			OverrideKey model = new OverrideKey(zoneId, owner, index);
			Map<OverrideKey, OverrideRecord> entries = this.elementsByZone.get(key);
			OverrideRecord foundOverride = entries.get(model);
			if (foundOverride != null) {
				OverrideRecord element = entries.remove(model);
				if (element != null) {
					if (key.isZone()) {
						this.removeZoneRecord(element);
					} else {
						this.removeRecord(element);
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
	private boolean removeAndRestoreOverride(OverrideCategory key, String zoneId, ModelParameter parameter) {
		boolean result = false;
		entriesLock.lock();
		try {
			Descriptor owner = parameter.getOwner();
			int index = parameter.getIndex();
			OverrideKey model = new OverrideKey(zoneId, owner, index);
			Map<OverrideKey, OverrideRecord> entries = this.elementsByZone.get(key);
			OverrideRecord foundOverride = entries.get(model);
			// An entry must exist for this key, since foundOverride is dereferenced without a
			// check. Records that are not fixed are left in place, and the method returns false.
			if (foundOverride.isFixed()) {
				OverrideRecord element = entries.remove(model);
				if (element != null) {

					if (key.isZone()) {
						this.removeZoneRecord(element);
					} else {
						this.removeRecord(element);
						// A fixed element-level override is not simply dropped. Its type and
						// amount are put back as a zone-level override under the same name. This
						// re-enters entriesLock on the same thread, which the reentrant lock
						// allows.
						setOverrideByCategory(zoneId, parameter, element.getAdjustmentType(),
								element.getValue().getAmount());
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
		OverrideCategory category = overrideCategoryOf(parameter.getMethod().getCategory());
		
		OverrideRecord element= this.findElement(elementName, parameter);
		if (element != null) {
			// A fixed override is left untouched. Only a non-fixed record is replaced by a factor
			// copy.
			if(!element.isFixed()) {
				OverrideRecord record = new FactorOverrideRecord(element, this);
				storeOverride(category, elementName,  record);
			}
		} else {
			// A brand-new factor record is flagged as a zone record and stored without a value.
			OverrideRecord newElement = new FactorOverrideRecord(this);
			newElement.setZone(true);
			newElement.setElementName(elementName);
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
		OverrideCategory category = zoneCategoryOf(parameter.getMethod().getCategory());
	
		OverrideRecord element = findElementByType(elementName, parameter);
		if(element != null) {
			if(!element.isFixed()) {
				OverrideRecord record = new FactorOverrideRecord(element, this);
				storeOverride(category, elementName,  record);
			}
		}else {
			OverrideRecord newElement = new FactorOverrideRecord(this);
			newElement.setOverrideZone(true);
			newElement.setElementName(elementName);
			newElement.setParameter(parameter);
			newElement.setAdjustmentType(AdjustmentType.VALUE);
			// A new value override starts from the element's current parameter value. For an
			// unknown element that is an empty HecDouble.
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
	private boolean storeOverride(OverrideCategory key, String elementName, OverrideRecord newElement ) {
		int changed = 0;
		boolean result = false;
		entriesLock.lock();
		try {
			Descriptor owner = newElement.getParameter().getOwner();
			int index = newElement.getParameter().getIndex();
			OverrideKey model = new OverrideKey(elementName, owner, index);
			// Make sure this parameter is not already stored
			Map<OverrideKey, OverrideRecord> entries = this.elementsByZone.get(key);
			if (entries.containsKey(model)) {
				// An existing entry under the same key is replaced outright by newElement, and
				// listeners get an update and then a notify.
				entries.put(model, newElement);
				if(key.isZone()) {
					updateZoneRecord(newElement);
					notifyZoneRecord(newElement);
				}else {
					updateRecord(newElement);
					notifyRecord(newElement);
				}
				result = true;
			}else {
				entries.put(model, newElement);
				if(key.isZone()) {
					addZoneRecord(newElement);
				}else {
					addRecord(newElement);
				}
				// Both branches store the record, so this method always returns true.
				result = true;
			}
		}finally {
			entriesLock.unlock();
		}
		return result;
	}
	

}
