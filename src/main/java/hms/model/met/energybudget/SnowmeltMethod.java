package hms.model.met.energybudget;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataSource2;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentBase;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.met.temperature.FixedLapseRateMethod;
import hms.model.met.temperature.GageTemperature;
import hms.model.met.temperature.LapseRateMode;
import hms.model.project.ElementType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Base class for the snowmelt methods of a met model.
 */
@Deprecated
public abstract class SnowmeltMethod extends MetComponentBase {

	/** The time the method's data start from. */
	private HecTime startTime;

	/** The elevation bands the method's elements created. */
	private final BandRecords bandRecords = new BandRecords();

	protected SnowmeltMethod(MetModel context) {
		super(context);
		// New methods start from the same fixed HecTime(10) that getDataTime(List) returns, so
		// both paths agree until a start time is set.
		setStartTime(new HecTime(10));
	}

	protected SnowmeltMethod(SnowmeltMethod source, MetModel context) {
		super(context);
		// Only the start time is taken from the source; subclasses copy their own state.
		setStartTime(source.getStartTime());
	}

	public HecTime getStartTime() {
		return startTime;
	}

	public void setStartTime(HecTime startTime) {
		this.startTime = new HecTime(startTime);
	}

	/**
	 * Maps each snow method to its met component, e.g. GRIDDED_HYBRID gives GriddedSnow17Met; NONE
	 * and UNDEFINED give NoSnowMet.
	 */
	public static SnowmeltMethod create(SnowMethod sm, MetModel context) {
		switch (sm) {
		case ENERGY_BUDGET:
			return new EnergyBudgetSnowController(context);
		case TEMPERATURE_INDEX:
			return new TemperatureIndexMethod(context);
		case GRIDDED_TEMPERATURE_INDEX:
			return new GriddedTemperatureIndex(context);
		case GRIDDED_ENERGY_BUDGET:
			return new GriddedEnergyBudget(context);
		case GRIDDED_HYBRID:
			return new GriddedSnow17Met(context);
		case NONE:
		case UNDEFINED:
			return new NoSnowMet(context);
		default:
			// An unlisted method still yields a usable NoSnowMet, and error 20376 is reported with
			// the method name so the run can go on.
			SnowmeltMethod c = new NoSnowMet(context);
			ErrorProcessor.notifyError(20376, new Object[] { sm.toString() }, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			return c;
		}
	}

	/**
	 * Release resources.
	 */
	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public MetComponentType2 getMetType() {
		// Snowmelt is not one of the met component types, so it reports UNDEFINED and requires no
		// other types.
		return MetComponentType2.UNDEFINED;
	}

	/** The record of the elevation bands of the method's elements. */
	BandRecords getBandRecords() {
		return bandRecords;
	}

	@Override
	public Set<MetComponentType2> getMetTypes() {
		return Collections.emptySet();
	}

	/**
	 * Snowmelt methods take no time series of their own, so adding or setting a source is ignored.
	 */
	@Override
	public void addTimeSeries(DataSource2 source) {
		// Do nothing here
	}

	@Override
	public void setTimeSeries(DataSource2 source) {
		// Do nothing here
	}

	public abstract SnowMethod getType();

	@Override
	public abstract boolean isGridded();

	/** Whether the method is offered for selection; methods that are parsed but hidden return false. */
	public boolean isAvailable() {
		return true;
	}

	/** Whether the method is a temperature index method; only those return true. */
	public boolean isIndexBased() {
		return false;
	}

	/**
	 * Gridded methods are never active as element-based components; only non-gridded ones are.
	 */
	@Override
	public boolean isActive() {
		return !isGridded();
	}

	public List<SubbasinMet> getElements() {
		return getModel().getSubbasins();
	}

	public abstract SnowmeltElement createElement(SubbasinMet element);

	public abstract SnowmeltElement createElementFrom(SnowmeltElement source, SubbasinMet element);

	@Override
	public HecTime getDataTime(List<?> infos) {
		return new HecTime(10);
	}

	/**
	 * Check various things before model starts.
	 *
	 * @param project the project (basin, met, etc.)
	 * @param errors  output error messages
	 * @return true if ok, false if errors detected
	 */
	@Override
	public boolean hasAllRecords(Project2 project, List<MetComponent2> errors) {
		return true;
	}

	protected void onError(MetComponent source, String message) {
		// Any error from a component resets this method; reset does nothing unless a subclass
		// overrides it.
		reset();
	}

	public void reset() {
		// Do nothing here by default
	}

	/**
	 * Read properties.
	 *
	 * @param data the list of property lines
	 */
	public abstract void setData(List<ParsedLine> data);

	/**
	 * Write a parameter.
	 *
	 * @param child  the parameter
	 * @param prefix the prefix for element names
	 * @return the status
	 */
	public abstract int writeTo(Parameter<?> child, String prefix);

	/**
	 * Compute the parameter.
	 *
	 * @param parmStr the parameter
	 */
	@Override
	public abstract ParameterValue compute(Parameter<?> parmStr);

	/**
	 * Compute the parameter and wrap the value in bounds.
	 *
	 * @param child the parameter
	 */
	public ParameterBounds computeFor(ModelParameter child) {
		ParameterValue val = compute(child);
		return new ParameterBounds(val);
	}

	/**
	 * Set the snow method of each basin subbasin and apply the subbasin to the
	 * vapor pressure of the matching met subbasin.
	 * 
	 * @param basin the basin model
	 */
	public void attachSubbasins(BasinModel2 basin) {
		// Every basin subbasin must have a met subbasin of the same name; a missing one gives a
		// null target and the call on it fails.
		for (BasinElement2 source : basin.getElements(ElementType.SUBBASIN)) {
			Subbasin subbasin = (Subbasin) source;
			subbasin.setSnowMethod(this.getType());
			SubbasinMet target = getModel().getSubbasin(subbasin.getName());
			target.getVaporPressure().applyBasin(subbasin);
		}

	}

	/**
	 * Reset the vapor pressure of all subbasins. If every subbasin uses gage
	 * temperature with a fixed lapse rate and all those rates are zero, set their
	 * lapse rate method to none.
	 */
	public void applyLapseRateRules() {
		// Vapor pressure is reset for all subbasins before the lapse rate check, whatever its
		// outcome.
		List<SubbasinMet> subbasins = this.getModel().getSubbasins();
		for (SubbasinMet var : subbasins) {
			var.getVaporPressure().reset();
		}
		// fixed lapse rate values of the subbasins using gage temperature
		List<Double> fixedLapseRateValue = subbasins.stream().map(SubbasinMet::getTemperatureMethod)
				.filter(p -> p.getType().equals(AirTemperatureType.GAGE_TEMPERATURE)).map(p -> (GageTemperature) p)
				.map(GageTemperature::getLapseRateMethod)
				.filter(fm -> fm.getTemperatureMethod().equals(LapseRateMode.FIXED))
				.map(pm -> (FixedLapseRateMethod) pm)
				.map(pm -> pm.copyParameters().getValue().value()).toList();

		// Lapse rates are turned off only when every subbasin uses gage temperature with a fixed
		// rate and all those rates are zero. With 3 subbasins and rates 0, 0, 0 they all change to
		// none; with 0, 0 and one non-gage subbasin the sizes differ and nothing changes. No
		// subbasins at all passes both tests but changes nothing.
		if (!fixedLapseRateValue.stream().mapToDouble(Double::doubleValue)
				.anyMatch(dbl -> Double.compare(dbl, 0.0) != 0) && fixedLapseRateValue.size() == subbasins.size()) {
			subbasins.stream().map(SubbasinMet::getTemperatureMethod)
					.filter(p -> p.getType().equals(AirTemperatureType.GAGE_TEMPERATURE))
					.map(p -> (GageTemperature) p)
					.forEach(g -> g.setLapseRateType(LapseRateMode.NO_LAPSE_RATE));
		}

	}
}
