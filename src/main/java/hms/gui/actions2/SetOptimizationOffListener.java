/*
 * Sets the open basin's schematic extent method to 0 when a project is open, acquiring the model
 * for the change and releasing it afterwards.
 */
package hms.gui.actions2;

import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SetOptimizationOffListener implements ActionListener
{
	final MainFrame panel;
	
	SetOptimizationOffListener(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent aevt)
	{
        if(MainToolbar.hasOpenProject())
        {
            BasinModel3 bm3 = panel.getOpenBasin();
            BasinModel2 bm2 = bm3.acquireModel();
            // UpdateOptimizationRadioTask shows the value 0 by checking optimizationOffItem and
            // unchecking optimizationOnItem.
            bm2.getSchematicProperties().setExtentMethod(0);
            bm3.release();
        }
	}
}
