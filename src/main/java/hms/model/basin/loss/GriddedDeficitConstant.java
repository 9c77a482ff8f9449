package hms.model.basin.loss;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.PatternType;
import hms.UnitDimension;
import hms.geo.BasinFileLocator;
import app.grid.GridCell;
import hms.model.DefaultOption;
import hms.model.Element2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.Descriptor;
import hms.model.basin.GridType;
import hms.model.basin.LossMethodType;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.grid.ResultsManager;
import hms.model.basin.grid.UnitConverters;
import hms.model.basin.definition.GridCellIdentifier;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.util.ParsedLine;
import hms.db.ParameterSet;
import hms.db.ColumnDef;
import hms.db.TableSchema;

import java.io.PrintWriter;
import java.sql.JDBCType;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.logging.Logger;

import javax.measure.MetricPrefix;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Class GriddedDeficitConstant implements the gridded deficit and constant
 * rainfall loss method.
 */
public class GriddedDeficitConstant extends HydrologyEvent implements LossMethodType, Computable {

	private static final Logger LOG = Logger.getLogger(GriddedDeficitConstant.class.getName());

	private static final ModelParameter INITIAL_DEFICIT_PARAM = new ModelParameter(GriddedDeficitScale.INITIAL_DEFICIT_SCALE,
			new ParameterValue(0.01, 100.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));

	private static final ModelParameter MAXIMUM_DEFICIT_PARAM = new ModelParameter(GriddedDeficitScale.MAXIMUM_DEFICIT_SCALE,
			new ParameterValue(0.01, 100.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));

	private static final ModelParameter PERCOLATION_RATE_PARAM = new ModelParameter(
			GriddedDeficitScale.PERCOLATION_RATE_SCALE,
			new ParameterValue(0.01, 100.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));

	private static final ModelParameter IMPERVIOUS_AREA_PARAM = new ModelParameter(
			GriddedDeficitScale.IMPERVIOUS_AREA_SCALE,
			new ParameterValue(0.01, 100.0, 4, UnitDimension.NON_DIMENSIONAL, "", ""));

	private static final List<Parameter<?>> PARAMETERS = new ArrayList<>();

	static {
		PARAMETERS.add(INITIAL_DEFICIT_PARAM);
		PARAMETERS.add(MAXIMUM_DEFICIT_PARAM);
		PARAMETERS.add(PERCOLATION_RATE_PARAM);
		PARAMETERS.add(IMPERVIOUS_AREA_PARAM);
	}

	private ResultsManager stateStore;

	private final ModelParameter initialDeficit;

	private final ModelParameter maximumDeficit;

	private final ModelParameter percolationRate;

	private final ModelParameter percentImpervious;

	private SimulationTimeSeries moistureDeficitSeries;

	private SimulationTimeSeries soilPercolationSeries;

	private SimulationTimeSeries saturationFractionSeries;

	/**
	 * The pattern type for deficit variation
	 */
	private PatternType deficitVariationType;

	/**
	 * The pattern name for deficit variation
	 */
	private String deficitVariationName;

	/**
	 * The pattern type for percolation variation
	 */
	private PatternType percolationVariationType;

	/**
	 * The pattern name for percolation variation
	 */
	private String percolationVariationName;
	/**
	 * The pattern type for percent impervious variation
	 */
	private PatternType imperviousVariationType;

	/**
	 * The pattern name for percent impervious variation
	 */
	private String imperviousVariationName;

	/**
	 * The annual pattern variation for the maximum deficit.
	 */
	private PatternVariation deficitPattern;

	/**
	 * The time-series variation for the maximum deficit.
	 */
	private SeriesVariation deficitSeries;

	/**
	 * The annual pattern variation for the percolation rate.
	 */
	private PatternVariation percolationPattern;

	/**
	 * The time-series variation for the percolation rate.
	 */
	private SeriesVariation percolationSeries;

	/**
	 * Constructor.
	 *
	 * @param subbasin The subbasin element for this loss rate.
	 */
	public GriddedDeficitConstant(final Subbasin subbasin) {
		// initStateStore reads element, so it must run after the superclass constructor.
		super(subbasin);

		initStateStore();

		{
			int timeStep = subbasin.getTimeInterval();

			initialDeficit = new ModelParameter(INITIAL_DEFICIT_PARAM);
			initialDeficit.setTimeInterval(timeStep);
			// A default scale of 1.0 leaves grid values unchanged. The declared range of each
			// scale is 0.01 to 100.
			initialDeficit.setValue(new HecDouble(1.0, 1));

			maximumDeficit = new ModelParameter(MAXIMUM_DEFICIT_PARAM);
			maximumDeficit.setTimeInterval(timeStep);
			maximumDeficit.setValue(new HecDouble(1.0, 1));

			percolationRate = new ModelParameter(PERCOLATION_RATE_PARAM);
			percolationRate.setTimeInterval(timeStep);
			percolationRate.setValue(new HecDouble(1.0, 1));

			percentImpervious = new ModelParameter(IMPERVIOUS_AREA_PARAM);
			percentImpervious.setTimeInterval(timeStep);
			percentImpervious.setValue(new HecDouble(1.0, 1));

			lossParameter = new ModelParameter(DefaultOption.UNDEFINED,
					new ParameterValue());
			lossParameter.setTimeInterval(timeStep);
			lossParameter.setValue(new HecDouble(0.0, -1));

			// Variations start as NONE with empty names, which the null checks in print and
			// validate rely on.
			deficitVariationType = PatternType.NONE;
			deficitVariationName = "";
			percolationVariationType = PatternType.NONE;
			percolationVariationName = "";
			imperviousVariationType = PatternType.NONE;
			imperviousVariationName = "";
		}

		percolationPattern = null;
		percolationSeries = null;
		deficitPattern = null;
		deficitSeries = null;
	}

	/**
	 * Copy constructor.
	 *
	 * @param gdc        The loss method to copy.
	 * @param newElement The new element.
	 */
	public GriddedDeficitConstant(final GriddedDeficitConstant gdc, final Subbasin newElement) {
		super(gdc, newElement);

		// The copy gets its own state store built from the source store, so later grid changes on
		// one element do not go through the other element's store.
		this.stateStore = ResultsManager.copy(gdc.stateStore);

		initialDeficit = new ModelParameter(gdc.getInitialDeficitParam());

		maximumDeficit = new ModelParameter(gdc.getMaximumDeficitParam());

		percolationRate = new ModelParameter(gdc.getPercolationRateParam());

		percentImpervious = new ModelParameter(gdc.getImperviousAreaParam());

		deficitVariationType = gdc.getDeficitVariationType();
		deficitVariationName = gdc.getDeficitVariationName();
		percolationVariationType = gdc.getPercolationVariationType();
		percolationVariationName = gdc.getPercolationVariationName();
		imperviousVariationType = gdc.getImperviousVariationType();
		imperviousVariationName = gdc.getImperviousVariationName();

		// Patterns are loaded again from their type and name instead of sharing the source's
		// variation objects, which are released independently in clearPatterns.
		loadDeficit(deficitVariationType, deficitVariationName);
		loadPercolation(percolationVariationType, percolationVariationName);
		setImperviousVariation(imperviousVariationType, imperviousVariationName);
	}

	@Override
	public void update() {
		stateStore.update();
	}

	/**
	 * Clear the paired data strategies.
	 *
	 */
	@Override
	public void reset() {

		/*
		 * Clear the strategy and state.
		 */
		stateStore.closeAll();

		/*
		 * Clear the annual pattern strategy for variation.
		 */
		if (deficitPattern != null) {
			deficitPattern.release();
			deficitPattern = null;
		}

		/*
		 * Clear the series strategy for variation.
		 */
		if (deficitSeries != null) {
			deficitSeries.release();
			deficitSeries = null;
		}

		/*
		 * Clear the annual pattern strategy for variation.
		 */
		if (percolationPattern != null) {
			percolationPattern.release();
			percolationPattern = null;
		}

		/*
		 * Clear the series strategy for variation.
		 */
		if (percolationSeries != null) {
			percolationSeries.release();
			percolationSeries = null;
		}

		/*
		 * Ask the parent to clear the patterns.
		 */
		super.reset();
	}

	@Override
	public LossMethod getLossRateType() {
		return LossMethod.GRIDDED_DEFICIT_CONSTANT;
	}

	@Override
	public void prepare() {
		accumulator = new ElementAccumulator(this);
	}

	private ModelParameter getInitialDeficitParam() {
		return initialDeficit;
	}

	private ModelParameter getMaximumDeficitParam() {
		return maximumDeficit;
	}

	private ModelParameter getPercolationRateParam() {
		return percolationRate;
	}

	private ModelParameter getImperviousAreaParam() {
		return percentImpervious;
	}

	public void setInitialDeficitType(GridType gridType) {
		setTypeFor(DeficitParameter.INITIAL_DEFICIT, gridType);
	}

	public void setMaximumDeficitType(GridType gridType) {
		setTypeFor(DeficitParameter.MAXIMUM_DEFICIT, gridType);
	}

	public void setPercolationRateType(GridType gridType) {
		setTypeFor(DeficitParameter.PERCOLATION_RATE, gridType);
	}

	public void setPercentImperviousType(GridType gridType) {
		setTypeFor(DeficitParameter.PERCENT_IMPERVIOUS, gridType);
	}

	public void setInitialDeficitGrid(String name) {
		setGridFor(DeficitParameter.INITIAL_DEFICIT, name);
	}

	public void setMaximumDeficitGrid(String name) {
		setGridFor(DeficitParameter.MAXIMUM_DEFICIT, name);
	}

	public void setPercolationRateGrid(String name) {
		setGridFor(DeficitParameter.PERCOLATION_RATE, name);
	}

	public void setImperviousAreaGrid(String name) {
		setGridFor(DeficitParameter.PERCENT_IMPERVIOUS, name);
	}

	public int setInitialDeficitParam(String param) {
		return setParameterText(getInitialDeficitParam(), param);
	}

	public int setInitialDeficitValue(HecDouble value) {
		return assignParameterValue(getInitialDeficitParam(), value);
	}

	public int setMaximumDeficitParam(String param) {
		return setParameterText(getMaximumDeficitParam(), param);
	}

	public int setMaximumDeficitValue(HecDouble value) {
		return assignParameterValue(getMaximumDeficitParam(), value);
	}

	public int setPercolationRateParam(String param) {
		return setParameterText(getPercolationRateParam(), param);
	}

	public int setPercolationRateValue(HecDouble value) {
		return assignParameterValue(getPercolationRateParam(), value);
	}

	public int setImperviousAreaParam(String param) {
		return setParameterText(getImperviousAreaParam(), param);
	}

	public int setImperviousAreaValue(HecDouble value) {
		return assignParameterValue(getImperviousAreaParam(), value);
	}

	/**
	 * Set the variation pattern type.
	 *
	 * @param newType The new type.
	 */
	public void setMaximumDeficitVariationType(final PatternType newType) {
		boolean changed = false;

		/*
		 * See if we are changing.
		 */
		lock.lock();
		try {

			// This return happens inside the try, so the finally block still releases the lock.
			if (deficitVariationType.equals(newType)) {
				return;
			}

			deficitVariationType = newType;

			/*
			 * Load the new pattern type.
			 */
			loadDeficit(deficitVariationType, deficitVariationName);

			/*
			 * We're changed.
			 */
			changed = true;
		} finally {
			// The lock is released before listeners are notified, so listener code runs without
			// holding it. The early return above leaves changed false, so nothing is sent when the
			// type is unchanged.
			lock.unlock();
			if (changed) {
				notifyVariationType(DeficitParameter.MAXIMUM_DEFICIT);
			}
		}
	}

	public void setMaximumDeficitVariationName(final String name) {
		boolean changed = false;

		/*
		 * See if we are changing.
		 */
		lock.lock();
		try {

			// Names are compared with the project name comparer, not String.equals.
			if (DataUtil.getNameComparer().equals(deficitVariationName, name)) {
				return;
			}

			deficitVariationName = name;

			/*
			 * Load the new pattern type.
			 */
			loadDeficit(deficitVariationType, deficitVariationName);

			/*
			 * We're changed.
			 */
			changed = true;
		} finally {
			lock.unlock();
			if (changed) {
				notifyVariationName(DeficitParameter.MAXIMUM_DEFICIT);
			}
		}
	}

	/**
	 * Load the variation pattern.
	 *
	 * @param newType The new variation type.
	 * @param newName The new variation name.
	 */
	private void loadDeficit(PatternType newType, String newName) {
		// This method always releases both the pattern and the series variation before loading a
		// new one, so at most one of them is set afterwards.
		DataEntry ge;
		AnnualPatternData ape;

		/*
		 * Clear any existing variation.
		 */
		if (deficitPattern != null) {
			deficitPattern.release();
			deficitPattern = null;
		}

		/*
		 * Clear any existing variation.
		 */
		if (deficitSeries != null) {
			deficitSeries.release();
			deficitSeries = null;
		}

		/*
		 * Check for a missing name.
		 */
		if ((newName == null) || (newName.length() <= 0)) {
			return;
		}

		/*
		 * Load the type.
		 */
		switch (newType) {
		case ANNUAL_PATTERN:
			// If the name is not found, the variation stays null without any message. validate
			// later reports the same lookup failure.
			ape = ProjectDataRegistry.findPairedData(newName, PairedDataType.PERCENT_PATTERN);
			if (ape != null) {
				deficitPattern = new PatternVariation(this, ape);
			}
			break;

		case TIME_SERIES:
			ge = ProjectDataRegistry.getGageManager().findGage(newName, GageType.PERCENT);
			if (ge != null) {
				deficitSeries = new SeriesVariation(this, ge);
			}
			break;

		// PatternType.NONE and any other type leave both variations null.
		default:
			break;
		}
	}

	/**
	 * Set the variation pattern type.
	 *
	 * @param newType The new type.
	 */
	public void setPercolationRateVariationType(final PatternType newType) {
		boolean changed = false;

		/*
		 * See if we are changing.
		 */
		lock.lock();
		try {

			if (percolationVariationType.equals(newType)) {
				return;
			}

			percolationVariationType = newType;

			/*
			 * Load the new pattern type.
			 */
			loadPercolation(percolationVariationType, percolationVariationName);

			/*
			 * We're changed.
			 */
			changed = true;
		} finally {
			lock.unlock();
			if (changed) {
				notifyVariationType(DeficitParameter.PERCOLATION_RATE);
			}
		}
	}

	public void setPercolationRateVariationName(final String name) {
		boolean changed = false;

		/*
		 * See if we are changing.
		 */
		lock.lock();
		try {

			if (DataUtil.getNameComparer().equals(percolationVariationName, name)) {
				return;
			}

			percolationVariationName = name;

			/*
			 * Load the new pattern type.
			 */
			loadPercolation(percolationVariationType, percolationVariationName);

			/*
			 * We're changed.
			 */
			changed = true;
		} finally {
			lock.unlock();
			if (changed) {
				notifyVariationName(DeficitParameter.PERCOLATION_RATE);
			}
		}
	}

	/**
	 * Load the variation pattern.
	 *
	 * @param newType The new variation type.
	 * @param newName The new variation name.
	 */
	private void loadPercolation(PatternType newType, String newName) {
		// This follows the same release-then-load rules as loadDeficit, applied to the percolation
		// variation.
		DataEntry ge;
		AnnualPatternData ape;

		/*
		 * Clear any existing variation.
		 */
		if (percolationPattern != null) {
			percolationPattern.release();
			percolationPattern = null;
		}

		/*
		 * Clear any existing variation.
		 */
		if (percolationSeries != null) {
			percolationSeries.release();
			percolationSeries = null;
		}

		/*
		 * Check for a missing name.
		 */
		if ((newName == null) || (newName.length() <= 0)) {
			return;
		}

		/*
		 * Load the type.
		 */
		switch (newType) {
		case ANNUAL_PATTERN:
			ape = ProjectDataRegistry.findPairedData(newName, PairedDataType.PERCENT_PATTERN);
			if (ape != null) {
				percolationPattern = new PatternVariation(this, ape);
			}
			break;

		case TIME_SERIES:
			ge = ProjectDataRegistry.getGageManager().findGage(newName, GageType.PERCENT);
			if (ge != null) {
				percolationSeries = new SeriesVariation(this, ge);
			}
			break;

		default:
			break;
		}
	}


	/**
	 * Set the variation pattern type.
	 *
	 * @param newType The new type.
	 */
	@Override
	public void setPercentType(final PatternType newType) {
		boolean changed = false;

		/*
		 * See if we are changing.
		 */
		lock.lock();
		try {

			if (imperviousVariationType.equals(newType)) {
				return;
			}

			imperviousVariationType = newType;

			/*
			 * Load the new pattern type.
			 */
			setImperviousVariation(imperviousVariationType, imperviousVariationName);

			/*
			 * We're changed.
			 */
			changed = true;
		} finally {
			lock.unlock();
			if (changed) {
				notifyVariationType(DeficitParameter.PERCENT_IMPERVIOUS);
			}
		}
	}

	@Override
	public void setPercentName(final String name) {
		boolean changed = false;

		/*
		 * See if we are changing.
		 */
		lock.lock();
		try {

			if (DataUtil.getNameComparer().equals(imperviousVariationName, name)) {
				return;
			}

			imperviousVariationName = name;

			/*
			 * Load the new pattern type.
			 */
			setImperviousVariation(imperviousVariationType, imperviousVariationName);

			/*
			 * We're changed.
			 */
			changed = true;
		} finally {
			lock.unlock();
			if (changed) {
				notifyVariationName(DeficitParameter.PERCENT_IMPERVIOUS);
			}
		}
	}

	/**
	 * Every parameter and the state store get the new interval before the parent is updated.
	 */
	@Override
	public synchronized void setTimeInterval(int timeStep) {
		/*
		 * Replace the current time step for each of the parameters with the new time
		 * step.
		 */
		getInitialDeficitParam().setTimeInterval(timeStep);
		getMaximumDeficitParam().setTimeInterval(timeStep);
		getPercolationRateParam().setTimeInterval(timeStep);
		getImperviousAreaParam().setTimeInterval(timeStep);
		stateStore.setTimeInterval(timeStep);
		super.setTimeInterval(timeStep);
	}

	public GridType getInitialDeficitType() {
		return stateStore.getMode(DeficitParameter.INITIAL_DEFICIT);
	}

	public GridType getMaximumDeficitType() {
		return stateStore.getMode(DeficitParameter.MAXIMUM_DEFICIT);
	}

	public GridType getPercolationRateType() {
		return stateStore.getMode(DeficitParameter.PERCOLATION_RATE);
	}

	public GridType getPercentImperviousType() {
		return stateStore.getMode(DeficitParameter.PERCENT_IMPERVIOUS);
	}

	public String getInitialDeficitGrid() {
		return stateStore.getSourceName(DeficitParameter.INITIAL_DEFICIT);
	}

	public String getMaximumDeficitGrid() {
		return stateStore.getSourceName(DeficitParameter.MAXIMUM_DEFICIT);
	}

	public String getPercolationRateGrid() {
		return stateStore.getSourceName(DeficitParameter.PERCOLATION_RATE);
	}

	public String getImperviousAreaGrid() {
		return stateStore.getSourceName(DeficitParameter.PERCENT_IMPERVIOUS);
	}

	public ParameterValue getInitialDeficitScale() {
		lock.lock();
		try {
			// This returns a copy made under the lock, so callers cannot change the stored scale.
			return new ParameterValue(getInitialDeficitParam().getParameterValue());
		} finally {
			lock.unlock();
		}
	}

	public ParameterValue getMaximumDeficitScale() {
		lock.lock();
		try {
			return new ParameterValue(getMaximumDeficitParam().getParameterValue());
		} finally {
			lock.unlock();
		}
	}

	public ParameterValue getPercolationRateScale() {
		lock.lock();
		try {
			return new ParameterValue(getPercolationRateParam().getParameterValue());
		} finally {
			lock.unlock();
		}
	}

	public ParameterValue getImperviousAreaScale() {
		lock.lock();
		try {
			return new ParameterValue(getImperviousAreaParam().getParameterValue());
		} finally {
			lock.unlock();
		}
	}

	public PatternType getDeficitVariationType() {
		lock.lock();
		try {
			return deficitVariationType;
		} finally {
			lock.unlock();
		}
	}

	public String getDeficitVariationName() {
		lock.lock();
		try {
			return deficitVariationName;
		} finally {
			lock.unlock();
		}
	}

	public PatternType getPercolationVariationType() {
		lock.lock();
		try {
			return percolationVariationType;
		} finally {
			lock.unlock();
		}
	}

	public String getPercolationVariationName() {
		lock.lock();
		try {
			return percolationVariationName;

		} finally {
			lock.unlock();

		}
	}

	public PatternType getImperviousVariationType() {
		lock.lock();
		try {
			return imperviousVariationType;
		} finally {
			lock.unlock();

		}
	}

	public String getImperviousVariationName() {
		lock.lock();
		try {
			return imperviousVariationName;
		} finally {
			lock.unlock();

		}
	}

	@Override
	public synchronized void copyFrom(HydrologyEvent lossRate) {
		/*
		 * If this is the same kind of method as this method, copy the parameters.
		 */
		if (lossRate.getType().equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)) {
			GriddedDeficitConstant gdc = (GriddedDeficitConstant) lossRate;
			// Types are copied before grid names. Any setGrid call with a name that differs from
			// the current one then forces that parameter's type to STATE_GRID, whatever type was
			// just copied.
			setInitialDeficitType(gdc.getInitialDeficitType());
			setMaximumDeficitType(gdc.getMaximumDeficitType());
			setPercolationRateType(gdc.getPercolationRateType());
			setPercentImperviousType(gdc.getPercentImperviousType());
			setImperviousAreaGrid(gdc.getImperviousAreaGrid());
			setMaximumDeficitGrid(gdc.getMaximumDeficitGrid());
			setPercolationRateGrid(gdc.getPercolationRateGrid());
			setInitialDeficitGrid(gdc.getInitialDeficitGrid());

			// Scales are copied as HecDouble values through the public setters, so the usual
			// change handling runs for each one.
			setInitialDeficitValue(gdc.getInitialDeficitScale().toHecDouble());
			setMaximumDeficitValue(gdc.getMaximumDeficitScale().toHecDouble());
			setImperviousAreaValue(gdc.getImperviousAreaScale().toHecDouble());
			setPercolationRateValue(gdc.getPercolationRateScale().toHecDouble());

			/*
			 * Ask the parent to copy its data.
			 */
			super.copyFrom(lossRate);
		}
	}

	/**
	 * Get the state of every grid cell of the element.
	 *
	 * @return The cell states.
	 */
	public synchronized ParameterSet[] getStateGrids() {
		// State is requested per cell location, in the element's cell order, at the element's
		// current time interval.
		Element2[] models = subbasin.getGridCells().stream()
				.map(GridCell::getLocation)
				.toArray(Element2[]::new);
		int timeStep = subbasin.getTimeInterval();
		return stateStore.collectRows(models, subbasin.getUnitSystem());
	}

	/**
	 * Replace the existing state grids with the ones from the given backup.
	 *
	 * @param backup The backup of the state grids to restore.
	 */
	public synchronized void setStateGrids(ParameterSet[] backup) {
		stateStore.storeRows(backup);
	}

	/**
	 * Write the significant data to the given output stream.
	 *
	 * @param pw
	 */
	@Override
	public synchronized int printDetails(PrintWriter pw) {
		// If the parent reports errors, nothing from this method is written.
		int errs = super.printDetails(pw);
		if (errs != 0) {
			return errs;
		}

		GridType gridType = stateStore.getMode(DeficitParameter.INITIAL_DEFICIT);
		String gridName = stateStore.getSourceName(DeficitParameter.INITIAL_DEFICIT);
		pw.println("     Initial Deficit Initial Type: " + gridType);
		// The grid name and the parameter line are written only for a STATE_GRID type with a
		// non-blank name.
		if (gridType == GridType.STATE_GRID && !gridName.isBlank()) {
			pw.println("     Initial Deficit Grid: " + gridName);
			getInitialDeficitParam().print(pw);
		}
		gridType = stateStore.getMode(DeficitParameter.MAXIMUM_DEFICIT);
		gridName = stateStore.getSourceName(DeficitParameter.MAXIMUM_DEFICIT);
		pw.println("     Maximum Deficit Initial Type: " + gridType);
		if (gridType == GridType.STATE_GRID && !gridName.isBlank()) {
			pw.println("     Maximum Deficit Grid: " + gridName);
			getMaximumDeficitParam().print(pw);
		}
		gridType = stateStore.getMode(DeficitParameter.PERCOLATION_RATE);
		gridName = stateStore.getSourceName(DeficitParameter.PERCOLATION_RATE);
		pw.println("     Constant Rate Initial Type: " + gridType);
		if (gridType == GridType.STATE_GRID && !gridName.isBlank()) {
			pw.println("     Constant Rate Grid: " + gridName);
			getPercolationRateParam().print(pw);
		}
		gridType = stateStore.getMode(DeficitParameter.PERCENT_IMPERVIOUS);
		gridName = stateStore.getSourceName(DeficitParameter.PERCENT_IMPERVIOUS);
		pw.println("     Percent Impervious Initial Type: " + gridType);
		if (gridType == GridType.STATE_GRID && !gridName.isBlank()) {
			pw.println("     Impervious Area Grid: " + gridName);
			getImperviousAreaParam().print(pw);
		}
		getInitialDeficitParam().print(pw);
		getMaximumDeficitParam().print(pw);
		getPercolationRateParam().print(pw);
		getImperviousAreaParam().print(pw);

		// Variation lines are omitted entirely when the type is NONE.
		if (!deficitVariationType.equals(PatternType.NONE)) {
			pw.println("     Maximum Deficit Variation Type: " + deficitVariationType);
			pw.println("     Maximum Deficit Variation Name: " + deficitVariationName);
		}
		if (!percolationVariationType.equals(PatternType.NONE)) {
			pw.println("     Percolation Rate Variation Type: " + percolationVariationType);
			pw.println("     Percolation Rate Variation Name: " + percolationVariationName);
		}
		if (!imperviousVariationType.equals(PatternType.NONE)) {
			pw.println("     Percent Impervious Variation Type: " + imperviousVariationType);
			pw.println("     Percent Impervious Variation Name: " + imperviousVariationName);
		}

		return 0;
	}

	/**
	 * Apply the given parsed lines to this method, marking each line it uses.
	 *
	 * @param lines The parsed lines.
	 * @return Always false.
	 */
	@Override
	public boolean applyProperties(List<ParsedLine> lines) {

		ParameterValue hd = new ParameterValue();
		// Lines already marked as used by earlier parsing are skipped. Every line handled here is
		// marked so that later parsers skip it.
		for (ParsedLine line : lines) {
			if (line.used) {
				continue;
			}

			/*
			 * Try the parameter values first.
			 */
			GriddedDeficitScale param = GriddedDeficitScale.fromName(line.key);
			// Scale parameter keys are tried before any of the named keys below.
			switch (param) {
			case INITIAL_DEFICIT_SCALE:
				setInitialDeficitValue(ModelParameter.parseHecDouble(line.value));
				line.used = true;
				continue;

			case MAXIMUM_DEFICIT_SCALE:
				setMaximumDeficitValue(ModelParameter.parseHecDouble(line.value));
				line.used = true;
				continue;

			case PERCOLATION_RATE_SCALE:
				setPercolationRateValue(ModelParameter.parseHecDouble(line.value));
				line.used = true;
				continue;

			case IMPERVIOUS_AREA_SCALE:
				setImperviousAreaValue(ModelParameter.parseHecDouble(line.value));
				line.used = true;
				continue;

			default:
				break;
			}

			/*
			 * See if this is the initial deficit type.
			 */
			if (line.key.equalsIgnoreCase("InitialDeficitInitialType")) {
				GridType gridType = GridType.fromName(line.value);
				setInitialDeficitType(gridType);
				line.used = true;
				continue;
			}

			/*
			 * See if this is the maximum deficit type.
			 */
			if (line.key.equalsIgnoreCase("MaximumDeficitInitialType")) {
				GridType gridType = GridType.fromName(line.value);
				setMaximumDeficitType(gridType);
				line.used = true;
				continue;
			}

			/*
			 * See if this is the percolation rate type.
			 */
			if (line.key.equalsIgnoreCase("ConstantRateInitialType")) {
				GridType gridType = GridType.fromName(line.value);
				setPercolationRateType(gridType);
				line.used = true;
				continue;
			}

			/*
			 * See if this is the impervious area type.
			 */
			if (line.key.equalsIgnoreCase("PercentImperviousInitialType")) {
				GridType gridType = GridType.fromName(line.value);
				setPercentImperviousType(gridType);
				line.used = true;
				continue;
			}

			/*
			 * See if this is the initial deficit grid name.
			 */
			if (line.key.equalsIgnoreCase("InitialDeficitGrid")) {
				setInitialDeficitGrid(line.value);
				line.used = true;
				continue;
			}

			/*
			 * See if this is the maximum deficit grid name.
			 */
			if (line.key.equalsIgnoreCase("MaximumDeficitGrid")) {
				setMaximumDeficitGrid(line.value);
				line.used = true;
				continue;
			}

			/*
			 * See if this is the percolation rate grid name.
			 */
			if (line.key.equalsIgnoreCase("ConstantRateGrid")) {
				setPercolationRateGrid(line.value);
				line.used = true;
				continue;
			}

			/*
			 * See if this is the impervious area grid name.
			 */
			if (line.key.equalsIgnoreCase("ImperviousAreaGrid")) {
				setImperviousAreaGrid(line.value);
				line.used = true;
				continue;
			}

			/*
			 * See if this is a maximum deficit variation type.
			 */
			if (line.key.equalsIgnoreCase("MaximumDeficitVariationType")) {
				PatternType newType = PatternType.fromName(line.value);

				setMaximumDeficitVariationType(newType);
				line.used = true;
				continue;
			}

			/*
			 * See if this is a maximum deficit variation name.
			 */
			if (line.key.equalsIgnoreCase("MaximumDeficitVariationName")) {
				setMaximumDeficitVariationName(line.value);
				line.used = true;
				continue;
			}

			/*
			 * See if this is a percolation rate variation type.
			 */
			if (line.key.equalsIgnoreCase("PercolationRateVariationType")) {
				PatternType newType = PatternType.fromName(line.value);

				setPercolationRateVariationType(newType);
				line.used = true;
				continue;
			}

			/*
			 * See if this is a percolation rate variation name.
			 */
			if (line.key.equalsIgnoreCase("PercolationRateVariationName")) {
				setPercolationRateVariationName(line.value);
				line.used = true;
				continue;
			}

			/*
			 * See if this is a percent impervious variation type.
			 */
			if (line.key.equalsIgnoreCase("PercentImperviousVariationType")) {
				PatternType newType = PatternType.fromName(line.value);

				setPercentType(newType);
				line.used = true;
				continue;
			}

			/*
			 * See if this is a percent impervious variation name.
			 */
			if (line.key.equalsIgnoreCase("PercentImperviousVariationName")) {
				setPercentName(line.value);
				line.used = true;
				continue;
			}

			/*
			 * Parse the values which used to be lines.
			 */
			if (line.key.equalsIgnoreCase("percentimperviousarea")) {
				// The single ParameterValue is overwritten by each setFromString call, so only its
				// latest value is passed on.
				hd.setFromString(line.value, 2);
				setPercentImperviousArea(hd.toHecDouble());
				line.used = true;
				continue;
			}

			if (line.key.equalsIgnoreCase("initialscale")) {
				hd.setFromString(line.value, 2);
				setInitialDeficitValue(hd.toHecDouble());
				line.used = true;
				continue;
			}

			if (line.key.equalsIgnoreCase("maximumscale")) {
				hd.setFromString(line.value, 2);
				setMaximumDeficitValue(hd.toHecDouble());
				line.used = true;
				continue;
			}

			if (line.key.equalsIgnoreCase("constantscale")) {
				hd.setFromString(line.value, 2);
				setPercolationRateValue(hd.toHecDouble());
				line.used = true;
				continue;
			}

			if (line.key.equalsIgnoreCase("imperviousscale")) {
				hd.setFromString(line.value, 2);
				setImperviousAreaValue(hd.toHecDouble());
				line.used = true;
			}
		}

		// This always returns false, whatever lines were consumed.
		return false;
	}

	/**
	 * Update all references to the grid.
	 *
	 * @param oldName The old grid name.
	 * @param newName The new grid name.
	 * @param type    The grid type.
	 * @return The number of changes made.
	 */
	@Override
	public int renameGridVariable(String oldName, String newName, DataType type) {
		int counter = super.renameGridVariable(oldName, newName, type);

		// Both initial and maximum deficit use the MOISTURE_DEFICIT data type, so one rename can
		// match both and add two to the count.
		if (type.equals(DataType.MOISTURE_DEFICIT)) {
			if (DataUtil.getNameComparer().equals(oldName, getInitialDeficitGrid())) {
				setInitialDeficitGrid(newName);
				counter++;
			}
			if (DataUtil.getNameComparer().equals(oldName, getMaximumDeficitGrid())) {
				setMaximumDeficitGrid(newName);
				counter++;
			}
		}

		else if (type.equals(DataType.PERCOLATION_RATE)) {
			if (DataUtil.getNameComparer().equals(oldName, getPercolationRateGrid())) {
				setPercolationRateGrid(newName);
				counter++;
			}
		}

		else if (type.equals(DataType.IMPERVIOUS_AREA)) {
			if (DataUtil.getNameComparer().equals(oldName, getImperviousAreaGrid())) {
				setImperviousAreaGrid(newName);
				counter++;
			}
		}

		return counter;
	}

	@Override
	public int clearGridVariable(String name, DataType type) {
		// The returned count includes the parent's changes plus one for each reference cleared
		// here.
		int counter = super.clearGridVariable(name, type);

		if (type.equals(DataType.MOISTURE_DEFICIT)) {
			if (DataUtil.getNameComparer().equals(name, getInitialDeficitGrid())) {
				// Clearing a grid goes through setGridFor with an empty name, which leaves the
				// type as STATE_GRID. validate then reports the missing grid name.
				setInitialDeficitGrid("");
				counter++;
			}
			if (DataUtil.getNameComparer().equals(name, getMaximumDeficitGrid())) {
				setMaximumDeficitGrid("");
				counter++;
			}
		}

		else if (type.equals(DataType.PERCOLATION_RATE)) {
			if (DataUtil.getNameComparer().equals(name, getPercolationRateGrid())) {
				setPercolationRateGrid("");
				counter++;
			}
		}

		else if (type.equals(DataType.IMPERVIOUS_AREA)) {
			if (DataUtil.getNameComparer().equals(name, getImperviousAreaGrid())) {
				setImperviousAreaGrid("");
				counter++;
			}
		}

		return counter;
	}

	/**
	 * Validate the method for computation.
	 * <p>
	 * This method ensures all required grids are present, required parameters
	 * are defined and within the parameter bounds, and any patterns are loaded
	 * and valid.
	 *
	 * @return The number of errors.
	 */
	@Override
	public int validate() {
		int errors;
		Object[] arguments;

		/*
		 * Validate the parent first.
		 */
		errors = super.validate();
		arguments = new Object[2];
		arguments[0] = getSubbasin().getName();
		arguments[1] = getSubbasin().getBasin().name();

		// The result of checkGrid is not added to the error count.
		refreshBasin();
		// A subbasin with no canopy method gets a warning only. It is not counted as an error.
		if (getSubbasin().getCanopyMethod().equals(CanopyMethod.NONE)) {
			report(46072, arguments, ErrorLevel.WARNING,
					ErrorDestination.DISPLAYLIST);
		}

		/*
		 * Get the initial deficit and report any reference issues.
		 */
		GridType initialDeficitType = stateStore.getMode(DeficitParameter.INITIAL_DEFICIT);
		// Grid checks apply only to STATE_GRID types. An empty name is one error; otherwise each
		// message from the store counts as one error.
		if (initialDeficitType == GridType.STATE_GRID) {
			if (stateStore.getSourceName(DeficitParameter.INITIAL_DEFICIT).isBlank()) {
				report(46050, arguments, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				++errors;
			} else {
				Collection<String> messages = stateStore.getColumnNames(DeficitParameter.INITIAL_DEFICIT);
				messages.forEach(message -> ErrorProcessor.notifyError(message, ErrorDestination.DISPLAYLIST));
				errors += messages.size();
			}
		}

		/*
		 * Get the initial deficit scale parameter.
		 */
		ParameterValue value = getInitialDeficitParam().getParameterValue();
		// An undefined scale is reported instead of being bounds-checked, so each scale adds at
		// most one error.
		if (!value.isDefined()) {
			report(46056, arguments, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			errors++;
		} else if (value.checkBounds() != 0) {
			report(46057, arguments, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			errors++;
		}

		/*
		 * Get the maximum deficit grid name and report any reference issues.
		 */
		GridType maximumDeficitType = stateStore.getMode(DeficitParameter.MAXIMUM_DEFICIT);
		if (maximumDeficitType == GridType.STATE_GRID) {
			if (stateStore.getSourceName(DeficitParameter.MAXIMUM_DEFICIT).isBlank()) {
				report(46051, arguments, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				++errors;
			} else {
				Collection<String> messages = stateStore.getColumnNames(DeficitParameter.MAXIMUM_DEFICIT);
				messages.forEach(message -> ErrorProcessor.notifyError(message, ErrorDestination.DISPLAYLIST));
				errors += messages.size();
			}
		}

		/*
		 * Get the maximum deficit scale parameter.
		 */
		value = getMaximumDeficitParam().getParameterValue();
		if (!value.isDefined()) {
			report(46058, arguments, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			errors++;
		} else if (value.checkBounds() != 0) {
			report(46059, arguments, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			errors++;
		}

		/*
		 * Next report any cells for which initial deficit is greater than the maximum
		 * deficit.
		 */
		boolean anyErrors = false;
		// These units are used only to label the values in the per-cell message.
		Unit units = getUnitsSpec().getUnit(DeficitParameter.INITIAL_DEFICIT, subbasin.getUnitSystem());
		double initDeficitBase = initialDeficit.getParameterValue().getDouble();
		double maxDeficitBase = maximumDeficit.getParameterValue().getDouble();
		// This checks every cell of the element. Each grid value is multiplied by its scale before
		// the two are compared. For example, an initial grid value of 2.0 with scale 1.5 gives
		// 3.0, and a maximum grid value of 2.5 with scale 1.0 gives 2.5, so that cell is reported.
		for (ParameterSet state : getStateGrids()) {
			double currentInitialDeficit = state.getValue(DeficitParameter.INITIAL_DEFICIT) * initDeficitBase;
			double currentMaxDeficit = state.getValue(DeficitParameter.MAXIMUM_DEFICIT) * maxDeficitBase;
			if (currentInitialDeficit > currentMaxDeficit) {
				anyErrors = true;
				report(46085,
						new Object[]{currentInitialDeficit, currentMaxDeficit, units, state.getKey().toString()},
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}
		}
		// However many cells fail, this check adds only one to the error count. Each failing cell
		// still gets its own message.
		if (anyErrors) {
			errors++;
		}

		/*
		 * Get the percolation rate and report any reference issues.
		 */
		GridType percolationRateType = stateStore.getMode(DeficitParameter.PERCOLATION_RATE);
		if (percolationRateType == GridType.STATE_GRID) {
			if (stateStore.getSourceName(DeficitParameter.PERCOLATION_RATE).isBlank()) {
				report(46052, arguments, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				++errors;
			} else {
				Collection<String> messages = stateStore.getColumnNames(DeficitParameter.PERCOLATION_RATE);
				messages.forEach(message -> ErrorProcessor.notifyError(message, ErrorDestination.DISPLAYLIST));
				errors += messages.size();
			}
		}

		/*
		 * Get the percolation rate scale parameter.
		 */
		value = getPercolationRateParam().getParameterValue();
		if (!value.isDefined()) {
			report(46060, arguments, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			errors++;
		} else if (value.checkBounds() != 0) {
			report(46061, arguments, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			errors++;
		}

		/*
		 * Get the Percent Impervious grid name and report any reference issues.
		 */
		GridType imperviousAreaType = stateStore.getMode(DeficitParameter.PERCENT_IMPERVIOUS);
		if (imperviousAreaType == GridType.STATE_GRID) {
			if (stateStore.getSourceName(DeficitParameter.PERCENT_IMPERVIOUS).isEmpty()) {
				report(46053, arguments, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				++errors;
			} else {
				Collection<String> messages = stateStore.getColumnNames(DeficitParameter.PERCENT_IMPERVIOUS);
				messages.forEach(message -> ErrorProcessor.notifyError(message, ErrorDestination.DISPLAYLIST));
				errors += messages.size();
			}
		}

		/*
		 * Get the percent impervious scale parameter.
		 */
		value = getImperviousAreaParam().getParameterValue();
		if (!value.isDefined()) {
			report(46062, arguments, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			errors++;
		} else if (value.checkBounds() != 0) {
			report(46063, arguments, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			errors++;
		}

		/*
		 * Check the deficit variation.
		 */
		PatternType patternType = getDeficitVariationType();
		if (patternType != PatternType.NONE) {

			String patternName = getDeficitVariationName();
			// A variation type with no name is an error only for ANNUAL_PATTERN and TIME_SERIES.
			if ((patternName == null) || patternName.isEmpty()) {

				switch (patternType) {
				case ANNUAL_PATTERN:
					report(46073, arguments, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					errors++;
					break;

				case TIME_SERIES:
					report(46074, arguments, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					errors++;
					break;

				default:
					break;
				}

			} else {

				Object[] arg = new Object[3];
				arg[0] = patternName;
				arg[1] = subbasin.getName();
				arg[2] = subbasin.getBasin().name();

				switch (patternType) {
				case ANNUAL_PATTERN:
					AnnualPatternData ape = ProjectDataRegistry.findPairedData(patternName,
							PairedDataType.PERCENT_PATTERN);
					if (ape == null) {
						report(46075, arg,
								ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						errors++;
						break;
					}

					// Errors from the pattern's own data check are added before the value check
					// below.
					errors += ape.checkData();

					/*
					 * Check the annual pattern data.
					 */
					{
						HecTimeArray times;
						HecDoubleArray values;

						/*
						 * Get times and values for the paired data.
						 */
						times = new HecTimeArray();
						values = new HecDoubleArray();
						ape.getData(times, values);

						/*
						 * Check the data.
						 */
						if (values.lastDefined() < 1) {
							report(46076, arg,
									ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							errors++;
						}
					}
					break;

				case TIME_SERIES:
					DataEntry ge = ProjectDataRegistry.getGageManager().findGage(patternName, GageType.PERCENT);
					if (ge == null) {
						errors++;
						report(46077, arg, ErrorLevel.ERROR,
								ErrorDestination.DISPLAYLIST);
						break;
					}

					int count;

					// Each bad value in the gage adds one error, but only one message is shown.
					count = ge.getIndex();
					if (count > 0) {
						report(46078, arg,
								ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						errors += count;
					}
					break;

				default:
					break;
				}
			}
		}

		/*
		 * Check the percolation rate variation.
		 */
		patternType = getPercolationVariationType();
		if (patternType != PatternType.NONE) {

			String patternName = getPercolationVariationName();
			if ((patternName == null) || patternName.isEmpty()) {

				switch (patternType) {
				case ANNUAL_PATTERN:
					report(46079, arguments, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					errors++;
					break;

				case TIME_SERIES:
					report(46080, arguments, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					errors++;
					break;

				default:
					break;
				}

			} else {

				Object[] arg = new Object[3];
				arg[0] = patternName;
				arg[1] = subbasin.getName();
				arg[2] = subbasin.getBasin().name();

				switch (patternType) {
				case ANNUAL_PATTERN:
					AnnualPatternData ape = ProjectDataRegistry.findPairedData(patternName,
							PairedDataType.PERCENT_PATTERN);
					if (ape == null) {
						report(46081, arg,
								ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						errors++;
						break;
					}

					// This repeats the deficit pattern checks for the percolation rate, with its
					// own message numbers.
					errors += ape.checkData();

					/*
					 * Check the annual pattern data.
					 */
					{
						HecTimeArray times = new HecTimeArray();
						HecDoubleArray values = new HecDoubleArray();

						/*
						 * Get times and values for the paired data.
						 */
						ape.getData(times, values);

						/*
						 * Check the data.
						 */
						if (values.lastDefined() < 1) {
							report(46082, arg,
									ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							errors++;
						}
					}
					break;

				case TIME_SERIES:
					DataEntry ge = ProjectDataRegistry.getGageManager().findGage(patternName, GageType.PERCENT);
					if (ge == null) {
						errors++;
						report(46083, arg, ErrorLevel.ERROR,
								ErrorDestination.DISPLAYLIST);
						break;
					}

					int count = ge.getIndex();
					if (count > 0) {
						report(46084, arg,
								ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						errors += count;
					}
					break;

				default:
					break;
				}
			}
		}

		/*
		 * Check the Percent Impervious variation.
		 */
		patternType = getImperviousVariationType();
		if (patternType != PatternType.NONE) {

			String patternName = getImperviousVariationName();
			if ((patternName == null) || patternName.isEmpty()) {

				switch (patternType) {
				case ANNUAL_PATTERN:
					report(40903, arguments, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					errors++;
					break;

				case TIME_SERIES:
					report(40904, arguments, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					errors++;
					break;

				default:
					break;
				}

			} else {

				Object[] arg = new Object[3];
				arg[0] = patternName;
				arg[1] = subbasin.getName();
				arg[2] = subbasin.getBasin().name();

				switch (patternType) {
				case ANNUAL_PATTERN:
					AnnualPatternData ape = ProjectDataRegistry.findPairedData(patternName,
							PairedDataType.PERCENT_PATTERN);
					if (ape == null) {
						report(40905, arg,
								ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						errors++;
						break;
					}

					// This repeats the same checks for percent impervious, with its own message
					// numbers.
					errors += ape.checkData();

					/*
					 * Check the annual pattern data.
					 */
					{
						HecTimeArray times;
						HecDoubleArray values;

						/*
						 * Get times and values for the paired data.
						 */
						times = new HecTimeArray();
						values = new HecDoubleArray();
						ape.getData(times, values);

						/*
						 * Check the data.
						 */
						if (values.lastDefined() < 1) {
							report(40906, arg,
									ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							errors++;
						}
					}
					break;

				case TIME_SERIES:
					DataEntry ge = ProjectDataRegistry.getGageManager().findGage(patternName, GageType.PERCENT);
					if (ge == null) {
						errors++;
						report(40907, arg, ErrorLevel.ERROR,
								ErrorDestination.DISPLAYLIST);
						break;
					}

					int count;

					count = ge.getIndex();
					if (count > 0) {
						report(40908, arg,
								ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						errors += count;
					}
					break;

				default:
					break;
				}
			}
		}

		return errors;
	}

	/**
	 * Returns the unscaled initial deficit grid value for the given cell.
	 *
	 * @param cell The grid cell.
	 * @return The grid value.
	 */
	public double getInitialDeficitGridValue(GridCell cell) {
		return getValue(stateStore, DeficitParameter.INITIAL_DEFICIT, cell.getLocation());
	}

	/**
	 * Returns the initial deficit grid value for the given cell multiplied by the
	 * initial deficit scale.
	 *
	 * @param cell The grid cell.
	 * @return The scaled initial deficit.
	 */
	double getScaledInitialDeficit(GridCell cell) {
		double gridValue = getInitialDeficitGridValue(cell);
		double deficitScale = initialDeficit.getParameterValue().getDouble();
		// This returns the raw grid value times the current scale. For example, 40 with a scale of
		// 0.5 gives 20.
		return gridValue * deficitScale;
	}

	/**
	 * Returns the unscaled maximum deficit grid value for the given cell.
	 *
	 * @param cell The grid cell.
	 * @return The grid value.
	 */
	public double getMaximumDeficitGridValue(GridCell cell) {
		return getValue(stateStore, DeficitParameter.MAXIMUM_DEFICIT, cell.getLocation());
	}

	/**
	 * Returns the maximum deficit grid value for the given cell multiplied by the
	 * maximum deficit scale.
	 *
	 * @param cell The grid cell.
	 * @return The scaled maximum deficit.
	 */
	double getScaledMaximumDeficit(GridCell cell) {
		double gridValue = getMaximumDeficitGridValue(cell);
		double deficitScale = maximumDeficit.getParameterValue().getDouble();
		return gridValue * deficitScale;
	}

	/**
	 * Returns the unscaled percolation rate grid value for the given cell.
	 *
	 * @param cell The grid cell.
	 * @return The grid value.
	 */
	public double getPercolationRateGridValue(GridCell cell) {
		return getValue(stateStore, DeficitParameter.PERCOLATION_RATE, cell.getLocation());
	}

	/**
	 * Returns the percolation rate grid value for the given cell multiplied by the
	 * percolation rate scale.
	 *
	 * @param cell The grid cell.
	 * @return The scaled percolation rate.
	 */
	double getScaledPercolationRate(GridCell cell) {
		double gridValue = getPercolationRateGridValue(cell);
		double perCumScale = percolationRate.getParameterValue().getDouble();
		return gridValue * perCumScale;
	}

	/**
	 * Returns the unscaled percent impervious grid value for the given cell.
	 *
	 * @param cell The grid cell.
	 * @return The grid value.
	 */
	public double getPercentImperviousGridValue(GridCell cell) {
		return getValue(stateStore, DeficitParameter.PERCENT_IMPERVIOUS, cell.getLocation());
	}

	/**
	 * Returns the percent impervious grid value for the given cell multiplied by
	 * the impervious area scale.
	 *
	 * @param cell The grid cell.
	 * @return The scaled percent impervious.
	 */
	double getScaledPercentImpervious(GridCell cell) {
		double gridValue = getPercentImperviousGridValue(cell);
		double imperviousAreaScale = percentImpervious.getParameterValue().getDouble();
		return gridValue * imperviousAreaScale;
	}

	@Override
	public double[] getValues(Descriptor variable, GridCell[] cells) {
		Element2[] models = Arrays.stream(cells)
				.map(GridCell::getLocation)
				.toArray(Element2[]::new);
		// Cells are mapped to their locations so the store can be queried by model.
		return getValuesFor(stateStore, variable, models);
	}

	public boolean hasVariable(Descriptor variable) {
		return stateStore.isPersisted(variable);
	}

	private String getBasinPath() {
		return BasinFileLocator.locate(subbasin.getBasin()).toString();
	}

	/**
	 * Resets the output time series for the current time interval and grid
	 * options.
	 */
	@Override
	public void reinitialize() {
		super.reinitialize();
		int interval = getSubbasin().getTimeInterval();

		// Output series are created on first use, so calling these getters always returns a
		// series.
		getMoistureDeficitSeries().resetInterval(interval);
		getSoilPercolationSeries().resetInterval(interval);
		getSaturationFractionSeries().resetInterval(interval);

		getMoistureDeficitSeries().setResultsManager(getSubbasin().getSimulation().getRunSettings().getOutputWriter());
		getSoilPercolationSeries().setResultsManager(getSubbasin().getSimulation().getRunSettings().getOutputWriter());
		getSaturationFractionSeries().setResultsManager(getSubbasin().getSimulation().getRunSettings().getOutputWriter());
	}

	@Override
	public void setSimulating(boolean needsContext) {
	}

	@Override
	public void registerSources(DataSource2 references) {
		super.registerSources(references);

		String grid = getInitialDeficitGrid();
		// Blank grid names and empty variation names add no reference.
		if (!grid.isBlank()) {
			references.add(new GageReference(references, grid, DataType.MOISTURE_DEFICIT));
		}
		grid = getMaximumDeficitGrid();
		if (!grid.isBlank()) {
			references.add(new GageReference(references, grid, DataType.MOISTURE_DEFICIT));
		}
		grid = getPercolationRateGrid();
		if (!grid.isBlank()) {
			references.add(new GageReference(references, grid, DataType.PERCOLATION_RATE));
		}
		grid = getImperviousAreaGrid();
		if (!grid.isBlank()) {
			references.add(new GageReference(references, grid, DataType.IMPERVIOUS_AREA));
		}

		String name = getDeficitVariationName();
		if ((name != null) && (name.length() > 0)) {

			// Variation names are registered as percent patterns or percent gages according to the
			// variation type. NONE adds nothing.
			switch (getDeficitVariationType()) {
			case ANNUAL_PATTERN:
				references.add(new GageReference(references, name, PairedDataType.PERCENT_PATTERN));
				break;

			case TIME_SERIES:
				references.add(new GageReference(references, name, GageType.PERCENT));
				break;

			default:
				break;
			}
		}

		name = getPercolationVariationName();
		if ((name != null) && (name.length() > 0)) {

			switch (getPercolationVariationType()) {
			case ANNUAL_PATTERN:
				references.add(new GageReference(references, name, PairedDataType.PERCENT_PATTERN));
				break;

			case TIME_SERIES:
				references.add(new GageReference(references, name, GageType.PERCENT));
				break;

			default:
				break;
			}
		}

		name = getImperviousVariationName();
		if ((name != null) && (name.length() > 0)) {

			switch (getImperviousVariationType()) {
			case ANNUAL_PATTERN:
				references.add(new GageReference(references, name, PairedDataType.PERCENT_PATTERN));
				break;

			case TIME_SERIES:
				references.add(new GageReference(references, name, GageType.PERCENT));
				break;

			default:
				break;
			}
		}
	}

	@Override
	public int renamePercentSeries(String oldName, String newName, GageType gageType) {
		int counter = super.renamePercentSeries(oldName, newName, gageType);

		// Only percent gages are considered, and only variations of type TIME_SERIES. A pattern
		// with the same name is left alone.
		if (gageType.equals(GageType.PERCENT)) {
			if (getDeficitVariationType().equals(PatternType.TIME_SERIES)) {

				String name = getDeficitVariationName();

				if (DataUtil.getNameComparer().equals(name, oldName)) {
					setMaximumDeficitVariationName(newName);
					counter++;
				}
			}

			/*
			 * Perform the update on the local gage.
			 */
			if (getPercolationVariationType().equals(PatternType.TIME_SERIES)) {

				String name = getPercolationVariationName();

				if (DataUtil.getNameComparer().equals(name, oldName)) {
					setPercolationRateVariationName(newName);
					counter++;
				}
			}

			/*
			 * Perform the update on the local gage.
			 */
			if (getImperviousVariationType().equals(PatternType.TIME_SERIES)) {

				String name = getImperviousVariationName();

				if (DataUtil.getNameComparer().equals(name, oldName)) {
					setPercentName(newName);
					counter++;
				}
			}
		}

		return counter;
	}

	@Override
	public int clearPercentSeries(String name, GageType gageType) {
		int counter = super.clearPercentSeries(name, gageType);

		if (gageType.equals(GageType.PERCENT)) {
			if (getDeficitVariationType().equals(PatternType.TIME_SERIES)) {

				String gage = getDeficitVariationName();

				if (DataUtil.getNameComparer().equals(gage, name)) {
					// Setting an empty name releases the loaded variation and leaves its type
					// unchanged, so validate then reports a missing name.
					setMaximumDeficitVariationName("");
					counter++;
				}
			}

			/*
			 * Perform the update on the local gage.
			 */
			if (getPercolationVariationType().equals(PatternType.TIME_SERIES)) {

				String gage = getPercolationVariationName();

				if (DataUtil.getNameComparer().equals(gage, name)) {
					setPercolationRateVariationName("");
					counter++;
				}
			}

			/*
			 * Perform the update on the local gage.
			 */
			if (getImperviousVariationType().equals(PatternType.TIME_SERIES)) {

				String gage = getImperviousVariationName();

				if (DataUtil.getNameComparer().equals(gage, name)) {
					setPercentName("");
					counter++;
				}
			}
		}

		return counter;
	}

	@Override
	public int renamePercentPattern(String oldName, String newName, PairedDataType dataType) {
		int counter = super.renamePercentPattern(oldName, newName, dataType);

		// Only percent patterns are considered, and only variations of type ANNUAL_PATTERN.
		if (dataType.equals(PairedDataType.PERCENT_PATTERN)) {
			if (getDeficitVariationType().equals(PatternType.ANNUAL_PATTERN)) {

				String name = getDeficitVariationName();

				if (DataUtil.getNameComparer().equals(name, oldName)) {
					setMaximumDeficitVariationName(newName);
					counter++;
				}
			}

			/*
			 * Perform the update on the local pattern.
			 */
			if (getPercolationVariationType().equals(PatternType.ANNUAL_PATTERN)) {

				String name = getPercolationVariationName();

				if (DataUtil.getNameComparer().equals(name, oldName)) {
					setPercolationRateVariationName(newName);
					counter++;
				}
			}

			/*
			 * Perform the update on the local pattern.
			 */
			if (getImperviousVariationType().equals(PatternType.ANNUAL_PATTERN)) {

				String name = getImperviousVariationName();

				if (DataUtil.getNameComparer().equals(name, oldName)) {
					setPercentName(newName);
					counter++;
				}
			}
		}

		return counter;
	}

	@Override
	public int clearPercentPattern(String name, PairedDataType dataType) {
		int counter = super.clearPercentPattern(name, dataType);

		if (dataType.equals(PairedDataType.PERCENT_PATTERN)) {
			if (getDeficitVariationType().equals(PatternType.ANNUAL_PATTERN)) {

				String gage = getDeficitVariationName();

				if (DataUtil.getNameComparer().equals(gage, name)) {
					setMaximumDeficitVariationName("");
					counter++;
				}
			}

			/*
			 * Perform the update on the local pattern.
			 */
			if (getPercolationVariationType().equals(PatternType.ANNUAL_PATTERN)) {

				String gage = getPercolationVariationName();

				if (DataUtil.getNameComparer().equals(gage, name)) {
					setPercolationRateVariationName("");
					counter++;
				}
			}

			/*
			 * Perform the update on the local pattern.
			 */
			if (getImperviousVariationType().equals(PatternType.ANNUAL_PATTERN)) {

				String gage = getImperviousVariationName();

				if (DataUtil.getNameComparer().equals(gage, name)) {
					setPercentName("");
					counter++;
				}
			}
		}

		return counter;
	}


	/**
	 * This loss method is supported.
	 */
	@Override
	public boolean isDefined() {
		return true;
	}

	/**
	 * The series is created on first request and reused afterwards. Values are kept in
	 * millimetres, with a conversion to inches.
	 */
	final SimulationTimeSeries getMoistureDeficitSeries() {
		// builds a time-series from scratch if doesn't already exist
		if (this.moistureDeficitSeries == null) {
			double factor = UnitConversion.conversionFactor(101, 201);
			moistureDeficitSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2, new UnitConversion("MM", "IN", factor));
			moistureDeficitSeries.setKind(SeriesKind.MOISTURE_DEFICIT);
		}
		return this.moistureDeficitSeries;
	}

	/** The cells' average moisture deficit at the end of the step goes into the moisture deficit series. */
	@Override
	public void updateStorage(double value, hms.model.TimeStep step) {
		getMoistureDeficitSeries().setValueAfter(step, value);
	}

	/** The cells' average percolation of the step goes into the soil percolation series at its end. */
	@Override
	public void addOutflow(double value, hms.model.TimeStep step) {
		getSoilPercolationSeries().setValueAfter(step, value);
	}

	public SimulationTimeSeries getSoilPercolationSeries() {
		// builds a time-series from scratch if doesn't already exist
		if (this.soilPercolationSeries == null) {
			double factor = UnitConversion.conversionFactor(101, 201);
			// Percolation is stored as PER_CUM data, while deficit and saturation are INST_VAL.
			soilPercolationSeries = new SimulationTimeSeries(DssDataType.PER_CUM, 2, new UnitConversion("MM", "IN", factor));
			soilPercolationSeries.setKind(SeriesKind.SOIL_PERCOLATION);
		}
		return this.soilPercolationSeries;
	}

	final SimulationTimeSeries getSaturationFractionSeries() {
		// builds a time-series from scratch if doesn't already exist
		if (this.saturationFractionSeries == null) {
			// The saturation fraction is a ratio, so its unit conversion factor is 1.0.
			saturationFractionSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2, new UnitConversion("MM/MM", "IN/IN", 1.0));
			saturationFractionSeries.setKind(SeriesKind.SOIL_SATURATION_FRACTION);
		}
		return this.saturationFractionSeries;
	}

	@Override
	public List<HmsTimeSeries> getTimeSeries() {
		List<HmsTimeSeries> timeSeriesList = super.getTimeSeries();
		HmsTimeSeries outSeries;
		// Soil Percolation Series
		outSeries = getSoilPercolationSeries().getOutputSeries();
		if (outSeries != null) {
			outSeries.setSeriesType(SeriesType.fromKind(SeriesKind.SOIL_PERCOLATION));
			timeSeriesList.add(outSeries);
		}
		// Moisture Deficit Series
		outSeries = getMoistureDeficitSeries().getOutputSeries();
		if (outSeries != null) {
			outSeries.setSeriesType(SeriesType.fromKind(SeriesKind.MOISTURE_DEFICIT));
			timeSeriesList.add(outSeries);
		}
		// Saturation Fraction Series
		outSeries = getSaturationFractionSeries().getOutputSeries();
		if (outSeries != null) {
			outSeries.setSeriesType(SeriesType.fromKind(SeriesKind.SOIL_SATURATION_FRACTION));
			timeSeriesList.add(outSeries);
		}
		return timeSeriesList;
	}

	@Override
	public void setTimeSeriesNames(String pathname, String dssFile, String outRefPath) {
		super.setTimeSeriesNames(pathname, dssFile, outRefPath);
		getMoistureDeficitSeries().setLocation(pathname, dssFile, DataUtil.getMoistureDeficit(), outRefPath);
		getSoilPercolationSeries().setLocation(pathname, dssFile, DataUtil.soilPercolationLabel(), outRefPath);
		getSaturationFractionSeries().setLocation(pathname, dssFile, DataUtil.saturationFractionLabel(), outRefPath);
	}

	@Override
	public void setTimeWindow(LocalDateTime startDateTime, LocalDateTime endDateTime, int interval) {
		super.setTimeWindow(startDateTime, endDateTime, interval);
		getMoistureDeficitSeries().setTimeWindow(startDateTime, endDateTime, interval);
		getSoilPercolationSeries().setTimeWindow(startDateTime, endDateTime, interval);
		getSaturationFractionSeries().setTimeWindow(startDateTime, endDateTime, interval);
	}

	@Override
	public int computeStep() {
		int errors = 0;
		// The end of a run: the result series are written in the units of the subbasin, as the
		// loss series are (HydrologyEvent.computeStep).
		final int units = subbasin.getUnitSystem();
		getMoistureDeficitSeries().applyOutputUnitSystem(units);
		getSoilPercolationSeries().applyOutputUnitSystem(units);
		getSaturationFractionSeries().applyOutputUnitSystem(units);
		// errors is still 0 at this point, so the parent's computeStep always runs.
		if (errors == 0) {
			errors += super.computeStep();
		}
		return errors;
	}

	/**
	 * Not supported by this method.
	 *
	 * @param name              The name of the method.
	 * @param unusedParsedLines The parsed lines.
	 * @return Never returns.
	 */
	@Override
	public int readParameters(String name, List<ParsedLine> unusedParsedLines) {
		// Parsing by method name, and adding to or removing from the tree, always throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveState(TreeNode parent) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadState(TreeNode parent) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void notifyParameterChange(Parameter<?> parameter) {
		// The value is copied once, so every listener receives the same snapshot.
		super.onStateChange(parameter);
		ParameterValue value = new ParameterValue((ParameterValue) parameter.getValue());
		Enum<?> param = (Enum<?>) parameter.getKind();
		Consumer<GridStateListener> event;
		GriddedDeficitScale scale = (GriddedDeficitScale) param;
		switch (scale) {
		case INITIAL_DEFICIT_SCALE:
			event = target -> target.initialDeficitScaleChanged(value);
			break;
		case MAXIMUM_DEFICIT_SCALE:
			event = target -> target.maximumDeficitScaleChanged(value);
			break;
		case PERCOLATION_RATE_SCALE:
			event = target -> target.percolationRateScaleChanged(value);
			break;
		case IMPERVIOUS_AREA_SCALE:
			event = target -> target.imperviousAreaScaleChanged(value);
			break;
		// Kinds other than the four scales produce a no-op event, so listeners are still iterated.
		default:
			event = target -> {
			};
		}
		getListeners().forEach(event);
	}

	/**
	 * This operation is not supported by this type. The invocation of this method
	 * will throw an {@link UnsupportedOperationException}.
	 *
	 * @param parameter The parameter.
	 * @throws UnsupportedOperationException
	 */
	@Override
	protected void onParameterAdded(Parameter<?> parameter) {
		throw new UnsupportedOperationException();
	}

	/**
	 * This operation is not supported by this type. The invocation of this method
	 * will throw an {@link UnsupportedOperationException}.
	 *
	 * @param parameter The parameter.
	 * @throws UnsupportedOperationException
	 */
	@Override
	protected void onParameterRemoved(Parameter<?> parameter) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Set a scale parameter value.
	 *
	 * @param parameter The parameter to set.
	 * @param value     The value of the parameter.
	 * @return The number of parameters set.
	 */
	@Override
	public int setParameterValue(Parameter<?> parameter, HecDouble value) {
		int errs = 0;

		/*
		 * Set the parameter based on the type.
		 */
		Enum<?> param = (Enum<?>) parameter.getKind();
		// A parameter whose kind is not a GriddedDeficitScale changes nothing and returns 0. A scale
		// kind outside the four handled cases throws an exception.
		if (param instanceof GriddedDeficitScale) {
			GriddedDeficitScale rp = (GriddedDeficitScale) param;
			switch (rp) {
			case INITIAL_DEFICIT_SCALE:
				setInitialDeficitValue(value);
				errs++;
				break;

			case MAXIMUM_DEFICIT_SCALE:
				setMaximumDeficitValue(value);
				errs++;
				break;

			case PERCOLATION_RATE_SCALE:
				setPercolationRateValue(value);
				errs++;
				break;

			case IMPERVIOUS_AREA_SCALE:
				setImperviousAreaValue(value);
				errs++;
				break;

			default:
				throw new IllegalArgumentException("parameter type = " + rp);
			}
		}

		return errs;
	}

	/**
	 * Get a scale parameter value.
	 *
	 * @param parameter The parameter to get.
	 * @return The value to return.
	 */
	@Override
	public ParameterValue getParameterValue(Parameter<?> parameter) {
		ParameterValue value = new ParameterValue();

		Enum<?> param = (Enum<?>) parameter.getKind();
		GriddedDeficitScale rp;
		// A parameter of another kind returns a new empty ParameterValue.
		if (param instanceof GriddedDeficitScale) {
			rp = (GriddedDeficitScale) param;
			switch (rp) {
			case INITIAL_DEFICIT_SCALE:
				value = getInitialDeficitScale();
				break;

			case MAXIMUM_DEFICIT_SCALE:
				value = getMaximumDeficitScale();
				break;

			case PERCOLATION_RATE_SCALE:
				value = getPercolationRateScale();
				break;

			case IMPERVIOUS_AREA_SCALE:
				value = getImperviousAreaScale();
				break;

			default:
				throw new IllegalArgumentException("parameter type = " + rp);
			}
		}

		return value;
	}

	@Override
	public ParameterOwner transform(ModelParameter p) {
		ParameterOwner owner = null;

		// This method owns a parameter only when the method types match and the kind is a
		// GriddedDeficitScale. Otherwise it returns null.
		if (getMethodType() == p.getMethodType()) {
			if (p.getKind() instanceof GriddedDeficitScale)
				owner = this;
		}

		return owner;
	}

	@Override
	public List<ModelParameter> getSummaryParameters() {

		List<ModelParameter> pl = new ArrayList<>();

		pl.add(getInitialDeficitParam());
		pl.add(getMaximumDeficitParam());
		pl.add(getPercolationRateParam());
		pl.add(getImperviousAreaParam());

		return pl;
	}

	@Override
	public List<ModelParameter> getDisplayParameters() {
		List<ModelParameter> pl = new ArrayList<>();

		pl.add(getInitialDeficitParam());
		pl.add(getMaximumDeficitParam());
		pl.add(getPercolationRateParam());
		pl.add(getImperviousAreaParam());

		return pl;
	}

	@Override
	public List<Parameter<?>> getAllParameters() {
		List<Parameter<?>> pl = new ArrayList<>();

		pl.add(getInitialDeficitParam());
		pl.add(getMaximumDeficitParam());
		pl.add(getPercolationRateParam());
		pl.add(getImperviousAreaParam());

		return pl;
	}

	@Override
	public List<ModelParameter> getInputParameters() {
		List<ModelParameter> params = new ArrayList<>();
		params.add(getInitialDeficitParam());
		params.add(getMaximumDeficitParam());
		params.add(getPercolationRateParam());
		params.add(getImperviousAreaParam());
		return params;
	}

	@Override
	public List<ModelParameter> getOutputParameters() {
		return new ArrayList<>();
	}

	public static Parameter<?> findParam(String name, int timeInterval) {
		// Each call returns a fresh copy set to the given interval, so callers never share the
		// static templates. An unknown name throws an exception.
		Parameter<?> param = PARAMETERS.stream()
				.filter(p -> p.getName().equalsIgnoreCase(name) && p instanceof ModelParameter)
				.map(p -> new ModelParameter((ModelParameter) p, timeInterval))
				.findFirst()
				.orElseThrow(() -> new IllegalArgumentException(
						name + " is not a valid GriddedDeficitConstant parameter"));
		return param;
	}

	private void initStateStore() {
		// The state data set is keyed by the basin file path plus a fixed label.
		DataSourceFactory dataSetName = getDataSetName();
		TableSchema stateSpec = getStateSpec();
		UnitConverters unitsSpec = getUnitsSpec();
		stateStore = ResultsManager.builder()
				.setBasin(subbasin)
				.setSource(dataSetName, stateSpec)
				.setConverters(unitsSpec)
				.build();
	}

	/**
	 * Stores the given type and notifies listeners only when it differs from the current one. The
	 * parameter named oldType is the value that gets stored.
	 */
	private void setTypeFor(DeficitParameter gdcParameter, GridType oldType) {
		GridType newType = stateStore.getMode(gdcParameter);
		if (newType == oldType) {
			return;
		}
		stateStore.setMode(gdcParameter, oldType);
		notifyType(gdcParameter);
	}

	private void setGridFor(DeficitParameter gdcParameter, String gridName) {
		String grid = stateStore.getSourceName(gdcParameter);
		// A null name is ignored, and so is a name equal to the current one (exact comparison). An
		// empty string still goes through, which is how removeGrid clears a reference.
		if ((gridName == null) || Objects.equals(grid, gridName)) {
			return;
		}
		// Giving a parameter a grid name always switches its type to STATE_GRID first, so type
		// listeners fire before grid listeners.
		GridType gridType = stateStore.getMode(gdcParameter);
		if (gridType != GridType.STATE_GRID) {
			setTypeFor(gdcParameter, GridType.STATE_GRID);
		}
		// The grid is looked up by name and by the parameter's own data type, so a grid of the
		// wrong data type is not matched to this parameter.
		CropGrid cg = ProjectDataRegistry.getGridManager().findGrid(gridName, gdcParameter.getFormat());
		stateStore.setStateGrid(gdcParameter, cg);
		notifyGrid(gdcParameter);
	}

	private void notifyType(DeficitParameter gdcParameter) {
		GridType value = stateStore.getMode(gdcParameter);
		Consumer<GridStateListener> listener;
		switch (gdcParameter) {
		case INITIAL_DEFICIT:
			listener = target -> target.initialDeficitTypeChanged(value);
			break;
		case PERCOLATION_RATE:
			listener = target -> target.percolationRateTypeChanged(value);
			break;
		case MAXIMUM_DEFICIT:
			listener = target -> target.maximumDeficitTypeChanged(value);
			break;
		case PERCENT_IMPERVIOUS:
			listener = target -> target.percentImperviousTypeChanged(value);
			break;
		default:
			listener = target -> {
			};
		}
		notifyListeners(listener);
	}

	private void notifyGrid(DeficitParameter gdcParameter) {
		String value = stateStore.getSourceName(gdcParameter);
		Consumer<GridStateListener> listener;
		switch (gdcParameter) {
		case INITIAL_DEFICIT:
			listener = target -> target.initialDeficitGridChanged(value);
			break;
		case PERCOLATION_RATE:
			listener = target -> target.percolationRateGridChanged(value);
			break;
		case MAXIMUM_DEFICIT:
			listener = target -> target.maximumDeficitGridChanged(value);
			break;
		case PERCENT_IMPERVIOUS:
			listener = target -> target.imperviousAreaGridChanged(value);
			break;
		default:
			listener = target -> {
			};
		}
		notifyListeners(listener);
	}

	private void notifyVariationType(DeficitParameter gdcParameter) {
		Consumer<GridStateListener> listener;
		switch (gdcParameter) {
		case PERCOLATION_RATE:
			// The lambda reads the field when each listener runs, not when the event is built.
			listener = target -> target.percolationRateVariationTypeChanged(percolationVariationType);
			break;
		case MAXIMUM_DEFICIT:
			listener = target -> target.maximumDeficitVariationTypeChanged(deficitVariationType);
			break;
		case PERCENT_IMPERVIOUS:
			listener = target -> target.percentImperviousVariationTypeChanged(imperviousVariationType);
			break;
		default:
			listener = target -> {
			};
		}
		notifyListeners(listener);
	}

	private void notifyVariationName(DeficitParameter gdcParameter) {
		Consumer<GridStateListener> listener;
		switch (gdcParameter) {
		case PERCOLATION_RATE:
			listener = target -> target.percolationRateVariationNameChanged(percolationVariationName);
			break;
		case MAXIMUM_DEFICIT:
			listener = target -> target.maximumDeficitVariationNameChanged(deficitVariationName);
			break;
		case PERCENT_IMPERVIOUS:
			listener = target -> target.percentImperviousVariationNameChanged(imperviousVariationName);
			break;
		default:
			listener = target -> {
			};
		}
		notifyListeners(listener);
	}

	private void notifyListeners(Consumer<GridStateListener> listener) {
		// The method is marked modified before listeners run, for every type, grid or variation
		// notification.
		markModified();
		getListeners().forEach(listener);
	}

	private List<GridStateListener> getListeners() {
		// Only listeners implementing GridStateListener get these events, and this list is a
		// snapshot taken at call time.
		return listeners.stream()
				.filter(GridStateListener.class::isInstance)
				.map(GridStateListener.class::cast)
				.toList();
	}

	private DataSourceFactory getDataSetName() {
		String datasetPrefix = getBasinPath();
		String subbasinLabel = "gridded_deficit_constant";
		return DataSourceFactory.create(datasetPrefix, subbasinLabel);
	}

	// One double-valued state field per deficit parameter.
	private static ColumnDef[] getStateFields() {
		// These four double fields define the stored columns, one per deficit parameter.
		return new ColumnDef[]{
				ColumnDef.of(DeficitParameter.INITIAL_DEFICIT, JDBCType.DOUBLE),
				ColumnDef.of(DeficitParameter.MAXIMUM_DEFICIT, JDBCType.DOUBLE),
				ColumnDef.of(DeficitParameter.PERCOLATION_RATE, JDBCType.DOUBLE),
				ColumnDef.of(DeficitParameter.PERCENT_IMPERVIOUS, JDBCType.DOUBLE)
		};
	}

	private static TableSchema getStateSpec() {
		return TableSchema.create(GridCellIdentifier.class, getStateFields());
	}

	/**
	 * English units are inches and inches per hour; metric units are millimetres and millimetres
	 * per hour. Percent impervious is a percent in both systems.
	 */
	private static UnitConverters getUnitsSpec() {
		return UnitConverters.builder()
				.withPrimaryUnit(DeficitParameter.INITIAL_DEFICIT, USCustomary.INCH)
				.withPrimaryUnit(DeficitParameter.MAXIMUM_DEFICIT, USCustomary.INCH)
				.withPrimaryUnit(DeficitParameter.PERCOLATION_RATE, USCustomary.INCH.divide(Units.HOUR))
				.withPrimaryUnit(DeficitParameter.PERCENT_IMPERVIOUS, Units.PERCENT)
				.withSecondaryUnit(DeficitParameter.INITIAL_DEFICIT, MetricPrefix.MILLI(Units.METRE))
				.withSecondaryUnit(DeficitParameter.MAXIMUM_DEFICIT, MetricPrefix.MILLI(Units.METRE))
				.withSecondaryUnit(DeficitParameter.PERCOLATION_RATE, MetricPrefix.MILLI(Units.METRE).divide(Units.HOUR))
				.withSecondaryUnit(DeficitParameter.PERCENT_IMPERVIOUS, Units.PERCENT)
				.build();
	}

	// Forms the gridded loss editors call: the parameter value of each grid is its scale.

	public double getInitialDeficit(GridCell cell) {
		return getInitialDeficitGridValue(cell);
	}

	public double getMaximumDeficit(GridCell cell) {
		return getMaximumDeficitGridValue(cell);
	}

	public double getPercolationRate(GridCell cell) {
		return getPercolationRateGridValue(cell);
	}

	public double getPercentImpervious(GridCell cell) {
		return getPercentImperviousGridValue(cell);
	}

	/**
	 * The gridded method holds no recovery factor grid, so every cell recovers at the full
	 * percolation rate: the factor 1.0 the uniform method starts with.
	 */
	public double recoveryFactorAt(GridCell cell) {
		return 1.0;
	}

	public int setInitialDeficitScale(HecDouble value) {
		return setInitialDeficitValue(value);
	}

	public int setMaximumDeficitScale(HecDouble value) {
		return setMaximumDeficitValue(value);
	}

	public int setPercolationRateScale(HecDouble value) {
		return setPercolationRateValue(value);
	}

	public int setImperviousAreaScale(HecDouble value) {
		return setImperviousAreaValue(value);
	}
}
