/*
 * Controller for the case with no dew point method. It needs and validates no records, always
 * reports all records present, and leaves reset, time window, parameter reading and record loading
 * empty. Every humidity or rate request gets NaN, and the components it creates are
 * NoDewPointElement instances.
 */
package hms.model.met.gage;

import hec.heclib.util.HecTime;

import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class NoDewPointController extends ElementBase
{
	public NoDewPointController(MetModel model)
	{
		super(model);
	}
	
	NoDewPointController(NoDewPointController copyee, MetModel model)
	{
		super(copyee, model);
		
	}
	
	// -------------------
	//  ElementBase Methods
	// -------------------
	
	@Override
	public DewPointMethodType getDewPointType()
	{
		return DewPointMethodType.NO_DEW_POINT;
	}

	@Override
	public boolean isStormBased()
	{
		return false;
	}
	
	@Override
	public boolean needsRecords()
	{
		return false;
	}
	
	@Override
	public HumidityMeasureType getVariable()
	{
		return HumidityMeasureType.DAILY_MIN_TEMPERATURE;
	}

	// -------------------
	//  MetElement Methods
	// -------------------
	
	@Override
	public AbstractGageMet createElementData(MetComponent node)
	{
		AbstractGageMet result = new NoDewPointElement(node, getUnitSystem());
		// Each new component gets the fixed time from getStartTime, which builds a new HecTime on
		// every call.
		result.setTime(getStartTime());
		return result;
	}

	@Override
	public AbstractGageMet copyElementData(AbstractGageMet copyee, MetComponent node)
	{
		// copyee must be a NoDewPointElement; any other type throws ClassCastException.
		return new NoDewPointElement((NoDewPointElement) copyee, node);
	}
	
	@Override
	public int validateElements(List<? extends MetComponent> controlled)
	{
		return 0;
	}
	
	@Override
	public void loadRecords(DataSource2 source) {}
	
	@Override
	public void resetElementCounters(List<? extends MetComponent> controlled) {}

	@Override
	public void applyTimeWindow(List<? extends MetComponent> controlled,
				String path, Set<MetComponentType2> unused) {}

	@Override
	public double computeHumidity(Element2 station, TimeStep time)
	{
		return Double.NaN;
	}

	@Override
	public double[] computeHumidities(Element2[] stations, TimeStep time)
	{
		// One NaN per station, so the result always has the input's length; an empty array gives
		// an empty result.
		double[] result = new double[stations.length];
		Arrays.fill(result, Double.NaN);
		return result;
	}

	@Override
	public double computeRate(Element2 point, TimeStep time)
	{
		return Double.NaN;
	}

	@Override
	public double[] computeRates(Element2[] points, TimeStep time)
	{
		double[] result = new double[points.length];
		Arrays.fill(result, Double.NaN);
		return result;
	}
	
	@Override
	public void readParameters(List<ParsedLine> input) {}

	@Override
	public synchronized int writeParameters(PrintWriter writer) { return 0; }

	@Override
	public boolean hasAllRecords(Project2 project,
		List<MetComponent2> controlled)
	{
		return true;
	}

	/**
	 * No steps are counted, and setCount ignores its index.
	 */
	@Override
	public int countOf(List<BasinElement2> subset) {return 0;}

	@Override
	public void setCount(int index) {}

	/**
	 * Built from the constant 10 as a new object each call, so a caller changing it affects no one
	 * else.
	 */
	public HecTime getStartTime() { return new HecTime(10); }
}
