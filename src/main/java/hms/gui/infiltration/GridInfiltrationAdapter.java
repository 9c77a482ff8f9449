/*
 * Forwards change events from a gridded dynamic surface to its GridInfiltrationPanel. Each handler
 * ignores the passed value and lets the panel reread the model. The panel detaches the adapter in
 * dispose.
 */
package hms.gui.infiltration;

import hms.ParameterValue;
import hms.model.basin.surface.GriddedDynamicSurface;
import hms.model.basin.surface.SolutionControl;

/**
 * A {@link SolutionControl} for {@link GridInfiltrationPanel}.
 */
class GridInfiltrationAdapter extends SolutionControl
{
	final GridInfiltrationPanel panel;

	GridInfiltrationAdapter(GridInfiltrationPanel panel, GriddedDynamicSurface model)
	{
		super(model);

		this.panel = panel;
	}

	@Override
	public void onSurfaceChanged(ParameterValue value)
	{
		panel.updateSurface();
	}

	@Override
	public void onCapacityGridChanged(String value)
	{
		panel.updateMaxSurface();
	}

	@Override
	public void onInfiltrationLimitChanged()
	{
		// A new limit method rebuilds the combo's items and resets its selection from the model.
		panel.updateInfiltrationMethods();
	}

}
