/*
 * Listens for changes to the project's gage data and keeps the owning meteorologic model in step
 * with them. When an entry is renamed or removed, it builds a QualityCalcTask and submits it
 * through EventBus.submitPooled, so the model update runs as a pooled task rather than inside the
 * callback. A NullPointerException raised while building or submitting the task is logged as a
 * warning and goes no further.
 */
package hms.model.met;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.util.EventBus;

import java.util.logging.Level;

class ItemListener2 extends GageChangeEvent
{
	public ItemListener2(MetProxy p, DataSource2 ds)
	{
		super(ds);
		owner = p;
	}

	@Override
	public void detach()
	{
		super.detach();
	}

	@Override
	public void onRenamed(String oldName, DataEntry entry)
	{
		try
		{
			// The old name becomes the task's group and the new name its name, so the task takes
			// its replace path when both names are non-empty.
			EventBus.submitPooled(new QualityCalcTask(owner, oldName, entry.getName(), entry.getGageType()));
		}
		catch (NullPointerException  logIt)
		{
			MetProxy.logger.log(Level.WARNING, logIt, logIt::getMessage);
		}
	}

	@Override
	public void onRemoved(DataEntry entry)
	{
		try
		{
			// The three-argument constructor leaves the group empty, which sends the task down its
			// remove path for this name.
			EventBus.submitPooled(new QualityCalcTask(owner, entry.getName(), entry.getGageType()));
		}
		catch (NullPointerException logIt)
		{
			MetProxy.logger.log(Level.WARNING, logIt, logIt::getMessage);
		}
	}

	final MetProxy owner;
}
