/*
 * Resets the main frame's tree view each time its action fires; the event object is not read.
 */
package hms.gui.actions2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetTreeListener implements ActionListener
{
	final MainFrame panel;
	
	ResetTreeListener(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent aevt)
	{
		panel.treeView.resetTree();
	}
}
