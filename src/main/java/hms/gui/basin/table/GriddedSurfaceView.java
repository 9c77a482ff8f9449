/*
 * Configures the Swing table that lists grid cells. The subbasin column gets an alignment
 * renderer. The cell index columns and the storage capacity column chosen by unit system get
 * right-aligned text editors and a right-aligned renderer. Columns are looked up by title, so
 * these titles must match the column names of the table's model.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

class GriddedSurfaceView extends BaseTablePanel {
	
	private static final Logger LOGGER = Logger.getLogger(GriddedSurfaceView.class.getName());

	private static final String tableName = TableTitles.gridCellsTableTitle;

	static final String storageCapacityUscColumn = Messages.get("Global_GriddedSimpleSurfaceGridCell_StorageCapacity_USC");
	static final String storageCapacityMetricColumn = Messages.get("Global_GriddedSimpleSurfaceGridCell_StorageCapacity_Metric");

	GriddedSurfaceView(MethodBuilder parent) {
		super(parent);
		setName(tableName);
	}

	@Override
	void onStructureChanged() {
		// id columns
		List<String> ids = List.of(ColumnTitles.subbasinColumnTitle);
		AlignedCellRenderer cellRenderer = new AlignedCellRenderer();
		cellRenderer.setEditableOnly(true);
		// A missing title is logged per column instead of stopping the setup.
		ids.forEach(id -> {
			try {
				getColumn(id).setCellRenderer(cellRenderer);
			} catch(IllegalArgumentException exception) {
				LOGGER.log(Level.SEVERE, exception, exception::getMessage);
			}
		});
		// input columns
		List<String> showEditor;
		// unit system 1 shows the US customary storage capacity column
		if(basin.getUnitSystem() == 1) {
			showEditor = List.of(ColumnTitles.indexIColumnTitle, ColumnTitles.indexJColumnTitle, storageCapacityUscColumn);
		}
		else {
			showEditor = List.of(ColumnTitles.indexIColumnTitle, ColumnTitles.indexJColumnTitle, storageCapacityMetricColumn);
		}
		// A second renderer is used for the input columns so they can be right-aligned without
		// changing the renderer of the subbasin column.
		AlignedCellRenderer cellRendererRight = new AlignedCellRenderer();
		cellRendererRight.setEditableOnly(true);
		cellRendererRight.setHorizontalAlignment(SwingConstants.RIGHT);
		// Each column gets its own AlignedTextField editor but shares one renderer. getColumn is
		// not guarded here, so a missing title throws IllegalArgumentException.
		showEditor.forEach(columnName -> {
			TableColumn column = getColumn(columnName);
			AlignedTextField textEditor = new AlignedTextField();
			textEditor.setHorizontalAlignment(SwingConstants.RIGHT);
			column.setCellEditor(new ComponentCellEditor(textEditor));
			column.setCellRenderer(cellRendererRight);
		});
	}

}
