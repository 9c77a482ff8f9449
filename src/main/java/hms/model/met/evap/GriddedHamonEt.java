/*
 * Computes a gridded Hamon evapotranspiration series for one subbasin's meteorology. The owning
 * HamonEtMethod sets the coefficient and then calls onProjectChanged, which runs the Hamon
 * equation over every time step of the run. For per-step work, computeForSubbasins first loads
 * each subbasin's HamonBasinData with the coefficient and its minimum and maximum temperatures.
 * computeForUnit then has each of those compute its value and stores their weighted average.
 * initListeners installs a HamonAccumulator that writes weighted leakage averages back into this
 * component's series.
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
import hms.model.met.SubbasinMet;
import hms.model.met.MetGageType;
import hms.model.met.temperature.AirTemperatureMethod;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;
import hms.model.project.Project2;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class GriddedHamonEt extends EtMethod {
//region Members
	
	private double coefficient;
	
//endregion
	
//region Constructors
	
	public GriddedHamonEt(final int uniqueID, final SubbasinMet met, final HamonEtMethod method) {
		super(uniqueID, met);
	}
	public GriddedHamonEt(final GriddedHamonEt other, final SubbasinMet met, final HamonEtMethod method) {
		super(other, met);
	}
	
//endregion
	
//region Accessors
	
	@Override
	public EtType getType() {
		return EtType.GRIDDED_HAMON;
	}
	@Override
	public Set<MetGageType> getSourceMethods() {
		// No gauge types feed this method; its inputs come from the temperature method and the
		// coefficient.
		return Collections.emptySet();
	}
	@Override
	public MetComponentType getCategory() {
		return MetComponentType.GRIDDED_HAMON_EVAPOTRANSPIRATION;
	}
	
	@Override
	public int validate() {
		// No checks are done here; the coefficient is validated by HamonEtMethod.validate.
		return 0;
	}
	@Override
	@Deprecated
	public int computeLegacy() {
		// The legacy compute path cannot be used; values come from onProjectChanged and
		// computeForUnit.
		throw new UnsupportedOperationException("GriddedHamonEt.compute()");
	}
	
//endregion
	
//region Methods
	
	private double getCoefficient() {
		return coefficient;
	}
	protected void setCoefficient(final double coefficient) {
		this.coefficient = coefficient;
	}
	
	@Override
	public void onProjectChanged(final Project2 project) {
		// Walks the run one step at a time, feeding that step's air temperature and the basin's
		// two coordinate values into the Hamon equation with the stored coefficient.
		final TemperatureTimeSeriesMethod tempMethod = getMet().getTemperatureMethod();
		final MetParameters weather = new MetParameters();
		final double minLat = getBasin().getLatitude().getDegrees();
		final double maxLat = getBasin().getLongitude().getDegrees();
		final double coefficient = getCoefficient();
		double temp;
		
		final LocalDateTime end = project.getEndDate().getLocalDateTime();
		// The end time itself is excluded: with hourly steps from 00:00 to an end of 03:00, values
		// are written for 00:00, 01:00 and 02:00 only.
		for (TimeStep unit = TimeStep.start(project); unit.getDateTime().isBefore(end); unit = unit.next()) {
			weather.setModel(unit);
			
			// Compute PET for the new unit or the changed unit
			temp = tempMethod.getAirTemperature(unit);
			weather.setMeanTemperature(temp);
			temp = HamonEquation.hourlyEt(weather, coefficient, minLat, maxLat);
			
			getSeriesSource().setValueAfter(unit, temp);
		}
		// Called once, after every step has been written.
		getSeriesSource().flush();
	}
	
	@Override
	public int computeForUnit(final TimeStep unit) {
		// The loop casts each subbasin's evap method without a null check, so computeForSubbasins
		// (which configures a missing one) must have run for this step first.
		int rc = 0;
		
		double value;
		final List<BasinBase> subbasins = getSubbasins();
		HamonBasinData basinData;
		double factor;
		double sum_factors = 0.0;
		double sum_x_factor = 0.0;
		for (final BasinBase basin : subbasins) {
			basinData = (HamonBasinData)basin.getEvapMethod();
			basinData.computeEvap(unit);
			factor = basin.getWeight();
			sum_x_factor += basinData.getValue() * factor;
			sum_factors += factor;
		}
		// Weighted mean, for example weights 2 and 1 with values 3 and 6 give (6 + 6) / 3 = 4; if
		// the weights sum to zero or less, the raw weighted sum is stored, which is 0 when there
		// are no subbasins.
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
	 * Returns 0 on success, or -1 after reporting how many subbasins lacked a minimum or maximum
	 * temperature.
	 */
	public int computeForSubbasins(final HamonRequest request) {
		int rc = 0;
		
		final TimeStep unit = request.getTimeWindow();
		final AirTemperatureMethod tempMethod = request.getSource();
		
		final BasinBase[] subbasins = getSubbasins().toArray(new BasinBase[0]);
		final Element2[] elements = Arrays.stream(subbasins).map(BasinBase::getElement)
				.toArray(Element2[]::new);
		// Both arrays come from a single batch call and are read by the same index as the
		// subbasins array, so their order must match getSubbasins.
		final double[] minarr = tempMethod.getMinimums(elements, unit);
		final double[] maxarr = tempMethod.getMaximums(elements, unit);
		
		HamonBasinData basinData;
		double min;
		double max;
		int missCount = 0;
		for (int i = 0, n = subbasins.length; i < n; ++i) {
			// The flag makes a subbasin count once in missCount even when both its minimum and its
			// maximum are missing.
			boolean dataMissing = false;
			final BasinBase subbasin = subbasins[i];
			basinData = (HamonBasinData)subbasin.getEvapMethod();
			if (basinData == null) {
				subbasin.configureEvap(this);
				basinData = (HamonBasinData)subbasin.getEvapMethod();
			}
			
			basinData.setCoefficient(request.getValue());
			
			min = minarr[i];
			// A missing value (the sentinel the code checks for, infinity or NaN) is not stored,
			// so the basin data keeps whatever minimum it held before.
			if ((min == -3.4028234663852886E38) || Double.isInfinite(min) || Double.isNaN(min)) {
				if (!dataMissing) {
					dataMissing = true;
					++missCount;
				}
			}
			else {
				basinData.setMinTemperature(min);
			}
			
			max = maxarr[i];
			if ((max == -3.4028234663852886E38) || Double.isInfinite(max) || Double.isNaN(max)) {
				if (!dataMissing) {
					dataMissing = true;
					++missCount;
				}
			}
			else {
				basinData.setMaxTemperature(max);
			}
			
			// A NullPointerException from setParams is swallowed so the remaining subbasins are
			// still prepared.
			try {
				basinData.setParams(getBasin());
			}
			catch (NullPointerException npe) {
				// ignored
			}
		}
		
		// For example, 2 of 5 subbasins missing data produce the arguments "2", "5", this
		// component's name and the step label.
		if (missCount > 0) {
			final Object[] args = new Object[4];
			args[0] = Integer.toString(missCount);
			args[1] = Integer.toString(getSubbasins().size());
			args[2] = getName();
			args[3] = unit.getLabel();
			ErrorProcessor.notifyError(24150, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			rc = -1;
		}
		
		return rc;
	}
	
	@Override
	public void initListeners() {
		// The accumulator holds this object so it can write averaged values into this component's
		// series source.
		this.listeners = new HamonAccumulator(this);
	}
	
//endregion

}
