/*
 * Per-subbasin shortwave cell for the gridded Hargreaves method; it reports the gridded type,
 * requires no gage data and keeps its own coefficient and meridian fields.
 * GriddedHargreavesMethod.setupSeries fills those fields. simulate then builds an
 * AdjustedRadiation and writes one value per time step into the output series. computeCells calls
 * applyGridValues to clean each step's grid temperatures. Validation, property reading and
 * parameter writing do no work here.
 */
package hms.model.met.radiation.shortwave;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.met.MetComponent;
import hms.model.met.MetGageType;
import hms.model.met.MetParameters;
import hms.model.met.temperature.AirTemperatureMethod;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class GriddedHargreavesCell extends HargreavesCell
{
	/**
	 * These fields are separate from the private fields of the same names in HargreavesCell, so
	 * only the setters and simulate in this class use them.
	 */
	private double adjustmentCoefficient;
	private double latitudeOffset;

	public GriddedHargreavesCell(MetComponent met, int refId)
	{
		super(met, refId);
	}

	public GriddedHargreavesCell(GriddedHargreavesCell source, MetComponent parent)
	{
		super(source, parent);
	}

	public ShortwaveType getType()
	{
		return ShortwaveType.GRIDDED_HARGREAVES;
	}

	public int validate()
	{
		return 0;
	}

	protected void setAdjustmentCoefficient(double coefficient)
	{
		this.adjustmentCoefficient = coefficient;
	}

	protected void setLatitudeOffset(double offset)
	{
		this.latitudeOffset = offset;
	}

	/**
	 * For each subbasin this reads the minimum and maximum temperature and replaces a missing
	 * value (-Float.MAX_VALUE, infinite or NaN) with 0.0. A maximum below the minimum is raised to
	 * equal it. The minimum is then stored through setPressure and the maximum through
	 * setCloudCover. Example: minimum NaN with maximum 5 stores 0.0 and 5; minimum 10 with maximum
	 * 4 stores 10 and 10.
	 */
	void applyGridValues(TimeStep timeStep, AirTemperatureMethod airTemperature)
	{

		int errors = 0;
		int nMinNulls = 0;
		int nMaxNulls = 0;
		int nMaxLessMin = 0;

		for (BasinBase basin : this.getSubbasins())
		{
			Element2 element = basin.getElement();
			double v1 = airTemperature.getMinimum(element, timeStep);
			double v2 = airTemperature.getMaximum(element, timeStep);

			MetParameters metParams = basin.getMet();
			if (v1 == -Float.MAX_VALUE || Double.isInfinite(v1) || Double.isNaN(v1))
			{
				nMinNulls += 1;
				v1 = 0.0;
			}

			metParams.setPressure(v1);

			if (v2 == -Float.MAX_VALUE || Double.isInfinite(v2) || Double.isNaN(v2))
			{
				nMaxNulls += 1;
				v2 = 0.0;
			}

			if (v2 < v1)
			{
				nMaxLessMin += 1;
				v2 = v1;
			}

			metParams.setCloudCover(v2);

		}

		// Each kind of problem is reported once per call, with its count, the subbasin total, the
		// basin name and the step label. errors goes negative on any report, so one or more
		// reports end in ModelException2, thrown after every value has already been stored.
		if (nMinNulls > 0)
		{
			Object[] args = new Object[] { Integer.toString(nMinNulls), Integer.toString(getSubbasins().size()), this.getBasin().getName(), timeStep.getLabel() };
			report(23350, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			errors -= 1;
		}
		if (nMaxNulls > 0)
		{
			Object[] args = new Object[] { Integer.toString(nMaxNulls), Integer.toString(getSubbasins().size()), this.getBasin().getName(), timeStep.getLabel() };
			report(23351, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			errors -= 1;
		}
		if (nMaxLessMin > 0)
		{
			Object[] args = new Object[] { Integer.toString(nMaxLessMin), Integer.toString(getSubbasins().size()), this.getBasin().getName(), timeStep.getLabel() };
			report(23352, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			errors -= 1;
		}
		if (errors < 0)
			throw new ModelException2();
	}

	@Override
	public Set<MetGageType> getRequiredDataTypes()
	{
		return Collections.emptySet();
	}

	@Override
	public void simulate(Project2 project)
	{
		// Uses this class's own fields, which GriddedHargreavesMethod.setupSeries fills
		// in. build() throws if the coefficient is still 0 or below.
		AdjustedRadiation radiation = AdjustedRadiation.builder()
				.setLatitude(this.getLatitude())
				.setSlopeParameter(this.getLongitude())
				.setSunAngleOffset(this.latitudeOffset)
				.setAdjustmentCoefficient(this.adjustmentCoefficient)
				.build();
		TemperatureTimeSeriesMethod temperatureMethod = this.getMetComponent().getAirTemperature();

		LocalDateTime end = project.getEndTime().getLocalDateTime();
		TimeStep stepj = TimeStep.first(project);
		// The loop stops at the first step that is not strictly before the end time, so the end
		// time itself gets no value. flush is called once, after all steps.
		while (stepj.getTime().isBefore(end))
		{
			double rad = radiation.calculate(stepj, temperatureMethod.getMinimumTemperature(stepj), temperatureMethod.getMaximumTemperature(stepj));
			this.getOutputSeries().setValueAfter(stepj, rad);
			stepj = stepj.next();
		}
		this.getOutputSeries().flush();
	}

	@Override
	public void readProperties(List<ParsedLine> lines)
	{
	}

	@Override
	public int writeParameters(PrintWriter pw)
	{
		return 0;
	}

	@Override
	public Collection getComponents()
	{
		return this.getRequiredDataTypes();
	}
}
