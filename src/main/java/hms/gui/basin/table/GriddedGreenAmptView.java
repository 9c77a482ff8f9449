/*
 * Panel for the gridded Green-Ampt subbasin table; it sets renderers and editors on its fourteen
 * columns each time the table structure changes. Every column is found by its localized header, so
 * these title constants must equal the headers the table model uses. Each soil property has a pair
 * of columns: a type column edited through an AquiferComboBox and a grid column edited through a
 * GridOptionsComboBox built for one DataType.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.choice.AquiferComboBox;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.choice.OutflowTypeList;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.data.grid.DataType;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class GriddedGreenAmptView extends BaseTablePanel
{
    private final static Logger logger = Logger.getLogger(GriddedGreenAmptView.class.getName());
    
    /**
     * Titles are resolved once, at class initialisation, and reused for every column lookup below.
     */
    static final String INITIAL_TYPE_COLUMN = Messages.getText("Global_GriddedGreenAmpt_InitialType");
    static final String INITIAL_CONTENT_TYPE_COLUMN = 
            Messages.getText("Global_GriddedGreenAmptGridCell_InitialContent_Type");
    static final String SATURATED_CONTENT_TYPE_COLUMN = 
            Messages.getText("Global_GriddedGreenAmptGridCell_SaturatedContent_Type");
    static final String INITIAL_DEFICIT_TYPE_COLUMN = 
            Messages.getText("Global_GriddedGreenAmptGridCell_InitialDeficit_Type");
    static final String SUCTION_TYPE_COLUMN = Messages.getText("Global_GriddedGreenAmptGridCell_Suction_Type");
    static final String CONDUCTIVITY_TYPE_COLUMN = 
            Messages.getText("Global_GriddedGreenAmptGridCell_Conductivity_Type");
    static final String PERCENT_IMPERVIOUS_TYPE_COLUMN = 
            Messages.getText("Global_GriddedGreenAmptGridCell_PercentImpervious_Type");
    static final String INITIAL_CONTENT_GRID_COLUMN = 
            Messages.getText("Global_GriddedGreenAmptGridCell_InitialContent_Grid");
    static final String SATURATED_CONTENT_GRID_COLUMN = 
            Messages.getText("Global_GriddedGreenAmptGridCell_SaturatedContent_Grid");
    static final String INITIAL_DEFICIT_GRID_COLUMN = 
            Messages.getText("Global_GriddedGreenAmptGridCell_InitialDeficit_Grid");
    static final String SUCTION_GRID_COLUMN = Messages.getText("Global_GriddedGreenAmptGridCell_Suction_Grid");
    static final String CONDUCTIVITY_GRID_COLUMN = 
            Messages.getText("Global_GriddedGreenAmptGridCell_Conductivity_Grid");
    static final String PERCENT_IMPERVIOUS_GRID_COLUMN = 
            Messages.getText("Global_GriddedGreenAmptGridCell_PercentImpervious_Grid");
    
    GriddedGreenAmptView(MethodBuilder framework)
    {
        super(framework);
        // The panel name comes from the shared subbasins table title.
        setName(TableTitles.subbasinsTableTitle);
    }

    @Override
    void onStructureChanged()
    {
        // Lists the subbasin column and all thirteen property columns, type then grid for each
        // property, so every column gets the same renderer.
        List<String> alignedColumnModels = List.of(
                ColumnTitles.subbasinColumnTitle,
                INITIAL_TYPE_COLUMN,
                INITIAL_CONTENT_TYPE_COLUMN,
                INITIAL_CONTENT_GRID_COLUMN,
                SATURATED_CONTENT_TYPE_COLUMN,
                SATURATED_CONTENT_GRID_COLUMN,
                INITIAL_DEFICIT_TYPE_COLUMN,
                INITIAL_DEFICIT_GRID_COLUMN,
                SUCTION_TYPE_COLUMN,
                SUCTION_GRID_COLUMN,
                CONDUCTIVITY_TYPE_COLUMN,
                CONDUCTIVITY_GRID_COLUMN,
                PERCENT_IMPERVIOUS_TYPE_COLUMN,
                PERCENT_IMPERVIOUS_GRID_COLUMN);
        
        // One editable-only renderer is shared by all fourteen columns; a header missing from the
        // table is logged and the loop moves on to the next column.
        AlignedCellRenderer alignedRenderer = new AlignedCellRenderer();
        alignedRenderer.setEditableOnly(true);
        alignedColumnModels.forEach(column ->
        {
            try
            {
                getColumn(column).setCellRenderer(alignedRenderer);
            }
            catch(IllegalArgumentException e)
            {
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        });

        // Editor setup has no catch like the renderer loop, so if getColumn throws for a missing
        // header, the remaining editors are not set. The initial-type column is edited through an
        // OutflowTypeList component.
        getColumn(INITIAL_TYPE_COLUMN).setCellEditor(new ComponentCellEditor(new OutflowTypeList()));
        
        // Each type column gets its own AquiferComboBox instance rather than sharing one component
        // across editors.
        getColumn(INITIAL_CONTENT_TYPE_COLUMN).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        getColumn(SATURATED_CONTENT_TYPE_COLUMN).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        getColumn(INITIAL_DEFICIT_TYPE_COLUMN).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        getColumn(SUCTION_TYPE_COLUMN).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        getColumn(CONDUCTIVITY_TYPE_COLUMN).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        getColumn(PERCENT_IMPERVIOUS_TYPE_COLUMN).setCellEditor(new ComponentCellEditor(new AquiferComboBox()));
        
        // Grid editors are tied to a DataType. The initial content, saturated content and initial
        // deficit columns use WATER_CONTENT, suction uses WATER_POTENTIAL, conductivity uses
        // PERCOLATION_RATE and percent impervious uses IMPERVIOUS_AREA.
        getColumn(INITIAL_CONTENT_GRID_COLUMN).setCellEditor(new ComponentCellEditor(
                new GridOptionsComboBox(DataType.WATER_CONTENT)));
        getColumn(SATURATED_CONTENT_GRID_COLUMN).setCellEditor(new ComponentCellEditor(
                new GridOptionsComboBox(DataType.WATER_CONTENT)));
        getColumn(INITIAL_DEFICIT_GRID_COLUMN).setCellEditor(new ComponentCellEditor(
                new GridOptionsComboBox(DataType.WATER_CONTENT)));
        getColumn(SUCTION_GRID_COLUMN).setCellEditor(new ComponentCellEditor(
                new GridOptionsComboBox(DataType.WATER_POTENTIAL)));
        getColumn(CONDUCTIVITY_GRID_COLUMN).setCellEditor(new ComponentCellEditor(
                new GridOptionsComboBox(DataType.PERCOLATION_RATE)));
        getColumn(PERCENT_IMPERVIOUS_GRID_COLUMN).setCellEditor(new ComponentCellEditor(
                new GridOptionsComboBox(DataType.IMPERVIOUS_AREA)));
    }
}
