/*
 * Computes a gridded Hargreaves evapotranspiration series for one subbasin's meteorology.
 * HargreavesEtMethod sets the coefficient and calls onProjectChanged, which combines each step's
 * air temperature and shortwave value through HargreavesEquation. Before a single step is
 * computed, computeForSubbasins loads every subbasin's HargreavesBasinData with the coefficient
 * and its temperatures. computeForUnit then averages their values by subbasin weight. A
 * HargreavesAccumulator installed by initListeners writes weighted leakage averages back into the
 * series.
 */
package hms.model.met.evap;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.ParsedLine;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.met.MetComponentType;
import hms.model.met.MetParameters;
import hms.model.met.MetGageType;
import hms.model.met.SubbasinMet;
import hms.model.met.radiation.shortwave.ShortwaveRadiationMethod;
import hms.model.met.temperature.AirTemperatureMethod;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;
import hms.model.project.Project2;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class GriddedHargreavesEt extends EtMethod {
//region Members
	
	private double coefficient;
	
//endregion
	
//region Constructors
	
	public GriddedHargreavesEt(final int uniqueID, final SubbasinMet met, final HargreavesEtMethod method) {
		super(uniqueID, met);
	}
	public GriddedHargreavesEt(final GriddedHargreavesEt other, final SubbasinMet met, final HargreavesEtMethod method) {
		super(other, met);
	}
	
//endregion
	
//region Accessors
	
	private double getCoefficient() {
		return this.coefficient;
	}
	protected void setCoefficient(final double coefficient) {
		this.coefficient = coefficient;
	}
	
	@Override
	public EtType getType() {
		return EtType.GRIDDED_HARGREAVES;
	}
	@Override
	public Set<MetGageType> getSourceMethods() {
		// No gauge types feed this method; temperature and shortwave come from the meteorologic
		// model.
		return Collections.emptySet();
	}
	@Override
	public MetComponentType getCategory() {
		return MetComponentType.GRIDDED_HARGREAVES_EVAPOTRANSPIRATION;
	}
	
	@Override
	public int validate() {
		// Always passes; the coefficient checks live in HargreavesEtMethod.validate.
		return 0;
	}
	
	@Override
	@Deprecated
	public int computeLegacy() {
		// The legacy compute path is not available for this method.
		throw new UnsupportedOperationException("GriddedHargreavesEt.compute()");
	}

//endregion
	
//region Methods
	
	@Override
	public void onProjectChanged(final Project2 project) {
		// Each step takes the air temperature and the shortwave value for that step, in that
		// order, before the equation is evaluated.
		final TemperatureTimeSeriesMethod tempMethod = getMet().getTemperatureMethod();
		final ShortwaveRadiationMethod radMethod = getMet().getShortwaveMethod();
		final MetParameters weather = new MetParameters();
		final double coefficient = getCoefficient();
		double temp;
		
		final LocalDateTime end = project.getEndDate().getLocalDateTime();
		// Steps run from the project start up to, but not including, the end time; an hourly run
		// from 00:00 to 03:00 yields three values.
		for (TimeStep unit = TimeStep.start(project); unit.getDateTime().isBefore(end); unit = unit.next()) {
			weather.setModel(unit);
			
			// Compute PET for the new unit or the changed unit
			temp = tempMethod.getAirTemperature(unit);
			weather.setMeanTemperature(temp);
			temp = radMethod.getShortwaveAt(unit);
			weather.setLatitude(temp);
			temp = HargreavesEquation.computeEt(weather, coefficient);
			
			getSeriesSource().setValueAfter(unit, temp);
		}
		// Called a single time, after the loop has written every step.
		getSeriesSource().flush();
	}
	
	/**
	 * Weighted average of the subbasin values for the unit.
	 */
	@Override
	public int computeForUnit(final TimeStep unit) {
		int rc = 0;
		
		double value;
		// Each subbasin's evap method is cast without a null check, so computeForSubbasins must
		// already have configured it for this step.
		final List<BasinBase> subbasins = getSubbasins();
		HargreavesBasinData basinData;
		double factor;
		double sum_factors = 0.0;
		double sum_x_factor = 0.0;
		for (final BasinBase basin : subbasins) {
			basinData = (HargreavesBasinData)basin.getEvapMethod();
			basinData.computeEvap(unit);
			factor = basin.getWeight();
			sum_x_factor += basinData.getValue() * factor;
			sum_factors += factor;
		}
		// For example, weights 1 and 3 with values 2 and 6 give (2 + 18) / 4 = 5; a total weight
		// of zero or less stores the raw sum instead, which is 0 for an empty list.
		value = (sum_factors > 0.0) ? (sum_x_factor / sum_factors) : sum_x_factor;
		
		setUnitValue(unit, value);
		
		return rc;
	}
	
	@Override
	public void onUnitChanged(final TimeStep unit) {
	}
	
	@Override
	public void readProperties(List<ParsedLine> tokens) {}
	
	/**
	 * Unlike the Hamon version, temperatures are fetched one subbasin at a time; the result is 0,
	 * or -1 once missing data has been reported.
	 */
	public int computeForSubbasins(final HargreavesRequest request) {
		int rc = 0;
		
		final AirTemperatureMethod tempMethod = request.getContainer();
		final TimeStep unit = request.getTime();
		
		int missCount = 0;
		HargreavesBasinData basinData;
		double maxTemp;
		double minTemp;
		
		for (final BasinBase subbasin : getSubbasins()) {
			boolean dataMissing = false;
			basinData = (HargreavesBasinData)subbasin.getEvapMethod();
			// A subbasin with no evap data yet is configured from this method before use.
			if (basinData == null) {
				subbasin.configureEvap(this);
				basinData = (HargreavesBasinData)subbasin.getEvapMethod();
			}
			final Element2 element = subbasin.getElement();
			
			basinData.setCoefficient(request.getValue());
			
			minTemp = tempMethod.getMinimum(element, unit);
			// A missing minimum (the sentinel the code checks for, infinity or NaN) is skipped,
			// leaving the previous minimum in place, and the subbasin is counted once.
			if ((minTemp == -3.4028234663852886E38) || Double.isInfinite(minTemp) || Double.isNaN(minTemp)) {
				if (!dataMissing) {
					dataMissing = true;
					++missCount;
				}
			}
			else {
				basinData.setMinTemperature(minTemp);
			}

			// For sub-daily steps (for example 60 minutes) the maximum is fetched; for steps of
			// 1440 minutes or more, the minimum is reused as the maximum.
			if (unit.getIntervalMinutes() < 1440) {
				//shorter than daily
				maxTemp = tempMethod.getMaximum(element, unit);
			}
			else {
				//daily or longer steps
				maxTemp = minTemp;
			}
			
			// When the maximum was copied from a missing minimum, dataMissing is already true, so
			// the subbasin is not counted a second time.
			if ((maxTemp == -3.4028234663852886E38) || Double.isInfinite(maxTemp) || Double.isNaN(maxTemp)) {
				if (!dataMissing) {
					dataMissing = true;
					++missCount;
				}
			}
			else {
				basinData.setMaxTemperature(maxTemp);
			}
		}
		
		// The message receives the missing count, the total subbasin count, this component's name
		// and the step label.
		if (missCount > 0) {
			final Object[] args = new Object[4];
			args[0] = Integer.toString(missCount);
			args[1] = Integer.toString(getSubbasins().size());
			args[2] = getName();
			args[3] = unit.getLabel();
			ErrorProcessor.notifyError(24050, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			rc = -1;
		}
		
		return rc;
	}
	
	@Override
	public void initListeners() {
		listeners = new HargreavesAccumulator(this);
	}
		
//endregion
}
