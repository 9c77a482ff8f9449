/*
 * Switches the main frame to view mode 9 when its action fires, passing that fixed number to
 * setViewMode.
 */
package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewMode9Listener implements ActionListener
{
	final MainFrame panel;
	
	ViewMode9Listener(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent aevt)
	{
        panel.setViewMode(9);
	}
}
