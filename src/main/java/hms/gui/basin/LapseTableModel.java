/*
 * Extends the gage assignment model with a column count chosen by the caller and a third column
 * holding each row's lapse rate. Rows are built as LapseRateGageRow, so the casts in the column-2
 * accessors hold. Other columns fall back to the base model.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;

import java.util.Arrays;

public class LapseTableModel extends GageAssignmentTableModel {
	private final int columnCount;

	LapseTableModel(MetModel met, MetComponentType2 metSource, int columnCount) {
		super(met, metSource);
		this.columnCount = columnCount;
	}

	@Override
	void addRows(SubbasinMet[] subbasins) {
		// This override runs from the base constructor before columnCount is assigned, so it must
		// not depend on that field.
		Arrays.stream(subbasins).map(subbasin -> subbasin.getComponent(metSource)).forEach(component -> rows.add(new LapseRateGageRow(component)));
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public String getColumnName(int column) {
		if (column == 2) {
			return Messages.getText("Gage_Lapse_Heading");
		}
		return super.getColumnName(column);
	}

	@Override
	public Object getValueAt(int row, int column) {
		if (column == 2) {
			LapseRateGageRow gage = (LapseRateGageRow) rows.get(row);
			return gage.getLapseRate();
		}
		return super.getValueAt(row, column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (column == 2) {
			LapseRateGageRow gage = (LapseRateGageRow) rows.get(row);
			// The value is stored as text through String.valueOf and is checked only when
			// isLapseRateChanged parses it.
			gage.setLapseRate(String.valueOf(value));
		} else {
			super.setValueAt(value, row, column);
		}
	}

	@Override
	public boolean isCellModified(int row, int column) {
		if (column == 2) {
			LapseRateGageRow gage = (LapseRateGageRow) rows.get(row);
			return gage.isLapseRateChanged();
		}
		return super.isCellModified(row, column);
	}
}
