/*
 * Sets up how the variable Clark table is drawn and edited, and releases its curve editors.
 * onStructureChanged has to run before release, because release uses the three PercentTableEditor
 * fields that it creates. The text columns share one label renderer and the numeric columns share
 * one right-aligned renderer. Each numeric column gets its own text-field editor, and the choice
 * and curve columns get dedicated editors. Columns are found by the headings that
 * ClarkTableModel.reload builds, so a heading has to match in both places.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.MethodEditor;
import hms.gui.choice.OptionEditor;
import hms.gui.choice.PercentTableEditor;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.data.PairedDataType;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * A panel to hold the table information.
 *
 */

public class ClarkPanel extends BaseTablePanel
{
    private static final Logger log = Logger.getLogger(ClarkPanel.class.getName());

    /** Concentration curve editor */
    PercentTableEditor concentrationEditor;

    /** Storage curve editor */
    PercentTableEditor storageEditor;

    /** Rainfall curve editor */
    PercentTableEditor percentEditor;

    /**
     * Instantiate a panel.
     */
    public ClarkPanel(MethodBuilder parent)
    {
        super(parent);
    }

    /**
     * Initialize the table's columns.
     */
    @Override
    void onStructureChanged()
    {
        setName(Messages.getString("Global_Clark_Tab_Variable"));

        List<String> strColumns = List.of(ClarkBaseTableModel.SUBBASIN_TITLE,
                                          ClarkBaseTableModel.METHOD_TITLE,
                                          ClarkBaseTableModel.TIME_AREA_TITLE,
                                          ClarkBaseTableModel.TIME_AREA_CURVE_TITLE,
                                          Messages.getString("Global_Clark_ConcentrationCurve"),
                                          Messages.getString("Global_Clark_StorageCurve"));

        AlignedCellRenderer labelCellRenderer = new AlignedCellRenderer();
        labelCellRenderer.setEditableOnly(true);

        // A heading missing from the table is logged at SEVERE and skipped, so the other text
        // columns still get the renderer.
        strColumns.forEach(colNameFinal -> {
            try
            {
                getColumn(colNameFinal).setCellRenderer(labelCellRenderer);
            }
            catch(IllegalArgumentException e)
            {
                log.log(Level.SEVERE, e, e::getMessage);
            }
        });

        List<String> numColumns;

        // Unit system 1 picks the US index-excess heading and any other value picks the SI one,
        // the same test ClarkTableModel.reload uses.
        if(basin.getUnitSystem() == 1)
        {
            numColumns = List.of(Messages.getString("Global_Clark_TC"), Messages.getString("Global_Clark_StorageK"), Messages.getString("Global_Clark_IndexExcess_US"));
        }
        else
        {
            numColumns = List.of(Messages.getString("Global_Clark_TC"), Messages.getString("Global_Clark_StorageK"), Messages.getString("Global_Clark_IndexExcess_SI"));
        }

        AlignedCellRenderer numberCellRenderer = new AlignedCellRenderer();
        numberCellRenderer.setEditableOnly(true);
        numberCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        numColumns.forEach(numColumnFinal -> {
            // This lookup is not inside a try block, so any exception it throws leaves
            // onStructureChanged before the remaining editors are installed.
            TableColumn column = getColumn(numColumnFinal);

            // The renderer is shared, but a new text field and cell editor are built for each
            // numeric column.
            AlignedTextField singleLineEditor = new AlignedTextField();
            singleLineEditor.setHorizontalAlignment(SwingConstants.RIGHT);

            ComponentCellEditor cellEditor = new ComponentCellEditor(singleLineEditor);
            column.setCellEditor(cellEditor);
            column.setCellRenderer(numberCellRenderer);
        });

        TableUtils.fitColumnWidths(this);

        //set-up the rainfall option editor
        getColumn(ClarkBaseTableModel.TIME_AREA_TITLE).setCellEditor(new ComponentCellEditor(new OptionEditor()));

        //set-up the rainfall curve editor (create a dialog that contains the percent table)
        percentEditor = new PercentTableEditor(PairedDataType.PERCENT_TABLE);
        // ClarkTableModel.isCellEditable locks this column while the row's time-area method is
        // DEFAULT, and this editor is reachable only after that check passes.
        getColumn(ClarkBaseTableModel.TIME_AREA_CURVE_TITLE).setCellEditor(new ComponentCellEditor(percentEditor));

        // Concentration Curve
        concentrationEditor = new PercentTableEditor(PairedDataType.PERCENT_TABLE);
        // The concentration and storage columns each get their own percent-table editor, kept in a
        // field so that release can reach it.
        getColumn(Messages.getString("Global_Clark_ConcentrationCurve")).setCellEditor(new ComponentCellEditor(concentrationEditor));

        // Storage Curve
        storageEditor = new PercentTableEditor(PairedDataType.PERCENT_TABLE);
        getColumn(Messages.getString("Global_Clark_StorageCurve")).setCellEditor(new ComponentCellEditor(storageEditor));

        //set-up the method choice editor.
        MethodEditor methodEditor = new MethodEditor();
        getColumn(ClarkBaseTableModel.METHOD_TITLE).setCellEditor(new ComponentCellEditor(methodEditor));
    }

    @Override
    public void release()
    {
        // The curve editors are released here.
        super.release();

        // Runs after the base release and refreshes all three curve editors; without an earlier
        // onStructureChanged these fields are null.
        percentEditor.refresh();
        concentrationEditor.refresh();
        storageEditor.refresh();
    }
}
