/*
 * Abstract base of a diversion's sediment method: it keeps the owning diversion and a list of
 * method listeners, and subclasses supply step setup, validation, per-step compute, copying and
 * record reading. The public methods under the diversion's names (copyFrom, computeStep, readLines
 * and so on) only forward to these hooks, so subclasses override the hooks, not the wrappers.
 * Listener changes and notifications synchronize on the list, and notifyListeners first tells the
 * diversion its sediment series changed and then calls each listener. dispose disposes all
 * listeners and drops the diversion, after which getBasin returns null.
 */
package hms.model.basin.diverter;

import hms.MessageLog;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.GradeScale2;
import hms.model.basin.sediment.InflowSeriesSet;
import hms.model.basin.sediment.SedimentInflowSeries;
import hms.model.data.DataSource2;
import hms.model.data.PairedDataType;
import hms.model.data.gage.GageType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class SedimentHandler
{
	Diversion basin;
	final List<MethodListener> listeners;

	public SedimentHandler(Diversion diverter)
	{
		basin = diverter;
		listeners = new ArrayList<>();
	}

	/**
	 * Takes only the diversion from the copy; subclasses copy their own settings from the source
	 * method.
	 */
	public SedimentHandler(SedimentHandler method, Diversion diverter)
	{
		basin = diverter;
		listeners = new ArrayList<>();
	}

	public void addListener(MethodListener listener)
	{
		synchronized(listeners)
		{
			listeners.add(listener);
		}
	}

	public void removeListener(MethodListener listener)
	{
		synchronized(listeners)
		{
			listeners.remove(listener);
		}
	}

	public void dispose()
	{
		if(listeners != null && listeners.size() > 0)
		{
			synchronized(listeners)
			{
				// Iterates a copy because each MethodListener.dispose calls removeListener on this
				// same list, which would change it mid-loop; the monitor is reentrant, so those
				// nested calls do not block.
				new ArrayList<MethodListener>(listeners).forEach(MethodListener::dispose);
				listeners.clear();
			}
		}

		basin = null;
	}

	/**
	 * Returns null after dispose, so the helpers built on it must not run after dispose.
	 */
	Diversion getBasin()
	{
		return basin;
	}

	public SedimentMethod getMethodType()
	{
		return SedimentMethod.UNSPECIFIED;
	}

	/** The sediment method, in the form the diversion and its editors call it. */
	public SedimentMethod getMethod()
	{
		return getMethodType();
	}

	public abstract void setStep(int intervalInSeconds);

	public abstract int validate(MessageLog messageLog);

	public abstract void compute(TimeStep currentTimeStep);

	public abstract void linkFrom(SedimentHandler sedimentHandler);

	public void reset()
	{
		// Each series present takes the diversion's unit system; when the state series is null,
		// the results series is left unchanged as well.
		int unitSystem = getBasin().getUnitSystem();
		DivertedSedimentSeries state = getBasinState();
		if(state != null)
		{
			state.setPrecision(unitSystem);
			getBasinResults().setPrecision(unitSystem);
		}
		InflowSeriesSet inflows = basin.getSedimentVolumeSeries();
		if(inflows != null)
		{
			inflows.setPrecision(unitSystem);
		}
		SedimentInflowSeries simulationInflows = basin.getBulkFlowSeries();
		if(simulationInflows != null)
		{
			simulationInflows.setInterval(unitSystem);
		}
	}

	/** End of a run: the sediment series take the unit system and the method reports; see reset. */
	public void finishRun()
	{
		reset();
	}

	public GradeScale2 getCatalog()
	{
		return getBasin().getGradeScale();
	}

	protected DivertedSedimentSeries getBasinCatalog()
	{
		return getBasin().getSedimentLoadSeries();
	}

	protected DivertedSedimentSeries getBasinState()
	{
		return getBasin().getSedimentSeriesSafe();
	}

	protected DivertedSedimentSeries getBasinResults()
	{
		return getBasin().getDivertedSedimentSeries();
	}

	public abstract void setRecords(List<ParsedLine> list);

	public synchronized void writeSummary(PrintWriter writer)
	{
		writer.println();
		writer.println("     Sediment Method: " + getMethodType());
	}

	public void addToModel(DataSource2 dataSource)
	{
	}

	protected void refresh()
	{
		getBasin().notifySedimentSeries();
	}

	/**
	 * The count hooks return how many references a rename or delete changed; the base has none,
	 * and subclasses add their own matches to this result.
	 */
	public int countMatches(String oldName, String newName, GageType type)
	{
		return 0;
	}

	public int countMatchesByType(String name, GageType type)
	{
		return 0;
	}

	public int countMatchesData(String oldName, String newName, PairedDataType dataSet)
	{
		return 0;
	}

	public int countMatchesDataByType(String name, PairedDataType dataSet)
	{
		return 0;
	}

	// The calls of the owning diversion under the names it uses.

	public void copyFrom(SedimentHandler source)
	{
		linkFrom(source);
	}

	public void setTimeStep(int digits)
	{
		setStep(digits);
	}

	public void monitorDataSources(DataSource2 dataSource)
	{
		addToModel(dataSource);
	}

	public int checkForErrors(MessageLog messageLog)
	{
		return validate(messageLog);
	}

	public void computeStep(TimeStep currentTimeStep)
	{
		compute(currentTimeStep);
	}

	public void print(PrintWriter writer)
	{
		writeSummary(writer);
	}

	public void readLines(List<ParsedLine> list)
	{
		setRecords(list);
	}

	public int addGageData(String oldName, String newName, GageType type)
	{
		return countMatches(oldName, newName, type);
	}

	public int addGageData(String name, GageType type)
	{
		return countMatchesByType(name, type);
	}

	public int addPairedData(String oldName, String newName, PairedDataType dataSet)
	{
		return countMatchesData(oldName, newName, dataSet);
	}

	public int addPairedData(String name, PairedDataType dataSet)
	{
		return countMatchesDataByType(name, dataSet);
	}

	protected void notifyListeners()
	{
		getBasin().notifySedimentSeries();
		List<MethodListener> localListeners;
		synchronized(listeners)
		{
			// Snapshot under the lock so the callbacks run unlocked and may add or remove
			// listeners without disturbing the loop.
			localListeners = new ArrayList<>(listeners);
		}
		localListeners.stream().filter(MethodListener.class::isInstance).map(MethodListener.class::cast).forEach(l -> l.onMethodChanged(this));
	}
}
