package hms.gui.basin;

/**
 * Lays out the trigger rows of the breach editor again on the event thread. The layout reads the
 * trigger method from the combo when it runs; the method passed in is the one selected when the
 * task was queued.
 */
class RebuildTriggerFieldsTask implements Runnable
{
	final BreachEditPanel panel;
	final String triggerMethod;
	RebuildTriggerFieldsTask(BreachEditPanel panel, String triggerMethod) {
		this.panel = panel;
		this.triggerMethod = triggerMethod;
	}
	@Override
	public void run()
	{
		// Checked when the task runs, so a run after disposal leaves the panel untouched.
		if (panel.disposed)
			return;
		panel.layoutTriggerFields(true);
	}
}
