package hms.gui.forecast;

import hms.model.data.DataChangeListener;
import hms.model.project.ComputeSpecification;

import javax.swing.SwingUtilities;

/**
 * Checks on the EDT whether the parameter dialog must close after a compute
 * specification change.
 */
class ComputeSpecListener extends DataChangeListener
{
	//#region class members
	ForecastParamDialog owner;
	final ForecastParamDialog outer;
	//#endregion

	public ComputeSpecListener(ForecastParamDialog outer, ForecastParamDialog owner)
	{
		super();
		this.outer = outer;
		this.owner = owner;
	}
	
	@Override
	public void unregister()
	{
		super.unregister();
		// Only owner is cleared; outer stays set, but close tasks fail on the null owner first.
		owner = null;
	}
	
	@Override
	public void onComputeSpecification(ComputeSpecification cs, Class<?> type)
	{
		// The decision is deferred to the EDT because it reads Swing-side panel state.
		SwingUtilities.invokeLater(new ComputeSpecCloseTask(this, cs));
	}
}
