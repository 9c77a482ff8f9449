package hms.gui.basin;

/**
 * Reloads the curve lists of the head discharge pump panel after the project's stage-flow
 * tables changed, keeping the pump's selections.
 */
class TableChangedTask implements Runnable
{
	final HeadDischargePumpPanel panel;

	TableChangedTask(HeadDischargePumpPanel panel) {
		this.panel = panel;
	}

	@Override
	public void run()
	{
		if (panel.disposed)
			return;
		panel.loadHeadCurves();
		panel.loadRatingCurves();
		panel.loadTailwaterCurves();
		panel.selectHeadCurve(true);
		panel.selectRating(true);
		panel.selectTailwater(true);
		// The lists may have changed size, which decides whether the curve boxes are enabled.
		panel.setFieldsEnabled(true);
	}
}
