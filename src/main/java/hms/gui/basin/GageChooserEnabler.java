/*
 * Queued by updateEnabled when it is not forced: on the event thread it enables the gage combo and
 * chooser button together only when enabled is true and the list holds more than the None entry,
 * and otherwise disables both.
 */
package hms.gui.basin;

class GageChooserEnabler implements Runnable
{
	final boolean enabled;
	final FlowGageChooserPanel panel;

	GageChooserEnabler(FlowGageChooserPanel h, boolean z)
	{
		panel = h;
		enabled = z;
	}


	@Override
	public void run()
	{
		if (enabled) {
			if (panel.gageCombo.getModel().getSize() > 1) {
				panel.gageCombo.setEnabled(true);
				panel.chooserButton.setEnabled(true);
			}
			else {
				panel.gageCombo.setEnabled(false);
				panel.chooserButton.setEnabled(false);
			}
		}
		else {
			panel.gageCombo.setEnabled(false);
			panel.chooserButton.setEnabled(false);
		}
	}
}
