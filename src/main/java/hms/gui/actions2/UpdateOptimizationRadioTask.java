package hms.gui.actions2;

import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinSchematicProperties;
import hms.model.data.ProjectDataRegistry;

final class UpdateOptimizationRadioTask implements Runnable
{
	final MainFrame panel;
	
	UpdateOptimizationRadioTask(MainFrame panel)
	{
		this.panel = panel;
	}
	
	/**
	 * Syncs the two radio items with the basin's extent method, which their listeners set; values
	 * other than 0 (manual) or 1 (elements) leave both unchanged.
	 */
	@Override
	public void run()
    {
        if(panel.getProject() == null) return;

        BasinModel3 bm3 = ProjectDataRegistry.getBasinRecord();
        if(bm3 == null) return;

        // The model is acquired here and released below; an exception in between skips the
        // release.
        BasinModel2 bm2 = bm3.acquireModel();
        BasinSchematicProperties props = bm2.getSchematicProperties();

        if(props.getExtentMethod() == 0) {
            panel.optimizationOffItem.setState(true);
            panel.optimizationOnItem.setState(false);
        }
        else if(props.getExtentMethod() == 1) {
            panel.optimizationOffItem.setState(false);
            panel.optimizationOnItem.setState(true);
        }
        bm3.release();
    }
}
