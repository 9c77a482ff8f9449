package hms.gui.basin;

/**
 * Sets the enabled state of a panel's controls on the event thread: the uncertainty analysis
 * panel or the element options panel, whichever queued it.
 */
class SetControlsEnabledTask implements Runnable
{
	final BasePanel panel;
	final boolean savePermitted;

	SetControlsEnabledTask(UncertaintyAnalysisPanel panel, boolean savePermitted) {
		this.panel = panel;
		this.savePermitted = savePermitted;
	}

	SetControlsEnabledTask(ElementOptionsPanel panel, boolean savePermitted) {
		this.panel = panel;
		this.savePermitted = savePermitted;
	}

	@Override
	public void run()
	{
		if (panel.disposed)
			return;
		// The immediate branch reads the save permission again and sets every control from it.
		if (panel instanceof UncertaintyAnalysisPanel analysisPanel)
			analysisPanel.setControlsEnabled(true);
		else if (panel instanceof ElementOptionsPanel optionsPanel)
			optionsPanel.setControlsEnabled(true);
	}
}
