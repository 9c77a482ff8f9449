/*
 * Computes, for each time step, the area-weighted mean precipitation over the input's subbasins
 * into the incremental series, and the area-weighted standard deviation into a second series. The
 * second series is created on first use by getOrCreateSeries and kept in step with the incremental
 * one. The overrides applyInterval, fillSeries, setDssPath, setTimeWindow and getTimeSeries call
 * the superclass first and then apply the same setting to it. process refreshes both series and
 * marks the subbasin's precipitation as computed.
 */
package hms.model.met.gridded;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.HmsModelData;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.BasinDataType;
import hms.model.basin.Subbasin;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.met.MetComponentType;
import hms.model.met.SubbasinMet;
import hms.util.FileUtil;

import java.time.LocalDateTime;
import java.util.List;

public class MetSimPrecip extends PrecipEvent {

	/**
	 * This field stays null until first use, so it is always reached through getOrCreateSeries.
	 */
	private SimulationTimeSeries precipSeries;

	public MetSimPrecip(int index, SubbasinMet parent) {
		super(index, parent);
	}

	public MetSimPrecip(MetSimPrecip other, SubbasinMet parent) {
		super(other, parent);
	}

	@Override
	public PrecipMethodType getType() {
		return PrecipMethodType.METSIM_PRECIP;
	}

	@Override
	public MetComponentType getComponentType() {
		return MetComponentType.GRIDDED_SUBBASIN;
	}

	@Override
	public int countErrors() {
		int errorCount = super.countErrors();
		if (getBasins().size() == 0) {
			report(20101, new Object[] { getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}
		return errorCount;
	}

	private List<BasinBase> getBasins() {
		return getInput().getSubbasins();
	}

	private SimulationTimeSeries getOrCreateSeries() {
		if (this.precipSeries == null) {
			double conversion = UnitConversion.getConversionFactor(101, 201);
			// The series converts between MM and IN, and its record kind marks it as a standard
			// deviation.
			this.precipSeries = new SimulationTimeSeries(DssDataType.PER_CUM, 2, new UnitConversion("MM", "IN",
					conversion));
			this.precipSeries.setRecordType(SeriesKind.PRECIP_STANDARD_DEV);
		}
		return this.precipSeries;
	}

	@Override
	public HecTime getLatestTime() {
		HecTime result = super.getLatestTime();
		Subbasin basin = ((SubbasinMet) getInput()).getBasin();
		if (basin != null) {
			HecTime other = basin.getLastModifiedTime();
			// The result is the later of the superclass time and the subbasin's last change, so
			// editing the subbasin makes this component newer.
			if (other.greaterThan(result)) {
				result.set(other);
			}
		}
		return result;
	}

	@Override
	public void applyInterval() {
		super.applyInterval();
		getOrCreateSeries().setOutputUnitSystem(getUnitSystem());
		getOrCreateSeries().applyOutputUnitSystem(getProject().getSpecification().getUnitSystem());
	}

	@Override
	public int computeDepths(double computationStep) {
		throw new UnsupportedOperationException();
	}

	void applyPrecipitation(MetSimPrecipMethod pm, TimeStep step) {
		List<BasinBase> basins = getBasins();
		double mean = 0;
		double area = 0;
		double x2 = 0;
		double weightedPrecipitation = 0;
		int undefined = 0;

		Element2[] elements = basins.stream().map(BasinBase::getElement).toArray(Element2[]::new);
		// All elements are evaluated in one call, and values[i] lines up with basins.get(i).
		double[] values = pm.evaluateAll(elements, step);
		for (int i = 0; i < basins.size(); i++) {
			BasinBase basin = basins.get(i);
			double value = values[i];
			// Each undefined value is counted. It is replaced by 0 only when the method is ready;
			// otherwise the step fails below, after all basins are counted.
			if (!FileUtil.isDefinedValue(value)) {
				undefined++;
				if (pm.isReady()) {
					value = 0;
				}
			}
			double a = basin.getArea();
			area += a;
			mean += (value * a);
			x2 += (value * value * a);
			weightedPrecipitation += (value * a);
		}
		if (undefined > 0) {
			Object[] parameters = new Object[] { Integer.toString(undefined), Integer.toString(basins.size()),
					step.getLabel(), getName() };
			// If the method is not ready, an error is reported and the same message is thrown. If
			// it is ready, only a warning is reported and the zeros stand.
			if (!pm.isReady()) {
				int code = 20103;
				report(code, parameters, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException2(HmsModelData.getMessage(code, parameters));
			} else {
				report(20102, parameters, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
		}
		// The sums become area-weighted averages. With a total area of zero they stay as raw sums.
		if (area > 0) {
			mean /= area;
			x2 /= area;
			weightedPrecipitation /= area;
		}
		// The variance is the weighted mean of squares minus the squared mean. Areas 1 and 3 with
		// values 4 and 0 give a mean of 1, a mean of squares of 4, a variance of 3 and a deviation
		// near 1.732. A variance at or below 1e-6 gives 0, which also avoids a square root of a
		// tiny negative.
		double variance = x2 - (mean * mean);
		double value;
		if (variance > 0.000001) {
			value = Math.pow(variance, 0.50);
		} else {
			value = 0.00;
		}
		getOrCreateSeries().setValueAfter(step, value);
		getIncrementalSeries().setValueAfter(step, weightedPrecipitation);
	}

	@Override
	public int process() {
		fillSeries(getUnitSystem());
		getIncrementalSeries().invalidate();
		getOrCreateSeries().invalidate();
		((SubbasinMet) getInput()).getBasin().setCommittedStatus(BasinDataType.PRECIP_COMPUTED);
		return 0;
	}

	@Override
	public void fillSeries(int unitSystem) {
		super.fillSeries(unitSystem);
		// The argument reaches only the superclass; the deviation series always uses this
		// component's own unit system.
		unitSystem = getUnitSystem();
		getOrCreateSeries().applyOutputUnitSystem(unitSystem);
		getOrCreateSeries().invalidate();
	}

	@Override
	public void setDssPath(String pathName, String recordType, String units) {
		super.setDssPath(pathName, recordType, units);
		getOrCreateSeries().setLocation(pathName, recordType, DataUtil.getPrecipStdDev(), units);
	}

	@Override
	public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int intervalMillis) {
		super.setTimeWindow(startTime, endTime, intervalMillis);
		getOrCreateSeries().setTimeWindow(startTime, endTime, intervalMillis);
	}

	@Override
	public List<HmsTimeSeries> getTimeSeries() {
		List<HmsTimeSeries> result = super.getTimeSeries();
		HmsTimeSeries std = getOrCreateSeries().getSeries();
		// The deviation series is added only when it holds a series, and it is tagged with its own
		// kind.
		if (std != null) {
			std.setDataState(SeriesType.create(SeriesKind.PRECIP_STANDARD_DEV));
			result.add(std);
		}
		return result;
	}

}
