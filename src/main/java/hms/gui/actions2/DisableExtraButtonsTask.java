/*
 * Disables the frame's extra button and its options button together, leaving all other controls as
 * they are.
 */
package hms.gui.actions2;

final class DisableExtraButtonsTask implements Runnable
{
	final MainFrame panel;
	
	DisableExtraButtonsTask(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void run()
	{
	    panel.extraButton.setEnabled(false);
	    panel.extraOptionsButton.setEnabled(false);
	}
}
