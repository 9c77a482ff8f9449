/*
 * Table panel for the initial storage view of gridded simple surface subbasins. Whenever the
 * column structure changes, it gives four columns an aligned renderer that applies only to
 * editable cells. It then fits the storage type and grid name columns with combo box editors.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.choice.AquiferComboBox;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.data.grid.DataType;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class InitialStorageTable extends BaseTablePanel {
	private final static Logger logger = Logger.getLogger(InitialStorageTable.class.getName());
	private static final String tableTitle = TableTitles.subbasinsTableTitle;

	static final String initialStorageColumn = Messages.getString("Global_GriddedSimpleSurfaceSubbasin_InitialStorage");
	static final String storageTypeColumn = Messages.getString("Global_GriddedSimpleSurfaceSubbasin_StorageCapcity_Type");
	static final String gridNameColumn = Messages.getString("Global_GriddedSimpleSurfaceSubbasin_StorageCapcity_Grid");

	InitialStorageTable(MethodBuilder manager) {
		super(manager);
		setName(tableTitle);
	}

	@Override
	void onStructureChanged() {
		List<String> centered = List.of(ColumnTitles.subbasinColumnTitle, initialStorageColumn, storageTypeColumn, gridNameColumn);
		AlignedCellRenderer renderer = new AlignedCellRenderer();
		renderer.setEditableOnly(true);
		// A column that cannot be found is logged and skipped, and the remaining columns still get
		// the renderer.
		centered.forEach(column -> {
			try {
				getColumn(column).setCellRenderer(renderer);
			} catch (IllegalArgumentException ex) {
				logger.log(Level.SEVERE, ex, ex::getMessage);
			}
		});

		// The type column edits through an AquiferComboBox, and the grid column offers grids of
		// the storage capacity data type.
		getColumn(storageTypeColumn).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
		getColumn(gridNameColumn).setCellEditor(new ComponentCellEditor(new GridOptionsComboBox(DataType.STORAGE_CAPACITY)));
	}
}
