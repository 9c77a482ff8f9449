package hms.gui.basin;

import hms.Messages;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Replaces the reference height label with one that shows the given units in
 * parentheses after the label text.
 */
class RefHeightLabelUpdater
	implements Runnable
{
	final String refHeight;
	final GageEditPanel panel;
	RefHeightLabelUpdater(GageEditPanel target, String heightUnits)
	{
		panel = target;
		refHeight = heightUnits;
	}
	public void run()
	{
		/** skip if this panel has been disposed */
		if (panel.disposed)
			return;
		try {
			String text = Messages.getText("Gage_RefHeight_L");
			// With units "m", the label reads the Gage_RefHeight_L text followed by " (m)".
			String units = " (" + refHeight + ")";
			text = text.concat(units);
			// A new JLabel is assigned, not added. It appears only when GagePanelRebuilder next
			// adds refHeightLabel to the panel.
			panel.refHeightLabel = new JLabel(text);
			panel.refHeightLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
			panel.refHeightLabel.setToolTipText(Messages.getText("Gage_RefHeight_TT"));
			panel.invalidate();
			panel.validate();
			panel.repaint();
		} catch (NullPointerException npe) {}
	}
}
