package hms.gui.basin;

/**
 * Reloads the head discharge pump panel from its element on the event thread.
 */
class PumpRefreshTask implements Runnable
{
	final HeadDischargePumpPanel panel;

	PumpRefreshTask(HeadDischargePumpPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run()
	{
		if (panel.disposed)
			return;
		panel.reload();
	}
}
