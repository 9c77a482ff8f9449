/*
 * Enables the optimize buttons only for a project that has an optimization manager, at least one
 * basin and at least one met name.
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.Project;

import java.util.List;

final class UpdateOptimizeButtonsTask implements Runnable
{
	final MainFrame panel;
	
	UpdateOptimizeButtonsTask(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void run()
	{
	    // Both buttons are disabled first, so they stay off on every early return unless the later
	    // checks enable them.
	    panel.optimizeButton.setEnabled(false);
	    panel.optimizeOptionsButton.setEnabled(false);

	    if(panel.getProject() == null || panel.getProject().getOptimizationManager() == null) {
	        return;
	    }

	    Project project = panel.getProject();
	    if(project != null){
	        List basins = project.getBasinNameList();
	        boolean haveBasin = basins.size() >= 1;

	        List mets = project.getMetNameList();
	        boolean haveMet = mets.size() >= 1;

	        // For example, 2 basins with 0 met names leave both buttons off. With both present,
	        // the options button is enabled, and the optimize button also needs
	        // canProjectFilesBeSaved() to return true.
	        if(haveBasin && haveMet) {
	            if(ErrorProcessor.canProjectFilesBeSaved()){
	                panel.optimizeButton.setEnabled(true);
	            }
	            panel.optimizeOptionsButton.setEnabled(true);
	        }
	    }
	}
}
