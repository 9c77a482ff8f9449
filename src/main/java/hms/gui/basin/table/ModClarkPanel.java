/*
 * Sets up how the variable ModClark table is drawn and edited, and releases its two curve editors.
 * onStructureChanged names the tab and renders the subbasin, method and curve columns with a
 * shared label renderer. The time of concentration, storage and index-excess columns get a shared
 * right-aligned renderer and their own text-field editors. The curve and method columns then get
 * dedicated editors. release depends on the curve editor fields that onStructureChanged fills.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.ModClarkMethodEditor;
import hms.gui.choice.PercentTableEditor;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.data.PairedDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * A panel to hold the table information.
 *
 */

public class ModClarkPanel extends BaseTablePanel
{
    private static final Logger log = Logger.getLogger(ModClarkPanel.class.getName());

    private PercentTableEditor concentrationEditor;

    private PercentTableEditor storageEditor;

    /**
     * Instantiate a panel.
     */
    public ModClarkPanel(MethodBuilder parent)
    {
        super(parent);
    }

    /**
     * Initialize the table's columns.
     */
    @Override
    void onStructureChanged()
    {
        setName(Messages.getString("Global_ModClark_Tab_Variable"));

        // These are the non-numeric columns; the method and both curve columns get their own
        // editors at the end of this method.
        List<String> strColumns = new ArrayList<>(Arrays.asList(Messages.getString("Global_ModClark_Subbasin"),
                                                                Messages.getString("Global_ModClark_Method"),
                                                                Messages.getString("Global_ModClark_ConcentrationCurve"),
                                                                Messages.getString("Global_ModClark_StorageCurve")));

        AlignedCellRenderer labelCellRenderer = new AlignedCellRenderer();
        labelCellRenderer.setEditableOnly(true);

        strColumns.forEach(colNameFinal -> {
            try
            {
                getColumn(colNameFinal).setCellRenderer(labelCellRenderer);
            }
            catch(IllegalArgumentException e)
            {
                // A heading the table lacks is logged and skipped, so the other label columns
                // still get the renderer.
                log.log(Level.SEVERE, e, e::getMessage);
            }
        });

        List<String> numColumns;

        // Unit system 1 picks the US index-excess heading and anything else picks the SI heading.
        // The time of concentration and storage headings are the same in both.
        if(basin.getUnitSystem() == 1)
        {
            numColumns = new ArrayList<>(Arrays.asList(Messages.getString("Global_ModClark_TC"),
                                                       Messages.getString("Global_ModClark_StorageK"),
                                                       Messages.getString("Global_ModClark_IndexExcess_US")));
        }
        else
        {
            numColumns = new ArrayList<>(Arrays.asList(Messages.getString("Global_ModClark_TC"),
                                                       Messages.getString("Global_ModClark_StorageK"),
                                                       Messages.getString("Global_ModClark_IndexExcess_SI")));
        }

        AlignedCellRenderer numberCellRenderer = new AlignedCellRenderer();
        numberCellRenderer.setEditableOnly(true);
        numberCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        // All three numeric columns share one renderer, but each gets its own text field and
        // editor; an exception from the lookup here is not caught.
        numColumns.forEach(numColumnFinal -> {
            TableColumn column = getColumn(numColumnFinal);

            AlignedTextField singleLineEditor = new AlignedTextField();
            singleLineEditor.setHorizontalAlignment(SwingConstants.RIGHT);

            ComponentCellEditor cellEditor = new ComponentCellEditor(singleLineEditor);
            column.setCellEditor(cellEditor);
            column.setCellRenderer(numberCellRenderer);
        });

        TableUtils.fitColumnWidths(this);

        // Concentration Curve
        concentrationEditor = new PercentTableEditor(PairedDataType.PERCENT_TABLE);
        // Both curve columns use separate percent-table editors held in fields, which release
        // later releases.
        getColumn(Messages.getString("Global_ModClark_ConcentrationCurve")).setCellEditor(new ComponentCellEditor(concentrationEditor));

        // Storage Curve
        storageEditor = new PercentTableEditor(PairedDataType.PERCENT_TABLE);
        getColumn(Messages.getString("Global_ModClark_StorageCurve")).setCellEditor(new ComponentCellEditor(storageEditor));

        // Clark Method
        ModClarkMethodEditor methodEditor = new ModClarkMethodEditor();
        // The method editor is not stored in a field, so release never touches it.
        getColumn(Messages.getString("Global_ModClark_Method")).setCellEditor(new ComponentCellEditor(methodEditor));
    }

    @Override
    public void release()
    {
        super.release();

        // Both curve editors are released after the base release; if onStructureChanged never ran,
        // these fields are null.
        concentrationEditor.release();
        storageEditor.release();
    }
}
