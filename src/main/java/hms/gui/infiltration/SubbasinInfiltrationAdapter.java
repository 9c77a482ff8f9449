/*
 * Forwards subbasin change events to its SubbasinInfiltrationPanel. Each handler drops the passed
 * value and has the panel reread the model. The panel detaches the adapter in dispose.
 */
package hms.gui.infiltration;

import hms.ParameterValue;
import hms.model.basin.surface.SubbasinElement;
import hms.model.basin.surface.SubbasinListener;

/**
 * A {@link SubbasinListener} for {@link SubbasinInfiltrationPanel}.
 */
class SubbasinInfiltrationAdapter extends SubbasinListener
{
	final SubbasinInfiltrationPanel panel;

	SubbasinInfiltrationAdapter(SubbasinInfiltrationPanel panel, SubbasinElement model)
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
	public void onMaxSurfaceChanged(ParameterValue value)
	{
		panel.updateMaxSurface();
	}

	@Override
	public void onInfiltrationLimitChanged()
	{
		// A changed limit method rebuilds the combo's items and resets its selection.
		panel.updateInfiltrationMethods();
	}

}
