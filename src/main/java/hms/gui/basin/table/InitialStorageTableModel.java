/*
 * Table model with one InitialStorageRow per subbasin whose chosen component is a gridded simple
 * surface, shown as name, initial storage, storage type and grid name columns. reload rebuilds the
 * headers and rows, and onElementChanged appends rows for one changed subbasin. Cell reads and
 * edits go to the row by column index. updateItemRows commits every row by disposing it, which
 * writes changed values back to the surface, then refreshes the table.
 */
package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.GridType;
import hms.model.basin.Subbasin;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.surface.GriddedSimpleSurface;
import hms.model.basin.surface.SurfaceParameter;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class InitialStorageTableModel extends BasinTableModel3 {

	InitialStorageTableModel(ComputationBuilder manager) {
		super(manager);
	}

	@Override
	public void reload() {
		columnNames = new String[]{
				ColumnTitles.subbasinColumnTitle,
				InitialStorageTable.initialStorageColumn,
				InitialStorageTable.storageTypeColumn,
				InitialStorageTable.gridNameColumn
		};
		columnClasses = new Class[columnNames.length];
		Arrays.fill(columnClasses, String.class);

		items.clear();
		// Collecting into a LinkedHashSet drops duplicate subbasins while keeping the manager's
		// order.
		Set<Subbasin> subbasins = new LinkedHashSet<>(basinManager.getSubbasins().stream().map(Subbasin.class::cast).toList());
		for (Subbasin subbasin : subbasins)
			addRowsFor(subbasin);
	}

	@Override
	void onElementChanged(BasinElement2 element) {
		Subbasin subbasin = (Subbasin) element;
		addRowsFor(subbasin);
	}

	private void addRowsFor(Subbasin subbasin) {
		// In sortMode 2 the secondary component is used, otherwise the primary one.
		ComponentSource source = sortMode == 2
				? subbasin.getSecondaryComponent()
				: subbasin.getPrimaryComponent();
		if (source instanceof GriddedSimpleSurface surfaceComponent) {
			ElementView element = new InitialStorageRow(surfaceComponent);
			element.addPropertyChangeListener(this);
			items.add(element);
		}
		// The subbasin is watched even when it adds no row, so a later change to its component can
		// add one through onElementChanged.
		addListener(subbasin);
	}

	@Override
	public List<String> getColumnNames() {
		// Returns only the initial storage label, not the four table headers.
		return Collections.singletonList(SurfaceParameter.INITIAL_STORAGE_PERCENT.getLabel(false));
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// Negative indexes are ignored, and so is any cell isCellEditable rejects, which includes
		// the name column.
		if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0)
			return;
		if (!isCellEditable(rowIndex, columnIndex))
			return;

		InitialStorageRow rowView = (InitialStorageRow) items.get(rowIndex);
		switch (columnIndex) {
		case 1 -> rowView.setInitialStorage((String) value);
		case 2 -> rowView.setStorageInitType((String) value);
		case 3 -> rowView.setGridName((String) value);
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0)
			return null;
		Object out;
		InitialStorageRow rowView = (InitialStorageRow) items.get(rowIndex);
		switch (columnIndex) {
		case 0 -> out = rowView.getName();
		case 1 -> out = rowView.getInitialStorageText();
		case 2 -> out = rowView.getStorageInitTypeName();
		case 3 -> out = rowView.getGridNameText();
		default -> out = null;
		}
		return out;
	}

	@Override
	public boolean isCellModified(int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0)
			return false;
		boolean out;
		InitialStorageRow rowView = (InitialStorageRow) items.get(rowIndex);
		switch (columnIndex) {
		case 0 -> out = false;
		case 1 -> out = rowView.isInitialStorageChanged();
		case 2 -> out = rowView.isStorageInitTypeChanged();
		case 3 -> out = rowView.isGridNameChanged();
		// Columns beyond the fourth are reported as modified.
		default -> out = true;
		}
		return out;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0)
			return false;
		boolean out;
		InitialStorageRow rowView = (InitialStorageRow) items.get(rowIndex);
		switch (columnIndex) {
		case 1, 2 -> out = true;
		// The grid column is editable only while the row's type is STATE_GRID. For example,
		// choosing the state grid type in column 2 makes column 3 editable.
		case 3 -> out =
				GridType.fromName(rowView.getStorageInitTypeName()) == GridType.STATE_GRID;
		default -> out = false;
		}
		return out;
	}

	@Override
	public void updateItemRows() {
		// Disposing an InitialStorageRow writes its changed values to the surface, so this loop
		// commits every row before the table refreshes.
		for (ElementView item : items) {
			item.dispose();
		}
		fireTableDataChanged();
	}
}
