package hms.gui.forecast;

import hms.model.data.DataChangeListener;
import hms.model.project.ComputeSpecification;

import javax.swing.SwingUtilities;

/**
 * Checks on the EDT whether the owning panel must close after a compute
 * specification change.
 */
class ComputeSpecListener2 extends DataChangeListener
{
	//#region class members
	ForecastPanelBase owner;
	final ForecastPanelBase outer;
	//#endregion

	public ComputeSpecListener2(ForecastPanelBase outer, ForecastPanelBase owner)
	{
		super();
		this.outer = outer;
		this.owner = owner;
	}
	
	@Override
	public void unregister()
	{
		super.unregister();
		// Only owner is cleared; a task already queued then throws on owner.owner and the
		// exception is swallowed.
		owner = null;
	}
	
	@Override
	public void onComputeSpecification(ComputeSpecification cs, Class<?> type)
	{
		// The close decision runs later on the EDT, so the panel may have closed in the meantime.
		SwingUtilities.invokeLater(new ComputeSpecCloseTask2(this, cs));
	}
}
