/*
 * Holds the Snyder unit hydrograph inputs for one subbasin and turns them into residual ordinates.
 * Eight parameters are copied from static templates, so each instance owns its own objects. The
 * SnyderMethod picks which of them matter: STANDARD uses typed Tp and Cp; Ft Worth derives Tp from
 * lengths, slope, sand and urban; Tulsa derives both Tp and Cp from lengths, slope and channel.
 * The parameters are validated in getPriority, imported from parsed lines and copied from another
 * transform. computeResidualOrdinates caches its result until refreshStore clears it. Changes
 * reach SnyderTransformListener observers through the two notify methods, called outside the
 * shared lock.
 */
package hms.model.basin.transform;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.doubleContainer;
import hec.heclib.util.intContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**********************************************************************************
 * 
 * Transform data class for the Snyder unit hydrograph transform.
 *
 *********************************************************************************/
public class SnyderTransform extends AbstractTransform {

	private static final Logger LOGGER = Logger.getLogger(SnyderTransform.class.getName());
	
	private static final TransformMethod DEFAULT_TRANSFORM = TransformMethod.SNYDER;
	
	/**
	 * Each template is copied into every instance and looked up by name in createParameter; the
	 * templates themselves are never edited.
	 */
	private static final ModelParameter TP_DEFAULT = new ModelParameter(SnyderParameter.TP,
			new ParameterValue(0.1, 500.0, 4, UnitDimension.NON_DIMENSIONAL, "HR", "HR")); 
	
	private static final ModelParameter CP_DEFAULT = new ModelParameter(SnyderParameter.CP,
			new ParameterValue(0.1, 1.0, 4, UnitDimension.NON_DIMENSIONAL, "", "")); 
	
	private static final ModelParameter STREAM_LENGTH_DEFAULT = new ModelParameter(SnyderParameter.STREAM_LENGTH,
			new ParameterValue(0.01, 100.0, 2, UnitDimension.LENGTH_LONG, "KM", "MI"));
	
	private static final ModelParameter CENTROID_LENGTH_DEFAULT = new ModelParameter(SnyderParameter.CENTROID_LENGTH,
			new ParameterValue(0.01, 100.0, 2, UnitDimension.LENGTH_LONG, "KM", "MI"));
	
	private static final ModelParameter WEIGHTED_SLOPE_DEFAULT = new ModelParameter(SnyderParameter.WEIGHTED_SLOPE,
			new ParameterValue(0.1, 200.0, 4, UnitDimension.OTHER_DIMENSION, "M/KM", "FT/MI"));
	
	private static final ModelParameter PERCENT_SAND_DEFAULT = new ModelParameter(SnyderParameter.PERCENT_SAND,
			new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));
	
	private static final ModelParameter PERCENT_URBAN_DEFAULT = new ModelParameter(SnyderParameter.PERCENT_URBAN,
			new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));
	
	private static final ModelParameter PERCENT_CHANNEL_DEFAULT = new ModelParameter(SnyderParameter.PERCENT_CHANNEL,
			new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));
	
	/**
	 * All eight templates, searched in order by createParameter; the first case-insensitive name
	 * match wins.
	 */
	private static final List<Parameter<?>> PARAMETERS = new ArrayList<>();
	
	static {
		PARAMETERS.add(TP_DEFAULT);
		PARAMETERS.add(CP_DEFAULT);
		PARAMETERS.add(STREAM_LENGTH_DEFAULT);
		PARAMETERS.add(CENTROID_LENGTH_DEFAULT);
		PARAMETERS.add(WEIGHTED_SLOPE_DEFAULT);
		PARAMETERS.add(PERCENT_SAND_DEFAULT);
		PARAMETERS.add(PERCENT_URBAN_DEFAULT);
		PARAMETERS.add(PERCENT_CHANNEL_DEFAULT);
	}
	
	// parameters
	private final ModelParameter tpParam;
	private final ModelParameter cpParam;
	/**
	 * Never null once a constructor has run: setMethod maps null to STANDARD.
	 */
	private SnyderMethod method;
	private final ModelParameter streamLengthParam;
	private final ModelParameter centroidLengthParam;
	private final ModelParameter weightedSlopeParam;
	private final ModelParameter percentSandParam;
	private final ModelParameter percentUrbanParam;
	private final ModelParameter percentChannelParam;
	// result data
	private double[] ordinates;
	
	public SnyderTransform(Subbasin basin) {
		super(basin);
		tpParam = new ModelParameter(TP_DEFAULT);
		cpParam = new ModelParameter(CP_DEFAULT);
		streamLengthParam = new ModelParameter(STREAM_LENGTH_DEFAULT);
		centroidLengthParam = new ModelParameter(CENTROID_LENGTH_DEFAULT);
		weightedSlopeParam = new ModelParameter(WEIGHTED_SLOPE_DEFAULT);
		percentSandParam = new ModelParameter(PERCENT_SAND_DEFAULT);
		percentUrbanParam = new ModelParameter(PERCENT_URBAN_DEFAULT);
		percentChannelParam = new ModelParameter(PERCENT_CHANNEL_DEFAULT);
		
		// Every fresh parameter takes the subbasin's precision, so new values display like the
		// rest of the basin.
		int precision = basin.getPrecision();
		
		tpParam.setPrecision(precision);
		cpParam.setPrecision(precision);
		streamLengthParam.setPrecision(precision);
		centroidLengthParam.setPrecision(precision);
		weightedSlopeParam.setPrecision(precision);
		percentSandParam.setPrecision(precision);
		percentUrbanParam.setPrecision(precision);
		percentChannelParam.setPrecision(precision);
					
		method = SnyderMethod.STANDARD;
	}
	
	/**
	 * Copies each of t's parameters into a new object, so later edits to one transform do not
	 * reach the other; the method is an enum constant and can be shared.
	 */
	public SnyderTransform(SnyderTransform t, Subbasin basinParent) {
		super(basinParent);
		tpParam = new ModelParameter(t.getTpParam());
		cpParam = new ModelParameter(t.getCpParam());
		method = t.getMethod();
		streamLengthParam = new ModelParameter(t.getStreamLengthParam());
		centroidLengthParam = new ModelParameter(t.getCentroidLengthParam());
		weightedSlopeParam = new ModelParameter(t.getWeightedSlopeParam());
		percentSandParam = new ModelParameter(t.getPercentSandParam());
		percentUrbanParam = new ModelParameter(t.getPercentUrbanParam());
		percentChannelParam = new ModelParameter(t.getPercentChannelParam());
	}
	
	@Override
	public void prepare() {
		super.prepare();
	}
	
	/*************************************************************************
	 * 
	 * Model Parameters
	 * 
	 ************************************************************************/

	public ModelParameter getTpParam() {
		return tpParam;
	}

	public ModelParameter getCpParam() {
		return cpParam;
	}

	public ModelParameter getStreamLengthParam() {
		return streamLengthParam;
	}

	public ModelParameter getCentroidLengthParam() {
		return centroidLengthParam;
	}

	public ModelParameter getWeightedSlopeParam() {
		return weightedSlopeParam;
	}

	public ModelParameter getPercentChannelParam() {
		return percentChannelParam;
	}

	public ModelParameter getPercentSandParam() {
		return percentSandParam;
	}

	public ModelParameter getPercentUrbanParam() {
		return percentUrbanParam;
	}

	/*************************************************************************
	 * 
	 * Transform Data accessors
	 * 
	 ************************************************************************/

	/**
	 * Sets the Snyder method; a null method selects STANDARD.
	 * 
	 * Listeners are notified when the method changes.
	 *  
	 */
	public void setMethod(SnyderMethod method) {
		// The flag lets listeners be notified after the lock is released, so a callback that reads
		// this transform does not run while the lock is held.
		boolean notify = false;
		lock.lock();
		try {
			// Passing the current method returns without notifying. A null argument when the
			// method is already STANDARD still notifies, because null never equals the stored
			// method.
			if (this.method == method) {
				return;
			} else if (method != null) {
				this.method = method;
			} else {
				this.method = SnyderMethod.STANDARD;
			}
			notify = true;
		} finally {
			lock.unlock();
		}
		
		if (notify)
			notifyMethodChanged();
	}

	/*************************************************************************
	 * 
	 *  Parameter setters
	 * 
	 ************************************************************************/

	public int setCp(String cpStr) {
		return setParameterFromString(getCpParam(), cpStr);
	}

	public int setCp(HecDouble cpVal) {
		return setParameterFromValue(getCpParam(), cpVal);
	}

	/** Sets the lag (Tp) from text, as the element tables name it. */
	public int setLagTime(String tpStr) {
		return setTp(tpStr);
	}

	/** Sets the peaking coefficient (Cp) from text, as the element tables name it. */
	public int setPeakingCoefficient(String cpStr) {
		return setCp(cpStr);
	}

	/** The subbasin of the transform. */
	public Subbasin getElement() {
		return getBasin();
	}

	public int setTp(String tpStr) {
		return setParameterFromString(getTpParam(), tpStr);
	}

	public int setTp(HecDouble tpVal) {
		return setParameterFromValue(getTpParam(), tpVal);
	}

	public int setStreamLength(String lStr) {
		return setParameterFromString(getStreamLengthParam(), lStr);
	}

	public int setStreamLength(HecDouble l) {
		return setParameterFromValue(getStreamLengthParam(), l);
	}

	public int setCentroidLength(String lStr) {
		return setParameterFromString(getCentroidLengthParam(), lStr);
	}

	public int setCentroidLength(HecDouble l) {
		return setParameterFromValue(getCentroidLengthParam(), l);
	}

	public int setWeightedSlope(String sStr) {
		return setParameterFromString(getWeightedSlopeParam(), sStr);
	}

	public int setWeightedSlope(HecDouble s) {
		return setParameterFromValue(getWeightedSlopeParam(), s);
	}

	public int setPercentSand(String sStr) {
		return setParameterFromString(getPercentSandParam(), sStr);
	}

	public int setPercentSand(HecDouble s) {
		return setParameterFromValue(getPercentSandParam(), s);
	}

	public int setPercentUrban(String uStr) {
		return setParameterFromString(getPercentUrbanParam(), uStr);
	}

	public int setPercentUrban(HecDouble u) {
		return setParameterFromValue(getPercentUrbanParam(), u);
	}

	public int setPercentChannel(String cStr) {
		return setParameterFromString(getPercentChannelParam(), cStr);
	}

	public int setPercentChannel(HecDouble c) {
		return setParameterFromValue(getPercentChannelParam(), c);
	}

	/**
	 * The argument is applied to all eight parameters as a precision before the base class gets
	 * it, so the derived-lag inputs keep matching Tp and Cp.
	 */
	@Override
	public synchronized void setUnitSystem(int precision) {
		this.getTpParam().setPrecision(precision);
		this.getCpParam().setPrecision(precision);
		this.getStreamLengthParam().setPrecision(precision);
		this.getCentroidLengthParam().setPrecision(precision);
		this.getWeightedSlopeParam().setPrecision(precision);
		this.getPercentSandParam().setPrecision(precision);
		this.getPercentUrbanParam().setPrecision(precision);
		this.getPercentChannelParam().setPrecision(precision);
		super.setUnitSystem(precision);
	}

	/*************************************************************************
	 * 
	 * Data accessors
	 * 
	 ************************************************************************/

	@JsonGetter("transformMethod")
	@Override
	public TransformMethod getTransformMethod() {
		return DEFAULT_TRANSFORM;
	}
	
	@Override
	public boolean isActive() {
		// Always false for this transform, whatever the method or parameters are.
		return false;
	}

	public SnyderMethod getMethod() {
		lock.lock();
		try {
			return method;
		} finally {
			lock.unlock();
		}
	}

	public ParameterValue getCpValue() {
		lock.lock();
		try {
			// Tp and Cp are wrapped in a new ParameterValue; the other value getters below return
			// the parameter's own value object.
			return new ParameterValue(getCpParam().getValue());
		} finally {
			lock.unlock();
		}
	}

	public ParameterValue getTpValue() {
		lock.lock();
		try {
			return new ParameterValue(getTpParam().getValue());
		} finally {
			lock.unlock();
		}
	}

	@JsonIgnore	
	public ParameterValue getStreamLengthValue() {
		lock.lock();
		try {
			return getStreamLengthParam().getValue();
		} finally {
			lock.unlock();
		}
	}

	@JsonIgnore
	public ParameterValue getCentroidLengthValue() {
		lock.lock();
		try {
			return getCentroidLengthParam().getValue();
		} finally {
			lock.unlock();
		}
	}

	@JsonIgnore
	public ParameterValue getWeightedSlopeValue() {
		lock.lock();
		try {
			return getWeightedSlopeParam().getValue();
		} finally {
			lock.unlock();
		}
	}

	@JsonIgnore
	public ParameterValue getPercentChannelValue() {
		lock.lock();
		try {
			return getPercentChannelParam().getValue();
		} finally {
			lock.unlock();
		}
	}

	@JsonIgnore
	public ParameterValue getPercentSandValue() {
		lock.lock();
		try {
			return getPercentSandParam().getValue();
		} finally {
			lock.unlock();
		}
	}

	@JsonIgnore
	public ParameterValue getPercentUrbanValue() {
		lock.lock();
		try {
			return getPercentUrbanParam().getValue();
		} finally {
			lock.unlock();
		}
	}

	/*************************************************************************
	 * 
	 * Data validation
	 * 
	 ************************************************************************/

	@Override
	public int getPriority() {

		// Returns the number of problems found rather than a rank; zero means every input needed
		// by the current method is usable. For each parameter checked, an unset value gives one
		// error code and a set value with non-zero flags gives the next code, so each parameter
		// adds at most one error.
		int errors = 0;
		ParameterValue value;
		Object[] args = new Object[1];
		// Every message takes the subbasin name as its only argument.
		args[0] = subbasin.getName();

		// validate method-specific parameters
		switch (this.getMethod()) {
		// The standard method needs Tp and Cp from the user, and Ft Worth also needs Cp. The
		// other values are derived during the compute.
		case STANDARD: 
			value = getTpParam().getValue();
			if (!value.isValid()) {		// TP must be set
				notifyError(41940, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (value.getFlags() != 0) {
				notifyError(41941, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			value = getCpParam().getValue();
			if (!value.isValid()) {		// CP must be set
				notifyError(41942, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (value.getFlags() != 0) {
				notifyError(41943, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			break;
		case FT_WORTH: 	// fall through to TULSA
		// Ft Worth and Tulsa both need the stream length, centroid length and slope, because
		// lengthSlopeTerm reads all three.
		case TULSA: 	
			value = getStreamLengthParam().getValue();
			if (!value.isValid()) {		// StreamLength value must be set
				notifyError(41946, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (value.getFlags() != 0) {
				notifyError(41947, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			value = getCentroidLengthParam().getValue();
			if (!value.isValid()) {		// Length of centroid value must be set
				notifyError(41948, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (value.getFlags() != 0) {
				notifyError(41949, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			value = getWeightedSlopeParam().getValue();
			if (!value.isValid()) {		// Weighted Slope value must be set
				notifyError(41950, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (value.getFlags() != 0) {
				notifyError(41951, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			break;
		}

		// A second switch adds each derived method's own inputs. Ft Worth checks Cp because
		// computeFtWorthTp sets only Tp, while Tulsa computes Cp itself and needs only percent
		// channel.
		switch (this.getMethod()) {
		case FT_WORTH:
			value = getCpParam().getValue();
			if (!value.isValid()) {		// CP must be set
				notifyError(41942, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (value.getFlags() != 0) {
				notifyError(41943, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			value = getPercentSandParam().getValue();
			if (!value.isValid()) {
				notifyError(41952, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (value.getFlags() != 0) {
				notifyError(41953, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			value = getPercentUrbanParam().getValue();
			if (!value.isValid()) {
				notifyError(41954, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (value.getFlags() != 0) {
				notifyError(41955, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			break;
		case TULSA:
			value = getPercentChannelParam().getValue();
			if (!value.isValid()) {
				notifyError(41956, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			} else if (value.getFlags() != 0) {
				notifyError(41957, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			break;
		}
		return errors;
	}
	
	@Override
	public synchronized void printSummary(PrintWriter pw) {
		
		super.printSummary(pw);
		
		// Read once so all of the branches below test the same method even if setMethod runs
		// during printing.
		SnyderMethod method = getMethod();
		pw.println("     Snyder Method: " + method.toString());

		if (method == SnyderMethod.FT_WORTH || method == SnyderMethod.TULSA) {
			getStreamLengthParam()     .printSummary(pw);
			getCentroidLengthParam()   .printSummary(pw);
			getWeightedSlopeParam()    .printSummary(pw);
		}
		if (method == SnyderMethod.FT_WORTH) {
			getPercentSandParam()  .printSummary(pw);
			getPercentUrbanParam() .printSummary(pw);
		}
		if (method == SnyderMethod.TULSA) {
			getPercentChannelParam().printSummary(pw);
		}
		
		// Tp and Cp are printed for every method and come last; for Ft Worth and Tulsa they show
		// the values from the last compute.
		getTpParam().printSummary(pw);
		getCpParam().printSummary(pw);
	}

	@Override
	public int printDetails(PrintWriter pw) {
		
		int err = super.printDetails(pw);
		// A non-zero code from the base class stops output before the residual section.
		if (err != 0) {
			return err;
		}
		
		this.printResidual(pw);
		pw.println("  End Transform:");

		return 0;
	}

	/***********************************************************************
	 * 
	 * Import methods
	 * 
	 ***********************************************************************/
	
	@Override
	public void parseLines(final List<ParsedLine> parameterLines) {
		for (ParsedLine pi: parameterLines) {
			
			// Lines already consumed by another reader are skipped, so the same list can be passed
			// to several parsers.
			if (pi.used) continue; 	// skip Used lines

			SnyderParameter sParam = SnyderParameter.fromNoBlanksName(pi.key);
			switch (sParam) {
			case TP:
				setTp(ModelParameter.parseValue(pi.value));
				pi.used = true;
				break;
			case CP:
				setCp(ModelParameter.parseValue(pi.value));
				pi.used = true;
				break;
			case STREAM_LENGTH:
				setStreamLength(ModelParameter.parseValue(pi.value));
				pi.used = true;
				break;
			case CENTROID_LENGTH:
				setCentroidLength(ModelParameter.parseValue(pi.value));
				pi.used = true;
				break;
			case WEIGHTED_SLOPE:
				setWeightedSlope(ModelParameter.parseValue(pi.value));
				pi.used = true;
				break;
			case PERCENT_SAND:
				setPercentSand(ModelParameter.parseValue(pi.value));
				pi.used = true;
				break;
			case PERCENT_URBAN:
				setPercentUrban(ModelParameter.parseValue(pi.value));
				pi.used = true;
				break;
			case PERCENT_CHANNEL:
				setPercentChannel(ModelParameter.parseValue(pi.value));
				pi.used = true;
				break;
			default:
			}
			// A line matched to a parameter needs no further checks.
			if (pi.used)
				continue;

			// Parse some other info
			if (pi.key.compareToIgnoreCase("SnyderMethod") == 0) {
				pi.used = true;
				// fromName returns null for an unknown name, and setMethod then selects STANDARD.
				setMethod(SnyderMethod.fromName(pi.value));
			}

			else if (pi.key.equalsIgnoreCase("EndTransform")) {
				// Stops at the end marker; lines after it are left unread and unmarked.
				break;
			}
		} // end Parameter Lines loop
	}

	@Override
	public int parseTransform(String name, final List<ParsedLine> transformLines) {
		int numLoaded = 0;
		
		// The type comes from the section name. It may differ from SNYDER, and setTimeStepEnabled
		// checks it later.
		setTransformType(TransformMethod.fromName(name));
		
		// transform type must match the Snyder type
		if (getTransformType().equals(this.getTransformMethod())) {
			// Load all Snyder parameters from file...
			parseLines(transformLines);
			// The count reports only what parseResidual loaded; parameters set by parseLines are
			// not counted.
			numLoaded = parseResidual(transformLines);
			// Only the matching branch flags the transform as pending.
			setPending(true);	// flag as pending settings import
		} else {
			// Transform types don't match (import mismatch)
			// so load default parameters from lines
			skipTransformLines(transformLines);
		}
		return numLoaded;
	}

	/***********************************************************************
	 * 
	 * Copy from another SnyderTransform.
	 * 
	 ***********************************************************************/
	
	@Override
	public synchronized void copyFrom(Transform base) {
		
		// A base of any other transform type leaves this object unchanged.
		if (base.getTransformMethod().equals(TransformMethod.SNYDER)) {
			
			SnyderTransform from = (SnyderTransform) base;
			
			// The method is set first so listeners see the new method before the parameter change
			// events.
			setMethod(from.getMethod());
			setCp(from.getCpValue().getHecDouble());
			setTp(from.getTpValue().getHecDouble());

			// FtWorth and Tulsa methods
			if (from.getMethod().equals(SnyderMethod.FT_WORTH)) {
				// Ft Worth copies its five inputs and empties percent channel, which only Tulsa
				// uses.
				setStreamLength(from.getStreamLengthValue().getHecDouble());
				setCentroidLength(from.getCentroidLengthValue().getHecDouble());
				setWeightedSlope(from.getWeightedSlopeValue().getHecDouble());
				setPercentChannel(new HecDouble());
				setPercentSand(from.getPercentSandValue().getHecDouble());
				setPercentUrban(from.getPercentUrbanValue().getHecDouble());
			} else if (from.getMethod().equals(SnyderMethod.TULSA)) {
				// Tulsa copies its four inputs and empties sand and urban. For STANDARD only the
				// method, Tp and Cp are copied, and the other values here keep what they held.
				setStreamLength(from.getStreamLengthValue().getHecDouble());
				setCentroidLength(from.getCentroidLengthValue().getHecDouble());
				setWeightedSlope(from.getWeightedSlopeValue().getHecDouble());
				setPercentChannel(from.getPercentChannelValue().getHecDouble());
				setPercentSand(new HecDouble());
				setPercentUrban(new HecDouble());
			}
		}
	}
	
	/***********************************************************
	 * 
	 * Computation of UHG ordinates
	 * 
	 ************************************************************/

	@Override
	public void refreshStore() {
		super.refreshStore();
		// Dropping the cache makes the next computeResidualOrdinates call rebuild the ordinates
		// from the current parameters.
		clearOrdinates();
	}
	
	private void clearOrdinates() {
		ordinates = null;
	}
	
	@Override
	protected double[] computeResidualOrdinates() {
		
		// Ordinates are rebuilt only when the cache is empty; later calls return the same array
		// until refreshStore runs.
		if (ordinates == null) {
			final doubleContainer delta = new doubleContainer();
			final doubleContainer duration = new doubleContainer();
			final int tStep = getProject().getTimeStepMinutes();
				
			switch (this.getMethod()) {
			case FT_WORTH:
				// Writes a new Tp through setTp, so the derived value replaces what the user typed
				// and listeners are notified before the ordinates are built.
				computeFtWorthTp();
				Object[] args = new Object[3];
				args[0] = subbasin.getName();
				args[1] = this.getTpValue().toString();
				args[2] = this.getCpValue().toString();
				// Note 41958 reports the Tp and Cp the ordinates will be built from, with subbasin
				// name, Tp and Cp as arguments.
				ErrorProcessor.notifyError(
						41958,
						args, 
						ErrorLevel.NOTE, 
						ErrorDestination.DISPLAYLIST);
				break;
			case TULSA:
				computeTulsaTp();	// also recomputes Cp
				Object[] args2 = new Object[3];
				args2[0] = subbasin.getName();
				args2[1] = this.getTpValue().toString();
				args2[2] = this.getCpValue().toString();
				ErrorProcessor.notifyError(
						41958,
						args2, 
						ErrorLevel.NOTE, 
						ErrorDestination.DISPLAYLIST);
				break;
			// STANDARD uses Tp and Cp exactly as stored.
			case STANDARD:
			default:
				break;
			}
				
			// Compute lag count
			intContainer maxOrd = new intContainer();
			// Tp and Cp are read after the lag methods run, so Ft Worth and Tulsa use their
			// just-derived values.
			double tp = getTpParam().getValue().toHecDouble().value();
			double cp = getCpParam().getValue().toHecDouble().value();
			// The table size is returned through maxOrd; a non-zero status throws before anything
			// is cached.
			int status = computeLagCount(tStep, tp, cp, maxOrd);
			if (status != 0) {
				throw new ModelException2();
			}
			
			intContainer ier = new intContainer();
		
			double[] dTemp = new double[maxOrd.value];
			// Gives the cache the table size; it is replaced below by the array returned in qRet.
			ordinates = dTemp;				// init ordinates array
			
			// Get Snyder Ordinates
			boolean verbose = false;
			// The subbasin area's SI value is passed as the tc argument.
			double tc = subbasin.getArea().getSiValue().value();
			doubleArrayContainer qRet = new doubleArrayContainer();
			status = computeHydrographSeries(
					tStep,					// time step
					tp, 					// time of peak
					cp, 					// peaking coefficient
					tc, 
					verbose, 
					null,
					maxOrd.value, 			// maxOrd (max table size)
					ier, 					// returned error value
					qRet, 					// output ordinates
					delta, 					// uhg delta time
					duration);				// uhg duration
			// The returned array replaces the one allocated above, so its length is what
			// computeHydrographSeries returned.
			ordinates = qRet.array;
			
			// report delta and duration
			Object[] d2 = new Object[3];
			d2[0] = subbasin.getName();
			ParameterValue pValue = new ParameterValue();
			// Delta and duration are formatted to 4 places for note 41959. The note is sent before
			// the status check, so it also appears when the compute fails.
			pValue.setValue(delta.value, 4);
			d2[1] = pValue.toString();
			pValue.setValue(duration.value, 4);
			d2[2] = pValue.toString();
			
			ErrorProcessor.notifyError(
					41959,
					d2,
					ErrorLevel.NOTE, 
					ErrorDestination.DISPLAYLIST);
			
			if (status != 0) {
				// Clearing the cache makes the next call try the whole compute again instead of
				// returning a failed table.
				ordinates = null;
				throw new ModelException2();
			}

			// The base class gets the finished ordinates only after a zero status.
			super.setOrdinates(ordinates);
		}
		return ordinates;
	}

	@Override
	public void setTimeStepEnabled(TimeStep tStep, boolean autoOrdinates) {
		// Automatic ordinates are kept only when the imported type matches SNYDER; otherwise
		// warning 41960 names the imported type and the subbasin, and the residual starts without
		// them.
		if (autoOrdinates && !this.getTransformType().equals(this.getTransformMethod())) {
			Object[] args = new Object[2];
			args[0] = this.getTransformType().getDisplayName();
			args[1] = this.getBasin().getName();
			this.notifyError(
					41960, 
					args, 
					ErrorLevel.WARNING, 
					ErrorDestination.DISPLAYLIST);
			autoOrdinates = false;
		}
		this.initResidual(autoOrdinates);
	}

	@Override
	public double getSeriesValue(TimeStep tStep) {
		// The time step is not used; the value always comes from the first residual ordinate.
		return firstResidualOrdinate();
	}

	/*
	 * Snyder lag methods:
	 * 
	 * Ft Worth: log10(tp) = 0.3833*log10(L*Lc/sqrt(S)) - 0.266*U + f(sand)
	 *   where f(sand) = sand*(log10(1.81) - log10(0.92)) + log10(0.92)
	 * Tulsa: tp = 1.4*(L*Lc/sqrt(S))^0.376 * 10^(-0.0034*C)
	 *   and cp = tp*375/tp^0.906/640
	 *   
	 *   L = stream length
	 *   Lc = length to centroid
	 *   S = weighted slope
	 *   U = fraction urban
	 *   sand = fraction sand
	 *   C = percent channel
	 */
	
	/** L*Lc/sqrt(S) in MI and FT/MI, from the values typed in the subbasin's units (1 M/KM = 5.28 FT/MI). */
	private double lengthSlopeTerm() {
		// When the unit system is 2, lengths are divided by 1.609344 and the slope is multiplied
		// by 5.28 so the formulas get miles and feet per mile. Example with unit system 1: L = 10,
		// Lc = 5, S = 25 gives 10 * 5 / sqrt(25) = 10.
		final boolean si = subbasin.getUnitSystem() == 2;
		final double mi = si ? 1.0 / 1.609344 : 1.0;
		return getStreamLengthValue().value() * mi * getCentroidLengthValue().value() * mi
				/ Math.sqrt(getWeightedSlopeValue().value() * (si ? 5.28 : 1.0));
	}

	/**
	 * Ft Worth example: with a length-slope term of 10 and 0 % sand and urban, f = 0.3833 and h =
	 * log10(0.92) = -0.0362, so Tp = 10^0.3471 = 2.22. With 50 % urban the exponent drops by
	 * 0.133, giving Tp = 1.64.
	 */
	private void computeFtWorthTp() {		// tp only
		// Sand is stored in percent and used as a fraction: 0 % gives a factor of 0.92 and 100 % a
		// factor of 1.81.
		final double sd = getPercentSandValue().doubleValue() / 100.0;
		final double constant = 0.266;
		final double coefTerm = sd * (Math.log10(1.81) - Math.log10(0.92));
		final double base = 0.92;
		final double exponent = 0.3833;
		
		final double f = exponent * Math.log10(lengthSlopeTerm());
		final double h = coefTerm + Math.log10(base);
		
		// set Tp
		final double tpVal = Math.pow(10.0, f - constant * getPercentUrbanValue().doubleValue() / 100.0 + h);
		
		// Setting Tp through setTp notifies listeners. Cp is left as typed, which is why
		// getPriority checks Cp for Ft Worth.
		setTp(new HecDouble(tpVal, 3));
	}

	/**
	 * Tulsa example: a length-slope term of 10 and 0 % channel give Tp = 1.4 * 10^0.376 = 3.33 and
	 * Cp = 3.33^0.094 * 375 / 640 = 0.66. More channel lowers Tp, since the factor is 10^(-0.0034
	 * * C).
	 */
	private void computeTulsaTp() {			// both tp and cp
		final double pwr1 = 0.376;
		final double pwr2 = 0.906;
		final double ratio = 375.0;
		
		final double term1 = lengthSlopeTerm();
		// Unlike sand and urban in the Ft Worth method, percent channel goes into the formula in
		// percent, not as a fraction.
		final double f = Math.pow(10.0, -0.0034 * getPercentChannelValue().doubleValue());	// C
		final double tpVal = 1.4 * Math.pow(term1, pwr1) * f;
		final double cpVal = tpVal * ratio / Math.pow(tpVal, pwr2) / 640.0;
		
		setTp(new HecDouble(tpVal, 3));
		// Cp is set after Tp, so a listener that handles both sees the new Tp first.
		setCp(new HecDouble(cpVal, 3));
	}
	
	/*
	 * Observer pattern methods
	 */
	
	private void notifyMethodChanged() {
		// Generic observers are told first; then a copy of the listener list is taken under its
		// monitor, so callbacks run without holding it and may add or remove listeners.
		super.notifyListeners();
		final List<TransformObserver> localList;
		synchronized (listeners) {
			localList = new ArrayList<>(listeners);
		}
		localList.stream()
			.filter(SnyderTransformListener.class::isInstance)
			.map(SnyderTransformListener.class::cast)
			.forEach(listener -> listener.onMethodChanged(method));
	}
	
	@Override
	protected void notifyParameterChanged(Parameter<?> param) {
		// The change is committed before any listener is called, so listeners that read the
		// transform see the new value.
		commit(param);
		final List<TransformObserver> localList;
		synchronized (listeners) {
			localList = new ArrayList<>(listeners);
		}
		
		// One copy of the value is made and passed to every listener. The casts assume a Snyder
		// parameter whose value is a ParameterValue.
		final ParameterValue paramValue = new ParameterValue((ParameterValue) param.getValue());
		final SnyderParameter type = (SnyderParameter) param.getKind();
		
		localList.stream()
			.filter(SnyderTransformListener.class::isInstance)
			.map(SnyderTransformListener.class::cast)
			.forEach(listener -> {
				switch (type) {
				case TP:
					listener.onTpChanged(paramValue);
					break;
				case CP:
					listener.onCpChanged(paramValue);
					break;
				case STREAM_LENGTH:
					listener.onStreamLengthChanged(paramValue);
					break;
				case CENTROID_LENGTH:
					listener.onCentroidLengthChanged(paramValue);
					break;
				case WEIGHTED_SLOPE:
					listener.onWeightedSlopeChanged(paramValue);
					break;
				case PERCENT_SAND:
					listener.onPercentSandChanged(paramValue);
					break;
				case PERCENT_URBAN:
					listener.onPercentUrbanChanged(paramValue);
					break;
				case PERCENT_CHANNEL:
					listener.onPercentChannelChanged(paramValue);
					break;
				default:
				}
			});
	}

	/*
	 * Parameter table access
	 */
	
	@Override
	public int setParameterValue(Parameter<?> param, HecDouble val) {
		
		// Only Tp and Cp can be set through the table; any other Snyder kind throws, and a
		// non-Snyder kind returns 0 without a change.
		int modCount = 0;
		if (param.getKind() instanceof SnyderParameter) {
			SnyderParameter type = (SnyderParameter) param.getKind();
			switch (type) {
				case TP:
					setTp(val);
					modCount = 1;
					break;
				case CP:
					setCp(val);
					modCount = 1;
					break;
				default:
					throw new IllegalArgumentException("parameter type = " + type);
			}
		}
		return modCount;
	}
	
	@Override
	public ParameterValue getParameterValue(Parameter<?> param) {
		
		// A non-Snyder kind returns this empty value; a Snyder kind other than Tp or Cp throws.
		ParameterValue val = new ParameterValue();
		if (param.getKind() instanceof SnyderParameter) {
			SnyderParameter type = (SnyderParameter) param.getKind();
			switch (type) {
				case TP:
					val = getTpValue();
					break;
				case CP:
					val = getCpValue();
					break;
				default:
					throw new IllegalArgumentException("parameter type = " + type);
			}
		}
		return val;
	}
	
	@Override
	public ParameterOwner transform(ModelParameter param) {
		
		// Returns this transform for any Snyder parameter kind and null for every other kind.
		SnyderTransform owner = null;
		if (param.getKind() instanceof SnyderParameter)
			owner = this;		// return self if valid parameter found
		return owner;
	}
	
	/**
	 * Returns the Tp and Cp parameters of the SnyderTransform.
	 * 
	 * @return a List containing the Tp and Cp ModelParameters.
	 */
	@JsonIgnore
	@Override
	public List<ModelParameter> getInputs() {
		// Each call builds a new list holding the live Tp and Cp parameter objects.
		List<ModelParameter> result = new ArrayList<>();
		result.add(getTpParam());
		result.add(getCpParam());
		return result;
	}

	/*
	 * Parameters that can be edited.
	 */
	@JsonIgnore
	@Override
	public List<ModelParameter> getOutputs() {
		List<ModelParameter> result = new ArrayList<>();
		result.add(getTpParam());
		result.add(getCpParam());
		return result;
	}

	/* The Tp and Cp parameters as generic parameters. */
	@JsonIgnore
	@Override
	public List<Parameter<?>> getSeriesList() {
		List<Parameter<?>> result = new ArrayList<>();
		result.add(getTpParam());
		result.add(getCpParam());
		return result;
	}

	/* With Tp and Cp, the lengths, slope and percentages the lag methods read. */
	@Override
	public List<Parameter<?>> getUnitParameters() {
		// Returns an immutable list that holds all eight parameters, including the ones the
		// current method does not use.
		return List.of(tpParam, cpParam, streamLengthParam, centroidLengthParam, weightedSlopeParam,
				percentSandParam, percentUrbanParam, percentChannelParam);
	}

	/* Parameters for display. */
	@JsonIgnore
	@Override
	public List<ModelParameter> getOutflows() {
		List<ModelParameter> result = new ArrayList<>();
		result.add(getTpParam());
		result.add(getCpParam());
		return result;
	}	
	
	/**
	 * Matches the name without regard to case and returns a new parameter built from the template
	 * with the given precision; an unknown name throws IllegalArgumentException.
	 */
	public static Parameter<?> createParameter(String name, int precision) {
		for (Parameter<?> p : PARAMETERS) {
			if (p.getName().equalsIgnoreCase(name) && p instanceof ModelParameter) {
				return new ModelParameter((ModelParameter) p, precision);
			}
		}
		throw new IllegalArgumentException(name + 
				" is not a valid Snyder parameter");
	}

}
