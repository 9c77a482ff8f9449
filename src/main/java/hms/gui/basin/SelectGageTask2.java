/*
 * Selects a gage name in a TemperatureGagePanel's combo box on the event thread and records it as
 * the box's original value, doing nothing once the panel is disposed.
 */
package hms.gui.basin;

class SelectGageTask2 implements Runnable
{
    final String text;

	final TemperatureGagePanel owner;

	SelectGageTask2(TemperatureGagePanel panel, String value)
	{
		owner = panel;
		text = value;
	}

	@Override
	public void run()
	{
		if(owner.disposed)
			return;
		if(text != null && text.length() > 0)
		{
			owner.gageComboBox.setSelectedItem(text);
			owner.gageComboBox.setOriginalValue(text);
			// If the name could not be selected, the no-gage entry replaces it as both the
			// selection and the original value.
			if(owner.gageComboBox.getSelectedItem() == null)
			{
				owner.gageComboBox.setSelectedItem(hms.Messages.getText("SPG_No_TempGage_Name"));
				owner.gageComboBox.setOriginalValue(hms.Messages.getText("SPG_No_TempGage_Name"));
			}
		} else
		{
			owner.gageComboBox.setSelectedItem(hms.Messages.getText("SPG_No_TempGage_Name"));
			owner.gageComboBox.setOriginalValue(hms.Messages.getText("SPG_No_TempGage_Name"));
		}
	}
}
