package hms.model.basin.loss;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterBounds;
import hms.ParameterDefinitions;
import hms.PatternType;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.Parameter;
import hms.model.ModelParameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.ContainerNode;
import hms.model.basin.TreeNode;
import hms.model.basin.DoubleValueNode;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.UnitConversion;
import hms.model.data.DataUtil;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.PairedDataType;
import hms.model.blend.SimulationStatus;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/// 
/// Deficit and Constant Loss method implementation.
/// 
/// 
public class DeficitConstantMethod extends HydrologyEvent
	implements Computable, BasinSimulation {

	private static final Logger logger = Logger.getLogger(DeficitConstantMethod.class.getName());

	/// <summary>
	///   Type of Method.  <i>read-only</i>.</summary>
	///
	private static final LossMethod methodType = LossMethod.DEFICIT_CONSTANT;

	/// <summary>
	///  Default Percolation Rate parameter.  <i>read-only</i></summary>
	///
	private static final ModelParameter percolationRateDefault
			= new ModelParameter(DeficitParameter.PERCOLATION_RATE,
					 new ParameterValue(0.0, 300.0, 4,
										UnitDimension.LENGTH_SHORT, "MM/HR", "IN/HR"));

	/// <summary>
	///  Default Initial Deficit parameter.  <i>read-only</i></summary>
	///
	private static final ModelParameter initialDeficitDefault
			= new ModelParameter(DeficitParameter.INITIAL_DEFICIT,
					 new ParameterValue(0.0, 1000.0, 4,
										UnitDimension.LENGTH_SHORT, "MM", "IN"));

	/// <summary>
	///  Default Maximum Deficit parameter.  <i>read-only</i></summary>
	///
	private static final ModelParameter maximumDeficitDefault
			= new ModelParameter(DeficitParameter.MAXIMUM_DEFICIT,
					 new ParameterValue(0.0, 1000.0, 4,
										UnitDimension.LENGTH_SHORT, "MM", "IN"));

	/// <summary>
	///  Default Recovery Factor.  <i>read-only</i></summary>
	///
	private static final ModelParameter recoveryFactorDefault
			= new ModelParameter(DeficitParameter.RECOVERY_FACTOR,
					 new ParameterValue(0.1, 5.0, 4,
										UnitDimension.NON_DIMENSIONAL, "", ""));

	/// <summary>
	///  Default percent impervious.  <i>read-only</i></summary>
	///
	private static final ModelParameter percentImperviousDefault
			= new ModelParameter(DeficitParameter.PERCENT_IMPERVIOUS,
					 new ParameterValue(0.0, 100.0, 2,
										UnitDimension.NON_DIMENSIONAL, "%", "%"));

	private static final List<Parameter<?>> parameters = new ArrayList<>();

	static {
		parameters.add(initialDeficitDefault);
		parameters.add(maximumDeficitDefault);
		parameters.add(percolationRateDefault);
		parameters.add(recoveryFactorDefault);
		parameters.add(percentImperviousDefault);
	}

	/// <summary>
	///  An <see cref="ModelParameter"/> containing the Percolation Rate.</summary>
	/// <remarks>
	///   This value is also referred to as the "Constant Loss Rate".</remarks> .
	///
	private final ModelParameter percolationRateParameter;

	/// <summary>
	///   An <see cref="ModelParameter"/> containing the Initial Deficit.</summary>
	///
	private final ModelParameter initialDeficitParameter;

	/// <summary>
	///   An <see cref="ModelParameter"/> containing the Maximum Deficit.</summary>
	private final ModelParameter maximumDeficitParameter;

	/// <summary>
	///   An <see cref="ModelParameter"/> containing the Recovery Factor.</summary>
	///
	@Deprecated
	private final ModelParameter recoveryFactorParameter;

	private PatternVariation percolationPattern;
	private SeriesVariation percolationSeries;
	private PatternVariation maximumPattern;
	private SeriesVariation maximumSeries;
	private SimulationTimeSeries moistureDeficitSeries;
	private SimulationTimeSeries soilPercolationSeries;
	private SimulationTimeSeries saturationFractionSeries;

	private double deficitDifference;
	private double accumulatedDeficit;
	private double maximumDeficitValue;
	private double percolationRateValue;

	/// <summary>
	///   Recovery rate values</summary>
	///
	@Deprecated
	protected ParameterValue[] recoveryRates = new ParameterValue[12];

	/// <summary>
	///  Moisture deficit saved by snapshot().</summary>
	///
	private double savedDeficit;

	// Current moisture deficit.
	// 
	private double moistureDeficit;

	// Moisture deficit read from a saved state.
	// 
	private ParameterValue moistureDeficitVariation;

	// Scale factors applied to the parameter values.
	//
	private double percolationScale;
	private double initialDeficitScale;
	private double maximumDeficitScale;
	private double recoveryFactorScale;

	/// <summary>
	///  Creates all records.</summary>
	///
	/// <param name="subbasin"></param>
	///
	public DeficitConstantMethod(Subbasin subbasin) {
		super(subbasin);

		int timeStep = subbasin.getTimeStep();

		percolationRateParameter = new ModelParameter(percolationRateDefault);
		percolationRateParameter.setTimeStep(timeStep);
		initialDeficitParameter = new ModelParameter(initialDeficitDefault);
		initialDeficitParameter.setTimeStep(timeStep);
		maximumDeficitParameter = new ModelParameter(maximumDeficitDefault);
		maximumDeficitParameter.setTimeStep(timeStep);
		recoveryFactorParameter = new ModelParameter(recoveryFactorDefault);
		recoveryFactorParameter.setTimeStep(timeStep);
		recoveryFactorParameter.setValue(new HecDouble(1.0, 1));
		lossParameter = new ModelParameter(percentImperviousDefault);
		lossParameter.setTimeStep(timeStep);
		lossParameter.setValue(new HecDouble(0.0, -1));

		percolationScale = 1.0;
		initialDeficitScale = 1.0;
		maximumDeficitScale = 1.0;
		recoveryFactorScale = 1.0;

		moistureDeficit = -3.4028234663852886E38;
		moistureDeficitVariation = new ParameterValue(ParameterDefinitions.MOISTURE_DEFICIT, subbasin.getTimeStep());
		for (int j = 0; j < 12; ++j)
			recoveryRates[j] = new ParameterValue(ParameterDefinitions.RECOVERY_RATE, subbasin.getTimeStep());

		percolationPattern = null;
		percolationSeries = null;
		maximumPattern = null;
		maximumSeries = null;
	}

	/// <summary>
	///  Copies the parameters and state from the source method to this
	///  object.</summary>
	///
	/// <param name="source"></param>
	/// <param name="subbasin">
	///  The subbasin that will own the method.</param>
	///
	public DeficitConstantMethod(DeficitConstantMethod source, Subbasin subbasin) {
		super(source, subbasin);

		percolationRateParameter = new ModelParameter(source.getPercolationRateParameter());
		initialDeficitParameter = new ModelParameter(source.getInitialDeficitParameter());
		maximumDeficitParameter = new ModelParameter(source.getMaximumDeficitParameter());
		recoveryFactorParameter = new ModelParameter(source.getRecoveryFactorParameter());

		percolationScale = source.getPercolationScale();
		initialDeficitScale = source.getInitialDeficitScale();
		maximumDeficitScale = source.getMaximumDeficitScale();
		recoveryFactorScale = source.recoveryFactorScale;

		moistureDeficit = source.moistureDeficit;
		moistureDeficitVariation = new ParameterValue(source.moistureDeficitVariation);
		for (int i = 0; i < 12; ++i) {
			recoveryRates[i] = new ParameterValue(ParameterDefinitions.RECOVERY_RATE,
												  subbasin.getTimeStep());
			recoveryRates[i].assign(source.recoveryRates[i]);
		}

		rebuildPercolationRateVariation(percolationRateParameter.getValue());
		rebuildMaximumDeficitVariation(maximumDeficitParameter.getValue());
	}

	/// <summary>
	///  No actions performed on Dispose.</summary>
	///
	@Override
	public void update() {
	}

	/// <summary>
	///  Dispose of this <see cref="DeficitConstantMethod"/> object.</summary>
	///
	@Override
	public void reset() {
		// Clean up references.
		// 

		moistureDeficitSeries = null;
		soilPercolationSeries = null;
		saturationFractionSeries = null;
		moistureDeficitVariation = null;
		recoveryRates = null;

		if (percolationPattern != null) {
			percolationPattern.release();
			percolationPattern = null;
		}

		if (percolationSeries != null) {
			percolationSeries.release();
			percolationSeries = null;
		}

		if (maximumPattern != null) {
			maximumPattern.release();
			maximumPattern = null;
		}

		if (maximumSeries != null) {
			maximumSeries.release();
			maximumSeries = null;
		}

		super.reset();
	}

	/// <summary>
	///  Creates a calculator for the method.</summary>
	///
	@Override
	public void prepare() {
		accumulator = new BasinAccumulatorBase(this);
	}

	/// <summary>
	///  Returns the <see cref="ModelParameter"/> containing
	///  the Percolation Rate.</summary>
	///
	@JsonGetter("percolationRate")
	public ModelParameter getPercolationRateParameter() {
		return percolationRateParameter;
	}

	public ModelParameter getInitialDeficitParameter() {
		return initialDeficitParameter;
	}

	protected ModelParameter getMaximumDeficitParameter() {
		return maximumDeficitParameter;
	}

	@Deprecated
	private ModelParameter getRecoveryFactorParameter() {
		return recoveryFactorParameter;
	}

	/// <summary>
	///  Sets the index of the method and its parameters.</summary>
	///
	/// <param name="value">
	///  The new index value.</param>
	///
	@Override
	public void setIndex(int value) {
		super.setIndex(value);
		getPercolationRateParameter().setIndex(value);
		getInitialDeficitParameter().setIndex(value);
		getMaximumDeficitParameter().setIndex(value);
		getRecoveryFactorParameter().setIndex(value);
	}

	// initial deficit

	public int setInitialDeficitGrid(String gridName) {
		return setParameterGrid(getInitialDeficitParameter(), gridName);
	}

	public void setInitialDeficit(HecDouble value) {
		assignValue(getInitialDeficitParameter(), value);
	}

	/** Returns -3 when the text is not a number, else 0. */
	public int setInitialDeficit(String text) {
		return setParameterText(getInitialDeficitParameter(), text);
	}

	// maximum deficit

	public int setMaximumDeficitGrid(String gridName) {
		return setParameterGrid(getMaximumDeficitParameter(), gridName);
	}

	public void setMaximumDeficit(HecDouble value) {
		assignValue(getMaximumDeficitParameter(), value);
	}

	/** Returns -3 when the text is not a number, else 0. */
	public int setMaximumDeficit(String text) {
		return setParameterText(getMaximumDeficitParameter(), text);
	}

	public void setMaximumDeficitVariationType(PatternType value) {
		if (assignVariationType(getMaximumDeficitParameter(), value))
			rebuildMaximumDeficitVariation(getMaximumDeficitParameter().getValue());
	}

	public void setMaximumDeficitVariationName(String value) {
		if (assignVariationName(getMaximumDeficitParameter(), value))
			rebuildMaximumDeficitVariation(getMaximumDeficitParameter().getValue());
	}

	private void rebuildMaximumDeficitVariation(ParameterValue p) {
		if (maximumPattern != null) {
			maximumPattern.release();
			maximumPattern = null;
		}
		if (maximumSeries != null) {
			maximumSeries.release();
			maximumSeries = null;
		}

		PatternType type = p.getVariationType();
		String name = p.getVariationName();

		if (name == null || name.length() <= 0)
			return;

		AnnualPatternData pattern;
		hms.model.data.gage.DataEntry entry;
		switch (type) {
		case ANNUAL_PATTERN:
			pattern = ProjectDataRegistry.findPattern(name, PairedDataType.PERCENT_PATTERN);
			if (pattern != null)
				maximumPattern = new PatternVariation(this, pattern);
			break;
		case TIME_SERIES:
			entry = ProjectDataRegistry.getGageData().findEntry(name, hms.model.data.gage.GageType.PERCENT);
			if (entry != null)
				maximumSeries = new SeriesVariation(this, entry);
			break;
		default:
			break;
		}
	}

	// percolation rate

	public int setPercolationRateGrid(String gridName) {
		return setParameterGrid(getPercolationRateParameter(), gridName);
	}

	public void setPercolationRate(HecDouble value) {
		assignValue(getPercolationRateParameter(), value);
	}

	/** Returns -3 when the text is not a number, else 0. */
	public int setPercolationRate(String text) {
		return setParameterText(getPercolationRateParameter(), text);
	}

	public void setPercolationRateVariationType(PatternType value) {
		if (assignVariationType(getPercolationRateParameter(), value))
			rebuildPercolationRateVariation(getPercolationRateParameter().getValue());
	}

	public void setPercolationRateVariationName(String value) {
		if (assignVariationName(getPercolationRateParameter(), value))
			rebuildPercolationRateVariation(getPercolationRateParameter().getValue());
	}

	private void rebuildPercolationRateVariation(ParameterValue p) {
		if (percolationPattern != null) {
			percolationPattern.release();
			percolationPattern = null;
		}
		if (percolationSeries != null) {
			percolationSeries.release();
			percolationSeries = null;
		}

		PatternType type = p.getVariationType();
		String name = p.getVariationName();

		if (name == null || name.length() <= 0)
			return;

		AnnualPatternData pattern;
		hms.model.data.gage.DataEntry entry;
		switch (type) {
		case ANNUAL_PATTERN:
			pattern = ProjectDataRegistry.findPattern(name, PairedDataType.PERCENT_PATTERN);
			if (pattern != null)
				percolationPattern = new PatternVariation(this, pattern);
			break;

		case TIME_SERIES:
			entry = ProjectDataRegistry.getGageData().findEntry(name,
								  hms.model.data.gage.GageType.PERCENT);
			if (entry != null)
				percolationSeries = new SeriesVariation(this, entry);
			break;
		default:
			break;
		}
	}

	/** True when the values were read from one cell of a gridded deficit and constant method. */
	private boolean gridded;

	public void setGridded(boolean value) {
		gridded = value;
	}

	@Override
	public boolean isGridded() {
		return gridded || super.isGridded();
	}

	// recovery factor

	public void setRecoveryFactor(HecDouble value) {
		assignValue(getRecoveryFactorParameter(), value);
	}

	/// <summary>
	///  Sets the recovery rate at the given index.</summary>
	///
	/// <param name="value">
	///  The recovery rate value.</param>
	///
	/// <param name="index">
	///  The position of the recovery rate to set.</param>
	///
	/// <returns>
	///  0 if the value is unchanged, otherwise the status of setting the value.</returns>
	///
	@Deprecated
	public int setRecoveryRateAt(HecDouble value, int index) {
		// Don't mark dirty if the two values are equal.
		// 
		if (recoveryRates[index].getHecValue().equals(value))
			return 0;

		int rc = recoveryRates[index].setValue(value);
		markDirty();
		return rc;
	}

	/// <summary>
	///  Sets the recovery rates from the array.</summary>
	///
	/// <param name="values">
	///  An array of rates.</param>
	///
	/// <param name="length">
	///  The length of the array.</param>
	///
	/// <returns>
	///  0 if all values are unchanged, a negative status on the first failed
	///  value, otherwise the status of the last value set.</returns>
	///
	@Deprecated
	public int setRecoveryRates(HecDouble[] values, int length) {
		int rc = 0;

		int numEqual = 0;
		for (int i = 0; i < length && i < 12; ++i) {
			if (recoveryRates[i].getHecValue().equals(values[i]))
				++numEqual;
		}
		// Don't mark dirty if all values are equal.
		// 
		if (numEqual == length)
			return rc;

		for (int i = 0; i < length && i < 12; ++i) {
			if ((rc = recoveryRates[i].setValue(values[i])) < 0)
				return rc;
		}
		markDirty();
		return rc;
	}

	/// <summary>
	///  Clears the recovery rates.
	/// 
	///  If any of the twelve rates has a value, all of them are set to undefined.</summary>
	///
	/// <returns>
	///  True if any rate had a value.</returns>
	///
	public boolean hasRecoveryRates() {
		boolean rates = false;
		for (int i = 0; i < 12; ++i) {
			if (recoveryRates[i].isDefined()) {
				rates = true;
				break;
			}
		}

		if (rates) {
			// mark this HmsBean dirty after clearing the recovery rates.
			HecDouble rate = new HecDouble();
			for (int i = 0; i < 12; ++i)
				recoveryRates[i].setValue(rate);
			markDirty();
		}

		return rates;
	}

	void setInitialDeficitValue(double value) {
		setInitialDeficit(new HecDouble(value, -1));
	}

	void setMaximumDeficitValue(double value) {
		lock.lock();
		try {
			setMaximumDeficit(new HecDouble(value,
											-1));
			maximumDeficitValue = getMaximumDeficitParameter().getValue().getComputeValue().value();
		} finally {
			lock.unlock();
		}
	}

	double getMaximumDeficitValue() {
		lock.lock();
		try {
			return maximumDeficitValue;
		} finally {
			lock.unlock();
		}
	}

	void setPercolationRateValue(double value) {
		setPercolationRate(new HecDouble(value,
										 -1));
		percolationRateValue = getPercolationRateParameter().getValue().getComputeValue().value();
	}

	// Scale factor setters; each marks the method dirty.
	//
	void setPercolationScale(double value) {
		percolationScale = value;
		markDirty();
	}

	void setInitialDeficitScale(double value) {
		initialDeficitScale = value;
		markDirty();
	}

	void setMaximumDeficitScale(double value) {
		maximumDeficitScale = value;
		markDirty();
	}

	void setRecoveryFactorScale(double value) {
		recoveryFactorScale = value;
		markDirty();
	}

	/// <summary>
	///  Sets the time step for this method.</summary>
	///
	/// <param name="value">
	///  The time step value.</param>
	///
	@Override
	public synchronized void setPercentIndex(int value) {
		getPercolationRateParameter().getValue().setTimeStep(value);
		getInitialDeficitParameter().getValue().setTimeStep(value);
		getMaximumDeficitParameter().getValue().setTimeStep(value);
		getRecoveryFactorParameter().getValue().setTimeStep(value);
		for (int i = 0; i < 12; ++i)
			recoveryRates[i].setTimeStep(value);
		if (moistureDeficitVariation != null)
			moistureDeficitVariation.setTimeStep(value);
		super.setPercentIndex(value);
	}

	/// <summary>
	///  Gets the initial deficit.</summary>
	//
	@JsonGetter("initialDeficit")
	public ParameterValue getInitialDeficit() {
		lock.lock();
		try {
			return new ParameterValue(getInitialDeficitParameter().getValue());
		} finally {
			lock.unlock();
		}
	}

	public ParameterValue getPercolationRate() {
		lock.lock();
		try {
			return new ParameterValue(getPercolationRateParameter().getValue());
		} finally {
			lock.unlock();
		}
	}

	public PatternType getPercolationRateType() {
		lock.lock();
		try {
			ParameterValue p = getPercolationRateParameter().getValue();
			return p.getVariationType();
		} finally {
			lock.unlock();
		}
	}

	public String getPercolationRateName() {
		lock.lock();
		try {
			ParameterValue p = getPercolationRateParameter().getValue();
			return p.getVariationName();
		} finally {
			lock.unlock();
		}
	}

	@JsonGetter("maximumDeficit")
	public ParameterValue getMaximumDeficit() {
		lock.lock();
		try {
			return new ParameterValue(getMaximumDeficitParameter().getValue());
		} finally {
			lock.unlock();
		}
	}

	public PatternType getMaximumDeficitType() {
		lock.lock();
		try {
			ParameterValue p = getMaximumDeficitParameter().getValue();
			return p.getVariationType();
		} finally {
			lock.unlock();
		}
	}

	public String getMaximumDeficitName() {
		lock.lock();
		try {
			ParameterValue p = getMaximumDeficitParameter().getValue();
			return p.getVariationName();
		} finally {
			lock.unlock();
		}
	}

	/// <summary>
	///  Gets the recovery factor.</summary>
	///
	/// <returns>
	///  A copy of the recovery factor.</returns>
	///
	@JsonGetter("recoveryFactor")
	public ParameterValue getRecoveryFactor() {
		lock.lock();
		try {
			return new ParameterValue(getRecoveryFactorParameter().getValue());
		} finally {
			lock.unlock();
		}
	}

	/// <summary>
	///  Retrieves the list of recovery rates.  
	/// 
	///  Recovery rate values are stored in an array from January through December.</summary>
	///
	/// <param name="rates">
	///  Array to hold the retrieved rates.
	///  Null elements are allocated.
	///  If its length is too short, only what fits will be copied.</param>
	///
	@Deprecated
	public void copyRecoveryRates(HecDouble[] rates) {
		int length = Math.min(12, rates.length);
		for (int i = 0; i < length; ++i) {
			if (rates[i] == null) rates[i] = new HecDouble();
			rates[i].set(recoveryRates[i].getHecValue());
		}
	}

	/// <summary>
	///  Retrieves the recovery rate at the given index.
	/// 
	///  Recovery rate values are stored in an array from January through December.</summary>
	///
	/// <param name="monthIndex">
	///  The zero-based index [0,11] corresponding to the January-December order.</param>
	///
	/// <returns>
	///  The stored recovery rate.</returns>
	///
	@Deprecated
	public ParameterValue getRecoveryRate(int monthIndex) {
		return recoveryRates[monthIndex];
	}

	@Override
	public LossMethod getLossRateType() {
		return methodType;
	}

	@Override
	public int renamePercentSeries(String oldName, String newName,
										 hms.model.data.gage.GageType type) {
		int num = super.renamePercentSeries(oldName, newName, type);

		if (type.equals(hms.model.data.gage.GageType.PERCENT)) {
			if (getPercolationRateType().equals(PatternType.TIME_SERIES)) {
				String rate = getPercolationRateName();
				java.text.Collator da = hms.model.data.DataUtil.getInstance();
				if (da.equals(rate, oldName)) {
					setPercolationRateVariationName(newName);
					++num;
				}
			}

			if (getMaximumDeficitType().equals(PatternType.TIME_SERIES)) {
				String deficit = getMaximumDeficitName();
				java.text.Collator da = hms.model.data.DataUtil.getInstance();
				if (da.equals(deficit, oldName)) {
					setMaximumDeficitVariationName(newName);
					++num;
				}
			}
		}

		return num;
	}

	@Override
	public int clearPercentSeries(String seriesName,
										hms.model.data.gage.GageType type) {
		int num = super.clearPercentSeries(seriesName, type);

		if (type.equals(hms.model.data.gage.GageType.PERCENT)) {
			if (getPercolationRateType().equals(PatternType.TIME_SERIES)) {
				String rate = getPercolationRateName();
				java.text.Collator da = hms.model.data.DataUtil.getInstance();
				if (da.equals(rate, seriesName)) {
					setPercolationRateVariationName("");
					++num;
				}
			}

			if (getMaximumDeficitType().equals(PatternType.TIME_SERIES)) {
				String deficit = getMaximumDeficitName();
				java.text.Collator da = hms.model.data.DataUtil.getInstance();
				if (da.equals(deficit, seriesName)) {
					setMaximumDeficitVariationName("");
					++num;
				}
			}
		}

		return num;
	}

	@Override
	public int renamePercentPattern(String oldName, String newName, PairedDataType patternType) {
		int num = super.renamePercentPattern(oldName, newName, patternType);

		if (patternType.equals(PairedDataType.PERCENT_PATTERN)) {
			if (getPercolationRateType().equals(PatternType.ANNUAL_PATTERN)) {
				String rate = getPercolationRateName();
				java.text.Collator da = hms.model.data.DataUtil.getInstance();
				if (da.equals(rate, oldName)) {
					setPercolationRateVariationName(newName);
					++num;
				}
			}

			if (getMaximumDeficitType().equals(PatternType.ANNUAL_PATTERN)) {
				String deficit = getMaximumDeficitName();
				java.text.Collator da = hms.model.data.DataUtil.getInstance();
				if (da.equals(deficit, oldName)) {
					setMaximumDeficitVariationName(newName);
					++num;
				}
			}
		}

		return num;
	}

	@Override
	public int clearPercentPattern(String patternName, PairedDataType type) {
		int num = super.clearPercentPattern(patternName, type);

		if (type.equals(PairedDataType.PERCENT_PATTERN)) {
			if (getPercolationRateType().equals(PatternType.ANNUAL_PATTERN)) {
				String rate = getPercolationRateName();
				java.text.Collator da = hms.model.data.DataUtil.getInstance();
				if (da.equals(rate, patternName)) {
					setPercolationRateVariationName("");
					++num;
				}
			}

			if (getMaximumDeficitType().equals(PatternType.ANNUAL_PATTERN)) {
				String deficit = getMaximumDeficitName();
				java.text.Collator da = hms.model.data.DataUtil.getInstance();
				if (da.equals(deficit, patternName)) {
					setMaximumDeficitVariationName("");
					++num;
				}
			}
		}

		return num;
	}

	@Override
	public int validate() {
		int numErrors = super.validate();

		Object[] args = new Object[1];

		// warn user if the canopy method is NONE
		// 
		args[0] = getSubbasin().getName();
		refreshBasin();
		if (getSubbasin().getCanopyMethod().equals(CanopyMethod.NONE)) {
			int errId = getLossRateType().equals(LossMethod.LINEAR_DEFICIT_CONSTANT) ? 40347 : 40334;
			reportError(errId, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}

		//percolation rate...
		// 
		ParameterValue hd = getPercolationRateParameter().getValue();

		// parameter must have values...
		// 
		if (!hd.isDefined()) {
			reportError(40320, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++numErrors;
		}
		// ...and be within its range...
		else if (hd.checkRange() != 0) {
			reportError(40321, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++numErrors;
		}

		// if pattern or series named, it must exist with values
		if (hd.hasVariation()) {
			PatternType patternType = hd.getVariationType();
			String patternName = hd.getVariationName();

			if (patternName != null && !patternName.isEmpty()) {
				AnnualPatternData pattern;
				hms.model.data.gage.DataEntry series;
				int count;

				Object[] percolationArgs = new Object[3];
				percolationArgs[0] = patternName;
				percolationArgs[1] = subbasin.getName();
				percolationArgs[2] = subbasin.getElementType().name();

				switch (patternType) {
				case ANNUAL_PATTERN:
					pattern = ProjectDataRegistry.findPattern(patternName,
											PairedDataType.PERCENT_PATTERN);

					if (pattern == null) {
						reportError(40337, percolationArgs, ErrorLevel.ERROR,
								 ErrorDestination.DISPLAYLIST);
						++numErrors;
						break;
					}

					numErrors += pattern.validate();

					// must be at least one defined value
					// 
					HecTimeArray times = new HecTimeArray();
					HecDoubleArray values = new HecDoubleArray();
					pattern.getValues(times, values);
					if (values.lastDefined() < 1) {
						reportError(40338, percolationArgs, ErrorLevel.ERROR,
								 ErrorDestination.DISPLAYLIST);
						++numErrors;
					}
					break;

				case TIME_SERIES:
					series = ProjectDataRegistry.getGageData().findEntry(patternName,
											  hms.model.data.gage.GageType.PERCENT);

					if (series == null) {
						++numErrors;
						reportError(40339, percolationArgs, ErrorLevel.ERROR,
								 ErrorDestination.DISPLAYLIST);
						break;
					}

					count = series.getIndex();
					if (count > 0) {
						reportError(40340, percolationArgs, ErrorLevel.ERROR,
								 ErrorDestination.DISPLAYLIST);
						numErrors += count;
					}
					break;
				}
			}
			else {
				switch (patternType) {
				case ANNUAL_PATTERN:
					reportError(40335, args, ErrorLevel.ERROR,
							 ErrorDestination.DISPLAYLIST);
					break;
				case TIME_SERIES:
					reportError(40336, args, ErrorLevel.ERROR,
							 ErrorDestination.DISPLAYLIST);
					break;
				}
				++numErrors;
			}
		}

		//initial deficit...
		// 
		hd = getInitialDeficitParameter().getValue();

		// parameter must have values...
		if (!hd.isDefined()) {
			reportError(40322, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++numErrors;
		}
		// ...and be within its range...
		else if (hd.checkRange() != 0) {
			reportError(40323, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++numErrors;
		}

		//maximum deficit...
		// 
		ParameterValue maxDef = getMaximumDeficitParameter().getValue();

		// parameter must have values...
		if (!maxDef.isDefined()) {
			reportError(40324, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++numErrors;
		}
		else {
			// ...and be within its range...
			if (maxDef.checkRange() != 0) {
				reportError(40325, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++numErrors;
			}

			// initial deficit must not exceed the maximum deficit
			int precision = Math.max(hd.getHecValue().precision(),
									 maxDef.getHecValue().precision());
			if (hd.isDefined() && hd.isGreaterThanTolerance(maxDef, precision)) {
				reportError(40326, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++numErrors;
			}
		}

		// if pattern or series named, it must exist with values
		if (maxDef.hasVariation()) {
			PatternType patternType = maxDef.getVariationType();
			String patternName = maxDef.getVariationName();

			if (patternName != null && !patternName.isEmpty()) {
				AnnualPatternData pattern;
				hms.model.data.gage.DataEntry series;
				int count;

				Object[] maximumArgs = new Object[3];
				maximumArgs[0] = patternName;
				maximumArgs[1] = subbasin.getName();
				maximumArgs[2] = subbasin.getElementType().name();

				switch (patternType) {
				case ANNUAL_PATTERN:
					pattern = ProjectDataRegistry.findPattern(patternName,
											PairedDataType.PERCENT_PATTERN);

					if (pattern == null) {
						++numErrors;
						reportError(40343, maximumArgs, ErrorLevel.ERROR,
								 ErrorDestination.DISPLAYLIST);
						break;
					}

					numErrors += pattern.validate();

					// must be at least one defined value
					// 
					HecTimeArray times = new HecTimeArray();
					HecDoubleArray values = new HecDoubleArray();
					pattern.getValues(times, values);
					if (values.lastDefined() < 1) {
						++numErrors;
						reportError(40344, maximumArgs, ErrorLevel.ERROR,
								 ErrorDestination.DISPLAYLIST);
					}
					break;

				case TIME_SERIES:
					series = ProjectDataRegistry.getGageData().findEntry(patternName,
											  hms.model.data.gage.GageType.PERCENT);

					if (series == null) {
						++numErrors;
						reportError(40345, maximumArgs, ErrorLevel.ERROR,
								 ErrorDestination.DISPLAYLIST);
						break;
					}

					count = series.getIndex();
					if (count > 0) {
						reportError(40346, maximumArgs, ErrorLevel.ERROR,
								 ErrorDestination.DISPLAYLIST);
						numErrors += count;
					}
					break;
				}
			}
			else {
				switch (patternType) {
				case ANNUAL_PATTERN:
					reportError(40341, args, ErrorLevel.ERROR,
							 ErrorDestination.DISPLAYLIST);
					break;
				case TIME_SERIES:
					reportError(40342, args, ErrorLevel.ERROR,
							 ErrorDestination.DISPLAYLIST);
					break;
				}
				++numErrors;
			}
		}

		//recovery factor...
		//
		ParameterValue hv = getRecoveryFactorParameter().getValue();
		if (hv.isDefined()) {
			// ...must be within its range
			if (hv.checkRange() != 0) {
				reportError(40328, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++numErrors;
			}
		}

		return numErrors;
	}

	/// <summary>
	///  Gets whether subsurface losses are enabled.</summary>
	///
	@Override
	public boolean isDefined() {
		return false;
	}

	/// <summary>
	///  Bounds the amount of rainfall by the available deficit relative to
	///  the percolation rate.</summary>
	///
	/// <param name="rainfall">
	///  The value of rainfall at the current time step.</param>
	///
	/// <param name="ignored">
	///  Not used.</param>
	///
	/// <returns>
	///  The limited rainfall value at the current time step.</returns>
	///
	@Override
	public double computeValue(double rainfall, double ignored) {
		double limitedRainfall = rainfall;

		double availableMoisture = getSurfaceValue();
		if (availableMoisture > 0.0)
			limitedRainfall = Math.min(availableMoisture / percolationRateValue,
									   rainfall);

		return limitedRainfall;
	}

	@Override
	public int computeStep() {
		int units = subbasin.getUnitSystem();
		getMoistureDeficitSeries().applyOutputUnitSystem(units);
		getSoilPercolationSeries().applyOutputUnitSystem(units);
		getSaturationFractionSeries().applyOutputUnitSystem(units);

		return super.computeStep();
	}

	private SimulationTimeSeries getMoistureDeficitSeries() {
		if (moistureDeficitSeries == null) {
			double conversionFactor = UnitConversion.factor(101, 201);
			moistureDeficitSeries
					= new SimulationTimeSeries(DssDataType.INST_VAL,
											   2,
											   new UnitConversion("MM", "IN",
																  conversionFactor));
			moistureDeficitSeries.setKind(SeriesKind.MOISTURE_DEFICIT);
		}

		return moistureDeficitSeries;
	}

	/// <summary>
	///  Gets the series containing the soil percolation
	///  values for the method.</summary>
	///
	/// <returns>
	///  The soil percolation series.</returns>
	///
	public SimulationTimeSeries getSoilPercolationSeries() {
		if (soilPercolationSeries == null) {
			double conversionFactor = UnitConversion.factor(101, 201);
			soilPercolationSeries
					= new SimulationTimeSeries(DssDataType.PER_CUM,
											   2,
											   new UnitConversion("MM", "IN",
																  conversionFactor));
			soilPercolationSeries.setKind(SeriesKind.SOIL_PERCOLATION);
		}

		return soilPercolationSeries;
	}

	final SimulationTimeSeries getSaturationFractionSeries() {
		if (saturationFractionSeries == null) {
			double conversionFactor = 1.0;
			saturationFractionSeries
					= new SimulationTimeSeries(DssDataType.INST_VAL,
											   2,
											   new UnitConversion("MM/MM", "IN/IN",
																  conversionFactor));
			saturationFractionSeries.setKind(SeriesKind.SOIL_SATURATION_FRACTION);
		}

		return saturationFractionSeries;
	}

	@Override
	public List<HmsTimeSeries> getTimeSeries() {
		List<HmsTimeSeries> list = super.getTimeSeries();

		HmsTimeSeries series = getSoilPercolationSeries().getSeries();
		if (series != null) {
			series.setSeriesType(SeriesType.of(SeriesKind.SOIL_PERCOLATION));
			list.add(series);
		}

		series = getMoistureDeficitSeries().getSeries();
		if (series != null) {
			series.setSeriesType(SeriesType.of(SeriesKind.MOISTURE_DEFICIT));
			list.add(series);
		}

		series = getSaturationFractionSeries().getSeries();
		if (series != null) {
			series.setSeriesType(SeriesType.of(SeriesKind.SOIL_SATURATION_FRACTION));
			list.add(series);
		}

		return list;
	}

	@Override
	public List<SeriesType> getDataTypes() {
		List<SeriesType> list = super.getDataTypes();

		list.add(SeriesType.of(SeriesKind.SOIL_PERCOLATION));
		list.add(SeriesType.of(SeriesKind.MOISTURE_DEFICIT));
		list.add(SeriesType.of(SeriesKind.SOIL_SATURATION_FRACTION));

		return list;
	}

	@Override
	public SimulationTimeSeries getSeries(SeriesKind kind) {
		SimulationTimeSeries series = super.getSeries(kind);
		if (series == null) {
			switch (kind) {
			case SOIL_SATURATION_FRACTION:
				series = getSaturationFractionSeries();
				break;

			case SOIL_PERCOLATION:
				series = getSoilPercolationSeries();
				break;

			case MOISTURE_DEFICIT:
				series = getMoistureDeficitSeries();
				break;
			}
		}

		return series;
	}

	/// <summary>
	///  Sets the DSS filename and path for the method's series.</summary>
	///
	/// <param name="dssFilename">
	///  The DSS filename for the project.</param>
	///
	/// <param name="basePath">
	///  The DSS base path for the project series.</param>
	///
	/// <param name="scenario">
	///  The name of the scenario.</param>
	///
	@Override
	public void setTimeSeriesNames(String dssFilename, String basePath,
							String scenario) {
		super.setTimeSeriesNames(dssFilename, basePath, scenario);

		// append a suffix for the path variant
		// 
		String aPart = basePath;
		if (getIndex() == 1)
			aPart = aPart.concat("-1");
		else if (getIndex() == 2)
			aPart = aPart.concat("-2");

		getMoistureDeficitSeries().setDssPath(dssFilename,
										 aPart, 
											 DataUtil.getMoistureDeficit(),
												 scenario);
		getSoilPercolationSeries().setDssPath(dssFilename,
										 aPart,
											 DataUtil.soilPercolationLabel(),
												 scenario);
		getSaturationFractionSeries().setDssPath(dssFilename,
											aPart,
												DataUtil.saturationFractionLabel(),
													scenario);
	}

	@Override
	public void setTimeWindow(LocalDateTime startTime,
							  LocalDateTime endTime, int timeStep) {
		super.setTimeWindow(startTime, endTime, timeStep);
		getMoistureDeficitSeries().setTimeWindow(startTime, endTime, timeStep);
		getSoilPercolationSeries().setTimeWindow(startTime, endTime, timeStep);
		getSaturationFractionSeries().setTimeWindow(startTime, endTime, timeStep);
	}

	@Override
	public void registerSources(DataSource2 dataSource) {
		super.registerSources(dataSource);

		// Maximum Deficit and Percolation Rate can use time-series or annual patterns
		// 
		ParameterValue percolationValues = getPercolationRateParameter().getValue();
		String gageName = percolationValues.getVariationName();

		// null or empty gage name means no reference
		// 
		if (gageName != null && !gageName.isEmpty()) {
			PatternType type = percolationValues.getVariationType();
			switch (type) {
			case ANNUAL_PATTERN:
				dataSource.add(new GageReference(dataSource,
												   gageName, PairedDataType.PERCENT_PATTERN));
				break;

			case TIME_SERIES:
				dataSource.add(new GageReference(dataSource,
												   gageName, hms.model.data.gage.GageType.PERCENT));
				break;

			default:
				break;
			}
		}

		ParameterValue maximumDeficitValues = getMaximumDeficitParameter().getValue();
		gageName = maximumDeficitValues.getVariationName();

		// null or empty gage name means no reference
		// 
		if (gageName != null && !gageName.isEmpty()) {
			PatternType type = maximumDeficitValues.getVariationType();
			switch (type) {
			case ANNUAL_PATTERN:
				dataSource.add(new GageReference(dataSource,
												   gageName, PairedDataType.PERCENT_PATTERN));
				break;

			case TIME_SERIES:
				dataSource.add(new GageReference(dataSource,
												   gageName, hms.model.data.gage.GageType.PERCENT));
				break;

			default:
				break;
			}
		}
	}

	/// <summary>
	///  Refreshes the series interval.</summary>
	//
	@Override
	public void reinitialize() {
		super.reinitialize();

		if (!isComputed()) {
			int timeStep = getSubbasin().getTimeStep();
			// The three series take the run's output units, as the base's loss series do.
			getMoistureDeficitSeries().setOutputUnitSystem(getSubbasin().getUnitSystem());
			getSoilPercolationSeries().setOutputUnitSystem(getSubbasin().getUnitSystem());
			getSaturationFractionSeries().setOutputUnitSystem(getSubbasin().getUnitSystem());
			getMoistureDeficitSeries().setInterval(timeStep);
			getMoistureDeficitSeries().applyTimeWindow(getSubbasin().getBasinModel()
													  .getSimulation()
													  .getTimeWindow());
			getSoilPercolationSeries().setInterval(timeStep);
			getSoilPercolationSeries().applyTimeWindow(getSubbasin().getBasinModel()
													 .getSimulation()
													 .getTimeWindow());
			getSaturationFractionSeries().setInterval(timeStep);
			getSaturationFractionSeries().applyTimeWindow(getSubbasin().getBasinModel()
														 .getSimulation()
														 .getTimeWindow());
		}

		// cache scalar values for the compute
		//
		percolationRateValue = getPercolationRateParameter().getValue().getComputeValue().value();
		maximumDeficitValue = getMaximumDeficitParameter().getValue().getComputeValue().value();
	}

	protected double getPercolationRateValue() {
		return percolationRateValue;
	}

	/// <summary>
	///  Stores the moisture deficit and saturation fraction for the time step
	///  when the moisture deficit is defined.</summary>
	///
	/// <param name="timeStep">
	///  The <see cref="TimeStep"/> whose time is to be used to store
	///  data.</param>
	///
	@Override
	public void onTimeStep(TimeStep timeStep) {
		super.onTimeStep(timeStep);

		double deficit = getDeficit();
		if (hms.util.FileUtil.isValid(deficit)) {
			getMoistureDeficitSeries().setValue(timeStep, deficit);

			double fraction = maximumDeficitValue > 0.0
					? 1.0 - (deficit / maximumDeficitValue) : 1.0;
			getSaturationFractionSeries().setValue(timeStep, fraction);
		}
	}

	/// <summary>
	///  If the initial deficit flag was updated, 
	///  apply the flag.</summary>
	///
	@Override
	public void setModelParameter(ModelParameter parameter, boolean value) {
		if (parameter.getDescriptor() instanceof DeficitParameter dt
				&& dt == DeficitParameter.INITIAL_DEFICIT) {
			setEnabled(value);
		}
	}

	/// <summary>
	///  Called at the beginning of this time step in order to 
	///  update the state of the element so that it will be ready to compute 
	///  over the time step.</summary>
	///
	/// <param name="timeStep">
	///  The model time step.</param>
	///
	@Override
	public void updateTimeStep(TimeStep timeStep) {
		super.updateTimeStep(timeStep);

		ParameterValue p = getPercolationRateParameter().getValue();
		if (p.hasVariation())
			percolationRateValue = p.valueAt(timeStep.getTime());

		p = getMaximumDeficitParameter().getValue();
		if (p.hasVariation())
			maximumDeficitValue = p.valueAt(timeStep.getTime());
	}

	/// <summary>
	///  Sets the moisture deficit from the saved state or from the initial
	///  deficit parameter, limited to the range [0, maximum deficit].</summary>
	///
	/// <param name="useState">
	///  Whether to use the saved state.</param>
	///
	@Override
	public void setSimulating(boolean useState) {
		if (useState && !getStateMethodType().equals(getLossRateType())) {
			Object[] args = new Object[2];
			args[0] = getStateMethodType().getDisplayName();
			args[1] = getSubbasin().getName();
			reportError(40335, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			useState = false;
		}

		double value;
		if (useState && hasStateValues()) {
			value = moistureDeficitVariation.getComputeValue().value();
		}
		else {
			ParameterValue initial = getInitialDeficitParameter().getValue();
			if (!initial.isDefined())
				value = maximumDeficitValue * maximumDeficitScale;
			else
				value = initial.getComputeValue().value() * initialDeficitScale;
		}

		if (value < 0.0)
			value = 0.0;
		else if (value > getStorageValue())
			value = getStorageValue();

		setMoistureDeficit(value);
	}

	/// <summary>
	///  Copies the parameters of another Deficit and Constant method.</summary>
	///
	/// <param name="method">
	///  The source method.</param>
	///
	@Override
	public synchronized void copyFrom(HydrologyEvent method) {
		if (method.getMethodType().equals(LossMethod.DEFICIT_CONSTANT)) {
			DeficitConstantMethod source = (DeficitConstantMethod) method;
			setPercolationRate(source.getPercolationRate().getHecValue());
			setInitialDeficit(source.getInitialDeficit().getHecValue());
			setMaximumDeficit(source.getMaximumDeficit().getHecValue());
			setRecoveryFactor(source.getRecoveryFactor().getHecValue());
			for (int i = 0; i < 12; ++i) {
				setRecoveryRateAt(source.getRecoveryRate(i).getHecValue(), i);
				recoveryRates[i].assign(source.recoveryRates[i]);
			}
			if (source.percolationScale != percolationScale)
				setPercolationScale(source.percolationScale);
			if (source.initialDeficitScale != initialDeficitScale)
				setInitialDeficitScale(source.initialDeficitScale);
			if (source.maximumDeficitScale != maximumDeficitScale)
				setMaximumDeficitScale(source.maximumDeficitScale);
			if (source.recoveryFactorScale != recoveryFactorScale)
				setRecoveryFactorScale(source.recoveryFactorScale);
			super.copyFrom(method);
		}
	}

	/// <summary>
	///  Writes the method parameters.</summary>
	///
	@Override
	public synchronized int printDetails(PrintWriter writer) {
		int status = super.printDetails(writer);
		if (status != 0)
			return status;

		getInitialDeficitParameter().write(writer);
		getMaximumDeficitParameter().write(writer);
		ParameterValue maximum = getMaximumDeficitParameter().getValue();
		if (maximum.hasVariation()) {
			writer.println("     Maximum Deficit Variation Type: " + maximum.getVariationType());
			writer.println("     Maximum Deficit Variation Name: " + maximum.getVariationName());
		}
		getPercolationRateParameter().write(writer);
		ParameterValue percolation = getPercolationRateParameter().getValue();
		if (percolation.hasVariation()) {
			writer.println("     Percolation Rate Variation Type: " + percolation.getVariationType());
			writer.println("     Percolation Rate Variation Name: " + percolation.getVariationName());
		}
		getRecoveryFactorParameter().write(writer);
		return status;
	}

	/// <summary>
	///  Writes the method state.</summary>
	///
	@Override
	public int printSummary(PrintWriter writer) {
		int status = super.printSummary(writer);
		if (status != 0)
			return status;

		writer.println("    Moisture Deficit: " + getDeficit());
		writer.println("  End Loss:");
		return 0;
	}

	@Override
	public void saveState(TreeNode node) {
		ContainerNode stateNode = super.createStateNode();
		node.addChild(stateNode);
		stateNode.addValue(new DoubleValueNode("MoistureDeficit", getDeficit()));
	}

	@Override
	public void loadState(TreeNode node) {
		ContainerNode stateNode = findStateNode(node);
		if (stateNode != null) {
			DoubleValueNode deficitNode = (DoubleValueNode) stateNode.getChild("MoistureDeficit");
			if (deficitNode != null)
				setMoistureDeficit(deficitNode.getValue());
		}
	}

	/// <summary>
	///  Reads the method parameters from the given entries.</summary>
	///
	/// <returns>
	///  True if recovery rates were read.</returns>
	///
	@Override
	public boolean applyProperties(List<ParsedLine> entries) {
		ParameterValue rate = new ParameterValue();
		int count = 0;
		HecDouble[] rates = new HecDouble[12];
		for (ParsedLine entry : entries) {
			if (entry.used)
				continue;

			switch (DeficitParameter.fromString(entry.key)) {
			case INITIAL_DEFICIT:
				setInitialDeficit(ModelParameter.parseValue(entry.value));
				entry.used = true;
				break;
			case MAXIMUM_DEFICIT:
				setMaximumDeficit(ModelParameter.parseValue(entry.value));
				entry.used = true;
				break;
			case PERCOLATION_RATE:
				setPercolationRate(ModelParameter.parseValue(entry.value));
				entry.used = true;
				break;
			case RECOVERY_FACTOR:
				setRecoveryFactor(ModelParameter.parseValue(entry.value));
				entry.used = true;
				break;
			case PERCENT_IMPERVIOUS:
				setPercentImpervious(ModelParameter.parseValue(entry.value));
				entry.used = true;
				break;
			default:
				break;
			}
			if (entry.used)
				continue;

			if (entry.key.equalsIgnoreCase("MaximumDeficitVariationType")) {
				setMaximumDeficitVariationType(PatternType.fromName(entry.value));
				entry.used = true;
				continue;
			}
			if (entry.key.equalsIgnoreCase("MaximumDeficitVariationName")) {
				setMaximumDeficitVariationName(entry.value);
				entry.used = true;
				continue;
			}
			if (entry.key.equalsIgnoreCase("PercolationRateVariationType")) {
				setPercolationRateVariationType(PatternType.fromName(entry.value));
				entry.used = true;
				continue;
			}
			if (entry.key.equalsIgnoreCase("PercolationRateVariationName")) {
				setPercolationRateVariationName(entry.value);
				entry.used = true;
				continue;
			}
			if (entry.key.equalsIgnoreCase("PercentImperviousVariationType")) {
				setPercentImperviousVariationType(PatternType.fromName(entry.value));
				entry.used = true;
				continue;
			}
			if (entry.key.equalsIgnoreCase("PercentImperviousVariationName")) {
				setPercentImperviousVariationName(entry.value);
				entry.used = true;
				continue;
			}
			if (entry.key.compareToIgnoreCase("ConstantLossRate") == 0) {
				entry.used = true;
				setPercolationRate(ModelParameter.parseValue(entry.value));
				continue;
			}
			if (entry.key.equalsIgnoreCase("SimultaneousPrecipEt")
					|| entry.key.equalsIgnoreCase("AllowSimultaneousPrecipEt")) {
				entry.used = true;
				continue;
			}
			if (entry.key.compareToIgnoreCase("RecoveryRate") == 0) {
				entry.used = true;
				if (count < 12) {
					rate.parse(entry.value, 2);
					rates[count++] = ModelParameter.parseValue(entry.value);
					continue;
				}
				// more than twelve recovery rates
				Object[] args = new Object[1];
				args[0] = subbasin.getName();
				ErrorProcessor.notifyError(11053, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
				continue;
			}
			if (entry.key.compareToIgnoreCase("InitialMoistureIncrement") == 0) {
				entry.used = true;
				continue;
			}
			if (hms.util.ParseUtil.isEndKey(entry.key))
				break;
		}

		boolean found = false;
		if (count != 0) {
			setRecoveryRates(rates, count);
			found = true;
		}
		return found;
	}

	/// <summary>
	///  Reads the method state from the given entries.</summary>
	///
	@Override
	public int readParameters(String methodName, List<ParsedLine> entries) {
		setStateMethodType(LossMethod.fromName(methodName));
		if (getStateMethodType().equals(getLossRateType())) {
			for (ParsedLine entry : entries) {
				if (entry.used)
					continue;
				if (entry.key.compareToIgnoreCase("Loss") == 0) {
					entry.used = true;
					continue;
				}
				if (entry.key.compareToIgnoreCase("MoistureDeficit") == 0) {
					entry.used = true;
					moistureDeficitVariation.parseValue(entry.value, 2);
					continue;
				}
				if (entry.key.compareToIgnoreCase("EndLoss") == 0) {
					entry.used = true;
					break;
				}
			}
			setHasStateValues(true);
			return 0;
		}

		skipState(entries);
		return 0;
	}

	/// <summary>
	///  Gets whether any recovery rate has a value.</summary>
	///
	public boolean anyRecoveryRateDefined() {
		boolean defined = false;
		if (recoveryRates != null) {
			for (ParameterValue rate : recoveryRates) {
				if (rate.isDefined())
					return true;
			}
			return defined;
		}
		return defined;
	}

	private List<ContinuingLoss> getContinuingLosses() {
		List<ContinuingLoss> list = new ArrayList<>();
		synchronized (listeners) {
			for (BasinListenerBase listener : listeners) {
				if (listener instanceof ContinuingLoss)
					list.add((ContinuingLoss) listener);
			}
		}
		return list;
	}

	/// <summary>
	///  Called when the value of a parameter of this <see cref="DeficitConstantMethod"/>
	///  changes (HydrologyEvent's updateValue and setParameterText call it).</summary>
	///
	/// <remarks>
	///  Passes a copy of the parameter value to the continuing loss listeners.</remarks>
	///
	@Override
	protected void notifyParameterChange(Parameter<?> parameter) {
		super.onStateChange(parameter);

		List<BasinListenerBase> listeners1;
		synchronized (listeners) {
			listeners1 = new ArrayList<>(listeners);
		}
		ParameterValue narrowed = new ParameterValue((ParameterValue) parameter.getValue());

		DeficitParameter dt = (DeficitParameter) parameter.getDescriptor();
		listeners1.stream()
				.filter(pl1 -> pl1 instanceof ContinuingLoss)
			.map(pl1 -> (ContinuingLoss) pl1)
			.forEach(cl -> {
				switch (dt) {
				case INITIAL_DEFICIT:
					cl.setInitialDeficit(narrowed);
					break;
				case PERCENT_IMPERVIOUS:
					cl.setPercentImpervious(narrowed);
					break;
				case MAXIMUM_DEFICIT:
					cl.setMaximumDeficit(narrowed);
					break;
				case PERCOLATION_RATE:
					cl.setPercolationRate(narrowed);
					break;
				case RECOVERY_FACTOR:
					cl.setRecoveryFactor(narrowed);
					break;
				}
			});
	}

	/// <summary>
	///  Called when the variation type of a parameter of this
	///  <see cref="DeficitConstantMethod"/> changes.</summary>
	///
	/// <remarks>
	///  Marks the method dirty and passes the variation type to the
	///  continuing loss listeners.</remarks>
	///
	@Override
	protected void onParameterRemoved(Parameter<?> parameter) {
		markDirty();

		DeficitParameter dt = (DeficitParameter) parameter.getDescriptor();
		List<ContinuingLoss> listeners = getContinuingLosses();
		ParameterValue narrowed = (ParameterValue) parameter.getValue();
		listeners.forEach(cl -> {
			switch (dt) {
			case MAXIMUM_DEFICIT:
				cl.setMaximumDeficit(narrowed.getVariationType());
				break;
			case PERCOLATION_RATE:
				cl.setPercolationRate(narrowed.getVariationType());
				break;
			case PERCENT_IMPERVIOUS:
				cl.setPercentImpervious(narrowed.getVariationType());
				break;
			default:
				break;
			}
		});
	}

	/// <summary>
	///  Called when the variation name of a parameter of this
	///  <see cref="DeficitConstantMethod"/> changes.</summary>
	///
	/// <remarks>
	///  Marks the method dirty and passes the variation name to the
	///  continuing loss listeners.</remarks>
	///
	@Override
	protected void onParameterAdded(Parameter<?> parameter) {
		markDirty();

		DeficitParameter dt = (DeficitParameter) parameter.getDescriptor();
		List<ContinuingLoss> listeners = getContinuingLosses();
		ParameterValue narrowed = (ParameterValue) parameter.getValue();
		for (ContinuingLoss cl : listeners) {
			switch (dt) {
			case MAXIMUM_DEFICIT:
				cl.setMaximumDeficit(narrowed.getVariationName());
				break;
			case PERCOLATION_RATE:
				cl.setPercolationRate(narrowed.getVariationName());
				break;
			case PERCENT_IMPERVIOUS:
				cl.setPercentImpervious(narrowed.getVariationName());
				break;
			default:
				break;
			}
		}
	}

	/// <summary>
	///  Returns the maximum possible deficit.</summary>
	///
	/// <returns>
	///  The maximum deficit times the maximum deficit scale factor.</returns>
	///
	@Override
	public double getStorageValue() {
		double maxAvailableDeficit;

		maxAvailableDeficit = maximumDeficitValue * maximumDeficitScale;

		return maxAvailableDeficit;
	}

	/// <summary>
	///  Returns the minimum possible deficit value, which is zero.</summary>
	///
	/// <returns>
	///  Zero.</returns>
	///
	@Override
	public double getOutputValue() {
		return 0.0;
	}

	/// <summary>
	///  Computes the difference between the maximum available deficit and
	///  the current moisture deficit.</summary>
	///
	/// <returns>
	///  The available deficit.</returns>
	///
	@Override
	public double getSurfaceValue() {
		return getStorageValue() - getDeficit();
	}

	// Percolation rate times the percolation scale factor.
	//
	@Override
	@JsonIgnore
	public double getCurrentValue() {
		return getPercolationRateParameter().getValue().getComputeValue().value() * percolationScale;
	}

	/// <summary>
	///  Retrieve the current moisture deficit value.</summary>
	///
	/// <returns>
	///  The moisture deficit in the soil.</returns>
	///
	@Override
	public double getDeficit() {
		return moistureDeficit;
	}

	/// <summary>
	///  Sets the moisture deficit value.</summary>
	///
	/// <param name="value">
	///  The new value of moisture deficit.</param>
	///
	private void setMoistureDeficit(double value) {
		moistureDeficit = value;
	}

	/// <summary>
	///  Sets the moisture deficit value from a state variable.</summary>
	///
	/// <param name="newValue">
	///  The new value of moisture deficit.</param>
	///
	@Override
	public void setStatus(SimulationStatus variableKey, ParameterValue newValue) {
		if (variableKey.equals(SimulationStatus.DC_MOISTURE_DEFICIT))
			setMoistureDeficit(newValue.getComputeValue().value());
	}

	/// <summary>
	///  Get the fraction of the maximum available deficit that remains available.</summary>
	///
	/// <returns>
	///  The available fraction, or zero when there is no maximum.</returns>
	///
	@Override
	public double getDeficitFraction() {
		double availableFraction = 0.0;

		double maximumAvailable = getStorageValue();
		if (maximumAvailable > 0.0)
			availableFraction = getSurfaceValue() / maximumAvailable;

		return availableFraction;
	}

	/// <summary>
	///  Computed value of the accumulated deficit for the method.</summary>
	///
	@Override
	public double getAccumulatedDeficit() {
		return accumulatedDeficit;
	}

	/// <summary>
	///  Reset the accumulated infiltration and
	///  deficit amounts.</summary>
	///
	@Override
	public void clear() {
		storage = 0.0;
		accumulatedDeficit = 0.0;
	}

	/// <summary>
	///  Adds the computed initialAbstraction and deficit difference to the accumulated
	///  values.</summary>
	//
	@Override
	public void accumulateStep() {
		storage += initialAbstraction;
		accumulatedDeficit += deficitDifference;
	}

	/// <summary>
	///  Write the current state to the series data for the time step.</summary>
	///
	@Override
	public void prepareStep(TimeStep timeStep) {
		//soil infiltration
		getInfiltrationSeries().setValueAfter(timeStep, storage);

		//soil initialAbstraction
		getSoilPercolationSeries().setValueAfter(timeStep, accumulatedDeficit);

		//moisture deficit series for reporting
		getMoistureDeficitSeries().setValueAfter(timeStep, getDeficit());

		//fraction of the maximum deficit filled
		double deficit = maximumDeficitValue > 0.0
				? 1.0 - (getDeficit() / maximumDeficitValue) : 1.0;
		getSaturationFractionSeries().setValueAfter(timeStep, deficit);
	}

	/// <summary>
	///  Save the current moisture deficit.</summary>
	///
	@Override
	public void snapshot() {
		savedDeficit = getDeficit();
	}

	/// <summary>
	///  Restore the moisture deficit saved by snapshot().</summary>
	//
	@Override
	public void restoreState() {
		setMoistureDeficit(savedDeficit);
	}

	@Override
	public void resetState() {
	}

	/// <summary>
	///  Always true.</summary>
	///
	@JsonIgnore
	@Override
	public boolean isReady() {
		return true;
	}

	/// <summary>
	///  Add the moisture to the currently available deficit.</summary>
	///
	/// <param name="addedMoisture">
	///  The accumulated moisture to be added to the moisture deficit.</param>
	///
	@Override
	public void setInitialValue(double addedMoisture) {
		double currentDeficit = getDeficit();
		double maximumDeficit = getStorageValue();

		//Only add when below the maximum.
		if (currentDeficit < maximumDeficit) {
			currentDeficit += addedMoisture;
		}

		//Clamp the deficit at the maximum value.
		if (currentDeficit > maximumDeficit) {
			currentDeficit = maximumDeficit;
		}

		setMoistureDeficit(currentDeficit);
	}

	/// <summary>
	///  Reduce the moisture deficit by the initialAbstraction for the period.</summary>
	///
	/// <param name="previousDeficit">
	///  Not used.</param>
	///
	/// <param name="periodPercolation">
	///  Volume of water that passed through the soil layer during the
	///  time step.</param>
	///
	/// <returns>
	///  Zero.</returns>
	///
	/** The water the soil took in the pass (what record let infiltrate), for computeRate. */
	@Override
	public double getLimit() {
		return initialAbstraction;
	}

	@Override
	public int computeRate(double previousDeficit,
									 double periodPercolation) {
		double currentDeficit = getDeficit();

		if (periodPercolation > currentDeficit) {
			deficitDifference = periodPercolation - currentDeficit;
			currentDeficit = 0.0;
		}
		else {
			currentDeficit -= periodPercolation;
			deficitDifference = 0.0;
		}

		setMoistureDeficit(currentDeficit);
		return 0;
	}

	/// <summary>
	///  Limit the initialAbstraction value accounting for the current deficit and
	///  the constant initialAbstraction rate.</summary>
	///
	/// <param name="dateTime">
	///  Not used.</param>
	///
	/// <param name="snowMelt">
	///  Multiplier applied to the scaled initialAbstraction rate.</param>
	///
	/// <param name="runoffForPeriod">
	///  Inflow for the time step.</param>
	///
	/// <returns>
	///  Zero.</returns>
	///
	@Override
	public int record(LocalDateTime dateTime,
								double snowMelt,
								double runoffForPeriod) {
		double currentDeficit = getDeficit();
		double maximumAvailableDeficit = percolationRateValue * percolationScale * snowMelt;

		//If the inflow is not more than the current deficit, all of it is percolated.
		if (runoffForPeriod <= currentDeficit) {
			initialAbstraction = runoffForPeriod;
		}
		else {
			if (currentDeficit > 0.0) {
				double deficitFraction = (runoffForPeriod - currentDeficit) / runoffForPeriod;
				if (runoffForPeriod - currentDeficit < deficitFraction * maximumAvailableDeficit) {
					initialAbstraction = runoffForPeriod;
				}
				else {
					initialAbstraction = currentDeficit + deficitFraction * maximumAvailableDeficit;
				}
			}
			//No deficit left: limited by the constant rate.
			else {
				initialAbstraction = Math.min(maximumAvailableDeficit, runoffForPeriod);
			}
		}

		return 0;
	}

	/// <summary>
	///  Reset variables in preparation for a run.</summary>
	///
	/// <param name="startingDeficit">
	///  Not used.</param>
	///
	@Override
	public int checkLimit(double startingDeficit) {
		ratio = 0.0;

		return 0;
	}

	/// <summary>
	///  Sets the value of a parameter.</summary>
	///
	/// <param name="parameter">
	///  The <see cref="ModelParameter"/> to be set.</param>
	///
	/// <param name="value">
	///  The value to set.</param>
	///
	@Override
	public int setParameterValue(Parameter<?> parameter, HecDouble value) {
		int status = 0;

		if (parameter.getDescriptor() instanceof DeficitParameter) {
			DeficitParameter dt = (DeficitParameter) parameter.getDescriptor();
			switch (dt) {
			case INITIAL_DEFICIT:
				setInitialDeficit(value);
				++status;
				break;
			case MAXIMUM_DEFICIT:
				setMaximumDeficit(value);
				++status;
				break;
			case PERCENT_IMPERVIOUS:
				setPercentImpervious(value);
				++status;
				break;
			case PERCOLATION_RATE:
				setPercolationRate(value);
				++status;
				break;
			case RECOVERY_FACTOR:
				setRecoveryFactor(value);
				++status;
				break;

			case INITIAL_DEFICIT_SF:
				setInitialDeficitScale(value.value());
				++status;
				break;
			case MAXIMUM_DEFICIT_SF:
				setMaximumDeficitScale(value.value());
				++status;
				break;
			case PERCOLATION_RATE_SF:
				setPercolationScale(value.value());
				++status;
				break;
			case RECOVERY_FACTOR_SF:
				setRecoveryFactorScale(value.value());
				++status;
				break;

			default:
				throw new IllegalArgumentException("parameter type = " + dt);
			}
		}

		return status;
	}

	/// <summary>
	///  Gets the value of a parameter.</summary>
	///
	/// <param name="parameter">
	///  The <see cref="ModelParameter"/> to be read.</param>
	///
	/// <returns>
	///  The value of the parameter.</returns>
	///
	@Override
	public ParameterValue getParameterValue(Parameter<?> parameter) {
		ParameterValue value = new ParameterValue();

		if (parameter.getDescriptor() instanceof DeficitParameter) {
			DeficitParameter dt = (DeficitParameter) parameter.getDescriptor();
			switch (dt) {
			case INITIAL_DEFICIT:
				value = getInitialDeficit();
				break;
			case MAXIMUM_DEFICIT:
				value = getMaximumDeficit();
				break;
			case PERCENT_IMPERVIOUS:
				value = getPercentImpervious();
				break;
			case PERCOLATION_RATE:
				value = getPercolationRate();
				break;
			case RECOVERY_FACTOR:
				value = getRecoveryFactor();
				break;

			default:
				throw new IllegalArgumentException("parameter type = " + dt);
			}
		}

		return value;
	}

	/// <summary>
	///  Finds the Parameter Owner for this DeficitConstantMethod object.</summary>
	///
	/// <param name="parameter">
	///  A parameter owned by this DeficitConstantMethod object.</param>
	///
	/// <returns>
	///  This object, or null if the parameter is not owned by it.</returns>
	///
	@Override
	public ParameterOwner transform(ModelParameter parameter) {
		DeficitConstantMethod owner = null;

		if (getType() == parameter.getOwnerType()) {
			if (parameter.getDescriptor() instanceof DeficitParameter)
				owner = this;
		}

		return owner;
	}

	/// <summary>
	///  Gets a list of state parameters for this Deficit and Constant method.</summary>
	///
	/// <returns>
	///  List of parameters.</returns>
	///
	@Override
	public List<ModelParameter> getSummaryParameters() {
		List<ModelParameter> parameterList = new ArrayList<>();
		parameterList.add(getInitialDeficitParameter());
		parameterList.add(getMaximumDeficitParameter());
		parameterList.add(getPercolationRateParameter());

		return parameterList;
	}

	/// <summary>
	///  Gets a list of editable parameters for this Deficit and Constant method.</summary>
	///
	/// <returns>
	///  List of parameters.</returns>
	///
	@Override
	public List<ModelParameter> getInputParameters() {
		List<ModelParameter> parameterList = new ArrayList<>();
		parameterList.add(getInitialDeficitParameter());
		parameterList.add(getMaximumDeficitParameter());
		parameterList.add(getPercolationRateParameter());

		return parameterList;
	}

	/// <summary>
	///  Gets a list of parameter definitions.</summary>
	///
	/// <returns>
	///  List of parameter definitions.</returns>
	///
	@Override
	public List<Parameter<?>> getAllParameters() {
		List<Parameter<?>> parameterList = new ArrayList<>();
		parameterList.add(getInitialDeficitParameter());
		parameterList.add(getMaximumDeficitParameter());
		parameterList.add(getPercolationRateParameter());
		parameterList.add(getPercentImperviousParameter());

		return parameterList;
	}

	/// <summary>
	///  Gets a list of parameters for display.</summary>
	///
	/// <returns>
	///  List of parameters.</returns>
	///
	@Override
	public List<ModelParameter> getDisplayParameters() {
		List<ModelParameter> parameterList = new ArrayList<>();
		parameterList.add(getInitialDeficitParameter());
		parameterList.add(getMaximumDeficitParameter());
		parameterList.add(getPercolationRateParameter());

		return parameterList;
	}

	/// <summary>
	///  Get the bounds for a Deficit and Constant model parameter.</summary>
	///
	/// <param name="parameter">
	///  The parameter for which bounds are desired.</param>
	///
	/// <returns>
	///  The parameter boundaries.</returns>
	///
	@Override
	public ParameterBounds getBounds(ModelParameter parameter) {
		ParameterValue value = getParameterValue(parameter);
		ParameterBounds result = new ParameterBounds(value);

		if (parameter.getDescriptor() instanceof DeficitParameter) {
			DeficitParameter dt = (DeficitParameter) parameter.getDescriptor();
			switch (dt) {
			case INITIAL_DEFICIT:
			case MAXIMUM_DEFICIT:
			case PERCOLATION_RATE:
				//scale the default bounds
				//
				double upperMultiplier = 0.001;
				result.setPrimaryValue(upperMultiplier, 3);
				break;

			case RECOVERY_FACTOR:
			case PERCENT_IMPERVIOUS:
			case INITIAL_DEFICIT_SF:
			case MAXIMUM_DEFICIT_SF:
			case PERCOLATION_RATE_SF:
			case RECOVERY_FACTOR_SF:
				//bounds left unchanged
				//
				break;

			default:
				throw new IllegalArgumentException("parameter type = " + dt);
			}
		}

		return result;
	}

	@Override
	public List<ModelParameter> getOutputParameters() {
		List<ModelParameter> scalePairs = new ArrayList<>();
		scalePairs.add(createParameter(DeficitParameter.INITIAL_DEFICIT_SF));
		scalePairs.add(createParameter(DeficitParameter.MAXIMUM_DEFICIT_SF));
		scalePairs.add(createParameter(DeficitParameter.PERCOLATION_RATE_SF));

		return scalePairs;
	}

	/// <summary>
	///  Gets the percolation scale factor.</summary>
	///
	/// <returns>
	///  The percolation scale factor.</returns>
	///
	double getPercolationScale() {
		return percolationScale;
	}

	/// <summary>
	///  Gets the initial deficit scale factor.</summary>
	///
	/// <returns>
	///  The initial deficit scale factor.</returns>
	///
	private double getInitialDeficitScale() {
		return initialDeficitScale;
	}

	/// <summary>
	///  Gets the maximum deficit scale factor.</summary>
	///
	/// <returns>
	///  The maximum deficit scale factor.</returns>
	///
	private double getMaximumDeficitScale() {
		return maximumDeficitScale;
	}

	public static Parameter<?> createParameter(String name, int index) {
		for (Parameter parameter : parameters) {
			if (parameter.getName().equalsIgnoreCase(name)) {
				if (parameter instanceof ModelParameter)
					return new ModelParameter((ModelParameter) parameter, index);
			}
		}

		throw new IllegalArgumentException(
			name + " is not "
				   + "a valid DeficitConstant parameter");
	}

	// Forms the plugin calls: the constant rate of this method is its percolation rate.

	@JsonIgnore
	public ParameterValue getConstantRate() {
		return getPercolationRate();
	}

	@JsonIgnore
	public ModelParameter getConstantRateParameter() {
		return getPercolationRateParameter();
	}
}
