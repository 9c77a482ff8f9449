/*
 * Keeps a Muskingum travel time and attenuation value for each grain type and uses them to route
 * sediment mass through the subreaches of a reach. The parameters are read from parsed project
 * lines, checked, printed as a summary and changed through setters, and each real change marks the
 * basin modified and notifies GrainRouterListener listeners. Routing needs attachElement to run
 * first, since it sizes and seeds the per-subreach arrays of previous inflows and outflows. route
 * then reads and updates those arrays in place, one subreach index per call.
 */
package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.data.ProjectDataRegistry;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Sediment router that uses the Muskingum equation for each grain type.
 *
 */
public class GrainSedimentRouter extends SedimentRouter {
    
    private static final Logger logger = Logger.getLogger(GrainSedimentRouter.class.getName());

    /**
     * Both maps get an entry for every GrainType, including UNSPECIFIED, in each constructor, so
     * get never returns null for a grain type.
     */
    private final Map<GrainType, ParameterValue> travelTimes;
    private final Map<GrainType, ParameterValue> attenuations;

    /** Number of subreaches. */
    private int subreachCount;
    
    /** Previous timestep outflow values. */
    private ValueArray previousOutflows[];
    
    /** Previous timestep inflow values. */
    private ValueArray previousInflows[];

    /**
     * Constructs the Muskingum sediment router for the specified parent.
     *
     * @param p the parent for construction
     */
    public GrainSedimentRouter(DepositionContext p) {
        super(p);
        // The owner's precision becomes the decimal count of every new parameter value.
        int decimals = p.getOwner().getPrecision();
        
        travelTimes = new EnumMap<>(GrainType.class);
        attenuations = new EnumMap<>(GrainType.class);
        
        for (GrainType grainType : GrainType.values()) {
        	// Each default uses the same arguments that getAttenuation and getTravelTime fall back
        	// to.
        	ParameterValue pv = new ParameterValue(0.0, 0.5, 4, UnitDimension.NON_DIMENSIONAL, "", "");
            pv.setDecimals(decimals);
            attenuations.put(grainType, pv);

            pv = new ParameterValue(0.016, 150.0, 4, UnitDimension.NON_DIMENSIONAL, "HR", "HR");
            pv.setDecimals(decimals);
            travelTimes.put(grainType, pv);
        }
    }

    /**
     * Copy constructor.
     *
     * @param that the original to be copied
     * @param newParent the parent of the copy
     */
    public GrainSedimentRouter(GrainSedimentRouter that, DepositionContext newParent) {
        // The routing arrays and subreach count are not carried over; they stay unset until
        // attachElement runs on the copy.
        super(newParent);
        
        attenuations = new EnumMap<>(GrainType.class);
        travelTimes = new EnumMap<>(GrainType.class);
        
        for (GrainType grainType : GrainType.values()) {
        	// The getters hand back new ParameterValue objects, so the copy's map entries are
        	// separate objects from the original's.
        	ParameterValue value = new ParameterValue(that.getAttenuation(grainType));      	
            attenuations.put(grainType, value);

            value = new ParameterValue(that.getTravelTime(grainType));
            travelTimes.put(grainType, value);
        }
    }

    /** @see SedimentRouter#getMethod() */
    @Override
    public SedimentMethod getMethod() {
        return SedimentMethod.MUSKINGUM;
    }

    /** Checks the parameters; returns the number of errors found. */
    @Override
    public int getParameterCount() {
        return validate();
    }

    /** @see SedimentRouter#setTimeStep(int) */
    @Override
    public void setTimeStep(int timeStep) {
        // UNSPECIFIED is skipped here, as in setDecimals and printSummary, although its map
        // entries exist.
        for (GrainType grainType : GrainType.values()) {
            if (!grainType.equals(GrainType.UNSPECIFIED)) {
                attenuations.get(grainType).setTimeStep(timeStep);
                travelTimes.get(grainType).setTimeStep(timeStep);
            }
        }
    }

    /** @see SedimentRouter#validate() */
    @Override
    public int validate() {
        int errorCount = 0;
        
        // Verify all grain types.
        GrainSize[] allGrainSizes = getElement().getGrains();
        // Slot 1 holds the basin name for every message; slot 0 is refilled with each grain type's
        // name.
        Object[] errorParams  = new Object[2];
        errorParams[1] = getBasin().getName();
        
        // Several grain sizes can share a grain type, and this set keeps each type from being
        // checked and reported more than once.
        Set<GrainType> verified = new HashSet<>();
        for (GrainSize grainSize : allGrainSizes) {
        	
        	GrainType grainType = grainSize.getGrainType();
        	
        	// Don't test the same grain type twice.
        	if (verified.contains(grainType)) {
        		continue;
        	}
                
            errorParams[0] = grainType.name();
        	
        	ParameterValue value;
        	
        	// Test attenuation
        	value = attenuations.get(grainType);
        	// An unset value and a value that failed to parse get separate message codes, so each
        	// grain type adds at most two errors.
        	if (!value.isSet()) {
                getBasin().addMessage(49500, errorParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
                
        	} else if (value.getParseStatus() != 0) {
                getBasin().addMessage(49501, errorParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        		errorCount++;
        	}
        	
        	// Test travel time
        	value = travelTimes.get(grainType);
        	if (!value.isSet()) {
                getBasin().addMessage(49502, errorParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
                
        	} else if (value.getParseStatus() != 0) {
                getBasin().addMessage(49503, errorParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        		errorCount++;
        	}
        	
        	verified.add(grainType);
        }
        return(errorCount);
    }

    /** @see SedimentRouter#setDecimals(int)  */
    public void setDecimals(int decimals) {
    	
    	synchronized (this) {
    		for (GrainType grainType : GrainType.values()) {
    			
    			// Skip unspecified grain type.
    			if (!grainType.equals(GrainType.UNSPECIFIED)) {
    				
    				attenuations.get(grainType).setDecimals(decimals);
    				travelTimes.get(grainType).setDecimals(decimals);
    			}
    		}
    	}
    }

    /** @see SedimentRouter#loadProperties(java.util.List) */
    @Override
    public void loadProperties(List<ParsedLine> lines) {
        // One ParameterValue is reused to parse every coefficient line; only its HecDouble value
        // is passed on to the setters.
        ParameterValue pv = new ParameterValue();
        // Coefficients read before any GrainType line, or after EndGrainType, are stored under
        // UNSPECIFIED.
        GrainType grainType = GrainType.UNSPECIFIED;

        for (ParsedLine parsedLine : lines) {
            // Lines already consumed by another reader are skipped, and each line handled here is
            // flagged used in turn.
            if (parsedLine.used) {
                continue;
            }
            
            if (parsedLine.key.equalsIgnoreCase("GrainType")) {
                parsedLine.used = true;
                grainType = GrainType.fromName(parsedLine.value);
            
            } else if (parsedLine.key.equalsIgnoreCase("SedimentAttenuationCoefficient")) {
                parsedLine.used = true;
                pv.parse(parsedLine.value, 2);
                setAttenuationValue(grainType, pv.getValue());
            
            } else if (parsedLine.key.equalsIgnoreCase("SedimentTravelTime")) {
                parsedLine.used = true;
                pv.parse(parsedLine.value, 2);
                setTravelTimeValue(grainType, pv.getValue());
                
            } else if (parsedLine.key.equalsIgnoreCase("SedimentDeliveryRatio")) {
                // Consumed but ignored.
                parsedLine.used = true;
                
            } else if (parsedLine.key.equalsIgnoreCase("EndGrainType")) {
                parsedLine.used = true;
                grainType = GrainType.UNSPECIFIED;
                
            } else if (parsedLine.key.equalsIgnoreCase("EndSedimentRouter")) {
                parsedLine.used = true;
                // Reading stops at the router's end marker so later lines stay for other readers.
                break;
            }
        }
    }

    /** @see SedimentRouter#printSummary(java.io.PrintWriter) */
    @Override
    public void printSummary(PrintWriter printWriter) {
    	// Each non-unspecified grain type gets its own block, and a coefficient line appears only
    	// when that value is set.
    	super.printSummary(printWriter);
        
    	synchronized (this) {
    		for (GrainType grainType : GrainType.values()) {
    			
    			// Skip unspecified grain type.
    			if (!grainType.equals(GrainType.UNSPECIFIED)) {
    				
    				printWriter.println("     Grain Type: " + grainType);
    				
    				ParameterValue pv = attenuations.get(grainType);
    				if (pv.isSet()) {
    					printWriter.println("     Sediment Attenuation Coefficient: " + pv.format(2));
    				}
    				
    				pv = travelTimes.get(grainType);
    				if (pv.isSet()) {
    					printWriter.println("     Sediment Travel Time: " + pv.format(2));
    				}
    				
    				printWriter.println("     End Grain Type: " + grainType);
    			}
    		}
    	}
        printWriter.println("     End Sediment Router: " + getMethod());
    }

    public synchronized ParameterValue getTravelTime(GrainType grainType) {
    	ParameterValue travelTime = travelTimes.get(grainType);
    	if (travelTime != null) {
            // A new object is returned so callers cannot change the stored entry.
            return new ParameterValue(travelTime);
    	}
    	return new ParameterValue(0.016, 150.0, 4, UnitDimension.NON_DIMENSIONAL, "HR", "HR");
    }

    /** Sets the sediment travel time from a {@link HecDouble}. The grainType is unchanged. */
    private synchronized void setTravelTimeValue(GrainType grainType, HecDouble newValue) {
    	ParameterValue travelTime = travelTimes.get(grainType);
        
        // An equal value returns early, so the basin is not marked modified and no event fires.
        if (FileUtil.isEqual(travelTime.getValue(), newValue)) {
            return;
        }
    	
        travelTime.setValue(newValue);
        
        // Notify listeners of the sediment travel time change.
        fireTravelTimeChanged(grainType, new ParameterValue(travelTime));
    }
    
    /**
     * Sets the sediment travel time from a string representation of a {@link ParameterValue}. The grainType is unchanged.
     */
    public synchronized void setTravelTime(GrainType grainType, String rawString) {
    	ParameterValue travelTime = travelTimes.get(grainType);
    	
        // Matching the stored value's string form counts as no change; any other text is parsed,
        // even if it yields the same number.
        if (rawString.equals(travelTime.toString())) {
            return;
        }
        
        // The decimal separator mode comes from the project settings, not from the caller.
        travelTime.parse(rawString, ProjectDataRegistry.getSettings().getDecimalSeparatorMode());
        
        // Notify listeners of the sediment travel time change.
        fireTravelTimeChanged(grainType, new ParameterValue(travelTime));
    }

    public synchronized ParameterValue getAttenuation(GrainType grainType) {
    	ParameterValue attenuation = attenuations.get(grainType);
    	if (attenuation != null) {
            return new ParameterValue(attenuation);
    	}
    	return new ParameterValue(0.0, 0.5, 4, UnitDimension.NON_DIMENSIONAL, "", "");
    }

    /** Sets the sediment attenuation from a {@link HecDouble}. The grainType is unchanged. */
    private synchronized void setAttenuationValue(GrainType grainType, HecDouble newValue) {
    	ParameterValue attenuation = attenuations.get(grainType);
        
        if (FileUtil.isEqual(attenuation.getValue(), newValue)) {
            return;
        }
    	
        attenuation.setValue(newValue);
        
        // Notify listeners of the sediment attenuation change.
        fireAttenuationChanged(grainType, new ParameterValue(attenuation));
    }
    
    /**
     * Sets the sediment attenuation from a string representation of a {@link ParameterValue}. The grainType is unchanged.
     */
    public synchronized void setAttenuation(GrainType grainType, String rawString) {
    	ParameterValue attenuation = attenuations.get(grainType);
    	
        if (rawString.equals(attenuation.toString())) {
            return;
        }
        
        attenuation.parse(rawString, ProjectDataRegistry.getSettings().getDecimalSeparatorMode());
        
        // Notify listeners of the sediment attenuation change.
        fireAttenuationChanged(grainType, new ParameterValue(attenuation));
    }

    /** @see SedimentRouter#attachElement(int, SedimentState) */
    @Override
    public void attachElement(int subreachCount, SedimentState input) {
        // Both arrays hold one ValueArray per subreach; route indexes them directly, so
        // subreachIndex must be from 0 to subreachCount minus 1.
        previousOutflows = new ValueArray[subreachCount];
        previousInflows = new ValueArray[subreachCount];
        this.subreachCount = subreachCount; 
        
        // The basin duration converts the input's outflow mass per grain class into the starting
        // outflow rate; when it is zero or negative, the starting rates are cleared instead.
        double intervalTime = getBasin().getDuration();
        GradeScale2 grades = getElement();
        int gradeCount = grades.getGrainCount();
                
        // Initialize Q[i] and I[i] for first timestep.
        for (int i = 0; i < subreachCount; i++) {
            previousOutflows[i] = new ValueArray(grades);
            
            if (intervalTime > 0) {
                for (int g = 0; g < gradeCount; g++) {
                    previousOutflows[i].setMass(g, input.getOutflow().getClassMass(g) / intervalTime);
                }
                
            } else {
                previousOutflows[i].clear();
            }
            
            previousInflows[i] = new ValueArray(getElement());
            // Each subreach starts with the same copy of the input inflow as its previous inflow.
            previousInflows[i].copyFrom(input.getInflow());
        } // end for subreach
    }

    /** @see SedimentRouter#route(int,double,ValueArray,ValueArray)*/
    @Override
    public int route(int subreachIndex, double dt, ValueArray inflows, ValueArray outflows) {
        
        ValueArray previousOutflowArray = previousOutflows[subreachIndex];
        ValueArray previousInflowArray = previousInflows[subreachIndex];
        
        int gradeCount = inflows.getClassCount();
        
        for (int g = 0; g < gradeCount; g++) {

        	// Get Grain type for this grade
        	double currentInflow = inflows.getClassMass(g);
        	double previousOutflow = previousOutflowArray.getClassMass(g);
            GrainSize grainSize = getElement().getGrain(g);
            GrainType grainType = grainSize.getGrainType();

            // Each grade looks up the coefficients of its grain type, so grades with a shared type
            // route with the same values.
            double coefTT = travelTimes.get(grainType).doubleValue();
            double coefX = attenuations.get(grainType).doubleValue();

            double currentOutflow;
            if (FileUtil.isValid(coefTT) && FileUtil.isValid(coefX)) {

                // K is in seconds: the travel time in hours times 3600, split evenly over the
                // subreaches; for example 1 hour over 2 subreaches gives K = 1800.
                double K = coefTT * (3600.0 / subreachCount);
                // With K = 1800, x = 0.2 and dt = 3600 the divisor is 2*1800*0.8 + 3600 = 6480,
                // giving C1 = 2880/6480 ≈ 0.444, C2 = 4320/6480 ≈ 0.667 and C3 = -720/6480 ≈
                // -0.111, which add up to 1.
                double divisor = (2.0 * K * (1.0 - coefX) + dt);
                double coefC1  = (dt - 2.0 * K * coefX) / divisor;
                double coefC2  = (dt + 2.0 * K * coefX) / divisor;
                double coefC3  = (2.0 * K * (1.0 - coefX) - dt) / divisor;

                // The inflow mass for the step is turned into a rate, and that rate is applied to
                // both C1 and C2.
                double inflowRate = currentInflow / dt;
                currentOutflow = coefC1 * inflowRate + coefC2 * inflowRate + coefC3 * previousOutflow;
            } else {
                // When either coefficient fails FileUtil.isValid, the routed rate is zero and only
                // the previous outflow feeds the mass below.
                currentOutflow = 0.0;
            }

            // From here currentOutflow is a mass: the mean of the new and previous rates times dt;
            // for example rates 10 and 20 with dt = 3600 give 15 * 3600 = 54000.
            currentOutflow = ((currentOutflow + previousOutflow) / 2.0 * dt);
                        
            // Reversing that average recovers the end-of-step rate for the next call, 2*54000/3600
            // - 10 = 20 in the example, clamped so it is never negative.
            previousOutflow = Math.max(0.0, (2.0 * currentOutflow / dt) - previousOutflow);
           
            // Set current outflow into array to prepare for use in subsequent routing
            outflows.setMass(g, currentOutflow);
            
            // Set previous outflow into array to prepare for use in subsequent routing
            previousOutflowArray.setMass(g, previousOutflow);

            // Keep the sediment that did not move as the remaining inflow
            double newValue = Math.max(0.0, currentInflow + previousInflowArray.getClassMass(g) - currentOutflow);
            // The inflow array passed in is overwritten with the mass left behind, current plus
            // previous inflow minus outflow, never below zero.
            inflows.setMass(g, newValue);
        }

        // The remaining mass becomes this subreach's previous inflow for its next call.
        previousInflows[subreachIndex].copyFrom(inflows);
        
        return 0;
    }

    private void fireTravelTimeChanged(GrainType type, ParameterValue parameterValue) {
        // Every real change marks the basin modified before listeners are told.
        getBasin().markModified();
        // Only listeners that are GrainRouterListener instances receive the event, and each gets
        // the same new ParameterValue built by the setter.
        copyListeners().stream()
                .filter(GrainRouterListener.class::isInstance)
                .map(GrainRouterListener.class::cast)
                .forEach(listener -> listener.onTravelTimeChanged(type, parameterValue));
    }

    private void fireAttenuationChanged(GrainType type, ParameterValue parameterValue) {
        getBasin().markModified();
        copyListeners().stream()
                .filter(GrainRouterListener.class::isInstance)
                .map(GrainRouterListener.class::cast)
                .forEach(listener -> listener.onAttenuationChanged(type, parameterValue));
    }
}
