/*
 * Diversion method that takes the diverted flow from a named flow gage. It keeps the gage name, a
 * data listener on the matching gage entry and counters for the run; validate checks that a name
 * is set and that the gage exists without errors, computeStep reads the gage value for each time
 * step and passes it with the inflow to splitFlow, and reset and reportWarnings clear and report
 * the counters around a run. The gage name is read and written under the inherited lock, and
 * renames or deletions of gages reach it through loadSeries and loadSeriesByName.
 */
package hms.model.basin.diverter;

import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.ModelException2;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.util.DateFormatter;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public class SpecifiedDiverter extends DiversionFlowEvent
{
	private String flowGageName;
	private boolean allowMissing;
	/**
	 * Counts steps whose gage value was missing but allowed and so taken as zero; reported as a
	 * note by reportWarnings and cleared by reset.
	 */
	private int errorCount;
	private int warningCount;
	/**
	 * Listener on the gage entry of flowGageName; null when no name is set or no entry was found.
	 */
	private DiverterDataListener gageWatcher;

	public SpecifiedDiverter(Diversion diverter)
	{
		super(diverter);
		flowGageName = "";
		allowMissing = false;
		gageWatcher = null;
	}

	public SpecifiedDiverter(SpecifiedDiverter method, Diversion diverter)
	{
		super(method, diverter);
		flowGageName = method.flowGageName;
		allowMissing = method.allowMissing;
		gageWatcher = null;
		// Looks the gage up through the source method's listener or the registry and attaches a
		// new listener owned by this copy, so the two methods do not share one.
		if(flowGageName != null && flowGageName.length() > 0)
		{
			DataEntry entry = method.findFlowGage(true);
			if(entry != null)
			{
				gageWatcher = new DiverterDataListener(this, entry);
			}
		}
	}

	@Override
	public void dispose()
	{
		if(gageWatcher != null)
		{
			gageWatcher.dispose();
			gageWatcher = null;
		}

		super.dispose();
	}

	/**
	 * With no listener, gageWatcher is null and the call throws NullPointerException; only then is
	 * the registry searched, and only when searchIfNotFound is true. With a listener, its entry is
	 * returned without a search.
	 */
	private DataEntry findFlowGage(boolean searchIfNotFound)
	{
		DataEntry gage = null;
		try
		{
			gage = gageWatcher.getOwner2();
		}
		catch(NullPointerException ignore)
		{
			if(searchIfNotFound)
			{
				gage = ProjectDataRegistry.getGageData().findEntry(flowGageName, GageType.FLOW_GAGE);
			}
		}

		return gage;
	}

	@Override
	public synchronized void copyFrom(DiversionFlowEvent diversionMethod)
	{
		super.copyFrom(diversionMethod);
		if(diversionMethod instanceof SpecifiedDiverter method)
		{
			setFlowGageName(method.getFlowGageName());
		}
	}

	@Override
	public void attachData(DataSource2 source)
	{
		super.attachData(source);
		// The reference carries the gage entry when one is already known, otherwise only the name
		// and type.
		if(flowGageName != null && flowGageName.length() > 0)
		{
			GageReference reference;
			try
			{
				DataEntry entry = findFlowGage(false);
				if(entry != null)
				{
					reference = new GageReference(source, flowGageName, GageType.FLOW_GAGE, entry);
				}
				else
				{
					reference = new GageReference(source, flowGageName, GageType.FLOW_GAGE);
				}
			}
			catch(NullPointerException ignore)
			{
				reference = new GageReference(source, flowGageName, GageType.FLOW_GAGE);
			}

			source.addItem(reference);
		}
	}

	@Override
	public int validate()
	{
		int count = super.validate();
		if(getFlowGageName() == null || getFlowGageName().length() == 0)
		{
			Object[] params = new Object[]{getBasin().getName()};
			notifyError(44827, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}
		else
		{
			DataEntry flowGage = findFlowGage(true);
			if(flowGage == null)
			{
				Object[] params = new Object[]{getBasin().getName(), getFlowGageName(), getBasin().getRun().getName()};
				notifyError(44825, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				count++;
			}
			else
			{
				// getIndex is taken as the gage's error count: any value above zero reports one
				// error message and adds that count, so 3 raises count by 3.
				int errors = flowGage.getIndex();
				if(errors > 0)
				{
					Object[] params = new Object[]{getBasin().getName()};
					notifyError(44826, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					count += errors;
				}
			}
		}

		return count;
	}

	@Override
	public int loadSeries(String oldName, String newName, GageType gageType)
	{
		int count = super.loadSeries(oldName, newName, gageType);
		// A rename of this flow gage adopts the new name and adds one to the count of changed
		// references; names compare with the data collator.
		if(gageType.equals(GageType.FLOW_GAGE) && DataUtil.getCollator().equals(oldName, getFlowGageName()))
		{
			setFlowGageName(newName);
			count++;
		}

		return count;
	}

	@Override
	public int loadSeriesByName(String name, GageType gageType)
	{
		int count = super.loadSeriesByName(name, gageType);
		// Deleting this flow gage clears the name, so validate will then report that no gage is
		// set.
		if(gageType.equals(GageType.FLOW_GAGE) && DataUtil.getCollator().equals(name, getFlowGageName()))
		{
			setFlowGageName("");
			count++;
		}

		return count;
	}

	public void setAllowMissing(boolean enabled)
	{
		if(allowMissing != enabled)
		{
			allowMissing = enabled;
			getBasin().notifyDiverterSeries();
		}
	}

	/**
	 * The owning diversion's flag of this method: missing flow values are allowed.
	 */
	public void setSpecifiedFlag(boolean enabled)
	{
		setAllowMissing(enabled);
	}

	/**
	 * @return the flow gage name, as the gage panel asks for it
	 */
	public String notifyFlowListeners()
	{
		return getFlowGageName();
	}

	public String getFlowGageName()
	{
		lock.lock();
		try
		{
			return flowGageName;
		}
		finally
		{
			lock.unlock();
		}
	}

	public int setFlowGageName(String name)
	{
		int count = 0;
		lock.lock();
		try
		{
			// Only a real change replaces the listener: the old one is disposed and a new one
			// attached if the registry has a flow gage entry for the name.
			if(DataUtil.getCollator().compare(flowGageName, name) != 0)
			{
				flowGageName = name;
				if(gageWatcher != null)
				{
					gageWatcher.dispose();
					gageWatcher = null;
				}
				if(flowGageName != null && flowGageName.length() > 0)
				{
					DataEntry entry = ProjectDataRegistry.getGageData().findEntry(flowGageName, GageType.FLOW_GAGE);
					if(entry != null)
					{
						gageWatcher = new DiverterDataListener(this, entry);
					}
				}
				count = 1;
			}
		}
		finally
		{
			lock.unlock();
		}

		// Listeners are told after the lock is released, so their callbacks do not run while
		// holding it.
		if(count != 0)
		{
			notifyVolumeListeners();
		}

		return 0;
	}

	@Override
	public synchronized void printDetails(PrintWriter writer)
	{
		super.printDetails(writer);
		writer.println("     Flow Gage: " + flowGageName);
		writer.println("     End Diverter:");
	}

	@Override
	public void readProperties(List<ParsedLine> records)
	{
		super.readProperties(records);

		// Takes FlowGage records not yet used and stops at EndDiverter; marking them used keeps
		// later readers from taking them again.
		for(ParsedLine line : records)
		{
			if(!line.used)
			{
				if(line.key.equalsIgnoreCase("FlowGage"))
				{
					line.used = true;
					setFlowGageName(line.value);
				}
				else if(line.key.equalsIgnoreCase("EndDiverter"))
				{
					line.used = true;
					break;
				}
			}
		}
	}

	@Override
	public void computeStep(TimeStep timeStep)
	{
		DataEntry flowGage = findFlowGage(true);
		if(flowGage == null)
		{
			Object[] params = new Object[]{getBasin().getName(), flowGageName, getBasin().getRun().getName()};
			ErrorProcessor.notifyError(44825, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException2(ErrorProcessor.getMessage(44825, params));
		}
		else
		{
			doubleContainer flowContainer = new doubleContainer();
			// One value for the step interval is read into flowContainer; fewer than one value
			// received is an error that stops the run.
			int received = flowGage.getView().readValues(timeStep.getStartTime(), timeStep.getEndTime(), 2, 0, flowContainer);
			double flow = flowContainer.value;
			if(received < 1)
			{
				Object[] params = new Object[]{flowGageName, getBasin().getName()};
				ErrorProcessor.notifyError(44828, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException2(ErrorProcessor.getMessage(44828, params));
			}
			else
			{
				// -Float.MAX_VALUE marks a missing value
				if(flow == -3.4028234663852886E38)
				{
					if(!allowMissing)
					{
						Object[] params = new Object[]{flowGageName, getBasin().getName()};
						ErrorProcessor.notifyError(44829, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						throw new ModelException2(ErrorProcessor.getMessage(44829, params));
					}
					errorCount++;
					flow = 0.0;
				}
				else if(flow < 0.0)
				{
					flow = 0.0;
				}

				// A missing inflow becomes zero with a warning only when the model allows it;
				// otherwise the run stops with an exception.
				double inflow = getContext().getValueAfter(timeStep);
				if(inflow == -3.4028234663852886E38)
				{
					if(getBasin().getModel().isMissingFlowToZero())
					{
						Object[] params = new Object[]{getBasin().getName(), DateFormatter.formatDateTime(timeStep.getEndTime())};
						ErrorProcessor.notifyError(44834, params, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						inflow = 0.0;
					}
					else
					{
						Object[] params = new Object[]{getBasin().getName(), DateFormatter.formatDateTime(timeStep.getEndTime())};
						ErrorProcessor.notifyError(44833, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						throw new ModelException2(ErrorProcessor.getMessage(44833, params));
					}
				}

				splitFlow(inflow, flow);
			}
		}
	}

	@Override
	public void reportWarnings()
	{
		super.reportWarnings();
		if(errorCount > 0)
		{
			Object[] params = new Object[]{String.valueOf(errorCount), getBasin().getName()};
			ErrorProcessor.notifyError(44830, params, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
		}

		if(warningCount > 0)
		{
			Object[] params = new Object[]{Integer.toString(warningCount), getBasin().getName()};
			ErrorProcessor.notifyError(44832, params, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
	}

	@Override
	public DiversionCapEvent getType()
	{
		return DiversionCapEvent.SPECIFIED;
	}

	@Override
	public void reset()
	{
		super.reset();
		errorCount = 0;
		warningCount = 0;
	}

	@Override
	public void update(TimeStep timeStep, boolean paused)
	{
		// Warns only when paused while the current type differs from the specified type.
		if(paused && getCurrentType() != getType())
		{
			Object[] params = new Object[]{getCurrentType().getDisplayName(), getBasin().getName()};
			notifyError(44833, params, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
	}

	@Override
	public int parseSection(String line, List<ParsedLine> records)
	{
		// A section for another type is consumed whole; for this type the records up to
		// EndDiverter are skipped and the method is made active. Either way the result is 0.
		setCurrentType(DiversionCapEvent.fromLabel(line));
		if(getCurrentType().equals(getType()))
		{
			for(ParsedLine lx : records)
			{
				if(!lx.used)
				{
					if(lx.key.compareToIgnoreCase("EndDiverter") == 0)
					{
						lx.used = true;
						break;
					}
				}
			}

			setActive(true);
			return 0;
		}
		else
		{
			consumeRecords(records);
			return 0;
		}
	}

	@Override
	public int writeSummary(PrintWriter writer)
	{
		super.writeSummary(writer);
		writer.println("  End Diverter:");
		return 0;
	}

	@Override
	protected void notifyChange(Parameter<?> param)
	{
		super.propagate(param);
	}

	private void notifyVolumeListeners()
	{
		getBasin().notifyDiverterSeries();
		// The diversion is notified first, then each DiverterListener5 receives the new name,
		// which it passes on to onBasinChanged.
		getListeners().stream().filter(DiverterListener5.class::isInstance).map(DiverterListener5.class::cast).forEach(listener -> listener.onFlowGageChanged(flowGageName));
	}
}
