/*
 * Table model with one row per grid cell of each subbasin whose chosen component is a gridded
 * simple surface, showing the cell's storage capacity. reload chooses the capacity header by unit
 * system and rebuilds the rows. Cells are sorted with CellComparator and each is paired with the
 * component's parameter set whose key matches the cell. A StorageGridListener per surface keeps
 * rows current when the capacity type or grid changes, and detachItems releases them.
 * updateItemRows hands edited parameter sets back to each surface.
 */
package hms.gui.basin.table;

import app.grid.GridCell;
import hms.basin.sqlite.CellComparator;
import hms.gui.basin2.ElementView;
import hms.model.basin.BasinElement2;
import hms.model.basin.GridType;
import hms.model.basin.Subbasin;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.surface.GriddedSimpleSurface;
import hms.model.basin.surface.GriddedSimpleListener;
import hms.model.basin.surface.SurfaceParameter;
import hms.db.ParameterSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class StorageCapacityTableModel extends AbstractGriddedTable {

	/**
	 * One StorageGridListener per surface added by addRowsFor. They are detached and cleared in
	 * detachItems.
	 */
	private final List<GriddedSimpleListener> listeners = new ArrayList<>();

	StorageCapacityTableModel(ComputationBuilder basinManager) {
		super(basinManager);
	}

	@Override
	public void reload() {
		// Unit system 1 gets the USC capacity header; any other value gets the metric one.
		if (basinManager.getUnitSystem() == 1) {
			columnNames = new String[] {
					ColumnTitles.subbasinColumnTitle,
					ColumnTitles.indexIColumnTitle,
					ColumnTitles.indexJColumnTitle,
					GriddedSurfaceView.storageCapacityUscColumn
			};
		} else {
			columnNames = new String[] {
					ColumnTitles.subbasinColumnTitle,
					ColumnTitles.indexIColumnTitle,
					ColumnTitles.indexJColumnTitle,
					GriddedSurfaceView.storageCapacityMetricColumn
			};
		}
		columnClasses = new Class[columnNames.length];
		Arrays.fill(columnClasses, String.class);
		items.clear();
		Set<Subbasin> subbasins = new LinkedHashSet<>(basinManager.getSubbasins().stream().map(Subbasin.class::cast).toList());
		for (Subbasin subbasin: subbasins)
			addRowsFor(subbasin);
	}

	@Override
	void onElementChanged(BasinElement2 element) {
		Subbasin subbasin = (Subbasin) element;
		addRowsFor(subbasin);
	}

	/**
	 * In sortMode 2 the rows come from the secondary component, otherwise from the primary one. A
	 * source that is not a GriddedSimpleSurface adds no rows, but the subbasin is still watched.
	 */
	private void addRowsFor(Subbasin subbasin) {
		ComponentSource source = sortMode == 2
				? subbasin.getSecondaryComponent()
				: subbasin.getPrimaryComponent();
		if (source instanceof GriddedSimpleSurface surfaceComponent) {
			List<GridCell> gridCells = subbasin.getCells();
			// Sorts the list getCells returns so rows appear in CellComparator order.
			gridCells.sort(new CellComparator());
			ParameterSet[] parameterSets = surfaceComponent.getRows();
			// Index the component's parameter sets by key so each cell finds its values
			Map<Object, ParameterSet> lookup = new HashMap<>();
			for (ParameterSet parameterSet: parameterSets) {
				lookup.put(parameterSet.getKey(), parameterSet);
			}
			for (GridCell cell: gridCells) {
				ParameterSet values = lookup.get(cell.getCell());
				ElementView elementView = ElementView.createSurfaceGridView(source, cell, values);
				elementView.addPropertyChangeListener(this);
				items.add(elementView);
			}

			// For a state-grid surface the grid name is applied to the capacity entry before the
			// rows are shown.
			applyGridName(surfaceComponent);
			addListener(surfaceComponent);
		}
		addListener(subbasin);
	}

	@Override
	void detachItems() {
		for (GriddedSimpleListener listener: listeners) {
			// Null entries are skipped. This model's listeners are detached and cleared before the
			// superclass detaches its own items.
			if (listener != null)
				listener.detach();
		}
		listeners.clear();
		super.detachItems();
	}

	@Override
	public List<String> getColumnNames() {
		return Collections.singletonList(SurfaceParameter.STORAGE_CAPACITY.getLabel(false));
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0) {
			return;
		}
		if (!isCellEditable(rowIndex, columnIndex)) {
			return;
		}

		GriddedSurfaceRow rowView = (GriddedSurfaceRow) items.get(rowIndex);
		// Only the capacity column, column 3, takes edits.
		if (columnIndex == 3) {
			String newVal = (String) value;
			rowView.setStorageCapacity(newVal);
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0) {
			return null;
		}
		Object out;
		GriddedSurfaceRow rowView = (GriddedSurfaceRow) items.get(rowIndex);
		switch (columnIndex) {
		case 0 -> out = rowView.getName();
		case 1 -> out = rowView.getRowIndex();
		case 2 -> out = rowView.getColumnIndex();
		case 3 -> out = rowView.getStorageCapacity();
		default -> out = null;
		}
		return out;
	}

	@Override
	public boolean isCellModified(int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0) {
			return false;
		}
		boolean out;
		GriddedSurfaceRow rowView = (GriddedSurfaceRow) items.get(rowIndex);
		switch (columnIndex) {
		// Name and index columns never show as modified; columns past the fourth always do.
		case 0, 1, 2 -> out = false;
		case 3 -> out = rowView.storageCapacityChanged();
		default -> out = true;
		}
		return out;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (rowIndex < 0 || rowIndex > items.size() || columnIndex < 0) {
			return false;
		}
		GriddedSurfaceRow rowView = (GriddedSurfaceRow) items.get(rowIndex);
		// Editable only in column 3, and only when the row carries a storage capacity parameter.
		return columnIndex == 3 && rowView.hasParameter(SurfaceParameter.STORAGE_CAPACITY);
	}

	@Override
	public void updateItemRows() {
		Collection<Subbasin> subbasins = basinManager.getSubbasins().stream().map(Subbasin.class::cast).toList();
		for (Subbasin subbasin : subbasins) {
			// Gathers the parameter sets of every row whose name matches this subbasin. Rows whose
			// sets are equal collapse into one entry.
			Set<ParameterSet> sets = items.stream()
					.filter(item -> item.getName().equals(subbasin.getName()))
					.map(ElementView::toParameterSet)
					.collect(Collectors.toSet());
			ComponentSource source = sortMode == 2
					? subbasin.getSecondaryComponent()
					: subbasin.getPrimaryComponent();
			if (source instanceof GriddedSimpleSurface surfaceComponent){
				// Sets equal to one of the surface's current rows are dropped, and what remains is
				// passed to setRows. For example, with three cells and one edited, setRows
				// receives one set.
				sets.removeAll(Set.of(surfaceComponent.getRows()));
				surfaceComponent.setRows(sets.toArray(ParameterSet[]::new));
			}
		}
		fireTableDataChanged();

	}

	private void addListener(GriddedSimpleSurface component) {
		final StorageGridListener listener = new StorageGridListener(this, component, component);
		listeners.add(listener);
	}

	private void applyGridName(GriddedSimpleSurface component) {
		// Only a state-grid surface has a grid name to apply; other types leave the entry
		// untouched.
		if (component.getStorageCapacityType() == GridType.STATE_GRID) {
			String gridName = component.getStorageCapacityGrid();
			updateEntry(component, SurfaceParameter.STORAGE_CAPACITY, gridName);
		}
	}
}
