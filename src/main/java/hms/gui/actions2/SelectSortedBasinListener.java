/*
 * Replaces the selection with the first selected basin element plus the elements collectLinked
 * adds for it, held in a TreeSet ordered by ComponentOrderComparator over that element's model.
 * The model is acquired for the lookup and released in a finally block; with no project or no
 * basin record the selection is cleared.
 */
package hms.gui.actions2;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ComponentOrderComparator;
import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.TreeSet;

final class SelectSortedBasinListener implements ActionListener
{
	final MainFrame panel;
	
	SelectSortedBasinListener(MainFrame panel)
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
                // Only the first selected name is used, and getSelectedNames() must return at
                // least one name, or indexing [0] throws.
                BasinElement2 be2 = bm2.getElement(ProjectDataRegistry.getSelectedNames()[0]);
                // A 2D connection selected on the map is no element: the selection is kept.
                if (be2 == null) {
                    return;
                }
                // The TreeSet keeps the comparator's order and drops any element it ranks equal to
                // one already held, so an element reached twice appears once.
                TreeSet<BasinElement2> collection = new TreeSet<BasinElement2>(new ComponentOrderComparator(be2.getModel()));
                collection.add(be2);
                be2.collectLinked(collection, false, true);
                ProjectDataRegistry.setSelectedItems(collection, MainFrame.class);
            }
            finally {
                // This also runs after the early return above, so the acquired model is released
                // on that path too.
                model.release();
            }
        }
        else {
            ProjectDataRegistry.setSelectedItems((Collection) null, MainFrame.class);
        }
	}
}
