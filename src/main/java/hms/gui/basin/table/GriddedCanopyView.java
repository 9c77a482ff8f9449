/*
 * Configures the Swing table that shows gridded canopy settings per subbasin. The column titles
 * are loaded from Messages and shared with GriddedCanopyTableModel, which uses them as its column
 * names. onStructureChanged finds each column by that title, installs a shared renderer on all
 * eight columns, and installs a ComponentCellEditor wrapping a combo box on six of them.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.choice.AquiferComboBox;
import hms.gui.choice.SimultaneousModeCombo;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.choice.TensionMethodBox;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.data.grid.DataType;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class GriddedCanopyView extends BaseTablePanel {
	
	private static final Logger LOGGER = Logger.getLogger(GriddedCanopyView.class.getName());

	private static final String tableName = TableTitles.subbasinsTableTitle;
	
	/**
	 * getColumn finds columns by these strings, so they must equal the names that
	 * GriddedCanopyTableModel.reload puts in columnNames.
	 */
	static final String initialStorageColumn = Messages.get("Global_GriddedSimpleCanopySubbasin_InitialStorage");
	static final String storageCapacityTypeColumn = Messages.get("Global_GriddedSimpleCanopySubbasin_StorageCapcity_Type");
	static final String storageCapacityGridColumn = Messages.get("Global_GriddedSimpleCanopySubbasin_StorageCapcity_Grid");
	static final String cropCoefficientTypeColumn = Messages.get("Global_GriddedSimpleCanopySubbasin_CropCoefficient_Type");
	static final String cropCoefficientGridColumn = Messages.get("Global_GriddedSimpleCanopySubbasin_CropCoefficient_Grid");
	static final String etWithPrecipColumn = Messages.get("Global_GriddedSimpleCanopySubbasin_EtWithPrecip");
	static final String plantUptakeColumn = Messages.get("Global_GriddedSimpleCanopySubbasin_PlantUptake");

	GriddedCanopyView(MethodBuilder parent) {
		super(parent);
		setName(tableName);
	}

	@Override
	void onStructureChanged() {
		List<String> ids = List.of(
			ColumnTitles.subbasinColumnTitle,
			initialStorageColumn,
			storageCapacityTypeColumn,
			storageCapacityGridColumn,
			cropCoefficientTypeColumn,
			cropCoefficientGridColumn,
			etWithPrecipColumn,
			plantUptakeColumn
		);
		AlignedCellRenderer cellRenderer = new AlignedCellRenderer();
		cellRenderer.setEditableOnly(true);
		// JTable.getColumn throws IllegalArgumentException for a title it cannot find. The
		// exception is logged so the remaining columns still get the renderer.
		ids.forEach(id -> {
			try {
				getColumn(id).setCellRenderer(cellRenderer);
			} catch(IllegalArgumentException exception) {
				LOGGER.log(Level.SEVERE, exception, exception::getMessage);
			}
		});
		// The editor lookups are not wrapped in a try block, so a missing title here ends the
		// method with IllegalArgumentException.
		getColumn(storageCapacityTypeColumn)
			.setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
		// Each grid-name column gets its own GridOptionsComboBox, built with the DataType for its
		// parameter.
		getColumn(storageCapacityGridColumn)
			.setCellEditor(new ComponentCellEditor(new GridOptionsComboBox(DataType.STORAGE_CAPACITY)));
		getColumn(cropCoefficientTypeColumn)
			.setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
		getColumn(cropCoefficientGridColumn)
			.setCellEditor(new ComponentCellEditor(new GridOptionsComboBox(DataType.CROP_COEFFICIENT)));
		getColumn(etWithPrecipColumn)
			.setCellEditor(new ComponentCellEditor(new SimultaneousModeCombo()));
		getColumn(plantUptakeColumn)
			.setCellEditor(new ComponentCellEditor(new TensionMethodBox()));
	}

}
