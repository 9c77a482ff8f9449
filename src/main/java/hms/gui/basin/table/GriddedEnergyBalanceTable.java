package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.AlbedoDecayMethodEditor;
import hms.gui.choice.BasinLayerTypeBox;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.choice.InitialValuesComboBox;
import hms.gui.choice.PatternValueChooser;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.basin.snow.AlbedoKind;
import hms.model.data.grid.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Gridded Energy Balance snow table
 */

public class GriddedEnergyBalanceTable extends BaseTablePanel {
    /**
     * Shared logger; a column name that the table cannot find is logged here instead of stopping
     * the rest of the columns from being set up.
     */
    private static final Logger log = Logger.getLogger(GriddedEnergyBalanceTable.class.getName());

    private GridOptionsComboBox sweEditor;
    private GridOptionsComboBox surfaceTempEditor;
    private GridOptionsComboBox packTempEditor;
    private GridOptionsComboBox liquidEditor;
    private GridOptionsComboBox albedoEditor;
    private GridOptionsComboBox packEnergyEditor;
    private GridOptionsComboBox snowDepthEditor;
    private PatternValueChooser albedoPatternEditor;

    public GriddedEnergyBalanceTable(MethodBuilder parentFrame) {
        super(parentFrame);
    }

    /**
     * Renderers and editors are looked up by display name, so every name here must match the names
     * the table model builds in reload for the same unit system, or getColumn fails.
     */
    @Override
    void onStructureChanged() {
        // Columns that only get the shared renderer
        List<String> rightAlignCols = new ArrayList<>(Arrays.asList(
                Messages.getString("Global_EB_Subbasin"),
                Messages.getString("Global_GriddedEB_Initialization"),
                Messages.getString("Global_GriddedEB_InitSwe"),
                Messages.getString("Global_GriddedEB_InitSurfaceTemp"),
                Messages.getString("Global_GriddedEB_InitPackTemp"),
                Messages.getString("Global_GriddedEB_InitLiquid"),
                Messages.getString("Global_GriddedEB_InitAlbedo"),
                Messages.getString("Global_GriddedEB_InitPackEnergy"),
                Messages.getString("Global_GriddedEB_InitSnowDepth"),
                Messages.getString("Global_EB_AlbedoMethod"),
                Messages.getString("Global_EB_AlbedoDecayCoefficientMethod"),
                Messages.getString("Global_EB_AlbedoPattern")));

        // One renderer instance is shared by all of these columns; uneditable cells are shaded, so
        // the shading follows the model's isCellEditable per row.
        AlignedCellRenderer rc = new AlignedCellRenderer();
        rc.setEditableOnly(true);
        rightAlignCols.forEach(colName -> {
            // A missing column only logs and skips that column; the numeric columns below have no
            // such guard, and a missing one there ends setup with an exception.
            try {
                getColumn(colName).setCellRenderer(rc);
            } catch (IllegalArgumentException e) {
                log.log(Level.SEVERE, e, e::getMessage);
            }
        });

        // Right aligned columns with text field editors
        List<String> centerAlignCols;
        // Unit system 1 picks the US customary labels; any other value uses the metric labels,
        // matching the choice the table model makes.
        if (basin.getUnitSystem() == 1) {
            centerAlignCols = new ArrayList<>(Arrays.asList(
                    Messages.getString("Global_EB_RainThresh_Usc"),
                    Messages.getString("Global_EB_SnowThresh_Usc"),
                    Messages.getString("Global_EB_NewSnowAlbedo"),
                    Messages.getString("Global_EB_MinSnowAlbedo"),
                    Messages.getString("Global_EB_AlbedoRefreshDepth_Usc"),
                    Messages.getString("Global_EB_AlbedoDecayCoefficient"),
                    Messages.getString("Global_EB_ThermalConductivity_Usc"),
                    Messages.getString("Global_EB_MaxLiquidFraction"),
                    Messages.getString("Global_EB_SnowHydraulicConductivity_Usc"),
                    Messages.getString("Global_EB_SoilDepth_Usc")));
        } else {
            // Soil depth comes before hydraulic conductivity in this list, unlike the US list;
            // order does not matter here because each column is found by name.
            centerAlignCols = new ArrayList<>(Arrays.asList(
                    Messages.getString("Global_EB_RainThresh_Metric"),
                    Messages.getString("Global_EB_SnowThresh_Metric"),
                    Messages.getString("Global_EB_NewSnowAlbedo"),
                    Messages.getString("Global_EB_MinSnowAlbedo"),
                    Messages.getString("Global_EB_AlbedoRefreshDepth_Metric"),
                    Messages.getString("Global_EB_AlbedoDecayCoefficient"),
                    Messages.getString("Global_EB_ThermalConductivity_Metric"),
                    Messages.getString("Global_EB_MaxLiquidFraction"),
                    Messages.getString("Global_EB_SoilDepth_Metric"),
                    Messages.getString("Global_EB_SnowHydraulicConductivity_Metric")));
        }
        // Despite the list's name, these numeric columns are right aligned, both in the renderer
        // and in the text field editor.
        AlignedCellRenderer cellRenderCenter = new AlignedCellRenderer();
        cellRenderCenter.setEditableOnly(true);
        cellRenderCenter.setHorizontalAlignment(SwingConstants.RIGHT);
        // Each column gets its own text field editor, while the renderer is shared.
        centerAlignCols.forEach(colName -> {
            TableColumn col = getColumn(colName);
            AlignedTextField editor = new AlignedTextField();
            editor.setHorizontalAlignment(SwingConstants.RIGHT);
            col.setCellEditor(new ComponentCellEditor(editor));

            col.setCellRenderer(cellRenderCenter);
        });

        // Other Columns
        getColumn(Messages.getString("Global_GriddedEB_Initialization")).setCellEditor(new ComponentCellEditor(new InitialValuesComboBox()));

        // The grid editors are kept in fields so commitEdits can call cleanup on each of them.
        sweEditor = new GridOptionsComboBox(DataType.SNOW_WATER_EQUIVALENT);
        getColumn(Messages.getString("Global_GriddedEB_InitSwe")).setCellEditor(new ComponentCellEditor(sweEditor));

        // Surface and pack temperature use separate editors of the same data type, so each has its
        // own cleanup.
        surfaceTempEditor = new GridOptionsComboBox(DataType.TEMPERATURE);
        getColumn(Messages.getString("Global_GriddedEB_InitSurfaceTemp")).setCellEditor(new ComponentCellEditor(surfaceTempEditor));

        packTempEditor = new GridOptionsComboBox(DataType.TEMPERATURE);
        getColumn(Messages.getString("Global_GriddedEB_InitPackTemp")).setCellEditor(new ComponentCellEditor(packTempEditor));

        liquidEditor = new GridOptionsComboBox(DataType.LIQUID_WATER_CONTENT);
        getColumn(Messages.getString("Global_GriddedEB_InitLiquid")).setCellEditor(new ComponentCellEditor(liquidEditor));

        albedoEditor = new GridOptionsComboBox(DataType.ALBEDO);
        getColumn(Messages.getString("Global_GriddedEB_InitAlbedo")).setCellEditor(new ComponentCellEditor(albedoEditor));

        packEnergyEditor = new GridOptionsComboBox(DataType.ENERGY);
        getColumn(Messages.getString("Global_GriddedEB_InitPackEnergy")).setCellEditor(new ComponentCellEditor(packEnergyEditor));

        snowDepthEditor = new GridOptionsComboBox(DataType.SNOW_DEPTH);
        getColumn(Messages.getString("Global_GriddedEB_InitSnowDepth")).setCellEditor(new ComponentCellEditor(snowDepthEditor));

        getColumn(Messages.getString("Global_EB_AlbedoMethod")).setCellEditor(new ComponentCellEditor(new BasinLayerTypeBox()));
        getColumn(Messages.getString("Global_EB_AlbedoDecayCoefficientMethod")).setCellEditor(new ComponentCellEditor(new AlbedoDecayMethodEditor()));
        // The pattern chooser lists patterns for the albedo decay coefficient; the model only
        // allows editing this column when the decay method is the annual pattern.
        albedoPatternEditor = new PatternValueChooser(AlbedoKind.ALBEDO_DECAY_COEF);
        getColumn(Messages.getString("Global_EB_AlbedoPattern")).setCellEditor(new ComponentCellEditor(albedoPatternEditor));

        // Runs after every renderer and editor is set, so the shared table setup applies to the
        // finished columns.
        TableUtils.fitColumnWidths(this);
    }

    /**
     * Releases the table's rows and listeners first, then has each kept editor clean up; the fields
     * are only set in initColumns, so this depends on initColumns having run.
     */
    @Override
    public void refresh() {
        super.refresh();
        sweEditor.cleanup();
        surfaceTempEditor.cleanup();
        packTempEditor.cleanup();
        liquidEditor.cleanup();
        albedoEditor.cleanup();
        packEnergyEditor.cleanup();
        snowDepthEditor.cleanup();
        albedoPatternEditor.cleanup();
    }
}
