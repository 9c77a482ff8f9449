/*
 * Turns off the frame's optimize button together with its options button, without checking any
 * project state first.
 */
package hms.gui.actions2;

final class DisableOptimizeButtonsTask implements Runnable
{
	final MainFrame panel;
	
	DisableOptimizeButtonsTask(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void run()
	{
	    panel.optimizeButton.setEnabled(false);
	    panel.optimizeOptionsButton.setEnabled(false);
	}
}
