package hms.gui.basin;

/**
 * Selects the pump diverter's rating and tailwater curves after they changed in the model.
 */
class CurveChangedTask implements Runnable
{
	final HeadDischargePumpPanel panel;

	CurveChangedTask(HeadDischargePumpPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run()
	{
		if (panel.disposed)
			return;
		panel.selectRating(true);
		panel.selectTailwater(true);
	}
}
