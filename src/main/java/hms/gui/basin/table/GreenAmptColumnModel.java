/*
 * Configures the columns of the gridded Green-Ampt cell table: the subbasin column gets a
 * renderer, and the two cell index columns and six parameter columns each get a right-aligned
 * editor and renderer. Which set of parameter headers is used follows the basin's unit system.
 * Columns are found by their header text, so these strings must match the names the table model
 * publishes.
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

class GreenAmptColumnModel extends BaseTablePanel {

	/**
	 * Header texts are looked up once from Messages when the class loads. GreenAmptTableModel2
	 * builds its column names from these same constants, which keeps the getColumn lookups below
	 * in step with the model.
	 */
	static final String InitialContentUsc = Messages.getString("Global_GriddedGreenAmptGridCell_InitialContent_USC");
	static final String SaturatedContentUsc = Messages.getString("Global_GriddedGreenAmptGridCell_SaturatedContent_USC");
	static final String InitialDeficitUsc = Messages.getString("Global_GriddedGreenAmptGridCell_InitialDeficit_USC");
	static final String SuctionUsc = Messages.getString("Global_GriddedGreenAmptGridCell_Suction_USC"); 
	static final String ConductivityUsc = Messages.getString("Global_GriddedGreenAmptGridCell_Conductivity_USC"); 
	static final String PercentImperviousUsc = Messages.getString("Global_GriddedGreenAmptGridCell_PercentImpervious_USC");
	static final String InitialContentMetric = Messages.getString("Global_GriddedGreenAmptGridCell_InitialContent_Metric"); 
	static final String SaturatedContentMetric = Messages.getString("Global_GriddedGreenAmptGridCell_SaturatedContent_Metric");
	static final String InitialDeficitMetric = Messages.getString("Global_GriddedGreenAmptGridCell_InitialDeficit_Metric"); 
	static final String SuctionMetric = Messages.getString("Global_GriddedGreenAmptGridCell_Suction_Metric"); 
	static final String ConductivityMetric = Messages.getString("Global_GriddedGreenAmptGridCell_Conductivity_Metric"); 
	static final String PercentImperviousMetric = Messages.getString("Global_GriddedGreenAmptGridCell_PercentImpervious_Metric");
	
	private static final Logger logger = Logger.getLogger(GreenAmptColumnModel.class.getName());

	GreenAmptColumnModel(MethodBuilder mainWindow) {
		super(mainWindow);
		setName(TableTitles.gridCellsTableTitle);
	}
	
	

	@Override
	void onStructureChanged() {
		final List<String> firstColumns = List.of(ColumnTitles.subbasinColumnTitle);
		final var renderer = new AlignedCellRenderer();
		renderer.setEditableOnly(true);
		firstColumns.forEach(p -> {
			// If getColumn throws IllegalArgumentException, it is logged at SEVERE and the loop
			// goes on, so one absent column does not stop the rest of the setup.
			try {
				getColumn(p).setCellRenderer(renderer);
			} catch (IllegalArgumentException e) {
				logger.log(Level.SEVERE, e, e::getMessage);
			}
		});
		
		final List<String> columns;
		// 1 selects U.S. customary unit headers
		if (basin.getUnitSystem() == 1)
			columns = List.of(ColumnTitles.indexIColumnTitle, ColumnTitles.indexJColumnTitle, 
					InitialContentUsc, SaturatedContentUsc, InitialDeficitUsc, SuctionUsc, ConductivityUsc, PercentImperviousUsc);
		else
			columns = List.of(ColumnTitles.indexIColumnTitle, ColumnTitles.indexJColumnTitle, 
					InitialContentMetric, SaturatedContentMetric, InitialDeficitMetric, SuctionMetric, ConductivityMetric, PercentImperviousMetric);
		
		// One renderer instance is shared by all index and parameter columns, while each column
		// gets its own text field and editor.
		final var alignedRenderer = new AlignedCellRenderer();
		alignedRenderer.setEditableOnly(true);
		alignedRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		
		columns.forEach(p -> {
			// Unlike the first loop, nothing is caught here, so an exception from getColumn for an
			// absent header propagates out of onStructureChanged.
			final TableColumn c = getColumn(p);
			final var editor = new AlignedTextField();
			editor.setHorizontalAlignment(SwingConstants.RIGHT);
			c.setCellEditor(new ComponentCellEditor(editor));
			c.setCellRenderer(alignedRenderer);
		});
	}
}
