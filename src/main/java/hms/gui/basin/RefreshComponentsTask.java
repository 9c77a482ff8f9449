/*
 * Rebuilds the tail of a TemperatureGagePanel on the event thread. It removes every component
 * after the first 27, re-adds the beta-zero row only while a real gage is selected, and then lays
 * the panel out again.
 */
package hms.gui.basin;

import javax.swing.JButton;

class RefreshComponentsTask implements Runnable
{
    final TemperatureGagePanel owner;

	RefreshComponentsTask(TemperatureGagePanel panel)
	{
		owner = panel;
	}

	@Override
	public void run()
	{
		if(owner.disposed)
			return;
		int count = owner.getComponentCount();
		int maxValue = 27;
		// drop the optional row that follows the fixed components
		if(count > maxValue)
		{
			// Removing index 27 repeatedly trims from the end back to it; for example, 30
			// components give three removals and leave 27.
			for(int i = count; i > maxValue; i--)
				owner.remove(maxValue);

		}
		String selection = (String)owner.gageComboBox.getSelectedItem();
		if(selection.compareTo(hms.Messages.getText("SPG_No_TempGage_Name")) != 0)
		{
			owner.add(owner.betaZeroLabel);
			owner.add(owner.betaZeroField);
			JButton padding = new JButton();
			padding.setVisible(false);
			owner.add(padding);
		}
		owner.invalidate();
		owner.validate();
		owner.repaint();
	}
}
