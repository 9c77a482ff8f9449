/*
 * Passes any action event on to the main frame's forwardAs method; the event object itself is not
 * read.
 */
package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardAsListener implements ActionListener
{
	final MainFrame panel;
	
	ForwardAsListener(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent aevt)
	{
        panel.forwardAs();
	}
}
