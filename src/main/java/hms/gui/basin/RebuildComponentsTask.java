package hms.gui.basin;

/**
 * Lays out a reservoir editor's rows again on the event thread: the breach editor or the dam
 * top editor, whichever queued it.
 */
class RebuildComponentsTask implements Runnable
{
	final ElementEditorBase panel;
	RebuildComponentsTask(BreachEditPanel panel) {
		this.panel = panel;
	}
	RebuildComponentsTask(DamTopEditor panel) {
		this.panel = panel;
	}
	@Override
	public void run()
	{
		// Checked when the task runs, so a run after disposal leaves the panel untouched.
		if (panel.disposed)
			return;
		if (panel instanceof BreachEditPanel breachPanel)
			breachPanel.layoutComponents(true);
		else if (panel instanceof DamTopEditor damTopPanel)
			damTopPanel.rebuildComponents(true);
	}
}
