/*
 * Holds a percent deposition limit for each grain type and applies it to computed loads. Each
 * limit is a ParameterValue bounded to 0–100 % and kept in an EnumMap that holds an entry for
 * every GrainType. readParameters fills the map from GrainType / PercentDeposition / EndGrainType
 * blocks, and write prints similar blocks. The two setDepositionValue methods change one entry,
 * mark the basin modified and tell DepositionObserver handles. computeDeposition turns the percent
 * into a fraction of the load.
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

public class DepositionLimitMethod2 extends DepositionLimitMethod {
	private final Map<GrainType, ParameterValue> depositionLimits;


	DepositionLimitMethod2(DepositionContext context) {
		super(context);
		// Every GrainType gets an entry, so map lookups elsewhere find a value for any type.
		depositionLimits = new EnumMap<>(GrainType.class);
		int i = getBasin().getPrecision();
		for(GrainType type : GrainType.values()) {
			ParameterValue depositionLimit = new ParameterValue(0.0d, 100d, 2, UnitDimension.NON_DIMENSIONAL,  "%", "%");
			depositionLimit.setDecimals(i);
			depositionLimits.put(type, depositionLimit);
		}
	}

	
	DepositionLimitMethod2(DepositionLimitMethod2 other, DepositionContext context) {
		super(context);
		depositionLimits = new EnumMap<>(GrainType.class);
		for(GrainType type : GrainType.values()) {
			// getDeposition hands back a new ParameterValue, so this instance's map does not share
			// entries with the other one's map.
			ParameterValue dp = new ParameterValue(other.getDeposition(type));
			depositionLimits.put(type, dp);
		}
	}
		

	@Override
	public DepositionLimit getMethodType() {
		return DepositionLimit.PERCENT;
	}
	
	@Override
	int getIndex() {
		// Returns an error count. Each grain type in the grade scale is checked once, however many
		// grain sizes share it, and can add at most one error: either missing or out of range.
		int i = 0;
		GrainSize[] grainSizes = getGradeScale().getGrains();
		Object[] aobj = new Object[2];
		aobj[1] = getBasin().getName();
		Set<GrainType> grains = new HashSet<>();
		for(GrainSize grainSize : grainSizes) {
			GrainType grainType = grainSize.getGrainType();
			if(grains.contains(grainType))
				continue;
			
			aobj[0] = grainType.name();
			ParameterValue pv = depositionLimits.get(grainType);
			if(!pv.hasValue()) {
				getBasin().reportError(49550, aobj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				i++;
			} else if(pv.checkRange() != 0) {
				getBasin().reportError(49551, aobj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				i++;
			}
			grains.add(grainType);
		}
					
		return i;
	}


	@Override
	void setIndex(int index) {
		// does nothing
	}


	@Override
	void readParameters(List<ParsedLine> list) {
		// One ParameterValue is reused for every PercentDeposition line. A value read before any
		// GrainType line, or after EndGrainType, is stored under UNSPECIFIED.
		ParameterValue pv = new ParameterValue();
		GrainType grainType = GrainType.UNSPECIFIED;
		for(ParsedLine line : list) {
			// Lines already marked used belong to another reader. The lines this method handles
			// are marked used so later readers skip them.
			if(line.used)	continue;

			if(line.key.equalsIgnoreCase("GrainType")) {
				line.used = true;
				grainType = GrainType.fromName(line.value);
			} else if(line.key.equalsIgnoreCase("PercentDeposition")) {
				line.used = true;
				pv.setValue(line.value, 2);
				this.setDepositionValue(grainType, pv.getValue());
			} else if(line.key.equalsIgnoreCase("EndGrainType")) {
				line.used = true;
				grainType = GrainType.UNSPECIFIED;
			} else if(line.key.equalsIgnoreCase("EndDepositionLimit")) {
				line.used = true;
				// Reading stops at EndDepositionLimit, and any lines after it stay unused for the
				// caller.
				break;
			}
		}
	}


	@Override
	public void write(PrintWriter out) {
		super.write(out);
		// Holds the lock taken by the synchronized setters, so a concurrent set cannot change the
		// map while its entries are printed.
		synchronized(this) {
			for(GrainType type : GrainType.values()) {
				// UNSPECIFIED is never written. A type without a value still gets its Grain Type /
				// End Grain Type pair, but no Percent Deposition line.
				if(type.equals(GrainType.UNSPECIFIED)) 
					continue;
				
				out.println("     Grain Type: " + type);
				ParameterValue pv = depositionLimits.get(type);
				if(pv.hasValue())
					out.println("     Percent Deposition: " + pv.format(2));
				out.println("     End Grain Type: " + type);
			}
		}
		out.println("     End Deposition Limit: " + getMethodType());
	}

	
	public synchronized ParameterValue getDeposition(GrainType gt) {
		// Returns a new ParameterValue built from the stored one, not the stored instance. If no
		// entry exists, it returns an empty 0–100 % value.
		ParameterValue limit = depositionLimits.get(gt);
		if(limit != null)
			return new ParameterValue(limit);
		return new ParameterValue(0.0d, 100d, 2, UnitDimension.NON_DIMENSIONAL, "%", "%");
	}
	
	
	private synchronized void setDepositionValue(GrainType gt, HecDouble newValue) {
		ParameterValue limit = depositionLimits.get(gt);
		// An unchanged value returns early, so observers are told only about real changes.
		if(FileUtil.sameValue(limit.getValue(), newValue))
			return;
		limit.setValue(newValue);
		notifyDepositionChanged(gt, new ParameterValue(limit));
	}
	
	
	public synchronized void setDepositionValue(GrainType gt, String val) {
		ParameterValue limit = depositionLimits.get(gt);		
		// The text is compared with the current value's string form. New text is parsed in the
		// project's unit system.
		if(val.equals(limit.toString())) 
			return;
		limit.setValue(val, ProjectDataRegistry.getSettings().getUnitSystem());
		notifyDepositionChanged(gt, new ParameterValue(limit));
	}
	
	
	@Override
	double computeDeposition(double load, GrainSize grain, double dT) {
		GrainType type = grain.getGrainType();
		// With no value set, the whole load is returned. A limit of 40 gives 0.4 × load, so a load
		// of 10 gives 4. The min() keeps the fraction at 1 or less.
		double dep = 1d;
		ParameterValue dep2 = depositionLimits.get(type);
		if(dep2.hasValue()) {
			dep = Math.min(0.01d * dep2.doubleValue(), 1d);
		}
		return dep * load;
	}
	
	
	//---------------------------------------------
	// parameter broadcast methods
	//---------------------------------------------

	private void notifyDepositionChanged(GrainType gt, ParameterValue pv) {
		// Marks the basin modified before notifying. Only handles that are DepositionObservers
		// receive the grain type and the new value.
		getBasin().markModified();
		copyHandles().stream()
		   .filter(pl -> pl instanceof DepositionObserver)
		   .map(pl -> (DepositionObserver)pl)
		   .forEach(pl -> pl.onDepositionChanged(gt, pv));				
	}
	

	
}
