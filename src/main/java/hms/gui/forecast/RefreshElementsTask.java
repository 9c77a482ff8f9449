package hms.gui.forecast;

import java.awt.Component;

import hms.model.basin.CalibrationVariable;

/**
 * This class removes the {@link ConfigurableTable} of a calibration variable
 * from the zone configuration panel on the AWT event queue and resizes the
 * remaining tables to a common width.
 */
class RefreshElementsTask implements Runnable {

	final CalibrationVariable variable;
	final ZoneConfigPanel owner;

	/**
	 * @param owner
	 *            Zone configuration panel.
	 * @param variable
	 *            Calibration variable whose table is removed.
	 */
	RefreshElementsTask(ZoneConfigPanel owner, CalibrationVariable variable) {
		this.owner = owner;
		this.variable = variable;
	}

	/**
	 * This method removes the table of the calibration variable and resizes the
	 * remaining tables.
	 */
	@Override
	public void run() {
		// Find and remove the table for the provided variable
		Component[] tables = owner.pointPanel.getComponents();
		// row stays pointing at the matched table because the loop breaks on a match, so the
		// detach below hits the removed table.
		Component table = null;
		ElementRow row = null;
		for (int i = 0; i < tables.length; i++) {
			try {
				row = (ElementRow) tables[i];
				if (row.getVariable().equals(variable)) {
					table = tables[i];
					break;
				}

			} catch (ClassCastException cce) {
				; // not a ConfigurableTable, so no problem
			}
		}
		// With no matching table, nothing is removed, but the remaining tables are still resized.
		if (table != null) {
			// Remove the table and refresh the panel
			owner.pointPanel.remove(table);
			row.detach();
			owner.pointPanel.revalidate();
			owner.pointPanel.repaint();
		}

		// Find the widest zone table
		int width = 0;
		tables = owner.pointPanel.getComponents();
		for (int i = 0; i < tables.length; i++) {
			try {
				row = (ElementRow) tables[i];
				if (width < row.measureLabelWidth())
					width = row.measureLabelWidth();
			} catch (ClassCastException cce) {
				; // not a ConfigurableTable, so no problem
			}
		}
		// Resize all zone tables to this width. Doesn't harm if it is already
		// the widest table
		tables = owner.pointPanel.getComponents();
		for (int i = 0; i < tables.length; i++) {
			try {
				row = (ElementRow) tables[i];
				row.setLabelWidth(width);
				row.revalidate();
				row.repaint();
			} catch (ClassCastException cce) {
				; // not a ConfigurableTable, so no problem
			}
		}
	}
}
