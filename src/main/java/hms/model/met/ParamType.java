/*
 * Receives grid rename and removal callbacks from the grid collection given to the superclass.
 * Each callback builds one MetricCalcTask for the owning proxy and hands it to
 * EventBus.submitPooled instead of updating the model inline.
 */
package hms.model.met;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;
import hms.model.data.grid.DataSetCollection;
import hms.util.EventBus;

import java.util.logging.Level;

/**
 * Turns grid rename and removal events into MetricCalcTask jobs, which update the meteorologic
 * model's references to the grid.
 */
class ParamType extends DataListener
{
	/**
	 * The proxy whose meteorologic model each queued job updates; set once in the constructor.
	 */
	final MetProxy owner;

	public ParamType(MetProxy p, DataSetCollection grids)
	{
		super(grids);
		owner = p;
	}

	@Override
	public void onGridRenamed(String oldName, CropGrid grid)
	{
		try
		{
			// The old name lets the job find existing references; the grid's current name and type
			// go with it.
			EventBus.submitPooled(new MetricCalcTask(owner, oldName, grid.getName(), grid.getType()));
		}
		catch (NullPointerException logIt)
		{
			// A NullPointerException from the event or the job's construction is logged as a
			// warning, so no job is queued and nothing is thrown.
			MetProxy.logger.log(Level.WARNING, logIt, logIt::getMessage);
		}
	}

	@Override
	public void onGridRemoved(CropGrid grid)
	{
		try
		{
			EventBus.submitPooled(new MetricCalcTask(owner, grid.getName(), grid.getType()));
		}
		catch (NullPointerException logIt)
		{
			MetProxy.logger.log(Level.WARNING, logIt, logIt::getMessage);
		}
	}
}
