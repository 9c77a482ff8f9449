package hms.gui.basin;

/**
 * Shows the reservoir's current name in the breach editor on the event thread.
 */
class RefreshElementNameTask implements Runnable
{
	final BreachEditPanel panel;
	RefreshElementNameTask(BreachEditPanel panel) {
		this.panel = panel;
	}
	@Override
	public void run()
	{
		if (panel.disposed)
			return;
		panel.nameValue.setText(panel.reservoir.getName());
	}
}
