/*
 * Event-thread task posted by FlowGagePanel.setControlsEnabled(false), carrying the save
 * permission as its flag. The gage combo and chooser button are enabled only when the flag is true
 * and the combo holds more than its leading none entry.
 */
package hms.gui.basin;

class ControlsEnabler3 implements Runnable
{
    final FlowGagePanel owner;

	final boolean enabled;

	ControlsEnabler3(FlowGagePanel owner, boolean enabled)
	{
		this.owner = owner;
		this.enabled = enabled;
	}
	
	@Override
	public void run()
	{
	    if(enabled == true)
	    {
	        if(owner.gageCombo.getModel().getSize() > 1)
	        {
	            owner.gageCombo.setEnabled(true);
	            owner.gageChooserButton.setEnabled(true);
	        }
	        else
	        {
	            owner.gageCombo.setEnabled(false);
	            owner.gageChooserButton.setEnabled(false);
	        }
	    }
	    else
	    {
	        owner.gageCombo.setEnabled(false);
	        owner.gageChooserButton.setEnabled(false);

	    }

	}
}
