package hms.model.met.radiation.shortwave;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;
import hms.model.data.DataSource2;
import hms.model.data.DssPathnameBuilder;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentInterface;
import hms.model.met.MetComponentBase;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.interpolation.InterpolationSettings;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for components that implement a shortwave radiation method
 *
 */
public abstract class ShortwaveComponent extends MetComponentBase implements MetComponentInterface {
	private static final Logger LOGGER = Logger.getLogger(ShortwaveComponent.class.getName());
	
	//Constructors
	/**
	 * @param parent
	 */
	ShortwaveComponent(MetModel parent) {
		super(parent);
	}
	
	/**
	 * @param other
	 * @param parent
	 */
	ShortwaveComponent(ShortwaveComponent other, MetModel parent) {
		super(parent);
		// The returned method is discarded; the lookup does not change the new component's state.
		lookupComponent(other.getName());
	}

	/**
	 * @param type ShortwaveType
	 * @param parent MetModel
	 * @return new, blank ShortwaveComponent
	 */
	public static ShortwaveComponent create(final ShortwaveType type, MetModel parent) {
		ShortwaveComponent result;
    	switch(type) {
		case NO_SHORTWAVE:
			result = new NoShortwaveController(parent);
			break;
			
		case BRISTOW_CAMPBELL:
    		result = new ShortwaveSection(parent);
    		break;
    		
    	case FAO_56_SORTWAVE:
    		result = new Fao56ShortwaveMethod(parent);
    		break;
    		
    	case GAGE_SHORTWAVE:
    		result = new GageShortwaveMethod(parent);
    		break;
    		
    	case GRID_SHORTWAVE:
    		result = new GridShortwaveComponent(parent);
    		break;
    		
    	case GRIDDED_BRISTOW_CAMPBELL:
    		result = new GriddedBristowCampbell(parent);
    		break;
    		
    	case GRIDDED_HARGREAVES:
    		result = new GriddedHargreavesMethod(parent);
    		break;
    		
    	case HARGREAVES:
    		result = new HargreavesMethod(parent);
    		break;
    		
    	case SHAPIRO_SHORTWAVE:
    		result = new ShapiroShortwaveComponent(parent);
    		break;
    		
    	case INTERPOLATED_SHORTWAVE:
            result = new InterpolatedShortwaveController(parent);
            break;
            
    	case REDUCED_SOLAR_CONSTANT:
    	    result = new ReducedSolarConstantComponent(parent);
    	    break;
    	    
		// An unmapped type falls back to no shortwave and reports an error rather than returning
		// null.
		default:
			result = new NoShortwaveController(parent);
			Object[] data = new Object[1];
			data[0] = type.toString();
			ErrorProcessor.notifyError(20377, data, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    	}
    	return result;
		
	}

	/**
	 * @param other ShortwaveComponent
	 * @param parent MetModel
	 * @return new ShortwaveComponent instance copied from the source
	 */
	public static ShortwaveComponent copy(final ShortwaveComponent other, MetModel parent) {
		ShortwaveType myType = other.getType(); 
		ShortwaveComponent result;
		switch(myType) {
			case NO_SHORTWAVE:
				result = new NoShortwaveController(other, parent);
				break;
				
			case BRISTOW_CAMPBELL:
	    		result = new ShortwaveSection((ShortwaveSection)other, parent);
	    		break;
	    		
	    	case FAO_56_SORTWAVE:
	    		result = new Fao56ShortwaveMethod((Fao56ShortwaveMethod)other, parent);
	    		break;
	    		
	    	case GAGE_SHORTWAVE:
	    		result = new GageShortwaveMethod(other, parent);
	    		break;
	    		
	    	case GRID_SHORTWAVE:
	    		result = new GridShortwaveComponent((GridShortwaveComponent)other, parent);
	    		break;
	    		
	    	case GRIDDED_BRISTOW_CAMPBELL:
	    		result = new GriddedBristowCampbell((GriddedBristowCampbell)other, parent);
	    		break;
	    		
	    	case GRIDDED_HARGREAVES:
	    		result = new GriddedHargreavesMethod((GriddedHargreavesMethod)other, parent);
	    		break;
	    		
	    	case HARGREAVES:
	    		result = new HargreavesMethod((HargreavesMethod)other, parent);
	    		break;
	    		
	    	case SHAPIRO_SHORTWAVE:
	    		result = new ShapiroShortwaveComponent((ShapiroShortwaveComponent)other, parent);
	    		break;
	    		
	    	case INTERPOLATED_SHORTWAVE:
	    	    InterpolationSettings settings = ((InterpolatedShortwaveController)other).getSource();
	            result = new InterpolatedShortwaveController(settings, other, parent);
	            break;
	            
    	    case REDUCED_SOLAR_CONSTANT:
    	        result = new ReducedSolarConstantComponent((ReducedSolarConstantComponent)other, parent);
    	        break;
	            
	    	default:
	    		// Unlike create, copy throws for an unmapped type instead of falling back.
	    		throw new IllegalArgumentException("Radiation method = "+myType);
		}
		return result;
	}
	
	@Override
	public final MetComponentType2 getMetType() {
		return MetComponentType2.SHORTWAVE_RADIATION;
	}

	@Override
	public boolean isGridded() {
		return getType().isGridded();
	}
	
	@Override
	public boolean isNonGridded() {
		return !isGridded();
	}

	/**
	 * @return subclass implementation(s) must return an appropriate {@link ShortwaveType} enum value
	 */
	public abstract ShortwaveType getType();
	
	public void attachAll(Collection<MetComponent> components) {
		for(MetComponent component : components)
			component.setShortwaveRadiation(this);
	}

	/**
	 * @param parent MetComponent
	 * @return subclass implementation(s) must return a new ShortwaveRadiationMethod instance
	 */
	public abstract ShortwaveRadiationMethod createComponent(MetComponent parent);
	
	/**
	 * copy a {@link ShortwaveRadiationMethod} instance for use by a copied MetComponent instance
	 * @param method ShortwaveRadiationMethod to be copied
	 * @param parent MetComponent parent of the resulting copy
	 * @return subclass implementation(s) must return the copied method instance 
	 */
	public abstract ShortwaveRadiationMethod copyComponent(ShortwaveRadiationMethod method, MetComponent parent);

	/**
	 * @param componentList components whose shortwave methods are validated
	 * @return the number of errors found
	 */
	public int countErrors(List<? extends MetComponent> componentList) {
		int count = 0;
		Object[] data = new Object[1];
		data[0] = getType().getDisplayName();
		
		// Methods needing temperature cannot run when the met model has no temperature method.
		if(isTemperatureRequired() && getModel().getTemperatureType().equals(AirTemperatureType.NO_TEMPERATURE)) {
			reportError(21901, data, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}
		for(MetComponent component: componentList) {
			count += component.getShortwaveMethod().validate();
		}
		return count;
	}

	/**
	 * @return true for the methods that compute shortwave radiation from the air temperature
	 */
	public boolean isTemperatureRequired() {
		switch (getType()) {
			case BRISTOW_CAMPBELL:
			case HARGREAVES:
			case GRIDDED_BRISTOW_CAMPBELL:
			case GRIDDED_HARGREAVES:
				return true;
			default:
				return false;
		}
	}

	/**
	 * @param componentList components whose shortwave methods are validated
	 * @return the number of errors found
	 */
	public int validate(List<? extends MetComponent> componentList) {
		return countErrors(componentList);
	}

	@Override
	public int countOf(List<BasinElement2> basinElements) {
		return 0;
	}
	
	/**
	 * Initializes the shortwave method of each component
	 * @param componentList List<? extends MetComponent>
	 */
	public void setupSeries(List<? extends MetComponent> componentList) {
		ShortwaveRadiationMethod method;
		for(MetComponent component: componentList) {
			method = component.getShortwaveMethod();
			method.setupSeries();
		}
	}

	/**
	 * Computes the shortwave series of the listed components
	 * @param componentList List of {@link MetComponent}
	 * @param componentKey component key
	 * @param outputs Set<MetComponentType2> of types already computed
	 */
	public abstract void computeAll(List<? extends MetComponent> componentList, String componentKey, Set<MetComponentType2> outputs);
	
	/**
	 * @param destinationElem
	 * @param timeStep
	 * @return the value for the specified {@link Element2} and {@link TimeStep}
	 */
	public abstract double getValueFor(Element2 destinationElem, TimeStep timeStep);
	
	/**
	 * @param destinationElem
	 * @param timeStep
	 * @return the alternate value for the specified {@link Element2} and {@link TimeStep}
	 */
	public double getAltValueFor(Element2 destinationElem, TimeStep timeStep) {
		return Double.NaN;
	}
	
	
	/**
	 * @param basinElements		{@link Element2} on which the data will be acquired
	 * @param timeStep			{@link TimeStep} to be retrieved.
	 * @return a double[] indexed to match the index of each {@link Element2} in basinElements; the value
	 * 		   of the shortwave data at the {@link Element2} associated with that index.
	 */
	public double[] getValuesFor(Element2[] basinElements, TimeStep timeStep) {
		double[] result = new double[basinElements.length];
		Arrays.fill(result, Double.NaN);
		return result;
	}
	
	/*
	 * Hooks the shortwave methods override: capability flags (false here) and data-source
	 * callbacks (nothing to do here).
	 */

	/** Whether the method can be used in this program. */
	public boolean isSupported() {
		return false;
	}

	/** Whether the method can be chosen: the same as isSupported. */
	public boolean isAvailable() {
		return isSupported();
	}

	/** Whether the method computes daily values only. */
	public boolean isDailyOnly() {
		return false;
	}

	/** Adds the data this method depends on to the data source. */
	public void setDependencies(DataSource2 dataSource) {
	}

	/** Adds the data references of this method to the data source. */
	public void registerDataReference(DataSource2 dataSource) {
	}

	/** Checks the data source for the data this method needs. */
	public void validateDataSource(DataSource2 dataSource) {
	}

	/** Lets go of the data this method took from the data source. */
	public void clearDataSource(DataSource2 dataSource) {
	}

	/**
	 * Convenience method to deference the parent component at the supplied key
	 * @param componentKey String
	 * @return the {@link MetComponent}'s {@link ShortwaveRadiationMethod}
	 */
	ShortwaveRadiationMethod lookupComponent(final String componentKey) {
		MetComponent parent = this.getMetModel().getComponent(componentKey);
		if (parent != null)
			return parent.getShortwaveMethod();
		
		return null;
	}
	
	/**
	 * Passes the data source to every component of the met model
	 * @param dataSource {@link DataSource2}
	 */
	@Override
	public void setDataSource(DataSource2 dataSource) {
		
		// Every component of the met model gets the data source, not only shortwave ones.
		for(MetComponent2 comp2: getModel().getAllComponents()) {
			comp2.setDataSource(dataSource);
		}
	}

	/**
	 * @param componentList basin List<MetComponent> to be iterated over 
	 * @return the latest defined time over the components' {@link ShortwaveRadiationMethod}s,
	 * undefined if none is defined
	 */
    @Override
    public HecTime getDataTime(List<?> componentList) {
        // The result starts undefined and is returned undefined if no method has a defined compute
        // or data end time.
        HecTime result = new HecTime(10);

        for (Object objComp : componentList) {
            try {
                ShortwaveRadiationMethod method = ((MetComponent) objComp).getShortwaveMethod();
                if(method.getComputeEndTime().isDefined()) {
                    if(!result.isDefined()) {
                        result.set(method.getComputeEndTime());
                    } else if (result.lessThan(method.getComputeEndTime())) {
                        result.set(method.getComputeEndTime());
                    }
                }
                if(method.getDataEndTime().isDefined()) {
                    if(!result.isDefined()) {
                        result.set(method.getDataEndTime());
                    } else if (result.lessThan(method.getDataEndTime())) {
                        result.set(method.getDataEndTime());
                    }
                }
            } catch (NullPointerException | ClassCastException ex) {
                LOGGER.log(Level.WARNING, ex, ex::getMessage);
            }
        }
        return result;
	}

	/**
	 * Override of {@link MetComponentBase} that also marks every shortwave component
	 * of the met model as complete.
	 */
	@Override
	public void markComplete() {
		// Disabled components are not marked, and neither are the other shortwave components.
		if(isEnabled()) {
			super.markComplete();
			List<MetComponent2> shortwaveComps = getComponentsOfType();
			shortwaveComps.forEach( shortwaveComp -> { shortwaveComp.invalidate(); } );
		}
	}
	
	@Override
	public boolean hasAllRecords(Project2 project, List<MetComponent2> comps2List) {
		int writeInterval = project.getTimeInterval();
		HecTime recordTime = new HecTime(project.getStartTime());
		// The first record checked is one interval after project start, matching the
		// end-of-interval stamps of the records.
		recordTime.addMinutes(writeInterval);
		HecTime timeFrameEnd = new HecTime(project.getEndTime());
		
		String output = getModel().getDssFile();
		
		HecDataManager recorderDss = new HecDataManager(output);
		DssPathnameBuilder mask = new DssPathnameBuilder(recorderDss.getDssFileVersion());
		boolean generateAll = true;
		//For each of these I need to scan for data...
		for (MetComponent2 comp2 : comps2List) {
			String firstMemberDest = ((ShortwaveRadiationMethod)comp2).getShortwaveSeries().getPathname();
			DSSPathname dp = new DSSPathname(firstMemberDest);
			mask.setAPart(dp.aPart());
			mask.setBPart(dp.bPart());
			mask.setCPart(dp.cPart());
			mask.setFPart(dp.fPart());
			mask.setIntervalMinutes(writeInterval);
			
			for (String dssPath : mask.buildPathnames(recordTime, timeFrameEnd)) {
				// One missing record in any component's path range makes the whole result false,
				// and the scan stops there.
				if(!recorderDss.recordExists(dssPath)) {
					//The range of time dates is not fully populated. Not all records exist.
					//Early exit.
					generateAll = false;
					break;
				}
			}
			if(!generateAll) {
				break; //early break.
			}
		}
		
		recorderDss.done();
		return generateAll;
	}
	
	
	public abstract void readParametersSection(List<ParsedLine> tokens);
	
	public int writeSection(PrintWriter writer) {
		writer.println();
		writer.println("Shortwave Radiation Method Parameters: " + 
			           getType().toString());

		writeProperties(writer);
		return 0;
	}
    

    /**
     * Sets the values of this shortwave component on the elements of the supplied subbasins
     *
     * @param selectedLocations
     * @param timeStep
     *
     * @return
     */
    public int applyToBasins(List<Subbasin> selectedLocations,
                             TimeStep timeStep) {
        int errors = 0;
        for (Subbasin subbasin : selectedLocations) {
            // Only gridded subbasins are updated; the returned error count is always 0.
            if (subbasin.getGridCells() != null) {
                for (BasinBase basin : subbasin.getSubbasinList()) {
                    Element2 sourceElem = basin.getElement();
                    double value = getValueFor(sourceElem, timeStep);
                    double altValue = getAltValueFor(sourceElem, timeStep);
                    basin.setSolarRadiation(value);
                    basin.setAltShortwave(altValue);
                }
            }
        }

        return errors;
    }

    private List<MetComponent2> getComponentsOfType() {
        return this.getMetModel().getComponents(getMetType());
    }

}
