package hms.model.blend;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.BasinModel;
import hms.model.basin.Reservoir;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.Subbasin;
import hms.model.data.SeriesKind;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class Forecast extends hms.model.project.ComputeBase implements Comparable {

	private static final Logger logger = Logger.getLogger(Forecast.class.getName());

	private String basinId;
	private String baseflowMethod;
	/** Mutual exclusion lock */
	private ReentrantLock lock4 = new ReentrantLock();
	private String reservoirId;
	private String baseflowMethod2;
	private String routingMethod;
	private String snowMethod;
	private Map<ParameterKey, ElementBase> baseValueMap;
	private Map<ParameterKey, ElementBase> blendMap;
	private Map<String, InitialBaseflow> subbasinModels;
	private Map<CacheKey, SoilMoistureAdjustment> elementStates;
	private boolean adjustmentsEnabled;

	private LinkValidator basin;
	private LinkTarget secondLinkTarget;
	private BlendRecomputeHook baseflowElementId;
	private ComputeChangeListener fourthLinkTarget;
	List<SpecifiedOutflowTracker> reachHandles;
	private ValueSource dataSource;
	private hms.model.project.OutputControlMode units;

	/**
	 * Checks the overrides tied to the loss method against the basin model. The other four
	 * validate methods follow the same steps, each with its own method name and pair of element
	 * maps. Every warning goes to the display list and none of them stops the check.
	 */
	private void validateFirstTargetLinks(hms.model.basin.BasinModel2 basinModel) {
		String lossName = getLossMethod();
		// An empty method name means nothing is checked and no override is removed.
		if (lossName.length() > 0) {
			ZoneConfiguration zone = basinModel.findZone(lossName);
			// When the named zone is missing, one warning is raised and every override is left in
			// place. Only a zone that is found can prune overrides.
			if (zone == null) {
				Object[] ancArray = new Object[2];
				ancArray[0] = lossName;
				ancArray[1] = basinModel.name();
				ErrorProcessor.notifyError(15017, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			} else {
				java.util.Map map = getInfiltrationElements();
				Iterator it1 = map.keySet().iterator();
				while (it1.hasNext()) {
					Object obj = it1.next();
					ElementBase vmValue = (ElementBase)map.get(obj);
					String elementName = vmValue.getLabel();
					// Overrides in this first map must name an element of the zone. The second map
					// below is checked against the whole basin model instead.
					if (zone.getElementByName(elementName) == null) {
						Object[] ancArray = new Object[2];
						ancArray[0] = elementName;
						ancArray[1] = lossName;
						ErrorProcessor.notifyError(15018, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						// The override is removed before its follow-up message is sent. The same
						// array is then refilled with the parameter description and the element
						// name.
						removeOverride(elementName, vmValue.getParameter());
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
					// Elements here only need to exist somewhere in the basin model, not in the
					// zone.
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
	 * Same steps as the loss check, using the transform method, the surface map and the routing
	 * map.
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
				Iterator it1 = map.keySet().iterator();
				while (it1.hasNext()) {
					Object obj = it1.next();
					ElementBase vmValue = (ElementBase)map.get(obj);
					String elementName = vmValue.getLabel();
					if (zone.getElementByName(elementName) == null) {
						Object[] ancArray = new Object[2];
						ancArray[0] = elementName;
						ancArray[1] = transformName;
						ErrorProcessor.notifyError(15018, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						removeOverride(elementName, vmValue.getParameter());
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
	 * Same steps, using the baseflow method, the transform map and the precipitation map.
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
				Iterator it1 = map.keySet().iterator();
				while (it1.hasNext()) {
					Object obj = it1.next();
					ElementBase vmValue = (ElementBase)map.get(obj);
					String elementName = vmValue.getLabel();
					if (zone.getElementByName(elementName) == null) {
						Object[] ancArray = new Object[2];
						ancArray[0] = elementName;
						ancArray[1] = baseflowName;
						ErrorProcessor.notifyError(15018, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						removeOverride(elementName, vmValue.getParameter());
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
	 * Same steps, using the routing method and the baseflow map. A missing evaporation element
	 * raises 15022/15023 instead of 15020/15021.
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
				Iterator it1 = map.keySet().iterator();
				while (it1.hasNext()) {
					Object obj = it1.next();
					ElementBase vmValue = (ElementBase)map.get(obj);
					String elementName = vmValue.getLabel();
					if (zone.getElementByName(elementName) == null) {
						Object[] ancArray = new Object[2];
						ancArray[0] = elementName;
						ancArray[1] = routingName;
						ErrorProcessor.notifyError(15018, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						removeOverride(elementName, vmValue.getParameter());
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
	 * Same steps, using the snow method and the temperature map. Missing grid elements also raise
	 * 15022/15023.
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
				Iterator it1 = map.keySet().iterator();
				while (it1.hasNext()) {
					Object obj = it1.next();
					ElementBase vmValue = (ElementBase)map.get(obj);
					String elementName = vmValue.getLabel();
					if (zone.getElementByName(elementName) == null) {
						Object[] ancArray = new Object[2];
						ancArray[0] = elementName;
						ancArray[1] = snowName;
						ErrorProcessor.notifyError(15018, ancArray, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						removeOverride(elementName, vmValue.getParameter());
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
		InitialReachOutflow initialReachOutflow;
		BasinModel reach;
		// Detach and drop the old trackers
		Iterator it1 = reachHandles.iterator();
		while (it1.hasNext()) {
			Object obj = it1.next();
			SpecifiedOutflowTracker handle = (SpecifiedOutflowTracker)obj;
			// Each old tracker is detached before the list is cleared, so only the trackers built
			// below stay attached to this forecast.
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
			// Only reaches whose route variable is specified outflow get an initial outflow entry.
			if (reach.getRoute().getVariableType().equals(hms.model.basin.routing.VariableType.SPECIFIED_OUTFLOW)) {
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
						// An existing entry is kept under the reach name, so values already set on
						// it carry over. A new one is built only when none exists.
						if (initialReachOutflow == null) {
							initialReachOutflow = createEntryFromBasin(reach);
							theMap.put(reach.getName(), initialReachOutflow);
						}
						// Every entry that is kept or built is bound to the current reach object,
						// not to whatever it was bound to before.
						initialReachOutflow.bindBasin(reach);
						break;
					case UNSPECIFIED_ROUTE:
						// An unspecified route gets no new entry. An entry already stored under
						// its name is left alone here.
						break;
					default:
						// Any route method not listed above ends the rebuild with an exception.
						// Entries and trackers processed up to then stay as they are.
						throw new IllegalArgumentException("Unknown route method: " + reach.getRouteMethod());
				}
			}
			// A tracker is made for every reach, whatever its variable type.
			SpecifiedOutflowTracker routeHandles = new SpecifiedOutflowTracker(reach, this);
			reachHandles.add(routeHandles);
		}
		// out of all the reaches, are there any old entries to remove?
		Iterator it3 = theMap.keySet().iterator();
		while (it3.hasNext()) {
			Object obj = it3.next();
			String reachName = (String)obj;
			reach = (BasinModel)basinModel.findElementByName(reachName);
			// Entries are dropped when the reach no longer exists under that name, or no longer
			// uses specified outflow.
			if (reach == null) {
				theMap.remove(reachName);
			} else if (!reach.getRoute().getVariableType().equals(hms.model.basin.routing.VariableType.SPECIFIED_OUTFLOW)) {
				theMap.remove(reachName);
			}
		}
	}

	/**
	 * Brings the initial baseflow entries in line with the subbasins of the basin model.
	 */
	private void syncSubbasinModels(hms.model.basin.BasinModel2 basinModel) {
		java.util.Map theMap = getSubbasinModels();
		Iterator it1 = basinModel.getElementsOfType(hms.model.project.ElementType.SUBBASIN).iterator();
		while (it1.hasNext()) {
			Object obj = it1.next();
			Subbasin subbasin = (Subbasin)obj;
			InitialBaseflow subbasinObject = (InitialBaseflow)theMap.get(subbasin.getName());
			if (subbasinObject == null) {
				// A null result means the subbasin gets no entry at all.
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
				theMap.remove(subbasinName);
			} else {
				InitialBaseflow subbasinObject = (InitialBaseflow)theMap.get(subbasinName);
				// Entries that still have a subbasin keep their values and only have their
				// handlers rebound to it.
				if (subbasinObject != null) {
					//still exists make sure our property handlers are correct
					subbasinObject.updateHandlers(subbasin);
				}
			}
		}
	}

	private void syncReservoirModels(hms.model.basin.BasinModel2 basinModel) {
		java.util.Map theMap = getEntries();
		Iterator it1 = basinModel.getElementsOfType(hms.model.project.ElementType.RESERVOIR).iterator();
		while (it1.hasNext()) {
			Object obj = it1.next();
			Reservoir reservoir = (Reservoir)obj;
			// Only reservoirs with routing enabled get an entry.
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
				theMap.remove(reservoirName);
			} else if (!reservoir.isRoutingEnabled()) {
				theMap.remove(reservoirName);
			} else {
				// This loop also reaches the entries created in the first loop, so new and old
				// entries both get attached to their reservoir.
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
		updateLastModified(time);
	}

	/**
	 * Finds the entry in the map with the given name
	 * @param map the entries by key
	 * @param name the entry name
	 */
	private static SoilMoistureAdjustment findEntryByName(Map<CacheKey, SoilMoistureAdjustment> map, String name) {
		// This is a linear scan using the collator, so names that it counts as equal match even
		// when they differ as strings. The first match in iteration order is returned. An empty
		// map, or no match, gives null.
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
	public hms.model.project.OutputControlMode getUnits() {
        return units;
	}

	public void setUnits(hms.model.project.OutputControlMode newUnits) {
		// Setting the same units again returns early, so the export is not updated and no units
		// change is reported.
		if (units.equals(newUnits))
			return;
		units = newUnits;
		// Pass the units on to the data export
		getDataExport().updateUnits(units);
		notifyUnitsChanged(units);
	}

	@Override
	public boolean matchesSpec(SeriesKind kind, String partB) {
		// Until the forecast is ready, nothing matches. Once ready, only observed flow matches,
		// and partB is not consulted.
		if (isReady())
			return SeriesKind.OBSERVED_FLOW.equals(kind);
		return false;
	}

	/**
	 * Compares this forecast with another and returns a negative number, zero,
	 * or a positive number indicating the correct ordering
	 * @param other the other forecast
	 * @see Comparable#compareTo(Object)
	 */
	@Override
	public int compareTo(Object other) {
		// An argument that is not a Forecast throws ClassCastException.
		return compareForecast((Forecast)other);
	}

}
