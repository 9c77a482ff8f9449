/*
 * Configures the gridded deficit table's columns. All thirteen columns share one renderer, and the
 * type and grid columns of the four parameters (initial deficit, maximum deficit, constant rate,
 * percent impervious) get combo-box editors. The static keys are localized header strings.
 * GriddedDeficitTableModel builds its column names from the same constants, so a lookup by header
 * here finds the model's column.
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

class GriddedDeficitTable extends BaseTablePanel {

    private static final Logger LOGGER = Logger.getLogger(GriddedDeficitTable.class.getName());
    /**
     * Each parameter has three columns, in the order type, grid, scale. The model maps them to
     * indexes 1–3, 4–6, 7–9 and 10–12.
     */
    static final String initialTypeKey = Messages.getString("Global_GriddedDeficitConstant_Initial_Type");
    static final String initialGridKey = Messages.getString("Global_GriddedDeficitConstant_Initial_Grid");
    static final String initialScaleKey = Messages.getString("Global_GriddedDeficitConstant_Initial_Scale");
    static final String maximumTypeKey = Messages.getString("Global_GriddedDeficitConstant_Maximum_Type");
    static final String maximumGridKey = Messages.getString("Global_GriddedDeficitConstant_Maximum_Grid");
    static final String maximumScaleKey = Messages.getString("Global_GriddedDeficitConstant_Maximum_Scale");
    static final String constRateTypeKey = Messages.getString("Global_GriddedDeficitConstant_ConstRate_Type");
    static final String constRateGridKey = Messages.getString("Global_GriddedDeficitConstant_ConstRate_Grid");
    static final String constRateScaleKey = Messages.getString("Global_GriddedDeficitConstant_ConstRate_Scale");
    static final String imperviousTypeKey = Messages.getString("Global_GriddedDeficitConstant_PercentImpervious_Type");
    static final String imperviousGridKey = Messages.getString("Global_GriddedDeficitConstant_PercentImpervious_Grid");
    static final String imperviousScaleKey = Messages.getString("Global_GriddedDeficitConstant_PercentImpervious_Scale");

    GriddedDeficitTable(MethodBuilder parent) {
        super(parent);
        // The panel name is set at construction, while column setup waits for onStructureChanged.
        setName(TableTitles.subbasinsTableTitle);
    }

    @Override
    void onStructureChanged() {
        final List<String> columns = List.of(ColumnTitles.subbasinColumnTitle, initialTypeKey, initialGridKey,
                initialScaleKey, maximumTypeKey, maximumGridKey, maximumScaleKey, constRateTypeKey,
                constRateGridKey, constRateScaleKey, imperviousTypeKey, imperviousGridKey, imperviousScaleKey);
        // A single renderer instance serves all thirteen columns.
        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        columns.forEach(c -> {
            try {
                // A missing header makes getColumn throw IllegalArgumentException. The error is
                // logged and the loop goes on with the other columns.
                getColumn(c).setCellRenderer(renderer);
            } catch (IllegalArgumentException e) {
                LOGGER.log(Level.SEVERE, e, e::getMessage);
            }
        });

        // These editor lines are outside any try, so a missing type or grid column throws here.
        // Scale columns get no custom editor and keep the table's default.
        getColumn(initialTypeKey).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        // Initial and maximum deficit grids both offer moisture deficit grids, while constant rate
        // offers percolation rate grids and impervious offers impervious area grids. Each column
        // gets its own combo-box instance.
        getColumn(initialGridKey).setCellEditor(new ComponentCellEditor(new GridOptionsComboBox(DataType.MOISTURE_DEFICIT)));
        getColumn(maximumTypeKey).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        getColumn(maximumGridKey).setCellEditor(new ComponentCellEditor(new GridOptionsComboBox(DataType.MOISTURE_DEFICIT)));
        getColumn(constRateTypeKey).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        getColumn(constRateGridKey).setCellEditor(new ComponentCellEditor(new GridOptionsComboBox(DataType.PERCOLATION_RATE)));
        getColumn(imperviousTypeKey).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        getColumn(imperviousGridKey).setCellEditor(new ComponentCellEditor(new GridOptionsComboBox(DataType.IMPERVIOUS_AREA)));
    }
}
