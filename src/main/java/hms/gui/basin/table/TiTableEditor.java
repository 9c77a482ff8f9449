/*
 * Sets up the cell renderers and cell editors of a per-subbasin snowmelt parameter table, and
 * refreshes the editors whose choices come from project data. onStructureChanged looks up each
 * column by its localized header text and gives every text column one shared renderer. It gives
 * numeric columns right-aligned text editors whose headers depend on the unit system, then
 * attaches choice editors to the type, grid, method, pattern and rate-table columns. The grid
 * selectors, pattern choosers and rate-table editors are kept in fields so refresh can reload
 * their choices after the base panel refreshes; the weighting and method combo boxes are not kept.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.BasinSubtypeBox;
import hms.gui.choice.DischargeComboBox;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.choice.DataGroupSelector;
import hms.gui.choice.ModelTypeComboBox;
import hms.gui.choice.PatternValueChooser;
import hms.gui.choice.PercentTableEditor;
import hms.gui.choice.WeightingComboBox;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.basin.snow.ParameterName;
import hms.model.data.PairedDataType;
import hms.model.data.grid.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class TiTableEditor extends BaseTablePanel {
    // state
    private GridOptionsComboBox sweGridEditor;
    /**
     * Together with sweGridEditor above, these hold the choosers for the five initial-condition
     * grid columns; each is assigned a DataGroupSelector bound to one grid DataType in
     * onStructureChanged.
     */
    private GridOptionsComboBox ccGridEditor;
    private GridOptionsComboBox lwGridEditor;
    private GridOptionsComboBox ccAtiGridEditor;
    private GridOptionsComboBox meltGridEditor;
    /**
     * Paired-data editors for the ATI melt-rate and cold-rate table columns, kept so refresh can
     * reload them.
     */
    private PercentTableEditor atiMeltRateTable;
    private PercentTableEditor atiColdRateTable;
    /**
     * Pattern choosers for the wet, dry and ground melt-rate pattern columns, each bound to one
     * ParameterName.
     */
    private PatternValueChooser wetRatePatternEditor;
    private PatternValueChooser dryRatePatternEditor;
    private PatternValueChooser groundPatternEditor;

    /**
     * Only passes the builder to the base panel; none of the editor fields is set until
     * onStructureChanged runs.
     */
    public TiTableEditor(MethodBuilder parent) {
        super(parent);
    }

    // internal operations
    // configure GUI components and cell renderers
    @Override
    void onStructureChanged() {

        // columns drawn with the shared text renderer
        List<String> textColumns = new ArrayList<String>(Arrays.asList(Messages.getString("Global_TI_Subbasin"),
                                                                Messages.getString("Global_GriddedTI_InitSweType"),
                                                                Messages.getString("Global_GriddedTI_InitCcType"),
                                                                Messages.getString("Global_GriddedTI_InitLwType"),
                                                                Messages.getString("Global_GriddedTI_InitCcAtiType"),
                                                                Messages.getString("Global_GriddedTI_InitMeltType"),
                                                                Messages.getString("Global_GriddedTI_InitSweGrid"),
                                                                Messages.getString("Global_GriddedTI_InitCcGrid"),
                                                                Messages.getString("Global_GriddedTI_InitLwGrid"),
                                                                Messages.getString("Global_GriddedTI_InitCcAtiGrid"),
                                                                Messages.getString("Global_GriddedTI_InitMeltGrid"),
                Messages.getString("Global_TI_WetMeltMethod"),
                Messages.getString("Global_TI_WetRatePttn"),
                Messages.getString("Global_TI_DryMeltMethod"),
                Messages.getString("Global_TI_MrAtiMeltRateTable"),
                Messages.getString("Global_TI_DryRatePttn"),
                Messages.getString("Global_TI_MrAtiColdRateTable"),
                Messages.getString("Global_TI_GroundMeltMethod"),
                Messages.getString("Global_TI_GroundPattern")));
        // One renderer instance serves every column in this list. The type and grid columns listed
        // here also get their own editors further down, so a column's renderer and editor are set
        // separately.
        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        // Columns are looked up by their localized header text, so each key here has to produce
        // the exact header of a column in the table.
        textColumns.forEach(name -> getColumn(name).setCellRenderer(renderer));

        // configure parameters; unit system 1 selects the U.S. customary columns
        List<String> numberColumns;
        // Both branches list the same fifteen columns in the same order and differ only in
        // unit-specific header keys; the two decay factors, the liquid water capacity and the
        // initial liquid water constant use one key in both.
        if (basin.getUnitSystem() == 1) {
            numberColumns = new ArrayList<String>(Arrays.asList(
                    Messages.getString("Global_TI_PxTemperature_Usc"),
                    Messages.getString("Global_TI_BaseTemperature_Usc"),
                    Messages.getString("Global_TI_MrAtiDecayFactor"),
                    Messages.getString("Global_TI_RainMeltRate_Usc"),
                    Messages.getString("Global_TI_DryMeltPrecipLimit_Usc"),
                    Messages.getString("Global_TI_DryRate_Usc"),
                    Messages.getString("Global_TI_CcAtiSnowLimit_Usc"),
                    Messages.getString("Global_TI_CcAtiDecayFactor"),
                    Messages.getString("Global_TI_LiquidWaterCapacity"),
                    Messages.getString("Global_TI_GroundMeltRate_Usc"),
                    Messages.getString("Global_GriddedTI_InitSweConstant_Usc"),
                    Messages.getString("Global_GriddedTI_InitCcConstant_Usc"),
                    Messages.getString("Global_GriddedTI_InitLwConstant"),
                    Messages.getString("Global_GriddedTI_InitCcAtiConstant_Usc"),
                    Messages.getString("Global_GriddedTI_InitMeltConstant_Usc")));
        } else {
            // Any unit system value other than 1 takes the metric headers.
            numberColumns = new ArrayList<String>(Arrays.asList(
                    Messages.getString("Global_TI_PxTemperature_Metric"),
                    Messages.getString("Global_TI_BaseTemperature_Metric"),
                    Messages.getString("Global_TI_MrAtiDecayFactor"),
                    Messages.getString("Global_TI_RainMeltRate_Metric"),
                    Messages.getString("Global_TI_DryMeltPrecipLimit_Metric"),
                    Messages.getString("Global_TI_DryRate_Metric"),
                    Messages.getString("Global_TI_CcAtiSnowLimit_Metric"),
                    Messages.getString("Global_TI_CcAtiDecayFactor"),
                    Messages.getString("Global_TI_LiquidWaterCapacity"),
                    Messages.getString("Global_TI_GroundMeltRate_Metric"),
                    Messages.getString("Global_GriddedTI_InitSweConstant_Metric"),
                    Messages.getString("Global_GriddedTI_InitCcConstant_Metric"),
                    Messages.getString("Global_GriddedTI_InitLwConstant"),
                    Messages.getString("Global_GriddedTI_InitCcAtiConstant_Metric"),
                    Messages.getString("Global_GriddedTI_InitMeltConstantMetric")));
        }
        // A second renderer is needed because numbers are right-aligned, while the text renderer
        // keeps its default alignment.
        AlignedCellRenderer numberRenderer = new AlignedCellRenderer();
        numberRenderer.setEditableOnly(true);
        numberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // Each numeric column gets its own AlignedTextField wrapped in its own
        // ComponentCellEditor, while all of them share numberRenderer. The field is right-aligned
        // like the renderer, so a value keeps its position when editing starts.
        numberColumns.forEach(name -> {
            TableColumn column = getColumn(name);
            AlignedTextField editorField = new AlignedTextField();
            editorField.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(editorField));
            column.setCellRenderer(numberRenderer);
        });

        // configure Global_GriddedTI_InitSweType column
        WeightingComboBox sweTypeBox = new WeightingComboBox();
        // The single column variable is reused for each remaining column; every block looks up one
        // header and attaches one editor. The five weighting boxes are not stored and refresh does
        // not touch them.
        TableColumn column = getColumn(Messages.getString("Global_GriddedTI_InitSweType"));
        column.setCellEditor(new ComponentCellEditor(sweTypeBox));

        // configure Global_GriddedTI_InitCcType column
        WeightingComboBox ccTypeBox = new WeightingComboBox();
        column = getColumn(Messages.getString("Global_GriddedTI_InitCcType"));
        column.setCellEditor(new ComponentCellEditor(ccTypeBox));

        // configure Global_GriddedTI_InitLwType column
        WeightingComboBox lwTypeBox = new WeightingComboBox();
        column = getColumn(Messages.getString("Global_GriddedTI_InitLwType"));
        column.setCellEditor(new ComponentCellEditor(lwTypeBox));

        // configure Global_GriddedTI_InitCcAtiType column
        WeightingComboBox ccAtiTypeBox = new WeightingComboBox();
        column = getColumn(Messages.getString("Global_GriddedTI_InitCcAtiType"));
        column.setCellEditor(new ComponentCellEditor(ccAtiTypeBox));

        // configure Global_GriddedTI_InitMeltType column
        WeightingComboBox meltTypeBox = new WeightingComboBox();
        column = getColumn(Messages.getString("Global_GriddedTI_InitMeltType"));
        column.setCellEditor(new ComponentCellEditor(meltTypeBox));

        // configure Global_GriddedTI_InitSweGrid column
        sweGridEditor = new DataGroupSelector(DataType.SNOW_WATER_EQUIVALENT);
        // sweGridEditor is a DataGroupSelector limited to snow water equivalent grids; storing it
        // in the GridOptionsComboBox field lets refresh reach it later.
        column = getColumn(Messages.getString("Global_GriddedTI_InitSweGrid"));
        column.setCellEditor(new ComponentCellEditor(sweGridEditor));

        // configure Global_GriddedTI_InitCcGrid column
        ccGridEditor = new DataGroupSelector(DataType.COLD_CONTENT);
        // The cold content, liquid water, cold content ATI and melt rate ATI selectors follow the
        // same pattern, each limited to its own DataType.
        column = getColumn(Messages.getString("Global_GriddedTI_InitCcGrid"));
        column.setCellEditor(new ComponentCellEditor(ccGridEditor));

        // configure Global_GriddedTI_InitLwGrid column
        lwGridEditor = new DataGroupSelector(DataType.LIQUID_WATER_CONTENT);
        column = getColumn(Messages.getString("Global_GriddedTI_InitLwGrid"));
        column.setCellEditor(new ComponentCellEditor(lwGridEditor));

        // configure Global_GriddedTI_InitCcAtiGrid column
        ccAtiGridEditor = new DataGroupSelector(DataType.COLD_CONTENT_ATI);
        column = getColumn(Messages.getString("Global_GriddedTI_InitCcAtiGrid"));
        column.setCellEditor(new ComponentCellEditor(ccAtiGridEditor));

        // configure Global_GriddedTI_InitMeltGrid column
        meltGridEditor = new DataGroupSelector(DataType.MELT_RATE_ATI);
        column = getColumn(Messages.getString("Global_GriddedTI_InitMeltGrid"));
        column.setCellEditor(new ComponentCellEditor(meltGridEditor));

        // configure Global_TI_WetMeltMethod column
        column = getColumn(Messages.getString("Global_TI_WetMeltMethod"));
        // Like the dry and ground method columns below, this column gets a new combo box that is
        // not stored in a field, so refresh never reloads it.
        column.setCellEditor(new ComponentCellEditor(new BasinSubtypeBox()));

        // configure Global_TI_WetRatePttn column
        wetRatePatternEditor = new PatternValueChooser(ParameterName.WET_MELT_RATE);
        // Built for ParameterName.WET_MELT_RATE and kept in a field because refresh reloads it;
        // the dry and ground pattern columns use DRY_MELT_RATE and GROUND_MELT_RATE the same way.
        column = getColumn(Messages.getString("Global_TI_WetRatePttn"));
        column.setCellEditor(new ComponentCellEditor(wetRatePatternEditor));

        // configure Global_TI_DryMeltMethod column
        column = getColumn(Messages.getString("Global_TI_DryMeltMethod"));
        column.setCellEditor(new ComponentCellEditor(new ModelTypeComboBox()));

        // configure Global_TI_MrAtiMeltRateTable column
        atiMeltRateTable = new PercentTableEditor(PairedDataType.ATI_MELTRATE);
        // Rate tables use a PercentTableEditor bound to a PairedDataType: ATI_MELTRATE here and
        // ATI_COLDRATE for the cold-rate column.
        column = getColumn(Messages.getString("Global_TI_MrAtiMeltRateTable"));
        column.setCellEditor(new ComponentCellEditor(atiMeltRateTable));

        // configure Global_TI_DryRatePttn column
        dryRatePatternEditor = new PatternValueChooser(ParameterName.DRY_MELT_RATE);
        column = getColumn(Messages.getString("Global_TI_DryRatePttn"));
        column.setCellEditor(new ComponentCellEditor(dryRatePatternEditor));

        // configure Global_TI_MrAtiColdRateTable column
        atiColdRateTable = new PercentTableEditor(PairedDataType.ATI_COLDRATE);
        column = getColumn(Messages.getString("Global_TI_MrAtiColdRateTable"));
        column.setCellEditor(new ComponentCellEditor(atiColdRateTable));

        // configure Global_TI_GroundMeltMethod column
        column = getColumn(Messages.getString("Global_TI_GroundMeltMethod"));
        column.setCellEditor(new ComponentCellEditor(new DischargeComboBox()));

        // configure Global_TI_GroundPattern column
        groundPatternEditor = new PatternValueChooser(ParameterName.GROUND_MELT_RATE);
        column = getColumn(Messages.getString("Global_TI_GroundPattern"));
        // This is the last editor attached, so the width fitting that follows runs only after
        // every renderer and editor is in place.
        column.setCellEditor(new ComponentCellEditor(groundPatternEditor));

        // fit table to contents
        TableUtils.fitColumnWidths(this);
    }

    /**
     * Reloads the base table first, then each stored editor's choices, so lists of grids, patterns
     * and paired data follow current project data. All ten editor fields are assigned only in
     * onStructureChanged, so refresh depends on that having run first.
     */
    @Override
    public void refresh() {
        super.refresh();
        sweGridEditor.refresh();
        ccGridEditor.refresh();
        lwGridEditor.refresh();
        ccAtiGridEditor.refresh();
        meltGridEditor.refresh();
        wetRatePatternEditor.refresh();
        atiMeltRateTable.refresh();
        dryRatePatternEditor.refresh();
        atiColdRateTable.refresh();
        groundPatternEditor.refresh();
    }
}
