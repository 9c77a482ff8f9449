/*
 * Switches the main frame to view mode 6 when its action fires, passing that fixed number to
 * setViewMode.
 */
package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewMode6Listener implements ActionListener
{
	final MainFrame panel;
	
	ViewMode6Listener(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent aevt)
	{
        panel.setViewMode(6);
	}
}
