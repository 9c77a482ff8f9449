/*
 * Sets the registry's run name to the text of the clicked menu item, with MainFrame.class as the
 * source, so each depth-area item selects the run named like its label.
 */
package hms.gui.actions2;

import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

final class DepthAreaItemListener implements ActionListener
{
	final DepthAreaMenuTask parent;
	
	DepthAreaItemListener(DepthAreaMenuTask parent)
	{
		this.parent = parent;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
        // The event source must be an AbstractButton, or the cast throws ClassCastException.
        AbstractButton item = (AbstractButton) e.getSource();
        ProjectDataRegistry.setRunName(item.getText(), MainFrame.class);
    }
}
