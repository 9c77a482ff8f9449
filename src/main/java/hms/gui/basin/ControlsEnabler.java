/*
 * Applies an enabled flag computed earlier to the diversion panel's editable controls on the Swing
 * event thread, with the same rules as the synchronous branch of updateEnabled.
 */
package hms.gui.basin;

import hms.model.basin.Diversion;
import hms.model.basin.diverter.DiversionCapEvent;

/**
 * Set the control enabled state.
 */
class
ControlsEnabler
implements Runnable
{
final boolean enabled;
final DiversionPanel panel;

ControlsEnabler(final DiversionPanel panel, final boolean enabled)
{
	super();
	this.panel   = panel;
	this.enabled = enabled;
}

@Override
public
void run()
{
	if (this.enabled)
	{
		this.panel.connectBox.setEnabled(true);
		this.panel.divertMethodBox.setEnabled(true);
		this.panel.sedimentMethodBox.setEnabled(true);

		// Even when enabled, the max flow and max volume fields stay off while the diverter type
		// is NONE, because apply does not write caps for that type.
		if (((Diversion) this.panel.element).getDiverterType()
				.equals(DiversionCapEvent.NONE))
		{
			this.panel.maxFlowField.setEnabled(false);
			this.panel.maxVolumeField.setEnabled(false);
		}
		else
		{
			this.panel.maxFlowField.setEnabled(true);
			this.panel.maxVolumeField.setEnabled(true);
		}
	}
	else
	{
		this.panel.connectBox.setEnabled(false);
		this.panel.divertMethodBox.setEnabled(false);
		this.panel.sedimentMethodBox.setEnabled(false);
		this.panel.maxFlowField.setEnabled(false);
		this.panel.maxVolumeField.setEnabled(false);
	}
}
}
