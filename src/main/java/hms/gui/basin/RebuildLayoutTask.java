package hms.gui.basin;

/**
 * Lays the head discharge pump panel out again on the event thread.
 */
class RebuildLayoutTask implements Runnable
{
	final HeadDischargePumpPanel panel;

	RebuildLayoutTask(HeadDischargePumpPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run()
	{
		if (panel.disposed)
			return;
		panel.rebuildLayout(true);
	}
}
