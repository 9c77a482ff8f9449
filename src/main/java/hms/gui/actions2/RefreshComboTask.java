/*
 * Repopulates the compute combo's list without restoring its selection or notifying the frame.
 */
package hms.gui.actions2;

final class RefreshComboTask implements Runnable
{
	final MainFrame panel;
	
	RefreshComboTask(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void run()
	{
		MainToolbar.populateComputeList(panel.getComputeCombo());
	}
}
