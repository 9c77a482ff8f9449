/*
 * Models MUSLE erosion for one subbasin. Six numeric parameters and a gradation-curve name are
 * built from static range definitions. They are filled by loadRecords, by the string and HecDouble
 * setters, or by the generic parameter interface, and are read back as new ParameterValue objects.
 * getCount passes the basin's outflow series and the flow-rate threshold to an
 * ErosionSeriesBuilder. It turns each resulting statistics entry into a TimeSeriesSummary whose
 * maxValue comes from the MUSLE formula, then returns computeErosion on the builder. Any parameter
 * change is broadcast through attachOutput to general listeners and then to MusleParameterObserver
 * listeners.
 */
package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TextParameter;
import hms.model.basin.Subbasin;
import hms.model.data.ErosionSeriesBuilder;
import hms.model.data.TimeSeriesStatistics;
import hms.model.data.HmsTimeSeries;
import hms.model.TimeStep;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class MusleErosion extends AbstractErosion {
	/**
	 * Static templates give each parameter its range, decimals and units. For example, the
	 * flow-rate threshold accepts 0.0001–1000 in M3/S or CFS. Instances copy these templates with
	 * the subbasin's decimal count.
	 */
	private static final ModelParameter concentrationExponentDef = new ModelParameter(MusleParameter.CONCENTRATION_EXPONENT, new ParameterValue(0.1, 10.0d, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final ModelParameter flowRateThresholdDef = new ModelParameter(MusleParameter.FLOW_RATE_THRESHOLD, new ParameterValue(0.0001, 1000.0d, 2, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));
	private static final ModelParameter erodibilityDef = new ModelParameter(MusleParameter.ERODIBILITY_FACTOR, new ParameterValue(0.0, 10.0d, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final ModelParameter lengthSlopeDef = new ModelParameter(MusleParameter.LENGTH_SLOPE_FACTOR, new ParameterValue(0.0, 100.0d, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final ModelParameter coverFactorDef = new ModelParameter(MusleParameter.COVER_FACTOR, new ParameterValue(0.0, 10.0d, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final ModelParameter erosionControlDef = new ModelParameter(MusleParameter.EROSION_CONTROL_FACTOR, new ParameterValue(0.0, 10.0d, 2, UnitDimension.NON_DIMENSIONAL, "", ""));
	
	
	private static final TextParameter gradationCurveDef = new TextParameter(MusleParameter.GRADATION_CURVE);
	/**
	 * createParameter searches this fixed list by type name.
	 */
	private static final List<Parameter<?>> allParameters = List.of(concentrationExponentDef,
																	flowRateThresholdDef,
																	erodibilityDef,
																	lengthSlopeDef,
																	coverFactorDef,
																	erosionControlDef,
																	gradationCurveDef);
	
	private final ModelParameter concentrationExponent;	// Sediment Concentration Exponent*
	private final ModelParameter flowRateThreshold;		// Erosion Flow Rate Threshold*
	private final ModelParameter erodibility;			// Soil Erodibility Factor*
	private final ModelParameter lengthSlope;			// Length-Slope Factor*
	private final ModelParameter coverFactor;			// Cover Management Factor*
	private final ModelParameter erosionControl;		// Erosion Control Factor*
	private final TextParameter  gradationCurve;		// Gradation Curve Name
	/**
	 * Becomes index in the constructor, and getCount passes index to buildSeries.
	 */
	private static int    defaultPasses = 5;

	
	
	public MusleErosion(Subbasin sub) {
		super(sub);
		int i = sub.getDecimals();
		// The copy constructor does not set index, so index is set only here in the shown code.
		index = defaultPasses;
		flowRateThreshold     = new ModelParameter(flowRateThresholdDef, i);
		// The 0.03 check runs with the decimals set to 2. Afterwards the threshold is set back to
		// the subbasin's decimal count i like the other parameters.
		flowRateThreshold.setDecimals(2);
		flowRateThreshold.checkValue(new HecDouble(0.03, 3));
		flowRateThreshold.setDecimals(i);
		
		concentrationExponent = new ModelParameter(concentrationExponentDef, i);
		erodibility           = new ModelParameter(erodibilityDef, i);
		lengthSlope           = new ModelParameter(lengthSlopeDef, i);
		coverFactor           = new ModelParameter(coverFactorDef, i);
		erosionControl        = new ModelParameter(erosionControlDef, i);
		gradationCurve        = new TextParameter(gradationCurveDef);
	}

	public MusleErosion(MusleErosion erosion, Subbasin sub) {
		super(erosion, sub);
		concentrationExponent = new ModelParameter(erosion.concentrationExponent);
		flowRateThreshold     = new ModelParameter(erosion.flowRateThreshold);
		erodibility           = new ModelParameter(erosion.erodibility);
		lengthSlope			  = new ModelParameter(erosion.lengthSlope);
		coverFactor			  = new ModelParameter(erosion.coverFactor);
		erosionControl		  = new ModelParameter(erosion.erosionControl);
		gradationCurve		  = new TextParameter(erosion.gradationCurve);
	}
	
	@Override
	public ErosionMethodType getErosionMethod() {
		return ErosionMethodType.MUSLE;
	}

	
	@Override
	public int checkErrors(MessageLog log) {
		// Starts from the base class count. Each of the five parameters checked below adds at most
		// one error: missing, out of range, or, for the flow-rate threshold, below 0.001.
		int i = super.checkErrors(log);
		Object[] aobj = new Object[1];
		aobj[0] = getBasin().getName();
		ParameterValue pv = getErodibility();
		if(!pv.hasValue()) {
			getBasin().reportError(43170, aobj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			i++;
		} else if(pv.checkRange() != 0) {
			getBasin().reportError(43171, aobj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			i++;
		}
		
		pv = getCoverFactor();
		if(!pv.hasValue()) {
			getBasin().reportError(43172, aobj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			i++;
		} else if(pv.checkRange() != 0) {
			getBasin().reportError(43173, aobj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			i++;
		}
		
		pv = getErosionControl();
		if(!pv.hasValue()) {
			getBasin().reportError(43174, aobj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			i++;
		} else if(pv.checkRange() != 0) {
			getBasin().reportError(43175, aobj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			i++;
		}
		
		pv = getLengthSlope();
		if(!pv.hasValue()) {
			getBasin().reportError(43176, aobj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			i++;
		} else if(pv.checkRange() != 0) {
			getBasin().reportError(43177, aobj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			i++;
		}
		
		// isErosionActive returns the flow-rate threshold. A threshold of 0.0005 passes the
		// 0.0001–1000 range check but still fails the 0.001 floor here.
		pv = isErosionActive();
		if(!pv.hasValue()) {
			getBasin().reportError(43178, aobj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			i++;
		} else if(pv.checkRange() != 0) {
			getBasin().reportError(43179, aobj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			i++;
		} else if(pv.getValue().value() < 0.001) {
			getBasin().reportError(43179, aobj, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			i++;
		}
		
		return i;
	}
	

	@Override
	public synchronized void setMethodIndex(int index) {
		// The index is used as a decimal count for five of the numeric parameters. The
		// concentration exponent keeps its own precision.
		flowRateThreshold.setDecimals(index);
		erodibility.setDecimals(index);
		lengthSlope.setDecimals(index);
		coverFactor.setDecimals(index);
		erosionControl.setDecimals(index);
	}

	/**
	 * Only another MusleErosion is taken over; any other type is ignored.
	 */
	@Override
	public synchronized void attachTo(AbstractErosion sedYk) {
		// Values go through the private HecDouble setters, so each one passes through
		// assignDoubleValue. The gradation curve is not taken over.
		if(sedYk instanceof MusleErosion other) {
			setConcentrationExponent(other.computeDefault().getValue());
			setFlowRateThreshold(other.isErosionActive().getValue());
			setErodibility(other.getErodibility().getValue());
			setLengthSlope(other.getLengthSlope().getValue());
			setCoverFactor(other.getCoverFactor().getValue());	
			setErosionControl(other.getErosionControl().getValue());		
		}
	}
	
	@Override
	public int computeFromRecords(List<ParsedLine> recordList) {
		return 0;
	}
	
	@Override
	public void updateSeries() {
		super.updateSeries();
	}
	
	@Override
	public void setActive(boolean active) {
	}

	@Override
	public int getCount() {
		// children is replaced on every call, so summaries from an earlier call are dropped.
		children = new ArrayList<>();
		HmsTimeSeries hts = basin.getOutflowSeries().getSeries();
		ErosionSeriesBuilder esb = new ErosionSeriesBuilder();
		int i = esb.buildSeries(hts, flowRateThreshold.getParams().getInternalValue().value(), this.index);
		// A non-positive result only posts a NOTE naming the threshold and the basin. The loop and
		// computeErosion still run.
		if(i <= 0) {
			Object[] errorZmm = new Object[2];
			errorZmm[0] = flowRateThreshold.getParams().toString();
			errorZmm[1] = basin.getName();
			ErrorProcessor.notifyError(43180, errorZmm, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
		}
		
		for(TimeSeriesStatistics ts : esb.getTimeSteps())  {
			TimeSeriesSummary ts2 = new TimeSeriesSummary(ts, basin);
			// Each summary's maxValue is the MUSLE amount for that entry's limitValue and
			// baseValue.
			ts2.maxValue = computeErosionAmount(ts2.limitValue, ts2.baseValue);
			children.add(ts2);
		}
		
		return computeErosion(esb);
	}

	private double computeErosionAmount(double flowSeries, double qs) {
		// Each factor multiplies the yield, so a zero factor gives zero. For example, r·qs = 1
		// gives e = 11.8; then erodibility 0.3, cover 0.5, control 1 and length-slope 1.2 give
		// 11.8 × 0.3 × 0.5 × 1 × 1.2 = 2.124. A negative r·qs makes Math.pow return NaN.
		double r = flowSeries;
		
		// MUSLE yield, scaled by the erodibility, cover, control and length-slope factors
		double e = 11.8 * Math.pow(r * qs, 0.56);
		
		double d8   = erodibility.getParams().doubleValue();
		double d9   = lengthSlope.getParams().doubleValue();
		double d10 = coverFactor.getParams().doubleValue();
		double d11 = erosionControl.getParams().doubleValue();
		
		return e * d8 * d10 * d11 * d9;
	}

	
	@Override
	public synchronized void writeSummary(PrintWriter out) {
		super.writeSummary(out);
		// Parameters are written in a fixed order, and writeParameter skips any without a value.
		// End Erosion closes the block.
		writeParameter(out, computeDefault());
		writeParameter(out, isErosionActive());
		writeParameter(out, getErodibility());
		writeParameter(out, getLengthSlope());
		writeParameter(out, getCoverFactor());
		writeParameter(out, getErosionControl());
		out.println("     End Erosion:");
	}

	private void writeParameter(PrintWriter out, ParameterValue pv) {
		if(pv.hasValue()) 
			out.println("     " + pv.getDescriptor().getKey() + ": " + pv.format(2));
	}

	
	@Override
	public void loadRecords(List<ParsedLine> recordList) {
		// The base class reads its records first, and lines it marks used are skipped here.
		super.loadRecords(recordList);
		// One ParameterValue is reused to parse every value to 2 decimals. Each parsed value is
		// then handed to the matching private setter.
		ParameterValue pv = new ParameterValue();
		for(ParsedLine line : recordList) {
			if(line.used) 
				continue;
			 
			// Keys are matched case-insensitively against the names without blanks. Unknown keys
			// map to UNDEFINED and fall to default, leaving the line unused.
			MusleParameter param = MusleParameter.fromNoBlanksName(line.key);
			switch(param) {
			case CONCENTRATION_EXPONENT:
				line.used = true;
				pv.setValue(line.value, 2);
				setConcentrationExponent(pv.getValue());
				break;
				
			case FLOW_RATE_THRESHOLD:
				line.used = true;
				pv.setValue(line.value, 2);
				setFlowRateThreshold(pv.getValue());
				break;
				
			case ERODIBILITY_FACTOR:
				line.used = true;
				pv.setValue(line.value, 2);
				setErodibility(pv.getValue());
				break;
				
			case LENGTH_SLOPE_FACTOR:
				line.used = true;
				pv.setValue(line.value, 2);
				setLengthSlope(pv.getValue());
				break;
				
			case COVER_FACTOR:
				line.used = true;
				pv.setValue(line.value, 2);
				setCoverFactor(pv.getValue());
				break;
				
			case EROSION_CONTROL_FACTOR:
				line.used = true;
				pv.setValue(line.value, 2);
				setErosionControl(pv.getValue());
				break;
				
			case GRADATION_CURVE:
			default:
			}
			// EndErosion is marked used, but the loop keeps going through the rest of the list.
			if(!line.used && line.key.equalsIgnoreCase("EndErosion")) {
				line.used = true;
			}

		}
	}
	
	
	
	
	/**
	 * Each public String setter returns assignStringValue's result. The private HecDouble
	 * overloads serve loadRecords, attachTo and applyDoubleValue.
	 */
	public synchronized int setConcentrationExponent(String val) {
		return assignStringValue(concentrationExponent, val);
	}

	private synchronized void setConcentrationExponent(HecDouble val) {
		assignDoubleValue(concentrationExponent, val);
	}

	public synchronized int setFlowRateThreshold(String val) {
		return assignStringValue(flowRateThreshold, val);
	}

	private synchronized int setFlowRateThreshold(HecDouble val) {
		return assignDoubleValue(flowRateThreshold, val);
	}

	public synchronized int setErodibility(String val) {
		return assignStringValue(erodibility, val);
	}

	private synchronized int setErodibility(HecDouble val) {
		return assignDoubleValue(erodibility, val);
	}
	
	
	public synchronized int setLengthSlope(String str) {
		return assignStringValue(lengthSlope, str);
	}

	private synchronized int setLengthSlope(HecDouble str) {
		return assignDoubleValue(lengthSlope, str);
	}

	public synchronized int setCoverFactor(String str) {
		return assignStringValue(coverFactor, str);
	}
	
	private synchronized int setCoverFactor(HecDouble str) {
		return assignDoubleValue(coverFactor, str);
	}

	public synchronized int setErosionControl(String str) {
		return assignStringValue(erosionControl ,str);
	}

	private synchronized int setErosionControl(HecDouble str) {
		return assignDoubleValue(erosionControl, str);
	}

	// -------------------- Getters -----------------------
	
	@Override
	public synchronized ParameterValue computeDefault() {
		// Like every getter below, this returns a new ParameterValue built from the stored
		// parameter. This one reads the concentration exponent, and isErosionActive reads the
		// flow-rate threshold.
		return new ParameterValue(concentrationExponent.getParams());
	}
	
	public synchronized ParameterValue isErosionActive() {
		return new ParameterValue(flowRateThreshold.getParams());
	}

	public synchronized ParameterValue getCoverFactor() {
		return new ParameterValue(coverFactor.getParams());
	}

	public synchronized ParameterValue getErosionControl() {
		return new ParameterValue(erosionControl.getParams());
	}

	public synchronized ParameterValue getLengthSlope() {
		return new ParameterValue(lengthSlope.getParams());
	}

	public synchronized ParameterValue getErodibility() {
		return new ParameterValue(erodibility.getParams());
	}
	
	
	//-----------------------------------------------
	// Parameter Implementation
	//-----------------------------------------------
	@Override
	void attachOutput(Parameter<?> param) {
		// Only MusleParameter-owned changes are broadcast. General listeners are notified first,
		// then MusleParameterObserver listeners get the callback that matches the key.
		if(param.getOwner() instanceof MusleParameter key) {
			super.notifyListeners();
			if(param.getValue() instanceof ParameterValue pv) {
				copyListeners().stream()
							   .filter(pl -> pl instanceof MusleParameterObserver)
							   .map(pl -> (MusleParameterObserver)pl)
							   .forEach(pl -> {
								   switch(key) {
								   // The concentration exponent is delivered through onValue.
								   // GRADATION_CURVE and UNDEFINED produce no observer callback.
								   case CONCENTRATION_EXPONENT -> pl.onValue(pv);
								   case FLOW_RATE_THRESHOLD    -> pl.onFlowRateThresholdChanged(pv);
								   case ERODIBILITY_FACTOR     -> pl.onErodibilityChanged(pv);
								   case LENGTH_SLOPE_FACTOR    -> pl.onLengthSlopeChanged(pv);
								   case COVER_FACTOR	       -> pl.onCoverFactorChanged(pv);
								   case EROSION_CONTROL_FACTOR -> pl.onErosionControlChanged(pv);
								   default                     -> { }
								   }										   
							   });
			}
		}
	}

	@Override
	public void reset() {
		// Replaces the accumulator, so any mass gathered before is discarded.
		accumulator = new MassAccumulator();
	}
	

	
	@Override
	public int applyStringValue(Parameter<?> param, String value) {
		// Only the gradation curve is handled as text: it sets the label and counts as one change.
		// Every other parameter is parsed as a number and routed through applyDoubleValue.
		if(param.getOwner() == MusleParameter.GRADATION_CURVE) {
			setLabel(value);
			return 1;
		} 
		return applyDoubleValue(param, new HecDouble(value));
	}


	@Override
	public int applyDoubleValue(Parameter<?> param, HecDouble value) {
		// Returns 1 when a numeric MusleParameter was set. It returns 0 for parameters owned by
		// anything else, and throws for GRADATION_CURVE or UNDEFINED.
		int count = 0;
		if(param.getOwner() instanceof MusleParameter key) {
			switch(key) {
			case CONCENTRATION_EXPONENT -> { setConcentrationExponent(value); count++; }
			case FLOW_RATE_THRESHOLD    -> { setFlowRateThreshold(value); count++; }
			case ERODIBILITY_FACTOR     -> { setErodibility(value); count++; } 
			case LENGTH_SLOPE_FACTOR    -> { setLengthSlope(value); count++; }
			case COVER_FACTOR	        -> { setCoverFactor(value); count++; }
			case EROSION_CONTROL_FACTOR -> { setErosionControl(value); count++; }
			default                     -> throw new IllegalArgumentException("Invalid MusleErosion parameter type = " + key);
			}
		}
		return count;
	}

	@Override
	public ParameterValue computeOutput(Parameter<?> param) {
		// A parameter not owned by a MusleParameter gets this empty value back. GRADATION_CURVE
		// and UNDEFINED throw instead.
		ParameterValue pv = new ParameterValue();
		if(param.getOwner() instanceof MusleParameter key) {
			switch(key) {
			case CONCENTRATION_EXPONENT -> pv = computeDefault();
			case FLOW_RATE_THRESHOLD    -> pv = isErosionActive();
			case ERODIBILITY_FACTOR     -> pv = getErodibility();
			case LENGTH_SLOPE_FACTOR    -> pv = getLengthSlope();
			case COVER_FACTOR	        -> pv = getCoverFactor();
			case EROSION_CONTROL_FACTOR -> pv = getErosionControl();
			default                     -> throw new IllegalArgumentException("Invalid MusleErosion parameter type = " + key);
			}
		}
		return pv;
	}

	@Override
	public ParameterOwner resolve(ModelParameter param) {
		// Returns this object for any MusleParameter-owned parameter, including UNDEFINED, and
		// null otherwise.
		ParameterOwner owner = null;
		if(param.getOwner() instanceof MusleParameter) {
			owner = this;
		}
		return owner;
	}

	@Override
	public List<Parameter<?>> getOutputs() {
		// Builds a fresh list of new parameter objects in a fixed order: the six numeric ones,
		// then the gradation curve.
		List<Parameter<?>> output = new ArrayList<>();
		output.add(new ModelParameter(concentrationExponent));
		output.add(new ModelParameter(flowRateThreshold));
		output.add(new ModelParameter(erodibility));
		output.add(new ModelParameter(lengthSlope));
		output.add(new ModelParameter(coverFactor));
		output.add(new ModelParameter(erosionControl));
		output.add(new TextParameter(gradationCurve));
		return output;
	}
	
	public static Parameter<?> createParameter(String key, int decimals) {
		// Matches the type name case-insensitively. A numeric template is copied with the
		// requested decimals, and the text template is copied as is.
		for(Parameter<?> param : allParameters) {
			if(param.getTypeName().equalsIgnoreCase(key)) {
				if(param instanceof ModelParameter mp)
					return new ModelParameter(mp, decimals);
				if(param instanceof TextParameter tp)
					return new TextParameter(tp);
			}
		}
		throw new IllegalArgumentException(key + " is not a valid MusleErosion parameter");
	}




}
