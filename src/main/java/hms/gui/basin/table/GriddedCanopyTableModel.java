/*
 * Table model with one row per subbasin whose canopy is a gridded simple canopy. It shows eight
 * string columns: the subbasin name followed by seven canopy settings. reload rebuilds the headers
 * and rows, and each row is a GriddedCanopyRow that this model listens to. Cell reads, edits and
 * modified flags are routed by column index to the row's getters, setters and change checks.
 * updateItemRows commits every row back to its canopy and then tells the table that its data
 * changed.
 */
package hms.gui.basin.table;

import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.GridType;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.canopy.CanopyParameter2;
import hms.model.basin.canopy.GriddedSimpleCanopy;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

class GriddedCanopyTableModel extends BasinTableModel3 {

	GriddedCanopyTableModel(ComputationBuilder context) {
		super(context);
	}
	
	@Override
	public void reload() {
		// The order of these titles fixes the column indices used by the switch statements below;
		// they must match the titles that GriddedCanopyView looks up.
		columnNames = new String[] { 
			ColumnTitles.subbasinColumnTitle,
			GriddedCanopyView.initialStorageColumn,
			GriddedCanopyView.storageCapacityTypeColumn,
			GriddedCanopyView.storageCapacityGridColumn,
			GriddedCanopyView.cropCoefficientTypeColumn,
			GriddedCanopyView.cropCoefficientGridColumn,
			GriddedCanopyView.etWithPrecipColumn,
			GriddedCanopyView.plantUptakeColumn
		};
		columnClasses = new Class<?>[columnNames.length];
		// Every column is shown and edited as a String, and the rows convert to and from the model
		// types.
		Arrays.fill(columnClasses, String.class);

		items.clear();
		// The LinkedHashSet drops duplicate subbasins while keeping first-seen order, so no
		// subbasin gets two rows.
		List<Subbasin> subbasins = new LinkedHashSet<>(basinManager.getSubbasins().stream().map(Subbasin.class::cast).toList()).stream().toList();
		for(Subbasin subbasin : subbasins) {
			addRows(subbasin);
		}
	}

	@Override
	void onElementChanged(BasinElement2 element) {
		Subbasin subbasin = (Subbasin)element;
		addRows(subbasin);
	}

	private void addRows(Subbasin subbasin) {
		// sort mode 2 reads the alternate canopy
		Canopy canopy = (sortMode == 2 ? subbasin.getCanopyAlternate() : subbasin.getCanopy());
		// Subbasins with another canopy kind get no row, but addListener still registers them
		// below.
		if(canopy instanceof GriddedSimpleCanopy element) {
			GriddedCanopyRow row = new GriddedCanopyRow(element);
			row.addPropertyChangeListener(this);
			items.add(row);
		}
		addListener(subbasin);
	}
	
	@Override
	public List<String> getColumnNames() {
		// Returns one label, initial storage percent, which is the only parameter that
		// GriddedCanopyRow.setAttribute acts on.
		return Collections.singletonList(
			CanopyParameter2.INITIAL_STORAGE_PERCENT.getLabel(false)
		);
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if(rowIndex < 0 || rowIndex >= items.size() || columnIndex < 0) {
			return;
		}
		// Edits to cells that are not editable are dropped without notice; this includes a
		// grid-name cell whose type is not STATE_GRID.
		if(!isCellEditable(rowIndex, columnIndex)) {
			return;
		}
		GriddedCanopyRow element = (GriddedCanopyRow)items.get(rowIndex);
		// Column 0, the subbasin name, is never written; each other index calls the row setter for
		// its column.
		switch(columnIndex) {
			case 1:
				element.setInitialStoragePercent((String)value);
				break;
			case 2:
				element.setStorageCapacityInitType((String)value);
				break;
			case 3:
				element.setStorageCapacityGridName((String)value);
				break;
			case 4:
				element.setCropCoefficientInitType((String)value);
				break;
			case 5:
				element.setCropCoefficientGridName((String)value);
				break;
			case 6:
				element.setAllowEtWithPrecip((String)value);
				break;
			case 7:
				element.setPlantUptakeMethod((String)value);
				break;
			default:
				break;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(rowIndex < 0 || rowIndex >= items.size() || columnIndex < 0) {
			return null;
		}
		GriddedCanopyRow element = (GriddedCanopyRow)items.get(rowIndex);
		switch(columnIndex) {
			case 0:
				return element.getName();
			case 1:
				return element.getInitialStoragePercent();
			case 2:
				return element.getStorageCapacityInitType();
			case 3:
				return element.getStorageCapacityGridName();
			case 4:
				return element.getCropCoefficientInitType();
			case 5:
				return element.getCropCoefficientGridName();
			case 6:
				return element.getAllowEtWithPrecip();
			case 7:
				return element.getPlantUptakeMethod();
			default:
				return null;
		}
	}
	
	@Override
	public boolean isCellModified(int rowIndex, int columnIndex) {
		if(rowIndex < 0 || rowIndex >= items.size() || columnIndex < 0) {
			return false;
		}
		GriddedCanopyRow readonly = (GriddedCanopyRow)items.get(rowIndex);
		// Column 0 never shows as modified; columns 1 to 7 ask the row whether their value differs
		// from the element.
		switch(columnIndex) {
			case 0:
				return false;
			case 1:
				return readonly.initialStorageChanged();
			case 2:
				return readonly.storageCapacityInitTypeChanged();
			case 3:
				return readonly.storageCapacityGridNameChanged();
			case 4:
				return readonly.cropCoefficientInitTypeChanged();
			case 5:
				return readonly.cropCoefficientGridNameChanged();
			case 6:
				return readonly.allowEtWithPrecipChanged();
			case 7:
				return readonly.plantUptakeMethodChanged();
			default:
				return true;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if(rowIndex < 0 || rowIndex >= items.size() || columnIndex < 0) {
			return false;
		}
		GriddedCanopyRow element = (GriddedCanopyRow)items.get(rowIndex);
		switch(columnIndex) {
			case 1:
			case 2:
			case 4:
			case 6:
			case 7:
				return true;
			case 3:
				// A grid-name cell is editable only while its type column holds the STATE_GRID
				// key; for example, choosing STATE_GRID in column 2 makes column 3 editable.
				return GridType.fromKey(element.getStorageCapacityInitType()) == GridType.STATE_GRID;
			case 5:
				return GridType.fromKey(element.getCropCoefficientInitType()) == GridType.STATE_GRID;
			default:
				return false;
		}
	}

	@Override
	public void updateItemRows() {
		// Commit every row first, then fire one data change, so the cells re-read their values and
		// the modified flags compare against the updated element.
		for(ElementView item : items) {
			((GriddedCanopyRow) item).commit();
		}
		fireTableDataChanged();
	}

}
