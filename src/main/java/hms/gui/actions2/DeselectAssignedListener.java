/*
 * Selects the basin's UNSPECIFIED elements except those returned by
 * ProjectDataRegistry.getBasinArray(), and clears the selection instead when no project is open or
 * no basin record exists. The model is acquired for the query and released in a finally block.
 */
package hms.gui.actions2;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

final class DeselectAssignedListener implements ActionListener
{
	final MainFrame panel;
	
	DeselectAssignedListener(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent aevt)
	{
		if(panel.getProject() == null) {
            ProjectDataRegistry.setSelectedItems((Collection) null, MainFrame.class);
            return;
        }

        BasinModel3 model = ProjectDataRegistry.getBasinRecord();
        if(model != null) {
            BasinModel2 bm2 = model.acquireModel();
            try {
                List<BasinElement2> bunch = bm2.getElementsByType(ElementType.UNSPECIFIED);
                // This takes a set difference: if the type query yields A, B and C and the array
                // holds B, the selection becomes A and C. removeAll needs the returned list to be
                // modifiable.
                bunch.removeAll(Arrays.asList(ProjectDataRegistry.getBasinArray()));
                ProjectDataRegistry.setSelectedItems(bunch, MainFrame.class);
            }
            finally {
                // This runs even if the query or the selection update throws, keeping acquire and
                // release paired.
                model.release();
            }
        }
        else {
            ProjectDataRegistry.setSelectedItems((Collection) null, MainFrame.class);
        }
	}
}
