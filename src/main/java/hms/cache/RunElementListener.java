package hms.cache;

import hec.heclib.util.HecTime;

import hms.model.blend.Forecast;
import hms.model.blend.NoOpRunListener;
import hms.model.project.SimulationVariant;
import hms.util.EventBus;

import java.util.List;

/**
 * Listens to a run and forwards its changes to the run manager.
 *
 */
public class RunElementListener extends NoOpRunListener
{
	/**
	 * Package-private so the queued tasks can reach the manager through owner.owner.
	 */
	ForecastRunManager owner;

	/**
	 * The run listened to, read by the queued tasks.
	 */
	final Forecast forecast;

	/**
	 * Creates a new listener on a run.
	 * @param alt The run to listen to.
	 * @param owner The manager to forward changes to.
	 */
	public RunElementListener(Forecast alt, ForecastRunManager owner)
	{
		super(alt);
		this.forecast = alt;
		this.owner = owner;
	}

	/**
	 * Unregister listeners, releases references.
	 */
    @Override
	public void detach()
    {
    	// Clearing owner drops this listener's hold on the manager.
    	super.detach();
    	this.owner = null;
    }

	/**
	 * Called when the last-modified time of the run changes.
	 */
	@Override public void onLastModifiedChanged(HecTime d)
	{
		// The time is copied before queueing, so the task keeps the value seen now even if the
		// caller later changes its HecTime.
		HecTime date = new HecTime(d);
		EventBus.submitPooled(new RunTimeChangedTask(this, date));
	}

	/**
	 * Called when the input of the run changes.
	 */
	@Override public void onInputChanged()
	{
		// The manager's handling runs on the pool rather than on the notifying thread.
		EventBus.submitPooled(new RunCreatedTask(this));
	}

	/**
	 * Called when the last execution time of the run changes.
	 */
	@Override public void onLastExecutionChanged(HecTime d)
	{
		HecTime date = new HecTime(d);
		EventBus.submitPooled(new RunUpdatedTask(this, date));
		
	}
	
	/**
	 * Called when the status of a compute variant changes.
	 */
	@Override public void onStatusChanged(SimulationVariant variant, HecTime d)
	{
		SimulationVariant datasetName = variant;
		HecTime date = new HecTime(d);
		// Both the variant and a copy of the time are passed so the task refreshes just that
		// compute.
		EventBus.submitPooled(new RunStatusChangedTask(this, datasetName, date));
	}

	/**
	 * Called when the runs change.
	 */
	@Override public void onNamesChanged(List<String> runs)
	{
		EventBus.submitPooled(new RunsChangedTask(this));
	}
}
