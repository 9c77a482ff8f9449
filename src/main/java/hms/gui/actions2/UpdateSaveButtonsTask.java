/*
 * Sets the Save, Save As and Save All menu items as one group: they are enabled only when a
 * project is open and ErrorProcessor.canProjectFilesBeSaved() returns true.
 */
package hms.gui.actions2;

import hms.ErrorProcessor;

final class UpdateSaveButtonsTask implements Runnable
{
	final MainFrame panel;
	
	UpdateSaveButtonsTask(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void run()
	{
        // With no project the save check is skipped and all three items are disabled.
        if(panel.getProject() == null) {
            panel.saveMenuItem.setEnabled(false);
            panel.saveAsMenuItem.setEnabled(false);
            panel.saveAllMenuItem.setEnabled(false);
        }
        else {
            // An open project whose files cannot be saved also gets all three items disabled.
            if(ErrorProcessor.canProjectFilesBeSaved()) {
                panel.saveMenuItem.setEnabled(true);
                panel.saveAsMenuItem.setEnabled(true);
                panel.saveAllMenuItem.setEnabled(true);
            }
            else {
                panel.saveMenuItem.setEnabled(false);
                panel.saveAsMenuItem.setEnabled(false);
                panel.saveAllMenuItem.setEnabled(false);
            }
        }
	}
}
