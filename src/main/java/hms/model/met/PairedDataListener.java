/*
 * Receives paired data rename and removal callbacks from the container given to the superclass.
 * Each callback builds one PatternCalcTask for the owning proxy and hands it to
 * EventBus.submitPooled instead of updating the model inline.
 */
package hms.model.met;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.util.EventBus;

import java.util.logging.Level;

/**
 * Turns paired data rename and removal events into PatternCalcTask jobs, which update the
 * meteorologic model's references to the paired data.
 */
class PairedDataListener extends hms.model.data.PairedDataListener
{
	/**
	 * The proxy whose meteorologic model each queued job updates; set once in the constructor.
	 */
	final MetProxy owner;

	public PairedDataListener(MetProxy p, PairedDataContainer2 container)
	{
		super(container);
		owner = p;
	}

	@Override
	public void onPairedDataRenamed(String oldName, PairedData pairedData)
	{
		try
		{
			// The old name lets the job find existing references; the new pattern name and type go
			// with it.
			EventBus.submitPooled(new PatternCalcTask(owner, oldName, pairedData.getPatternName(), pairedData.getType()));
		}
		catch (NullPointerException logIt)
		{
			// A NullPointerException from the event or the job's construction is logged as a
			// warning, so the callback returns normally and no job is queued.
			MetProxy.logger.log(Level.WARNING, logIt, logIt::getMessage);
		}
	}

	@Override
	public void onPairedDataRemoved(PairedData pairedData)
	{
		try
		{
			// Removal uses the job form that has no new name.
			EventBus.submitPooled(new PatternCalcTask(owner, pairedData.getPatternName(), pairedData.getType()));
		}
		catch (NullPointerException logIt)
		{
			MetProxy.logger.log(Level.WARNING, logIt, logIt::getMessage);
		}
	}
}
