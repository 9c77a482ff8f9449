package hms.gui.forecast;

import java.awt.Component;

/**
 * Refreshes every row of the computation point dialog from its calibration variable.
 */
class GateOpeningPanel implements Runnable
{
	final ZoneConfigPanel owner;

	GateOpeningPanel(ZoneConfigPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		if (owner.pointPanel == null) return;
		for (Component component : owner.pointPanel.getComponents())
		{
			if (component instanceof ElementRow) ((ElementRow) component).refreshFromValue();
		}
	}
}
