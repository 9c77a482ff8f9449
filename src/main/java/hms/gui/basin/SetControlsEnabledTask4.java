/*
 * Applies SedimentPanel's enabling rules on the event thread, using a savePermitted value captured
 * when the task was created.
 */
package hms.gui.basin;

class SetControlsEnabledTask4 implements Runnable
{
    final boolean enabled;

	final SedimentPanel panel;

	SetControlsEnabledTask4(SedimentPanel sedimentPanel, boolean savePermitted)
	{
		panel = sedimentPanel;
		enabled = savePermitted;
	}

	@Override
	public void run()
	{
		if(enabled)
		{
			// For example, a project with no sediment-load gages gives a one-item list, so the box
			// and its button are disabled.
			if(panel.sedimentGageBox.getModel().getSize() < 2)
			{
				panel.sedimentGageBox.setEnabled(false);
				panel.sedimentGageButton.setEnabled(false);
			} else
			{
				panel.sedimentGageBox.setEnabled(true);
				panel.sedimentGageButton.setEnabled(true);
			}
			if(panel.gradeCurveBox.getModel().getSize() < 2)
			{
				panel.gradeCurveBox.setEnabled(false);
				panel.gradeCurveButton.setEnabled(false);
			} else
			{
				panel.gradeCurveBox.setEnabled(true);
				panel.gradeCurveButton.setEnabled(true);
			}
		} else
		{
			// Without save permission, all four controls are disabled whatever the list sizes.
			panel.sedimentGageBox.setEnabled(false);
			panel.sedimentGageButton.setEnabled(false);
			panel.gradeCurveBox.setEnabled(false);
			panel.gradeCurveButton.setEnabled(false);
		}
	}
}
