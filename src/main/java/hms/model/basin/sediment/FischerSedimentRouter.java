/*
 * Routes stored sediment through a reach with the Fischer dispersion solution, using a dispersion
 * coefficient (ci) and a travel time (co) parameter for each grain type. validate checks those
 * parameters, posts a basin message for each bad one and caches the good ones as doubles. route
 * reads only those caches, so validate must run after edits and before routing. attachElement
 * records the step count that route divides each travel time by. The setters and loadProperties
 * change the parameters, and each real change marks the basin modified and informs every
 * RouterListener among the router's listeners.
 */
package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterType;
import hms.ParameterValue;
import hms.model.basin.routing.SubreachCalculator;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.EnumMap;
import java.util.List;

import org.apache.commons.math3.exception.MathArithmeticException;
import org.apache.commons.math3.special.Erf;

public class FischerSedimentRouter extends SedimentRouter {
	/**
	 * Editable parameters for each grain type; both constructors fill an entry for every
	 * GrainType, UNSPECIFIED included.
	 */
	private EnumMap<GrainType, ParameterValue> dispersionCoefficients;
	private EnumMap<GrainType, ParameterValue> travelTimes;
	
	/**
	 * Doubles cached by validate from valid parameters only, travel times already in seconds;
	 * route reads these, not the parameter maps.
	 */
	private EnumMap<GrainType, Double> dispersionValues;
	private EnumMap<GrainType, Double> travelTimeValues;
	
	/**
	 * Step count given to attachElement; route divides each cached travel time by it.
	 */
	private int timeStep;
	/**
	 * Counts route calls with output step 0 since attachElement; it appears only in route's error
	 * message.
	 */
	private int timeStepCounter;

	public FischerSedimentRouter(DepositionContext context) {
		super(context);
		
		int timeSteps = context.getTimeSteps();
		
		dispersionCoefficients = new EnumMap<GrainType, ParameterValue>(GrainType.class);
		travelTimes = new EnumMap<GrainType, ParameterValue>(GrainType.class);
		
        // the Fischer method always uses dispersion (ci) and travel time (co)
		for(final GrainType t : GrainType.values()) {
            final ParameterValue ciParm = new ParameterValue(ParameterType.ci, timeSteps);
            dispersionCoefficients.put(t, ciParm);

            final ParameterValue coParm = new ParameterValue(ParameterType.co, timeSteps);
            travelTimes.put(t, coParm);
		}
		
		// The caches stay empty until validate runs.
		dispersionValues = new EnumMap<GrainType, Double>(GrainType.class);
		travelTimeValues = new EnumMap<GrainType, Double>(GrainType.class);
	}
	
	public FischerSedimentRouter(FischerSedimentRouter original, DepositionContext context) {
		super(context);
		
		this.dispersionCoefficients = new EnumMap<GrainType, ParameterValue>(GrainType.class);
		this.travelTimes = new EnumMap<GrainType, ParameterValue>(GrainType.class);
		
        // the Fischer method always uses dispersion (ci) and travel time (co)
        for(final GrainType t : GrainType.values()) {
            // Each parameter is rebuilt from the original's with the ParameterValue copy
            // constructor; the caches are not carried over, so the copy needs its own validate.
            final ParameterValue ciParm = new ParameterValue(original.dispersionCoefficients.get(t));
            dispersionCoefficients.put(t, ciParm);

            final ParameterValue coParm = new ParameterValue(original.travelTimes.get(t));
            travelTimes.put(t, coParm);
        }
        
        this.dispersionValues = new EnumMap<GrainType, Double>(GrainType.class);
        this.travelTimeValues = new EnumMap<GrainType, Double>(GrainType.class);
    }
	
	@Override
	public SedimentMethod getMethod() { 
		return SedimentMethod.FISCHER; 
	}

	/** Checks the parameters; returns the number of errors found. */
	@Override
	public int getParameterCount() {
		// validate also refreshes the cached values and posts basin messages, so this count has
		// those side effects.
		return validate();
	}

    @Override
    public void setTimeStep(final int timeStep) {
        // only need to set the time step for the values that are actually used
        for(final GrainType t : GrainType.values()) {
        	if (!t.equals(GrainType.UNSPECIFIED)) {
        		dispersionCoefficients.get(t).setTimeStep(timeStep);
        		travelTimes.get(t).setTimeStep(timeStep);
        	}
        }
    }
    
	@Override
	public int validate() {
		int errors = 0;
		GrainSize[] grainSizes = getElement().getGrains();
		// Slot 0 takes the grain type name and slot 1 the basin name for every message posted
		// below.
		Object[] arguments = new Object[2];
		arguments[1] = getBasin().getName();
		// Makes sure each grain type is checked and reported once even when several grains share
		// it; only the six specified types have entries.
		EnumMap<GrainType, Boolean> logged = new EnumMap<GrainType, Boolean>(GrainType.class);
		
		for(final GrainType t : GrainType.values()) {
			if (!t.equals(GrainType.UNSPECIFIED)) {
				logged.put(t, new Boolean(false));
			}
		}
		
		for (int g = 0; g < grainSizes.length; g++) {
			GrainType grainType = grainSizes[g].getGrainType();
			
			// check the dispersion value for this grain type
			if (!logged.get(grainType).booleanValue()) {
				arguments[0] = grainType.name();
				ParameterValue dispersion = dispersionCoefficients.get(grainType);
				
				// An invalid value posts 43820 and a nonzero status posts 43821; only a value
				// passing both checks is cached.
				if (!dispersion.isValid()) {
					getBasin().addMessage(43820, 
							arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
				}
				else if (dispersion.getStatus() != 0) {
					getBasin().addMessage(43821, 
							arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
				}
				else {
					dispersionValues.put(grainType, Double.valueOf(dispersion.getRawHecValue().value()));
				}
				
				logged.put(grainType, new Boolean(true));
			}
		}
		
		// reset method-specific logging
		for(final GrainType t : GrainType.values()) {
			if (!t.equals(GrainType.UNSPECIFIED)) {
				logged.put(t, new Boolean(false));				
			}
		}
		
		// check the travel time value for this grain type
		for (int g = 0; g < grainSizes.length; g++) {
			GrainType grainType = grainSizes[g].getGrainType();
			
			if (!logged.get(grainType).booleanValue()) {
				arguments[0] = grainType.name();
				ParameterValue travelTime = travelTimes.get(grainType);
				
				if (!travelTime.isValid()) {
					getBasin().addMessage(43822, 
							arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
				}
				else if (travelTime.getStatus() != 0) {
					getBasin().addMessage(43823, 
							arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
				}
				else {
					// convert travel time to seconds
					travelTimeValues.put(grainType, Double.valueOf(travelTime.doubleValue() * 3600.0));
				}
				
				logged.put(grainType, new Boolean(true));
			}
		}
		
		// One error at most per grain type per parameter, so two grain types with both parameters
		// bad return 4.
		return errors;
	}

	@Override
	public void attachElement(int simulationSteps, SedimentState input) {
		// Restarts the counter reported in route's error message and stores the divisor route
		// applies to travel times.
		timeStepCounter = 0;
		this.timeStep = simulationSteps;
	}
	
	/*
	 * Releases the stored sediment of each grain class with the erf solution of the
	 * Fischer dispersion equation:
	 *   ci - dispersion coefficient of the grain type
	 *   co - travel time of the grain type divided by the run's step count
	 *   ts - time step of the routing reach
	 *   l  - length of the reach
	 * The released mass is moved from storage into sedimentDeposited.
	 */
	@Override
	public int route(int outputTimeStep, double durationTimeStepSeconds, ValueArray storage, ValueArray sedimentDeposited) {
		// must make sure this is zero first...
		sedimentDeposited.reset();
		// The subreach supplies the reach length and the routing time increment.
		SubreachCalculator basin = this.getBasin().getSubreach();

		double durationSeconds = durationTimeStepSeconds;
		double l = basin.getLength();
		double ts = basin.getTimeIncrement();
		
		if (outputTimeStep == 0) {
			timeStepCounter++;
		}
		
		// bad reach... why are we called?
		if (l <= 0) {
			return 0;
		}
		
		int grades = this.getElement().getGrainCount();
		double eroded = 0;
		
		for (int g = 0; g < grades; g++) {
			// The normalize and de-normalize steps cancel, so the mass released is ppb/2 times the
			// erf difference; for ppb = 2 and l = 500, mgm = 2e9 / 5e5 = 4000, and dividing back
			// gives 2.
			double ppb = storage.getClassMass(g);
			
			// normalize the stored mass by the reach length
			double mgm = (ppb * 1e9) / (1000 * l);
						
			if (mgm > 0) {
				GrainType grainType = this.getElement().getGrain(g).getGrainType();
		
				// co is the cached travel time in seconds divided by the step count from
				// attachElement, e.g. 7200 / 4 = 1800.
				double co = travelTimeValues.get(grainType).doubleValue() / timeStep;
				
				// don't bother to do anything if co is not positive
				if (co <= 0) {
					// Skipping leaves this grain's storage unchanged and its deposited mass at the
					// zero set by reset.
					continue;
				}
				
				// Because h = ts / co, h * co equals ts.
				double h = ts / co;
				double ci = dispersionValues.get(grainType).doubleValue();
				double sqrtci = Math.sqrt(ci * co);
				
				double xb = ((h * Math.abs(co - durationSeconds)) / (2 * sqrtci));
				// Since durationSeconds equals durationTimeStepSeconds, xbB reduces to h * co / (2
				// * sqrtci); with ts = 3600, co = 1800 and ci = 50, h = 2 and sqrtci = 300, so xbB
				// = 6, and a 900-second step gives xb = 2 * 900 / 600 = 3.
				double xbB = ((h * Math.abs(co - durationSeconds + durationTimeStepSeconds)) / (2 * sqrtci));
				
				try {
					// erf is taken as 1 for arguments of 5.8 and above
					double pErfXb = 1;
					if (xb < 5.8) {
						pErfXb = Math.min(Erf.erf(xb), 1);
					}
					
					double pErfXbB = 1;
					if (xbB < 5.8) {
						pErfXbB = Math.min(Erf.erf(xbB), 1);
					}
					// With non-negative arguments each erf lies in [0, 1], so at most mgm / 2 is
					// released.
					eroded = Math.abs(mgm / 2 * (pErfXbB - pErfXb));
				} catch (MathArithmeticException e) {
					// The error lists the step, the counter and the intermediate values, then
					// route returns -1 at once; grains before this one have already been moved and
					// later ones stay untouched.
					Object[] args = {outputTimeStep, timeStepCounter, co, durationSeconds, ci, h, 
							xb, xbB, 
							getBasin().getName()};
					ErrorProcessor.notifyError(43824,
							args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					
					return -1;
				}
			}
			else {
				// With no stored mass, deposited is set to zero and storage is clamped to at least
				// zero.
				eroded = 0;
			}
			
			// de-normalize
			eroded = eroded / 1e9 * (1000 * l);
			
			// set and ensure it doesn't go negative
			sedimentDeposited.setMass(g, eroded);
			storage.setMass(g, Math.max(0, ppb - eroded));
		}
		
		// 0 means every grain was handled, including the early return for a reach without length.
		return 0;
	}
	
	/***** PERSISTENCE & EDITING **************************************************************/
	
	@Override
	public void printSummary(PrintWriter printWriter) {
		// Writes one block for each specified grain type, then the closing router line.
		super.printSummary(printWriter);
		
		for(final GrainType t : GrainType.values()) {
			if (!t.equals(GrainType.UNSPECIFIED)) {
				printWriter.println("     Grain Type: " + t);
				printWriter.println("     Sediment Dispersion Coefficient: " 
					+ dispersionCoefficients.get(t).format(2));
				printWriter.println("     Sediment Travel Time: " 
					+ travelTimes.get(t).format(2));
				printWriter.println("     End Grain Type: " + t);
			}
		}
		
		printWriter.println("     End Sediment Router: " + this.getMethod());
	}
	
	@Override
	public void loadProperties(List<ParsedLine> lines) {
		String key, value;
		ParsedLine line;
		int size = lines.size();
		
		// One ParameterValue is reused to parse every value line before its HEC value is passed to
		// a setter.
		ParameterValue parameterValue = new ParameterValue();
		
		// Separate counters assign untyped dispersion and travel time lines in order: the first
		// untyped dispersion goes to CLAY (index 0) and the second to SILT; from the seventh on,
		// fromIndex yields UNSPECIFIED.
		int pseudoIndex1 = 0;
		int pseudoindex2 = 0;
		GrainType grainType = GrainType.UNSPECIFIED;
		
		for (int i = 0; i < size; i++) {
			line = lines.get(i);
			
			// Lines already consumed are skipped; recognized lines are marked used, and unknown
			// keys are left for other readers.
			if (line.used) {
				continue;
			}
			
			key = line.key;
			value = line.value;
			
			if (key.equalsIgnoreCase("GrainType")) {
				line.used = true;
				// A name matching no grain type yields UNSPECIFIED, so the values that follow fall
				// back to index order.
				grainType = GrainType.fromName(value);
			}
			// this is the dispersion coefficient
			else if (key.equalsIgnoreCase("SedimentDispersionCoefficient")) {
				line.used = true;
				parameterValue.parse(value, 2);				
				
				if (grainType.equals(GrainType.UNSPECIFIED)) {
					// without a grain type, values are assigned in grain index order
					setDispersionCoefficient(GrainType.fromIndex(pseudoIndex1), parameterValue.getHecValue());
					pseudoIndex1++;
				}
				else {
					setDispersionCoefficient(grainType, parameterValue.getHecValue());
				}
			}
			// this is the travel time co
			else if (key.equalsIgnoreCase("SedimentTravelTime")) {
				line.used = true;
				parameterValue.parse(value, 2);
				
				if (grainType.equals(GrainType.UNSPECIFIED)) {
					// without a grain type, values are assigned in grain index order
					setTravelTime(GrainType.fromIndex(pseudoindex2), parameterValue.getHecValue());
					pseudoindex2++;
				}
				else {
					setTravelTime(grainType, parameterValue.getHecValue());
				}
			}
			else if (key.equalsIgnoreCase("EndGrainType")) {
				line.used = true;
			}
			else if (key.equalsIgnoreCase("EndSedimentRouter")) {
				line.used = true;
				
				// no more values...
				break;
			}
		}
	}
	
	/***** DISPERSION COEFFICIENT **************************************************************/
	
	public synchronized ParameterValue getDispersionCoefficient(GrainType gradationType) {
		// Every grain type has an entry from construction, so the default below is built only for
		// a key outside the map, such as null; otherwise callers get a new ParameterValue built
		// from the stored one.
		ParameterValue currentValue = dispersionCoefficients.get(gradationType);
		
		if (currentValue == null) {
			return new ParameterValue(ParameterType.ci, this.getBasin().getOwner().getPrecision());
		}
		
		return new ParameterValue(currentValue);
	}
	
	public synchronized int setDispersionCoefficient(GrainType gradationType, HecDouble newValue) {
		int rc = 0;
		
		ParameterValue currentValue = dispersionCoefficients.get(gradationType);
		
		// check see if we need to change it
		if (currentValue.getHecValue().equals(newValue)) {
			return 0;
		}
		
		// Listeners are notified whatever status setValue returns.
		rc = currentValue.setValue(newValue);
		notifyDispersionChanged(gradationType);
		
		return rc;
	}
	
	public synchronized int setDispersionCoefficient(GrainType gradationType, String value) {
		int rc = 0;
		
		ParameterValue currentValue = dispersionCoefficients.get(gradationType);
		
		// check if this value is changing
		if (currentValue.toString().compareToIgnoreCase(value) == 0) {
			return 0;
		}
		
		rc = currentValue.parse(value, ProjectDataRegistry.getSettings().getUnitSystem());
		notifyDispersionChanged(gradationType);
		
		return rc;
	}
	
	/***** TRAVEL TIME *************************************************************************/
	
	public synchronized ParameterValue getTravelTime(GrainType gradationType) {
		// Same fallback and return rules as getDispersionCoefficient, with a co default.
		ParameterValue currentValue = travelTimes.get(gradationType);
		
		if (currentValue == null) {
			return new ParameterValue(ParameterType.co, this.getBasin().getOwner().getPrecision());
		}
		
		return new ParameterValue(currentValue);
	}

	public synchronized int setTravelTime(GrainType gradationType, HecDouble newValue) {
		int rc = 0;
		
		ParameterValue currentValue = travelTimes.get(gradationType);
		
		// check see if we need to change it
		if (currentValue.getHecValue().equals(newValue)) {
			return 0;
		}
		
		rc = currentValue.setValue(newValue);
		notifyTravelTimeChanged(gradationType);
	
		return rc;
	}
	
	public synchronized int setTravelTime(GrainType gradationType, String value) {
		int rc = 0;
		
		ParameterValue currentValue = travelTimes.get(gradationType);
		
		// Same rules as the text form of setDispersionCoefficient, applied to the travel time map.
		if (currentValue.toString().compareToIgnoreCase(value) == 0) {
			return 0;
		}
		
		rc = currentValue.parse(value, ProjectDataRegistry.getSettings().getUnitSystem());
		notifyTravelTimeChanged(gradationType);
		
		return rc;
	}
	
	/***** OBSERVER HANDLING ***********************************************************************/

	private void notifyDispersionChanged(GrainType gradationType) {
		// Each RouterListener gets its own new ParameterValue built from the current entry;
		// listeners of other types are ignored.
		getBasin().markModified();
	
		copyListeners().stream().filter(RouterListener.class::isInstance)
				.map(RouterListener.class::cast)
				.forEach(listener -> listener.onDispersionChanged(gradationType, new ParameterValue(dispersionCoefficients.get(gradationType))));
	}
	
	private void notifyTravelTimeChanged(GrainType gradationType) {
		// Same order as for dispersion: the basin is marked modified before listeners hear of the
		// new travel time.
		getBasin().markModified();
		
		copyListeners().stream().filter(RouterListener.class::isInstance)
				.map(RouterListener.class::cast)
				.forEach(listener -> listener.onTravelTimeChanged(gradationType, new ParameterValue(travelTimes.get(gradationType))));
	}

}
