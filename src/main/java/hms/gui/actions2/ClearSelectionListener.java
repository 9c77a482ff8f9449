/*
 * Clears the shared selection in ProjectDataRegistry whenever its action fires, passing null as
 * the items and MainFrame.class as the source of the change.
 */
package hms.gui.actions2;

import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

final class ClearSelectionListener implements ActionListener
{
	final MainFrame panel;
	
	ClearSelectionListener(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent aevt)
	{
		ProjectDataRegistry.setSelectedItems((Collection) null,MainFrame.class);
	}
}
