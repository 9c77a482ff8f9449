/*
 * Sets the depth-area menu's text to the select-point message, tagged with an optional suffix, and
 * refreshes the selection actions when anything is selected.
 */
package hms.gui.actions2;

import hms.Messages;
import hms.model.data.ProjectDataRegistry;

final class SelectPointLabelTask implements Runnable
{
	final MainFrame panel;
	final String suffix;
	
	SelectPointLabelTask(MainFrame panel, String suffix)
	{
		this.panel = panel;
		this.suffix = suffix;
	}
	
	@Override
	public void run()
	{
	    String mesg = Messages.getString("RM_Daa_SelectPoint_L");
	    // A null or empty suffix leaves the plain message, while the suffix "B" appends " [B]" to
	    // it.
	    if(suffix != null && suffix.length() > 0) {
	        mesg = mesg.concat(" [" + suffix + "]");
	    }
	    panel.depthAreaMenu.setText(mesg);

	    // With a selection count of zero, updateSelectionActions is skipped.
	    if(ProjectDataRegistry.getSelectionCount() > 0) {
	        panel.updateSelectionActions();
	    }
	}
}
