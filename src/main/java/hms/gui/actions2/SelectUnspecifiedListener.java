/*
 * Selects every basin element of type UNSPECIFIED in the registry's basin record, or clears the
 * selection when no project is open or no basin record exists.
 */
package hms.gui.actions2;

import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

final class SelectUnspecifiedListener implements ActionListener
{
	final MainFrame panel;
	
	SelectUnspecifiedListener(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent aevt)
	{
		// Without a project, the selection is set to null rather than left unchanged.
		if(panel.getProject() == null) {
            ProjectDataRegistry.setSelectedItems((Collection) null, MainFrame.class);
            return;
        }

        BasinModel3 model = ProjectDataRegistry.getBasinRecord();
        if(model != null) {
            BasinModel2 bm2 = model.acquireModel();
            try {
                ProjectDataRegistry.setSelectedItems(bm2.getElementsByType(ElementType.UNSPECIFIED), MainFrame.class);
            }
            finally {
                // The finally block releases the model after acquireModel even if setSelectedItems
                // throws.
                model.release();
            }
        }
        else {
            ProjectDataRegistry.setSelectedItems((Collection) null, MainFrame.class);
        }
	}
}
