/*
 * Sediment method that takes the diverted sediment load from a sediment load gage and a gradation
 * curve. Each step, compute spreads the gage load over grain classes, caps each class at the mass
 * arriving at the diversion, and writes the part left over to the state and inflow series and the
 * diverted part to the results. Counters of capped classes and of load lost for lack of diverted
 * flow collect during a run and are reported as notes and a warning by reset. A GageWatcher on the
 * gage entry and a SedimentListener on the curve lead changes to notifyListeners, and dispose
 * releases both and the curve.
 */
package hms.model.basin.diverter;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.GradeLoadDistributor;
import hms.model.basin.sediment.GradeScale2;
import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.InflowSeriesSet;
import hms.model.basin.sediment.ValueArray;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpecifiedLoadSediment extends SedimentHandler
{
	private String sedimentGageName;
	private GageWatcher gageWatcher;
	private GradationCurve sedimentCalc;
	private SedimentListener loadListener;
	/**
	 * eventCount and totalLoad count the steps, and sum the gage load over them, where the gage
	 * had load but no flow was diverted.
	 */
	private int eventCount;
	private double totalLoad;
	/**
	 * Per grain class: steps where the gage load exceeded the arriving mass, and the summed
	 * excess; sized by ensureCounts.
	 */
	private int[] eventCounts;
	private double[] loadAmounts;

	public SpecifiedLoadSediment(Diversion diverter)
	{
		super(diverter);
		sedimentGageName = "";
		gageWatcher = null;
		sedimentCalc = new GradationCurve(diverter, diverter.getGradeScale());
		loadListener = new SedimentListener(this, sedimentCalc);
	}

	public SpecifiedLoadSediment(SpecifiedLoadSediment method, Diversion basin)
	{
		super(method, basin);
		sedimentGageName = method.sedimentGageName;
		gageWatcher = null;
		if(sedimentGageName != null && sedimentGageName.length() > 0)
		{
			DataEntry entry = method.findGage(true);
			if(entry != null)
			{
				gageWatcher = new GageWatcher(this, this, entry);
			}
		}

		// The copy gets its own curve built from the source's curve and its own listener on it.
		sedimentCalc = new GradationCurve(basin, method.sedimentCalc);
		loadListener = new SedimentListener(this, sedimentCalc);
	}

	@Override
	public void dispose()
	{
		if(gageWatcher != null)
		{
			gageWatcher.dispose();
			gageWatcher = null;
		}

		if(loadListener != null)
		{
			loadListener.detach();
			loadListener = null;
		}

		if(sedimentCalc != null)
		{
			sedimentCalc.dispose();
			sedimentCalc = null;
		}

		super.dispose();
	}

	/**
	 * A null gageWatcher throws NullPointerException, which leads to a registry search for a
	 * sediment load gage only when searchIfMissing is true; otherwise the watcher's entry is
	 * returned.
	 */
	private DataEntry findGage(boolean searchIfMissing)
	{
		DataEntry entry = null;
		try
		{
			entry = gageWatcher.getOwner2();
		}
		catch(NullPointerException ignore)
		{
			if(searchIfMissing)
			{
				entry = ProjectDataRegistry.getGageData().findEntry(sedimentGageName, GageType.SEDIMENT_LOAD);
			}
		}

		return entry;
	}

	@Override
	public SedimentMethod getMethodType()
	{
		return SedimentMethod.SPECIFIED_LOAD;
	}

	@Override
	public synchronized void setStep(int step)
	{
	}

	@Override
	public int validate(MessageLog massages)
	{
		int count = 0;
		if(getSedimentGageName() != null && getSedimentGageName().length() != 0)
		{
			DataEntry load = findGage(true);
			if(load == null)
			{
				Object[] params = new Object[]{getSedimentGageName(), getBasin().getName()};
				getBasin().notifyError(44461, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				count++;
			}
			else
			{
				int errors = load.getIndex();
				if(errors > 0)
				{
					Object[] params = new Object[]{getBasin().getName()};
					getBasin().notifyError(44466, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					count += errors;
				}
			}
		}
		else
		{
			Object[] params = new Object[]{getBasin().getName()};
			getBasin().notifyError(44460, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}

		// Curve problems add their count and one summary error, whether or not the gage checks
		// passed.
		int rc = getSedimentCalc().check(massages);
		if(rc > 0)
		{
			Object[] params = new Object[]{getBasin().getName()};
			getBasin().notifyError(44462, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count += rc;
		}

		return count;
	}

	@Override
	public void compute(TimeStep timeStep)
	{
		DataEntry gage = findGage(true);
		DivertedSedimentSeries catalog = getBasinCatalog();
		DivertedSedimentSeries state = getBasinState();

		// With no state series there is nothing to split, so the step writes nothing.
		if(state == null)
		{
			return;
		}

		DivertedSedimentSeries load = getBasinResults();
		SimulationTimeSeries inflow = getBasin().getDivertedFlowSeriesOrCreate();
		doubleContainer flowContainer = new doubleContainer();
		gage.getView().readValues(timeStep.getStartTime(), timeStep.getEndTime(), 2, 2, flowContainer);
		ValueArray loadArray = new ValueArray(getCatalog());
		GradeLoadDistributor.distributeLoad(flowContainer.value, getSedimentCalc(), getCatalog(), loadArray);
		ensureCounts(getCatalog().getGrainCount());
		ValueArray remaining = new ValueArray(getCatalog());
		// Diverted flow is the mean of the flow at the start and end of the step, so 4.0 and 6.0
		// give 5.0.
		double divertedFlow = 0.5 * (inflow.getValueAt(timeStep) + inflow.getValueAfter(timeStep));
		ValueArray masses = catalog.readAssigned(timeStep);
		if(divertedFlow == 0.0)
		{
			// Without diverted flow everything passes on and the gage load is counted as not diverted
			double totalLoad = loadArray.getTotalMass();
			if(totalLoad > 0.0)
			{
				++eventCount;
				this.totalLoad += totalLoad;
			}
			remaining.copyFrom(masses);
			loadArray.clear();
		}
		else
		{
			int grainCount = getCatalog().getGrainCount();

			for(int i = 0; i < grainCount; ++i)
			{
				// Example: arriving mass 5.0 with gage load 8.0 diverts 5.0, leaves 0.0, counts
				// one event and adds 3.0 to loadAmounts; arriving 5.0 with load 2.0 diverts 2.0
				// and leaves 3.0.
				double catalMass = masses.getClassMass(i);
				double loadMass = loadArray.getClassMass(i);
				double remMass;
				// The diverted load of a class is capped at the mass that arrives
				if(loadMass > catalMass)
				{
					remMass = 0.0;
					++eventCounts[i];
					loadAmounts[i] += loadMass - catalMass;
					loadArray.setMass(i, catalMass);
				}
				else
				{
					remMass = catalMass - loadMass;
				}

				remaining.setMass(i, remMass);
			}
		}

		// The remainder goes to the state and, if present, to the inflow series set; the possibly
		// capped load goes to the results.
		state.assign(timeStep, remaining);
		load.assign(timeStep, loadArray);
		InflowSeriesSet inflowSet = basin.getSedimentVolumeSeries();
		if(inflowSet != null)
		{
			inflowSet.assign(timeStep, remaining);
		}
	}

	@Override
	public void reset()
	{
		super.reset();
		// params is reused for every message: slot 0 grain name, 1 count, 2 diversion name, 3
		// amount, 4 unit label, 5 results pathname.
		Object[] params = new Object[]{null, null, getBasin().getName(), null, null, getBasinResults().getSeries().getPathname()};
		int units = getBasin().getUnitSystem();
		double loadFactor = 1.0;

		// Unit system 2 labels amounts in tonnes with factor 1; unit system 1 labels them tons and
		// scales them by a HecDataConversion factor; any other value leaves the label null and the
		// factor 1.
		if(units == 2)
		{
			params[4] = "tonnes";
		}
		else if(units == 1)
		{
			params[4] = "tons";
			loadFactor = HecDataConversion.conversionFactor(171, 271);
		}

		GradeScale2 catalog = getCatalog();
		int grainCount = catalog.getGrainCount();
		// This local total sums only the per-class excess; the field this.totalLoad holds the load
		// of steps without diverted flow.
		double totalLoad = 0.0;
		ensureCounts(grainCount);

		for(int i = 0; i < grainCount; ++i)
		{
			if(eventCounts[i] > 0)
			{
				params[0] = catalog.getGrain(i).getName();
				params[1] = eventCounts[i];
				params[3] = loadAmounts[i] * loadFactor;
				ErrorProcessor.notifyError(44463, params, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
				totalLoad += loadAmounts[i];
			}
		}

		// Per-class counters are cleared after reporting so the next run starts from zero.
		Arrays.fill(eventCounts, 0);
		Arrays.fill(loadAmounts, 0.0);

		if(totalLoad > 0.0)
		{
			params[3] = totalLoad * loadFactor;
			ErrorProcessor.notifyError(44464, params, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
		}

		if(eventCount > 0)
		{
			params[1] = eventCount;
			params[3] = this.totalLoad * loadFactor;
			ErrorProcessor.notifyError(44465, params, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
	}

	public GradationCurve getSedimentCalc()
	{
		return sedimentCalc;
	}

	@Override
	public synchronized void linkFrom(SedimentHandler sedimentHandler)
	{
		if(sedimentHandler instanceof SpecifiedLoadSediment spec)
		{
			setSedimentGageName(spec.getSedimentGageName());
		}
	}

	@Override
	public void setRecords(List<ParsedLine> records)
	{
		for(ParsedLine record : records)
		{
			if(!record.used)
			{
				if(record.key.equalsIgnoreCase("SedimentGageName"))
				{
					record.used = true;
					setSedimentGageName(record.value);
				}
				else if(record.key.equalsIgnoreCase("EndSedimentMethod"))
				{
					record.used = true;
					break;
				}
			}
		}

		// The gradation curve then reads its own properties from the same records.
		getSedimentCalc().readProperties(records);
	}

	@Override
	public synchronized void writeSummary(PrintWriter writer)
	{
		super.writeSummary(writer);
		writer.println("     Sediment Gage Name: " + sedimentGageName);
		getSedimentCalc().writeCurveName(writer);
		writer.println("     End Sediment Method:");
	}

	public String getSedimentGageName()
	{
		return sedimentGageName;
	}

	public void setSedimentGageName(String newName)
	{
		// Names compare with the data collator; only a change swaps the GageWatcher and notifies
		// listeners.
		if(!DataUtil.getCollator().equals(newName, sedimentGageName))
		{
			sedimentGageName = newName;
			if(gageWatcher != null)
			{
				gageWatcher.dispose();
				gageWatcher = null;
			}
			if(sedimentGageName != null && sedimentGageName.length() > 0)
			{
				DataEntry entry = ProjectDataRegistry.getGageData().findEntry(sedimentGageName, GageType.SEDIMENT_LOAD);
				if(entry != null)
				{
					gageWatcher = new GageWatcher(this, this, entry);
				}
			}
			notifyLoadListeners();
		}
	}

	@Override
	public void addToModel(DataSource2 dataSource)
	{
		if(sedimentGageName != null && sedimentGageName.length() > 0)
		{
			GageReference reference;
			try
			{
				DataEntry entry = findGage(false);
				if(entry != null)
				{
					reference = new GageReference(dataSource, sedimentGageName, GageType.SEDIMENT_LOAD, entry);
				}
				else
				{
					reference = new GageReference(dataSource, sedimentGageName, GageType.SEDIMENT_LOAD);
				}
			}
			catch(NullPointerException ignore)
			{
				reference = new GageReference(dataSource, sedimentGageName, GageType.SEDIMENT_LOAD);
			}

			dataSource.addItem(reference);
		}
		// The curve's table is registered even when no gage name is set.
		getSedimentCalc().registerTable(dataSource);
	}

	@Override
	public int countMatches(String oldName, String newName, GageType type)
	{
		int count = super.countMatches(oldName, newName, type);
		// A rename of this sediment gage adopts the new name and counts one changed reference; a
		// delete in countMatchesByType clears the name instead.
		if(type.equals(GageType.SEDIMENT_LOAD) && DataUtil.getCollator().equals(oldName, getSedimentGageName()))
		{
			setSedimentGageName(newName);
			count++;
		}
		return count;
	}

	@Override
	public int countMatchesByType(String name, GageType type)
	{
		int count = super.countMatchesByType(name, type);
		if(type.equals(GageType.SEDIMENT_LOAD) && DataUtil.getCollator().equals(name, getSedimentGageName()))
		{
			setSedimentGageName("");
			count++;
		}
		return count;
	}

	@Override
	public int countMatchesData(String oldTable, String newTable, PairedDataType type)
	{
		// Table renames and deletions are handled by the gradation curve, whose count is added to
		// the base count.
		return super.countMatchesData(oldTable, newTable, type) + getSedimentCalc().onTableRenamed(oldTable, newTable, type);
	}

	@Override
	public int countMatchesDataByType(String name, PairedDataType type)
	{
		return super.countMatchesDataByType(name, type) + getSedimentCalc().onTableDeleted(name, type);
	}

	private void notifyLoadListeners()
	{
		notifyListeners();
		List<MethodListener> localListeners;
		synchronized(listeners)
		{
			localListeners = new ArrayList<>(listeners);
		}
		// After the general notification, listeners that are NamedDiverter receive the gage name
		// through setName.
		localListeners.stream().filter(NamedDiverter.class::isInstance).map(NamedDiverter.class::cast).forEach(l -> l.setName(sedimentGageName));
	}

	private void ensureCounts(int grainCount)
	{
		// Both arrays are replaced together when the grain count changes, dropping earlier counts;
		// going from 3 to 4 classes gives two new zeroed arrays of length 4.
		if(eventCounts == null || eventCounts.length != grainCount)
		{
			eventCounts = new int[grainCount];
			loadAmounts = new double[grainCount];
		}
	}

	/**
	 * Called by the SedimentListener when the gradation curve changes.
	 */
	final void refreshLoad()
	{
		notifyListeners();
	}
}
