/*
 * Sets a GageEditPanel's interval combo box to match a gage interval given in minutes. run()
 * compares the minutes against eighteen fixed intervals, selects the box item by its position and
 * records that interval's message text as the box's original value. It does nothing once the panel
 * is disposed.
 */
package hms.gui.basin;

import hms.Messages;

/**
 * Selects the interval box item matching the given interval in minutes.
 * Integer.MIN_VALUE selects the 15 minute interval.
 */
class IntervalUpdater2
	implements Runnable
{
	final int minutes;
	final GageEditPanel panel;
	/**
	 * The constructor only stores the panel and the minutes; nothing touches the box until run()
	 * is called.
	 */
	IntervalUpdater2(GageEditPanel target, int gageInterval)
	{
		panel = target;
		minutes = gageInterval;
	}
	public void run()
	{
		/** skip if this panel has been disposed */
		if (panel.disposed)
			return;
		// This branch is checked first and sets the same index 7 and text as the 15 minute branch
		// below, so both inputs leave the box in the same state.
		if (minutes == Integer.MIN_VALUE)
		{
			panel.intervalBox.setSelectedIndex(7);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_15min"));
		}
		else if (minutes == 1)
		{
			// Each branch pairs a position in the box with that interval's message text, so the
			// box items must be in the order 1, 2, 3, 4, 5, 6, 10, 15, 20, 30 minutes, then 1, 2,
			// 3, 4, 6, 8, 12, 24 hours, or the index and the text will disagree.
			panel.intervalBox.setSelectedIndex(0);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_1min"));
		}
		else if (minutes == 2)
		{
			panel.intervalBox.setSelectedIndex(1);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_2min"));
		}
		else if (minutes == 3)
		{
			panel.intervalBox.setSelectedIndex(2);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_3min"));
		}
		else if (minutes == 4)
		{
			panel.intervalBox.setSelectedIndex(3);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_4min"));
		}
		else if (minutes == 5)
		{
			panel.intervalBox.setSelectedIndex(4);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_5min"));
		}
		else if (minutes == 6)
		{
			panel.intervalBox.setSelectedIndex(5);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_6min"));
		}
		else if (minutes == 10)
		{
			panel.intervalBox.setSelectedIndex(6);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_10min"));
		}
		else if (minutes == 15)
		{
			panel.intervalBox.setSelectedIndex(7);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_15min"));
		}
		else if (minutes == 20)
		{
			panel.intervalBox.setSelectedIndex(8);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_20min"));
		}
		else if (minutes == 30)
		{
			panel.intervalBox.setSelectedIndex(9);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_30min"));
		}
		else if (minutes == 60)
		{
			// The hour intervals continue the same sequence: 60 minutes is index 10, 120 is 11,
			// and so on up to 1440 at 17.
			panel.intervalBox.setSelectedIndex(10);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_1hr"));
		}
		else if (minutes == 120)
		{
			panel.intervalBox.setSelectedIndex(11);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_2hr"));
		}
		else if (minutes == 180)
		{
			panel.intervalBox.setSelectedIndex(12);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_3hr"));
		}
		else if (minutes == 240)
		{
			panel.intervalBox.setSelectedIndex(13);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_4hr"));
		}
		else if (minutes == 360)
		{
			panel.intervalBox.setSelectedIndex(14);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_6hr"));
		}
		else if (minutes == 480)
		{
			panel.intervalBox.setSelectedIndex(15);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_8hr"));
		}
		else if (minutes == 720)
		{
			panel.intervalBox.setSelectedIndex(16);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_12hr"));
		}
		else if (minutes == 1440)
		{
			// This is the last branch, so any other value, such as 0, 45 or a negative number
			// other than Integer.MIN_VALUE, leaves both the selection and the original value
			// unchanged.
			panel.intervalBox.setSelectedIndex(17);
			panel.intervalBox.setOriginalValue(Messages.getText("Gage_24hr"));
		}
	}
}
