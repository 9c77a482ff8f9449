/*
 * Refreshes the main frame's run states and then its run menu, doing nothing unless a project is
 * open and the registry holds a basin record.
 */
package hms.gui.actions2;

import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

final class RefreshRunStatesTask implements Runnable
{
	final MainFrame panel;
	
	RefreshRunStatesTask(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void run()
	{
        if(panel.getProject() == null) {
            return;
        }
        BasinModel3 bm3 = ProjectDataRegistry.getBasinRecord();
        if(bm3 == null) {
            return;
        }
        panel.refreshRunStates();
        panel.refreshRunMenu();
	}
}
