/*
 * Supplies a two-column Swing table of subbasin names and their assigned gage names, with one row
 * per station of the met model. The constructor lists the stations, sorts them with
 * GageRecordComparator and wraps each station's component of the given type in a row model. Those
 * row models are held in the shared rows list, which subclasses fill through addRows. Edits go
 * into the row models. applyAllRows commits them by disposing every row, while releaseRows and the
 * remove methods refresh rows instead.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.table.editor.CachedData;
import hms.model.met.GageRecordComparator;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class GageAssignmentTableModel extends AbstractTableModel implements CachedData {

	private final MetModel met;
	final MetComponentType2 metSource;
	final List<GageNameModel> rows = new ArrayList<>();

	GageAssignmentTableModel(MetModel met, MetComponentType2 metSource) {
		this.met = met;
		this.metSource = metSource;

		List<SubbasinMet> list = met.listStations();
		list.sort(new GageRecordComparator());
		SubbasinMet[] array = list.toArray(SubbasinMet[]::new);

		// addRows can be overridden and runs here, before any subclass constructor body, so an
		// override may use only the fields assigned above.
		addRows(array);
	}

	void addRows(SubbasinMet[] subbasins) {
		Arrays.stream(subbasins).map(subbasin -> subbasin.getComponent(metSource)).forEach(component -> rows.add(new GageNameModel(component)));
	}

	void addRow(GageNameModel gage) {
		rows.add(gage);
		fireTableDataChanged();
	}

	void removeRow(GageNameModel gage) {
		gage.refresh();
		rows.remove(gage);
		fireTableDataChanged();
	}

	private void removeRows(GageNameModel[] gages) {
		for (GageNameModel gage : gages) {
			gage.refresh();
			rows.remove(gage);
		}
		fireTableDataChanged();
	}

	void removeRowByName(String name) {
		rows.stream().filter(gage -> gage.getName().equals(name)).findFirst().ifPresent(this::removeRow);
	}

	void removeAllRows() {
		// Rows are copied to an array first, because removeRows removes from the same list while
		// it loops over its argument; the change event fires once after all removals.
		removeRows(rows.toArray(GageNameModel[]::new));
	}

	void applyAllRows() {
		rows.forEach(GageNameModel::dispose);
		fireTableDataChanged();
	}

	void releaseRows() {
		rows.forEach(GageNameModel::refresh);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case 0:
				return Messages.getText("Subbasin_Name_Heading");
			case 1:
				return Messages.getText("Gage_Heading");
			default:
				return super.getColumnName(column);
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		GageNameModel gage = rows.get(row);

		if (0 == column) {
			return gage.getName();
		} else if (1 == column) {
			return gage.getGageName();
		}

		return null;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		GageNameModel gage = rows.get(row);
		if (1 == column) {
			gage.setGageName(String.valueOf(value));
		}
	}

	/**
	 * Column 0 is never reported modified, and any column past 1 reports modified unless a
	 * subclass handles it.
	 */
	@Override
	public boolean isCellModified(int row, int column) {
		GageNameModel gage = rows.get(row);
		if (0 == column) {
			return false;
		} else if (1 == column) {
			return gage.hasGageNameChange();
		}
		return true;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// The name column is never editable; every other column, including any a subclass adds, is
		// editable only when the met model permits saving.
		return (met.savePermitted() && column != 0);
	}
}
