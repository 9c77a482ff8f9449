package hms.gui.basin;

import hms.Messages;
import hms.model.data.gage.GageType;

import javax.swing.JButton;

/**
 * This rebuilds the GagePanel to match the selected entry type and the gage
 * type. Every component after the first nine is removed, then the DSS rows
 * (for DSS entry types), the units and interval rows, the rows belonging to
 * the gage type and the coordinate rows are added back.
 */
class GagePanelRebuilder
	implements Runnable
{
	/** the target to be rebuilt */
	final GageEditPanel panel;
	/**
	 * Creates a new refresher responsible for restoring the graphical
	 * arrangement of the GagePanel.
	 */
	GagePanelRebuilder(GageEditPanel target)
	{
		panel = target;
	}
	public void run()
	{
		/** skip if this panel has been disposed */
		if (panel.disposed)
			return;
		// The first nine components are kept and everything after them is rebuilt. Removing index
		// 9 repeatedly shifts the tail down, so num - 9 removals are needed; for example, 24
		// components leave 9.
		int num = panel.getComponentCount();
		if (num > 9)
		{
			for (int i = num; i > 9; i--)
			{
				panel.remove(9);
			}
		}
		// The layout is chosen by the localized text of the selection, so it must match the
		// strings EntryTypeUpdater puts in the box. The DSS rows appear only for external and
		// modifiable DSS.
		String entryType = (String) panel.entryTypeBox.getSelectedItem();
		if (entryType.compareTo(Messages.getText("Gage_EntryType_External")) == 0
		    || entryType.compareTo(Messages.getText("Gage_EntryType_Modifiable")) == 0)
		{
			panel.add(panel.dssFileLabel);
			panel.add(panel.dssFileField);
			panel.add(panel.dssFileButton);
			panel.add(panel.dssPathLabel);
			panel.add(panel.dssPathField);
			panel.add(panel.dssPathButton);
		}
		panel.add(panel.unitsLabel);
		panel.add(panel.unitsBox);
		// Invisible buttons fill the third cell of rows that have no button. This keeps each row
		// at three components so the later rows line up.
		JButton unit_filler = new JButton();
		unit_filler.setVisible(false);
		panel.add(unit_filler);

		panel.add(panel.intervaLabel);
		panel.add(panel.intervalBox);
		JButton time_filler = new JButton();
		time_filler.setVisible(false);
		panel.add(time_filler);

		// Gage types not listed here add no extra rows.
		GageType gageType = panel.gage.getGageType();
		if (gageType.equals(GageType.TEMPERATURE_GAGE))
		{
			panel.add(panel.elevationLabel);
			panel.add(panel.elevationField);
			JButton first_filler = new JButton();
			first_filler.setVisible(false);
			panel.add(first_filler);
			panel.add(panel.refHeightLabel);
			panel.add(panel.refHeightField);
			JButton second_filler = new JButton();
			second_filler.setVisible(false);
			panel.add(second_filler);
		}
		else if (gageType.equals(GageType.AIR_PRESSURE))
		{
			panel.add(panel.elevationLabel);
			panel.add(panel.elevationField);
			JButton first_filler = new JButton();
			first_filler.setVisible(false);
			panel.add(first_filler);
		}
		else if (gageType.equals(GageType.WINDSPEED))
		{
			panel.add(panel.refHeightLabel);
			panel.add(panel.refHeightField);
			JButton first_filler = new JButton();
			first_filler.setVisible(false);
			panel.add(first_filler);
		}
		else if (gageType.equals(GageType.HUMIDITY))
		{
			panel.add(panel.elevationLabel);
			panel.add(panel.elevationField);
			JButton first_filler = new JButton();
			first_filler.setVisible(false);
			panel.add(first_filler);
			panel.add(panel.refHeightLabel);
			panel.add(panel.refHeightField);
			JButton second_filler = new JButton();
			second_filler.setVisible(false);
			panel.add(second_filler);
		}
		else if (gageType.equals(GageType.FLOW_GAGE))
		{
			panel.add(panel.stationIdLabel);
			panel.add(panel.stationIdField);
			JButton first_filler = new JButton();
			first_filler.setVisible(false);
			panel.add(first_filler);
		}
		// Coordinate rows always come last, after the rows for the gage type.
		panel.addCoordinateRows();
		panel.updateDssPathButton();
		// Components were swapped, so the layout is invalidated and validated again before the
		// repaint.
		panel.invalidate();
		panel.validate();
		panel.repaint();
	}
}
