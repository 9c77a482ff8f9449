/*
 * Table model with one row per grid cell of each subbasin whose canopy is a gridded simple canopy.
 * It shows the subbasin name, the cell indices and two parameter columns, and the title of the
 * storage capacity column depends on the unit system. Rows are built from the canopy's
 * ParameterSet records matched to cells by key. A GriddedSurfaceListener per canopy refreshes the
 * parameter cells when a capacity or crop coefficient type or grid changes. updateItemRows
 * collects the rows' parameter sets per subbasin and writes the changed ones back with setRecords.
 */
package hms.gui.basin.table;

import app.grid.GridCell;
import hms.basin.sqlite.CellComparator;
import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.GridType;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.canopy.CanopyParameter2;
import hms.model.basin.canopy.CanopyUpdater;
import hms.model.basin.canopy.GriddedSimpleCanopy;
import hms.db.ParameterSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class GriddedSurfaceTableModel extends AbstractGriddedTable {

	/**
	 * Holds the canopy listeners created by addRows. reapplySorter and detachItems detach each one
	 * and clear the list, so each rebuild starts with none attached.
	 */
	private final List<CanopyUpdater> listeners = new ArrayList<>();

	GriddedSurfaceTableModel(ComputationBuilder context) {
		super(context);
	}

	@Override
	public void reload() {
		// unit system 1 shows the US customary storage capacity column
		if(basinManager.getUnitSystem() == 1) {
			columnNames = new String[] { ColumnTitles.subbasinColumnTitle, ColumnTitles.indexIColumnTitle, ColumnTitles.indexJColumnTitle,
					GriddedSimpleCanopyTable.storageCapacityUsc, GriddedSimpleCanopyTable.cropCoefficient };
		}
		else {
			columnNames = new String[] { ColumnTitles.subbasinColumnTitle, ColumnTitles.indexIColumnTitle, ColumnTitles.indexJColumnTitle,
					GriddedSimpleCanopyTable.storageCapacityMetric, GriddedSimpleCanopyTable.cropCoefficient };
		}
		columnClasses = new Class<?>[columnNames.length];
		Arrays.fill(columnClasses, String.class);

		items.clear();
		// The LinkedHashSet drops duplicate subbasins while keeping first-seen order, so no cell
		// gets two rows.
		List<Subbasin> subbasins = new LinkedHashSet<>(basinManager.getSubbasins().stream().map(Subbasin.class::cast).toList()).stream().toList();
		for(Subbasin subbasin : subbasins) {
			addRows(subbasin);
		}
	}

	@Override
	void reapplySorter() {
		// The listeners are detached and cleared before the superclass re-sorts.
		for(CanopyUpdater listener : listeners) {
			if(listener != null) {
				listener.detach();
			}
		}
		listeners.clear();
		super.reapplySorter();
	}

	/**
	 * Adds the rows of a single subbasin, one row per grid cell.
	 */
	@Override
	void onElementChanged(BasinElement2 element) {
		addRows((Subbasin)element);
	}

	private void addRows(Subbasin subbasin) {
		// sort mode 2 reads the alternate canopy
		Canopy canopy = (sortMode == 2 ? subbasin.getCanopyAlternate() : subbasin.getCanopy());
		if(canopy instanceof GriddedSimpleCanopy gridded) {
			List<GridCell> cells = subbasin.getCells();
			// Cells are sorted with CellComparator, so each subbasin's rows appear in that
			// comparator's order.
			cells.sort(new CellComparator());
			ParameterSet[] values = gridded.buildRecords();
			// Indexes the records by key so each cell can look up its own record; a cell with no
			// record gets null from the map.
			Map<Object,ParameterSet> pset = new HashMap<>();
			for(ParameterSet ps : values) {
				pset.put(ps.getKey(), ps);
			}
			for(GridCell cell : cells) {
				ElementView row = ElementView.createCanopyView(canopy, cell, pset.get(cell.getCell()));
				row.addPropertyChangeListener(this);
				items.add(row);
			}
			// For each parameter whose type is STATE_GRID, the grid name is passed to updateEntry.
			bindGridNames(gridded);
			addListener(gridded);
		}
		// Every subbasin is listened to, whether its canopy is gridded or not.
		addListener(subbasin);
	}
	
	private void addListener(GriddedSimpleCanopy gridded) {
		// The same canopy is both listened to and reported, so updateCellValues receives the
		// canopy that changed.
		GriddedSurfaceListener listener = new GriddedSurfaceListener(this, gridded, gridded);
		listeners.add(listener);
	}
	
	private void bindGridNames(GriddedSimpleCanopy canopy) {
		if(canopy.getCapacityType() == GridType.STATE_GRID) {
			String name = canopy.getCapacityGrid();
			updateEntry(canopy, CanopyParameter2.STORAGE_CAPACITY, name);
		}
		if(canopy.getCropCoefficientType() == GridType.STATE_GRID) {
			String name = canopy.getCropCoefficientGrid();
			updateEntry(canopy, CanopyParameter2.CROP_COEFFICIENT, name);
		}
	}

	@Override
	void detachItems() {
		for(CanopyUpdater listener : listeners) {
			if(listener != null) {
				listener.detach();
			}
		}
		listeners.clear();
		super.detachItems();
	}
	
	@Override
	public List<String> getColumnNames() {
		return List.of(
			CanopyParameter2.STORAGE_CAPACITY.getLabel(false),
			CanopyParameter2.CROP_COEFFICIENT.getLabel(false)
		);
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if(rowIndex < 0 || rowIndex >= items.size() || columnIndex < 0) {
			return;
		}
		// Columns 3 and 4 are writable only when the row supports that parameter; edits to other
		// columns are dropped.
		if(!isCellEditable(rowIndex, columnIndex)) {
			return;
		}
		GriddedSimpleCanopyCell element = (GriddedSimpleCanopyCell)items.get(rowIndex);
		switch(columnIndex) {
			case 3:
				element.setStorageCapacity((String)value);
				break;
			case 4:
				element.setCropCoefficient((String)value);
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
		GriddedSimpleCanopyCell gridCell = (GriddedSimpleCanopyCell)items.get(rowIndex);
		Object result = null;
		// Columns 0 to 2 come from the row's name and cell indices, and columns 3 and 4 from its
		// parameter getters; any other index yields null.
		switch(columnIndex) {
			case 0:
				result = gridCell.getName();
				break;
			case 1:
				result = gridCell.getIndexI();
				break;
			case 2:
				result = gridCell.getIndexJ();
				break;
			case 3:
				result = gridCell.getStorageCapacity();
				break;
			case 4:
				result = gridCell.getDefaultStorageCapacity();
				break;
			default:
				break;
		}
		return result;
	}

	@Override
	public boolean isCellModified(int rowIndex, int columnIndex) {
		if(rowIndex < 0 || rowIndex >= items.size() || columnIndex < 0) {
			return false;
		}
		GriddedSimpleCanopyCell item = (GriddedSimpleCanopyCell)items.get(rowIndex);
		switch(columnIndex) {
			// The name and index columns never show as modified.
			case 0:
			case 1:
			case 2:
				return false;
			case 3:
				return item.isStorageCapacityModified();
			case 4:
				return item.isCropCoefficientModified();
			default:
				return true;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if(rowIndex < 0 || rowIndex >= items.size() || columnIndex < 0) {
			return false;
		}
		GriddedSimpleCanopyCell item = (GriddedSimpleCanopyCell)items.get(rowIndex);
		switch(columnIndex) {
			// Only the two parameter columns can be edited, and only for a row that supports that
			// parameter.
			case 3:
				return item.supportsParameter(CanopyParameter2.STORAGE_CAPACITY);
			case 4:
				return item.supportsParameter(CanopyParameter2.CROP_COEFFICIENT);
			default:
				return false;
		}
	}

	@Override
	public void updateItemRows() {
		// For each subbasin, this collects the parameter sets of the rows with that subbasin's
		// name, removes those equal to the canopy's current records, and passes the rest to
		// setRecords. For example, with 10 cells of which 2 were edited, 8 sets match existing
		// records and setRecords receives 2.
		for(Subbasin subbasin : basinManager.getSubbasins().stream().map(Subbasin.class::cast).toList()) {
			Set<ParameterSet> updatedParameters = items.stream()
				.filter(gridded -> gridded.getName().equals(subbasin.getName()))
				.map(ElementView::getParameterSet)
				.collect(Collectors.toSet());
			Canopy canopy = (sortMode == 2 ? subbasin.getCanopyAlternate() : subbasin.getCanopy());
			if(canopy instanceof GriddedSimpleCanopy grcanopy) {
				updatedParameters.removeAll(Set.of(grcanopy.buildRecords()));
				grcanopy.setRecords(updatedParameters.toArray(ParameterSet[]::new));
			}
		}
		// One data change after all subbasins are written lets the cells re-read their values and
		// modified flags.
		fireTableDataChanged();
	}

}
