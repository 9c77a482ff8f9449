/*
 * Rebuilds the depth-area menu from the current compute specification: each analysis point of a
 * depth-area analysis becomes one menu item whose listener sets the run name to that point's name.
 * The menu is enabled only when it ends up with items.
 */
package hms.gui.actions2;

import hms.model.analysis.AnalysisPoint;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;

final class DepthAreaMenuTask implements Runnable
{
	final MainFrame panel;
	
	DepthAreaMenuTask(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void run()
    {
        // The menu is emptied first, so items from an earlier specification never remain alongside
        // the new ones.
        panel.depthAreaMenu.removeAll();
        JMenuItem mi = null;

        ComputeSpecification dacs = ProjectDataRegistry.getComputeSpec();
        // The cast to DepthAreaAnalysis relies on this type check. For a null specification or any
        // other type the menu stays empty and is disabled; with three analysis points it gets
        // three items and is enabled.
        if(dacs != null && dacs.getType().equals(ComputeType.DEPTH_AREA)) {
            List analysisPoints = ((DepthAreaAnalysis) dacs).getAnalysisPoints();
            for (Iterator it = analysisPoints.iterator(); it.hasNext();) {
                AnalysisPoint ap = (AnalysisPoint) it.next();
                mi = new JMenuItem(ap.getName());
                mi.addActionListener(new DepthAreaItemListener(this));
                panel.depthAreaMenu.add(mi);
            }
        }

        // Enable the menu if there are analysis points to select
        if (panel.depthAreaMenu.getItemCount()>0) {
            panel.depthAreaMenu.setEnabled(true);
        }
        else {
            panel.depthAreaMenu.setEnabled(false);
        }
    }
}
