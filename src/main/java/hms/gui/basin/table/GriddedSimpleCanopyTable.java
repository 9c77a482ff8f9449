/*
 * Configures the grid-cell table for the gridded simple canopy method. The subbasin column gets an
 * editable-only renderer. The index I, index J, storage capacity and crop coefficient columns each
 * get their own right-aligned text-field editor and share one right-aligned renderer. The storage
 * capacity column title depends on the basin's unit system.
 */
package hms.gui.basin.table;

import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

class GriddedSimpleCanopyTable extends BaseTablePanel
{
	private static final Logger logger = Logger.getLogger(GriddedSimpleCanopyTable.class.getName());
	private static final String tableName = TableTitles.gridCellsTableTitle;
	// Column Names
	static final String storageCapacityUsc = hms.Messages.getString("Global_GriddedSimpleCanopyGridCell_StorageCapacity_USC");
	/**
	 * Only one of the two storage capacity titles is looked up, depending on the unit system.
	 */
	static final String storageCapacityMetric = hms.Messages.getString("Global_GriddedSimpleCanopyGridCell_StorageCapacity_Metric");
	static final String cropCoefficient = hms.Messages.getString("Global_GriddedSimpleCanopyGridCell_CropCoefficient");

	GriddedSimpleCanopyTable(MethodBuilder owner) {

		super(owner);
		setName(tableName);
	}

	/**
	 * Create the parameter columns for the table.
	 */
	@Override
	void onStructureChanged() {

		List<String> cols = List.of(ColumnTitles.subbasinColumnTitle);

		AlignedCellRenderer centerRenderer = new AlignedCellRenderer();
		centerRenderer.setEditableOnly(true);
		cols.forEach(name -> {
			try {
				getColumn(name).setCellRenderer(centerRenderer);
			} catch(IllegalArgumentException e) {
				// column not found
				logger.log(Level.SEVERE, e, e::getMessage);
			}
		});

		// A unit system of 1 selects the USC storage title, and any other value selects the metric
		// title. For example, unit system 2 yields index I, index J, metric storage capacity and
		// crop coefficient.
		List<String> editors;
		// 1: U.S. customary units
		if(basin.getUnitSystem() == 1) {
			editors = List.of(ColumnTitles.indexIColumnTitle, ColumnTitles.indexJColumnTitle, storageCapacityUsc, cropCoefficient);
		} else {
			editors = List.of(ColumnTitles.indexIColumnTitle, ColumnTitles.indexJColumnTitle, storageCapacityMetric, cropCoefficient);
		}

		// This is a separate renderer instance, so setting right alignment here does not change
		// the renderer already set on the subbasin column.
		final AlignedCellRenderer numberRenderer = new AlignedCellRenderer();
		numberRenderer.setEditableOnly(true);
		numberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		editors.forEach(name -> {
			TableColumn col = getColumn(name);
			// A new text field is made per column, so each editor has its own component while the
			// renderer is shared.
			AlignedTextField field = new AlignedTextField();
			field.setHorizontalAlignment(SwingConstants.RIGHT);
			col.setCellEditor(new ComponentCellEditor(field));
			col.setCellRenderer(numberRenderer);
		});
	}
}
