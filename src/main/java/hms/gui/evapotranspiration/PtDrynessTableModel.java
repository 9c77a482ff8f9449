/*
 * Two-column table model over MetDrynessView rows: the subbasin name, which is read-only, and the
 * dryness coefficient text. The modified state comes from comparing the row's text with its
 * record.
 */
package hms.gui.evapotranspiration;

/**
 * Table model for Priestley-Taylor Dryness information
 */
public class PtDrynessTableModel extends EvapTableModel {

	public PtDrynessTableModel(final EvapTableModelBuilder builder) {
		super(builder);
	}

	@Override
	void initColumns() {
		columnNames = new String[]{
				hms.Messages.get("GlobalET_Subbasin"),
				hms.Messages.get("GlobalET_PT_Dryness_Coefficient")
		};
	}

	@Override
	public void setValueAt(Object aValue, final int row, final int column) {
		final MetDrynessView b = (MetDrynessView) rows.get(row);

		if (1 == column) {
			// String.valueOf turns any value into text; a null value becomes "null".
			b.setDrynessCoefficient(String.valueOf(aValue));
		}

	}

	@Override
	public Object getValueAt(int row, int column) {
		final MetDrynessView b = (MetDrynessView) rows.get(row);

		if (0 == column) {
			return b.getName();
		} else if (1 == column) {
			return b.getDrynessCoefficient();
		}
		return null;
	}

	@Override
	public boolean isCellModified(int row, int column) {
		final MetDrynessView b = (MetDrynessView) rows.get(row);

		if (0 == column) {
			// Subbasin Name
			return false;
		} else if (1 == column) {
			return b.isDrynessCoefficientChanged();
		}
		// Any column index other than 0 or 1 is reported as modified.
		return true;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return (0 != columnIndex);
	}
}
