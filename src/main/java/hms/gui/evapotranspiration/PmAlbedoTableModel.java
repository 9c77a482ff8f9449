/*
 * Two-column table model over MetAlbedoView rows: the subbasin name, which is read-only, and the
 * reference albedo text. Edits go to the row's setter, and the modified state comes from comparing
 * the row's text with its record.
 */
package hms.gui.evapotranspiration;

import hms.Messages;

/**
 * Table model for the table of reference albedos to use in the Penman-Monteith method
 */
public class PmAlbedoTableModel extends EvapTableModel {

	PmAlbedoTableModel(EvapTableModelBuilder builder) {
		super(builder);
	}

	@Override
	void initColumns() {
		columnNames = new String[]{
				Messages.get("GlobalET_Subbasin"),
				Messages.get("GlobalET_PM_Reference_Albedo")
		};
	}

	@Override
	public void setValueAt(Object aValue, final int row, final int column) {
		final MetAlbedoView b = (MetAlbedoView) rows.get(row);
		if (1 == column) {
			// String.valueOf turns any value into text; a null value becomes the string "null".
			b.setReferenceAlbedo(String.valueOf(aValue));
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		final MetAlbedoView b = (MetAlbedoView) rows.get(row);
		if (0 == column) {
			return b.getName();
		} else if (1 == column) {
			return b.getReferenceAlbedo();
		}
		return null;
	}

	@Override
	public boolean isCellModified(int row, int column) {
		final MetAlbedoView b = (MetAlbedoView) rows.get(row);
		if (0 == column) {
			// Subbasin Name
			return false;
		} else if (1 == column) {
			return b.isReferenceAlbedoChanged();
		}
		// Any column index other than 0 or 1 is reported as modified.
		return true;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		//Only column not editable is the subbasin name
		return (0 != columnIndex);
	}
}
