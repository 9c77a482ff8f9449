package hms.gui.basin;

/**
 * Selects the stored curve in the head discharge pump panel on the event thread.
 */
class SelectRatingTask implements Runnable
{
	final HeadDischargePumpPanel panel;
	final String curve;

	SelectRatingTask(HeadDischargePumpPanel panel, String curve) {
		this.panel = panel;
		this.curve = curve;
	}

	@Override
	public void run()
	{
		if (panel.disposed)
			return;
		// The immediate branch selects the pump's curve, or "none" when it is not listed.
		panel.selectRating(true);
	}
}
