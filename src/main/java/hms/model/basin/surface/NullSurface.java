/*
 * Models a subbasin surface with no storage: storage stays zero, and the water reaching the
 * surface passes straight on as excess, split by the loss's impervious fraction. The loss set
 * through setInfiltration must be attached before step or addRainfall run, since both read it. In
 * each step, zeroOutflow clears the average rate, accumulateOutflow adds each pass's excess, and
 * applyMethod writes the sum into the precipitation-excess series; updateSeries then builds the
 * cumulative series from that series. Saved state holds the zero storage and the average rate.
 */
package hms.model.basin.surface;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.ContainerNode;
import hms.model.basin.DoubleValueNode;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.basin.loss.BasinSimulation;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class NullSurface extends ComponentSource
{
	public NullSurface(Subbasin basin)
	{ 
		super(basin);
		setStorage(0.0);
		_accumulatedExcess = 0.0;
	}
	
	public NullSurface(NullSurface that, Subbasin basin)
	{
		// The super constructor copies the surface number and enabled flag; storage and
		// accumulated excess restart at zero rather than being copied.
		super(that, basin);
		setStorage(0.0);
		_accumulatedExcess = 0.0;
	}
	
	@Override
	public void reset()
	{
		// nothing to reset
	}
	
	@Override
	public SurfaceMethod getMethod() { return SurfaceMethod.NONE; }
	
	@Override
	public boolean hasExcess() { return false; }
	
	@Override
	public void initAccumulator()
	{
		// The base accumulate, prepareStep, finishStep and resetAccumulator methods all
		// dereference the accumulator, so this must run before any of them.
		this._accumulator = new SurfaceAccumulator(this);
	}
	
	@Override
	public int getCode() { return 0; }
	
	@Override
	public void copyFrom(ComponentSource source) { }

	@Override
	public void applyTime(int series) { }
	
	@Override
	public List<HmsTimeSeries> getTimeSeries()
	{
		List<HmsTimeSeries> result = new ArrayList<HmsTimeSeries>();
		return result;
	}

	@Override
	public List<SeriesType> getSeriesList() { return new ArrayList<SeriesType>(); }

	@Override
	public SimulationTimeSeries getSeries(SeriesKind seriesKind)
	{
		return null;
	}

	@Override
	public void readRecords(List<ParsedLine> set)
	{
		// no params to read
	}

	@Override
	public int printDetail(PrintWriter out)
	{
		super.printDetail(out);
		out.println( "  End Surface:" );
		return 0;
	}

	@Override
	public int readBlock(String key, List<ParsedLine> set)
	{
		// Keeps the method named by the block key, matched by SurfaceMethod.fromString; setActive
		// later warns if it is neither None nor unspecified.
		setMethodSetting(SurfaceMethod.fromString(key));
		if (getMethodSetting().equals(getMethod()))
		{
			setLogged(true);
		}
		else
		{
			setLogged(false);
		}
		// Only the first unused EndSurface line is consumed and the loop stops there; other unused
		// lines stay unused, since this surface has no parameters to read.
		for (ParsedLine parsed : set)
		{
			if (parsed.used) continue;
			if (parsed.key.compareToIgnoreCase("EndSurface") == 0)
			{
				parsed.used = true;
				break;
			}
		}
		return 0;
	}
	
	@Override
	public void saveState(TreeNode parent)
	{
		// The record name follows the surface number (Surface1, Surface2, otherwise Surface);
		// SurfaceExcess holds the average rate, which loadState restores with setAverageRate.
		ContainerNode record = super.createStateRecord();
		parent.addChild(record);
		record.addValue(new DoubleValueNode("SurfaceStorage", getStoredValue()));
		record.addValue(new DoubleValueNode("SurfaceExcess", getAverageRate()));
	}

	@Override
	public void loadState(TreeNode parent)
	{
		ContainerNode stateRecord = getStateRecord(parent);
		// A missing record or missing value leaves the current storage or rate as it is.
		if (stateRecord != null)
		{
			DoubleValueNode storage = (DoubleValueNode) stateRecord.getChild("SurfaceStorage");
			if (storage != null)
				setStorage(storage.getValue());
			DoubleValueNode excess = (DoubleValueNode) stateRecord.getChild("SurfaceExcess");
			if (excess != null)
				setAverageRate(excess.getValue());
		}
	}
	
	@Override
	public void updateSeries()
	{
		super.finishSeries();
	}

	@Override
	public void setActive(boolean active)
	{
		if (active && !getMethodSetting().equals(getMethod()) && !getMethodSetting().equals(SurfaceMethod.UNSPECIFIED))
		{
			// warn that the method read does not match
			report(
				45281,
				new Object[] { getMethodSetting().getDisplayName(), getBasin().getName() },
				ErrorLevel.WARNING,
				ErrorDestination.DISPLAYLIST);
			int element = 0;
		}
		// Storage is cleared whether or not the surface is being activated.
		setStorage(0.0);
	}

	@Override
	public int step(LocalDateTime tempTime, double pervPrecip,
			double impervPrecip, double newRate)
	{
		BasinSimulation simulation = getInfiltration();
		// A negative code from the loss ends the step at once, leaving excess, storage and rate as
		// they were.
		int result = simulation.advance(tempTime, pervPrecip, impervPrecip);
		if (result < 0)
			return result;

		_excess = impervPrecip - simulation.getStorageOffset();
		double impFraction = simulation.getFraction();
		if (impFraction > 0.0)
		{
			// Example: fraction 0.25, third argument 4.0, storage offset 1.0 gives 3.0, then
			// 0.25*4.0 + 0.75*3.0 = 3.25.
			_excess = impFraction*impervPrecip + (1.0 - impFraction)*_excess;
		}
		setStorage(0.0);
		_accumulatedExcess = 0.0;
		// With no storage to draw from, the whole fourth argument is kept as the rate that
		// getTransportCapacity passes on.
		_rate = newRate;
		return 0;
	}

	@Override
	public int addRainfall(double precipDepth)
	{
		double impFraction = getInfiltration().getFraction();
		if (impFraction > 0.0)
		{
			// Example: fraction 0.25 and depth 2.0 add 1.5; only the pervious share is added when
			// the fraction is positive.
			double newExcess = (1.0 - impFraction) * precipDepth;
			_excess += newExcess;
		}
		else
		{
			_excess += precipDepth;
		}
		return 0;
	}

	@Override
	public void zeroOutflow()
	{
		_averageRate = 0;
	}

	@Override
	public void accumulateOutflow()
	{
		// Each pass adds its whole excess, so the average rate is a sum over the step's passes
		// until zeroOutflow clears it.
		_averageRate += _excess;
	}	

	@Override
	public void applyMethod(TimeStep timeStep)
	{
		getPrecipExcessSeries().setValueAfter(timeStep, _averageRate);
	}	

	
	@Override
	public double getDepth() { return 0.0; }
	
	@Override
	public ParameterValue getDisplayValue()
	{
		// A fixed 0.2 in a 0 to 1 range with two decimals, built without the lock the base version
		// takes.
		ParameterValue result = new ParameterValue(0.0, 1.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
		result.setValue(0.2, 2);
		return result;
	}

	@Override
	public double calculate(double deltaTime, double precip) { return precip; }

	@Override
	public double calculateFlux(double dt, double inRate) { return inRate; }
	
	@Override
	protected void onParameterChanged(Parameter<?> source)
	{
		super.notifyChange(source);
	}

	@Override
	public List<ModelParameter> getParents()
	{
		return new ArrayList<ModelParameter>();
	}

	@Override
	public List<ModelParameter> getDependents()
	{
		return new ArrayList<ModelParameter>();
	}
	
	@Override
	public List<ModelParameter> getInputs()
	{
		return new ArrayList<ModelParameter>();
	}

	@Override
	public List<ModelParameter> getOutputs()
	{
		return new ArrayList<ModelParameter>();
	}

	@Override
	public List<Parameter<?>> getReferences()
	{
		return new ArrayList<Parameter<?>>();
	}
	
	@Override
	public ParameterOwner transform(ModelParameter element)
	{
		return null;
	}

	@Override
	public ParameterValue getValueOf(Parameter<?> parameter)
	{
		return new ParameterValue();
	}

	@Override
	public int setParameterValue(Parameter<?> param, HecDouble value)
	{
		return 0;
	}

	double depth = 0.0;


}
