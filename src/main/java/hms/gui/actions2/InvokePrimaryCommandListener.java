/*
 * Calls the main frame's invokePrimaryCommand each time its action fires; the event object itself
 * is not read.
 */
package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InvokePrimaryCommandListener implements ActionListener
{
	final MainFrame panel;
	
	InvokePrimaryCommandListener(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent aevt)
	{
		panel.invokePrimaryCommand();
	}
}
