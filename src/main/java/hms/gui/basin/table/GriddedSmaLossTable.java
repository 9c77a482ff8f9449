/*
 * Builds the header labels for the gridded soil-moisture loss table and fits that table's columns
 * with renderers and editors. The static label constants are looked up by header in
 * onStructureChanged, and SmaLossTableModel2 reuses the same constants in the same order for its
 * column names. A label therefore has to match between the model and this panel for the column
 * lookups here to find it. Each grid type column gets an aquifer combo box, and each grid name
 * column gets a grid combo box limited to one data type.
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

/**
 * Panel side of the gridded soil-moisture table; the matching data model is SmaLossTableModel2,
 * which shares this class's header constants.
 */
class GriddedSmaLossTable extends BaseTablePanel {

    /**
     * Logs header lookups that fail while renderers are being attached.
     */
    private static final Logger LOG2 = Logger.getLogger(GriddedSmaLossTable.class.getName());
    // Gridded SMA Loss Parameters
    static final String MAX_INFILTRATION_TYPE = Messages.getText("Global_GriddedSmaLoss_MaxInfiltration_Type");
    /**
     * Each constant is a localized header and is also the key used to find its column, so the text
     * has to stay identical to the model's column name.
     */
    static final String MAX_INFILTRATION_GRID = Messages.getText("Global_GriddedSmaLoss_MaxInfiltration_Grid");
    static final String INITIAL_SOIL = Messages.getText("Global_GriddedSmaLoss_Initial_Soil");
    static final String SOIL_STORAGE_TYPE = Messages.getText("Global_GriddedSmaLoss_SoilStorage_Type");
    static final String SOIL_STORAGE_GRID = Messages.getText("Global_GriddedSmaLoss_SoilStorage_Grid");
    static final String TENSION_STORAGE_TYPE = Messages.getText("Global_GriddedSmaLoss_TensionStorage_Type");
    static final String TENSION_STORAGE_GRID = Messages.getText("Global_GriddedSmaLoss_TensionStorage_Grid");
    static final String SOIL_PERCOLATION_TYPE = Messages.getText("Global_GriddedSmaLoss_SoilPercolation_Type");
    static final String SOIL_PERCOLATION_GRID = Messages.getText("Global_GriddedSmaLoss_SoilPercolation_Grid");
    static final String INITIAL_GW1 = Messages.getText("Global_GriddedSmaLoss_Initial_GW1");
    static final String GW1_STORAGE_TYPE = Messages.getText("Global_GriddedSmaLoss_GW1Storage_Type");
    static final String GW1_STORAGE_GRID = Messages.getText("Global_GriddedSmaLoss_GW1Storage_Grid");
    static final String GW1_PERCOLATION_TYPE = Messages.getText("Global_GriddedSmaLoss_GW1Percolation_Type");
    static final String GW1_PERCOLATION_GRID = Messages.getText("Global_GriddedSmaLoss_GW1Percolation_Grid");
    static final String GW1_COEFFICIENT_TYPE = Messages.getText("Global_GriddedSmaLoss_GW1Coefficient_Type");
    static final String GW1_COEFFICIENT_GRID = Messages.getText("Global_GriddedSmaLoss_GW1Coefficient_Grid");
    static final String INITIAL_GW2 = Messages.getText("Global_GriddedSmaLoss_Initial_GW2");
    static final String GW2_STORAGE_TYPE = Messages.getText("Global_GriddedSmaLoss_GW2Storage_Type");
    static final String GW2_STORAGE_GRID = Messages.getText("Global_GriddedSmaLoss_GW2Storage_Grid");
    static final String GW2_PERCOLATION_TYPE = Messages.getText("Global_GriddedSmaLoss_GW2Percolation_Type");
    static final String GW2_PERCOLATION_GRID = Messages.getText("Global_GriddedSmaLoss_GW2Percolation_Grid");
    static final String GW2_COEFFICIENT_TYPE = Messages.getText("Global_GriddedSmaLoss_GW2Coefficient_Type");
    static final String GW2_COEFFICIENT_GRID = Messages.getText("Global_GriddedSmaLoss_GW2Coefficient_Grid");

    /** Binds this component with the given view frame. */
    GriddedSmaLossTable(MethodBuilder parent) {
        super(parent);
        // The panel takes the shared subbasins title rather than a title of its own.
        this.setName(TableTitles.subbasinsTableTitle);
    }

    @Override
    void onStructureChanged() {
        // Holds all 24 headers, the subbasin name first, in the same order as the model's columns;
        // it is used only to attach the renderer.
        List<String> columnNames = List.of(ColumnTitles.subbasinColumnTitle, MAX_INFILTRATION_TYPE,
                MAX_INFILTRATION_GRID, INITIAL_SOIL, SOIL_STORAGE_TYPE, SOIL_STORAGE_GRID, TENSION_STORAGE_TYPE,
                TENSION_STORAGE_GRID, SOIL_PERCOLATION_TYPE, SOIL_PERCOLATION_GRID, INITIAL_GW1, GW1_STORAGE_TYPE,
                GW1_STORAGE_GRID, GW1_PERCOLATION_TYPE, GW1_PERCOLATION_GRID, GW1_COEFFICIENT_TYPE,
                GW1_COEFFICIENT_GRID, INITIAL_GW2, GW2_STORAGE_TYPE, GW2_STORAGE_GRID, GW2_PERCOLATION_TYPE,
                GW2_PERCOLATION_GRID, GW2_COEFFICIENT_TYPE, GW2_COEFFICIENT_GRID);

        // One renderer instance is shared by all 24 columns; setEditableOnly(true) is set once and
        // applies to every column.
        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        columnNames.forEach(name -> {
            try {
                // Column lookup by header throws IllegalArgumentException when no column carries
                // that identifier; catching it per column lets the remaining columns still get the
                // renderer.
                getColumn(name).setCellRenderer(renderer);
            } catch (IllegalArgumentException e) {
                // The message is supplied lazily, so it is only built when SEVERE is logged.
                LOG2.log(Level.SEVERE, e, e::getMessage);
            }
        });

        // The editor assignments below have no try block, so a header missing here propagates
        // IllegalArgumentException out of onStructureChanged.
        getColumn(MAX_INFILTRATION_TYPE).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        // Grid choices are filtered by data type: percolation rate for max infiltration and both
        // percolation grids, storage capacity for storage grids, and storage coefficient for
        // coefficient grids.
        getColumn(MAX_INFILTRATION_GRID).setCellEditor(new ComponentCellEditor(new GridOptionsComboBox(DataType.PERCOLATION_RATE)));
        // Every type column gets a new AquiferComboBox wrapped in its own ComponentCellEditor, so
        // no two columns share an editor component.
        getColumn(SOIL_STORAGE_TYPE).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        getColumn(SOIL_STORAGE_GRID).setCellEditor(new ComponentCellEditor(new GridOptionsComboBox(DataType.STORAGE_CAPACITY)));
        getColumn(TENSION_STORAGE_TYPE).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        getColumn(TENSION_STORAGE_GRID).setCellEditor(new ComponentCellEditor(new GridOptionsComboBox(DataType.STORAGE_CAPACITY)));
        getColumn(SOIL_PERCOLATION_TYPE).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        getColumn(SOIL_PERCOLATION_GRID).setCellEditor(new ComponentCellEditor(new GridOptionsComboBox(DataType.PERCOLATION_RATE)));
        getColumn(GW1_STORAGE_TYPE).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        getColumn(GW1_STORAGE_GRID).setCellEditor(new ComponentCellEditor(new GridOptionsComboBox(DataType.STORAGE_CAPACITY)));
        getColumn(GW1_PERCOLATION_TYPE).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        getColumn(GW1_PERCOLATION_GRID).setCellEditor(new ComponentCellEditor(new GridOptionsComboBox(DataType.PERCOLATION_RATE)));
        getColumn(GW1_COEFFICIENT_TYPE).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        getColumn(GW1_COEFFICIENT_GRID).setCellEditor(new ComponentCellEditor(new GridOptionsComboBox(DataType.STORAGE_COEFFICIENT)));
        getColumn(GW2_STORAGE_TYPE).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        getColumn(GW2_STORAGE_GRID).setCellEditor(new ComponentCellEditor(new GridOptionsComboBox(DataType.STORAGE_CAPACITY)));
        getColumn(GW2_PERCOLATION_TYPE).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        getColumn(GW2_PERCOLATION_GRID).setCellEditor(new ComponentCellEditor(new GridOptionsComboBox(DataType.PERCOLATION_RATE)));
        getColumn(GW2_COEFFICIENT_TYPE).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        // INITIAL_SOIL, INITIAL_GW1 and INITIAL_GW2 get no editor here and keep whatever editor
        // the column already has.
        getColumn(GW2_COEFFICIENT_GRID).setCellEditor(new ComponentCellEditor(new GridOptionsComboBox(DataType.STORAGE_COEFFICIENT)));
    }
}
