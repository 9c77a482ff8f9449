/*
 * Disables the frame's auxiliary button together with its options button, leaving all other
 * controls unchanged.
 */
package hms.gui.actions2;

final class DisableAuxiliaryButtonsTask implements Runnable
{
	final MainFrame panel;
	
	DisableAuxiliaryButtonsTask(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void run()
	{
	    panel.auxiliaryButton.setEnabled(false);
	    panel.auxiliaryOptionsButton.setEnabled(false);
	}
}
