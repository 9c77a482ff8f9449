package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the host's target, asking it to refresh.
 */
class ActionRelay implements ActionListener
{
	final ActionHost host;

	ActionRelay(ActionHost actionHost)
	{
		this.host = actionHost;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The host's target is looked up on each event, so a target swapped after construction
		// still receives the refresh.
		this.host.target.refresh();
	}
}
