/*
 * Mirrors the basin's draw-flow-direction setting in the frame's optimizationCheckItem, skipping
 * the update when no project is open or the registry has no basin record.
 */
package hms.gui.actions2;

import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinSchematicProperties;
import hms.model.data.ProjectDataRegistry;

final class UpdateOptimizationCheckTask implements Runnable
{
	final MainFrame panel;
	
	UpdateOptimizationCheckTask(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void run()
    {
        if(panel.getProject() == null) return;

        BasinModel3 bm3 = ProjectDataRegistry.getBasinRecord();
        if(bm3 == null) return;

        // The model is acquired only after both null checks, so the early returns hold nothing to
        // release.
        BasinModel2 bm2 = bm3.acquireModel();
        BasinSchematicProperties props = bm2.getSchematicProperties();

        // The check state follows isDrawFlowDirection(), so true checks the item and false
        // unchecks it.
        if(props.isDrawFlowDirection()) {
            panel.optimizationCheckItem.setState(true);
        }
        else {
            panel.optimizationCheckItem.setState(false);
        }
        bm3.release();
    }
}
