package hms.gui.basin;

import hms.Messages;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Replaces the elevation label with one that shows the given units in
 * parentheses after the label text.
 */
class ElevationLabelUpdater
	implements Runnable
{
	final String elevation;
	final GageEditPanel panel;
	ElevationLabelUpdater(GageEditPanel target, String elevUnits)
	{
		panel = target;
		elevation = elevUnits;
	}
	public void run()
	{
		/** skip if this panel has been disposed */
		if (panel.disposed)
			return;
		try {
			String text = Messages.getText("Gage_Elev_L");
			// With units "m", the label reads the Gage_Elev_L text followed by " (m)".
			String units = " (" + elevation + ")";
			text = text.concat(units);
			// A new JLabel is assigned, not added. It appears only when GagePanelRebuilder next
			// adds elevationLabel to the panel.
			panel.elevationLabel = new JLabel(text);
			panel.elevationLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
			panel.elevationLabel.setToolTipText(Messages.getText("Gage_Elev_TT"));
			panel.invalidate();
			panel.validate();
			panel.repaint();
		} catch (NullPointerException npe) {}
	}
}
