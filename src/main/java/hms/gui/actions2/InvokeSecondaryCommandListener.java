/*
 * Calls the main frame's invokeSecondaryCommand each time its action fires; the event object
 * itself is not read.
 */
package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InvokeSecondaryCommandListener implements ActionListener
{
	final MainFrame panel;
	
	InvokeSecondaryCommandListener(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent aevt)
	{
		panel.invokeSecondaryCommand();
	}
}
