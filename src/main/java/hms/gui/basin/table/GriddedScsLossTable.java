/*
 * Configures the subbasin table for the gridded SCS loss method. When the table structure changes,
 * it attaches one shared renderer to the subbasin column and the four parameter columns. It also
 * gives the curve-number type and curve-number grid columns combo-box editors.
 */
package hms.gui.basin.table;

import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.choice.AquiferComboBox;
import hms.gui.choice.GridOptionsComboBox;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class GriddedScsLossTable extends BaseTablePanel
{
	private static final Logger logger = Logger.getLogger(GriddedScsLossTable.class.getName());

	// Column Names
	static final String curveNumberType = hms.Messages.getString("Global_GriddedScsLoss_CurveNumber_Type");
	/**
	 * Column titles are localized strings, and the table matches its columns by these titles.
	 */
	static final String curveNumberGrid = hms.Messages.getString("Global_GriddedScsLoss_CurveNumber_Grid");
	static final String initialAbstractionRatio = hms.Messages.getString("Global_GriddedScsLoss_InitialAbstractionRatio");
	static final String potentialRetentionScale = hms.Messages.getString("Global_GriddedScsLoss_PotentialRetentionScale");

	GriddedScsLossTable(MethodBuilder owner) {

		super(owner);

		setName(TableTitles.subbasinsTableTitle);

	}

	/**
	 * Create the parameter columns for the table.
	 */
	@Override
	void onStructureChanged() {

		// These are the same five titles, in the same order, that GriddedScsLossTableModel.reload
		// assigns as its column names.
		final List<String> columnNames = List.of(ColumnTitles.subbasinColumnTitle, curveNumberType, curveNumberGrid, initialAbstractionRatio, potentialRetentionScale);

		final AlignedCellRenderer centerRenderer = new AlignedCellRenderer();
		centerRenderer.setEditableOnly(true);
		// A title with no matching column is logged and skipped, so the remaining columns still
		// get the renderer.
		columnNames.forEach(name -> {
			try {
				getColumn(name).setCellRenderer(centerRenderer);
			} catch(IllegalArgumentException e) {
				// column not found
				logger.log(Level.SEVERE, e, e::getMessage);
			}
		});

		getColumn(curveNumberType).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
		// The grid choices are limited to grids of the SCS curve number data type.
		getColumn(curveNumberGrid).setCellEditor(new ComponentCellEditor(new GridOptionsComboBox(hms.model.data.grid.DataType.SCS_CURVE_NUMBER)));
	}
}
