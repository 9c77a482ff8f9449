/*
 * Derives relative humidity from precipitation. At each step the precipitation value becomes a
 * per-day rate and is compared with the threshold of the model's precipitation index dew point
 * method. A rate above the threshold gives that method's wet humidity and any other rate its dry
 * humidity, and the chosen value is also written into the humidity series. Dew point then comes
 * from that humidity and the station's air temperature. Basin and time callbacks go to a
 * PrecipitationIndexHumidityMethod that resetData creates, so resetData must come before them.
 */
package hms.model.met.gage;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinQuantities;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class PrecipitationIndexHumidityElement extends AbstractGageMet
{
	// -------------------
	// Member Variables
	// -------------------

	/**
	 * Strategy class for handling method-specific data callbacks.
	 */
	private GageUpdateListener delegate;

	// -------------------
	// Constructors
	// -------------------

	public PrecipitationIndexHumidityElement(MetComponent node, int index)
	{
		super(node, index);
	}

	public PrecipitationIndexHumidityElement(MetComponent2 copyee,
											 MetComponent node)
	{
		super(copyee, node);
	}

	// -------------------
	// ElementBase Methods
	// -------------------

	@Override
	public DewPointMethodType getGageType()
	{
		return DewPointMethodType.PRECIPTATION_INDEX_HUMIDITY;
	}

	@Override
	public HumidityMeasureType getMetType()
	{
		return HumidityMeasureType.RELATIVE_HUMIDITY;
	}

	// -------------------
	// Parent Class Methods
	// -------------------

	@Override
	public void applySettings()
	{
		// The series' output unit system is first set to this element's, then the project's unit
		// system is applied over it.
		getHumiditySeries().setOutputUnitSystem(getUnitSystem());
		getHumiditySeries().applyOutputUnitSystem(
				getStation().getMetModel().getProject().getUnitSystem());
	}

	@Override
	public void loadSeries(Project2 series) {}

	@Override
	public double getDewPointAt(TimeStep time)
	{
		// getHumidityAt records its value into the series, so each dew point query also writes a
		// humidity value.
		return DewPointMath.dewPointFromHumidity(getHumidityAt(time),
				getStation().getTemperature().getAirTemperature(time));
	}
	
	@Override
	public double getHumidityAt(TimeStep time)
	{
		// the humidity takes one of two set values, depending on whether
		// the daily rate exceeds the threshold
		double perDay = getRatePerDay(getOwner().getHydrologicModel(), time);
		double result;
		// Example: a step value of 5 over a 60-minute step gives 5 / 60 * 1440 = 120 per day,
		// which is above a threshold of 10, so the wet value is used. A rate equal to the
		// threshold takes the dry value, and so does NaN.
		if( perDay > lowValue() )
			result = middleValue();
		else
			result = highValue();
		// Each call writes the chosen value into the humidity series at this time step.
		getHumiditySeries().setValueAfter(time, result);
		return result;
	}
		
	/**
	 * Converts the source value over the time step to a daily rate.
	 */
	private double getRatePerDay(Element2 station, TimeStep time)
	{
		double value = getOwner().getMetModel().precipValue(station, time);
		// Dividing by the step's minutes and multiplying by 1440, the minutes in a day, scales the
		// step's total to a daily total.
		return value / time.getMinutes() * 1440.0;
	}

	private double lowValue()
	{
		// Throws ClassCastException if the model's dew point method is not the precipitation index method.
		PrecipIndexHumidityMethod settings =
					(PrecipIndexHumidityMethod) getOwner().getMetModel().getDewPointMethod();
		return settings.getPrecipRateThreshold().getModelValue().value();
	}

	private double middleValue()
	{
		// Throws ClassCastException if the model's dew point method is not the precipitation index method.
		PrecipIndexHumidityMethod settings =
					(PrecipIndexHumidityMethod) getOwner().getMetModel().getDewPointMethod();
		return settings.getWetHumidity().getModelValue().value();
	}

	private double highValue()
	{
		// Throws ClassCastException if the model's dew point method is not the precipitation index method.
		PrecipIndexHumidityMethod settings =
					(PrecipIndexHumidityMethod) getOwner().getMetModel().getDewPointMethod();
		return settings.getDryHumidity().getModelValue().value();
	}

	@Override
	public double getMinimum()
	{
		return 0;
	}

	@Override
	public double getMaximum()
	{
		return 1.6;
	}

	@Override
	public void readInput(List<ParsedLine> lines) {}

	@Override
	public int writeParameters(PrintWriter writer)
	{
		return 0;
	}

	@Override
	public void addSeriesData(String in12, String in6, String partC)
	{
		// The third path part is always the humidity part from DataUtil; the given strings fill
		// the others.
		getHumiditySeries().setLocation(in12, in6, DataUtil.getHumidityPart(), partC);
	}

	@Override	
	public void fillSeries(LocalDateTime start,
			LocalDateTime end, int curInterval)
	{
		getHumiditySeries().setTimeWindow(start, end, curInterval);
	}

	@Override
	public void setIndex(int index)
	{
		// The given value goes to applyOutputUnitSystem, and no index is stored here.
		getHumiditySeries().applyOutputUnitSystem(index);
	}

	@Override	
	public List<HmsTimeSeries> getTimeSeries(String unitPrefs)
	{
		List<HmsTimeSeries> result = new ArrayList<>();
		HmsTimeSeries series = getHumiditySeries().getSeries();
		if( series != null )
			result.add(series);
		return result;
	}
	
	@Override
	public List<SeriesType> getDataTypes()
	{
		List<SeriesType> result = new ArrayList<>();
		SeriesKind kind = SeriesKind.HUMIDITY;
		result.add(SeriesType.forKind(kind));
		return result;
	}
	
	// -------------------
	// Update Listener Methods
	// -------------------

	@Override
	public void resetData()
	{
		// Each reset replaces the delegate with a new one tied to this element, dropping its
		// running sums.
		delegate = new PrecipitationIndexHumidityMethod(this);
	}

	@Override
	public void resetState()
	{
		delegate.onClear();
	}
	
	@Override
	public void onBasinChanged(BasinQuantities results)
	{
		delegate.onBasinAdded(results);
	}
	
	@Override
	public void onDewPointChanged(TimeStep time)
	{
		delegate.onUnitAdded(time);
	}
	
	@Override
	public void onBasinUpdated(BasinQuantities results)
	{
		// onBasinUpdated feeds the delegate's onBasinRemoved, which adds the basin to its sums,
		// and onHumidityChanged feeds onUnitRemoved, which writes their average. onBasinChanged
		// and onDewPointChanged reach callbacks that do nothing in that delegate.
		delegate.onBasinRemoved(results);
	}

	@Override
	public void onHumidityChanged(TimeStep time)
	{
		delegate.onUnitRemoved(time);
	}
}
