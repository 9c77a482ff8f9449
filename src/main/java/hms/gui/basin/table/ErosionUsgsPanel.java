/*
 * Sets up how the USGS erosion table is drawn and edited, and releases its gradation curve editor.
 * onStructureChanged gives the text columns a shared label renderer. It gives the numeric columns
 * a shared right-aligned renderer and a separate text-field editor for each column. It then puts a
 * GradationCurveEditor on the gradation curve column. release uses that editor, so
 * onStructureChanged must have run first. Columns are found by heading rather than by index.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.GradationCurveEditor;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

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

public class ErosionUsgsPanel extends BaseTablePanel
{
    private static final Logger log = Logger.getLogger(ErosionUsgsPanel.class.getName());

    private GradationCurveEditor gradationEditor;

    /**
     * Instantiate a panel.
     */
    public ErosionUsgsPanel(MethodBuilder parent)
    {
        super(parent);
    }

    /**
     * Initialize the table's columns.
     */
    @Override
    void onStructureChanged()
    {
        // Only the subbasin and gradation curve columns are text columns; the gradation column's
        // renderer is set here and its editor is set at the end.
        List<String> strColumns = new ArrayList<>(Arrays.asList(Messages.getString("Global_ErosionUsgs_LT_Subbasin"),
                                                                Messages.getString("Global_ErosionUsgs_LT_GradationCurve")));

        AlignedCellRenderer labelCellRenderer = new AlignedCellRenderer();
        labelCellRenderer.setEditableOnly(true);

        strColumns.forEach(colNameFinal -> {
            try
            {
                getColumn(colNameFinal).setCellRenderer(labelCellRenderer);
            }
            catch(IllegalArgumentException e)
            {
                // An unknown heading is logged and the loop moves on to the next column.
                log.log(Level.SEVERE, e, e::getMessage);
            }
        });

        List<String> numColumns;

        // Unit system 1 selects the English relief, burn area and threshold headings, and any
        // other value selects the SI ones. The burn date and exponent headings are the same in
        // both systems.
        if(basin.getUnitSystem() == 1)
        {
            numColumns = new ArrayList<>(Arrays.asList(Messages.getString("Global_ErosionUsgs_LT_Relief_En"),
                                                       Messages.getString("Global_ErosionUsgs_LT_BurnArea_En"),
                                                       Messages.getString("Global_ErosionUsgs_LT_BurnDate"),
                                                       Messages.getString("Global_ErosionUsgs_LT_Threshold_En"),
                                                       Messages.getString("Global_ErosionUsgs_LT_DistributionExponent")));
        }
        else
        {
            numColumns = new ArrayList<>(Arrays.asList(Messages.getString("Global_ErosionUsgs_LT_Relief_SI"),
                                                       Messages.getString("Global_ErosionUsgs_LT_BurnArea_SI"),
                                                       Messages.getString("Global_ErosionUsgs_LT_BurnDate"),
                                                       Messages.getString("Global_ErosionUsgs_LT_Threshold_SI"),
                                                       Messages.getString("Global_ErosionUsgs_LT_DistributionExponent")));
        }

        AlignedCellRenderer numberCellRenderer = new AlignedCellRenderer();
        numberCellRenderer.setEditableOnly(true);
        numberCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        // This list puts burn area before burn date, unlike ErosionUsgsTableModel, which is
        // harmless because each column is looked up by its heading.
        numColumns.forEach(numColumnFinal -> {
            TableColumn column = getColumn(numColumnFinal);

            AlignedTextField singleLineEditor = new AlignedTextField();
            singleLineEditor.setHorizontalAlignment(SwingConstants.RIGHT);

            ComponentCellEditor cellEditor = new ComponentCellEditor(singleLineEditor);
            column.setCellEditor(cellEditor);
            column.setCellRenderer(numberCellRenderer);
        });

        TableUtils.fitColumnWidths(this);

        // the Gradation Curve
        gradationEditor = new GradationCurveEditor();
        // The editor is kept in a field so that release can reach it after the table is torn down.
        getColumn(Messages.getString("Global_ErosionUsgs_LT_GradationCurve")).setCellEditor(new ComponentCellEditor(gradationEditor));
    }

    @Override
    public void release()
    {
        super.release();
        // Runs after the base release; it fails on a null field if onStructureChanged never ran.
        gradationEditor.release();
    }
}
