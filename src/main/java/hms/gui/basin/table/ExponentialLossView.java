/*
 * Panel for the exponential-loss table that restyles its columns whenever the table structure
 * changes. The subbasin column gets an editable-only renderer. Each parameter column gets a
 * right-aligned renderer and a text-field editor, and then the column widths are refitted.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class ExponentialLossView extends BaseTablePanel
{
    private final static Logger logger = Logger.getLogger(ExponentialLossView.class.getName());

    ExponentialLossView(MethodBuilder framework)
    {
        super(framework);
    }

    @Override
    void onStructureChanged()
    {
        // Columns are looked up by localized header text, so these lists must match the headers
        // ExponentialLossTableModel.reload builds for the same unit system.
        final List<String> nonAlignedBasinColumnList = 
                new ArrayList<>(Collections.singletonList(Messages.getText("Global_ExponentialLoss_Subbasin")));

        AlignedCellRenderer rightRenderer = new AlignedCellRenderer();
        rightRenderer.setEditableOnly(true);
        nonAlignedBasinColumnList.forEach(column ->
        {
            try
            {
                // A missing subbasin header is logged rather than thrown, so the parameter columns
                // are still configured.
                getColumn(column).setCellRenderer(rightRenderer);
            }
            catch(IllegalArgumentException e)
            {
                logger.log(Level.SEVERE, e, e::getMessage);
            }
        });

        /*set column property of non-subbasin columns*/
        List<String> alignedColumnModels;
        
        // Same unit-system test as the table model: 1 selects the _En headers, and any other value
        // the _SI ones.
        if(basin.getUnitSystem() == 1)
        {
            alignedColumnModels = new ArrayList<>(Arrays.asList(
                    Messages.getText("Global_ExponentialLoss_Initial_En"), 
                    Messages.getText("Global_ExponentialLoss_InitCoeff_En"),
                    Messages.getText("Global_ExponentialLoss_CoeffRatio"),
                    Messages.getText("Global_ExponentialLoss_Exponent"),
                    Messages.getText("Global_ExponentialLoss_Impervious")));
        }
        else
        {
            alignedColumnModels = new ArrayList<>(Arrays.asList(
                    Messages.getText("Global_ExponentialLoss_Initial_SI"), 
                    Messages.getText("Global_ExponentialLoss_InitCoeff_SI"), 
                    Messages.getText("Global_ExponentialLoss_CoeffRatio"),
                    Messages.getText("Global_ExponentialLoss_Exponent"),
                    Messages.getText("Global_ExponentialLoss_Impervious")));
        }           

        AlignedCellRenderer centerRenderer = new AlignedCellRenderer();
        centerRenderer.setEditableOnly(true);
        centerRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // All five parameter columns share one renderer, but each gets its own text field and
        // editor. This lookup has no catch, so if getColumn throws for a missing header, the
        // exception leaves the method and the width fitting is skipped.
        alignedColumnModels.forEach(column ->
        {
            TableColumn c = getColumn(column);
            AlignedTextField textField = new AlignedTextField();
            textField.setHorizontalAlignment(SwingConstants.RIGHT);
            c.setCellEditor(new ComponentCellEditor(textField));
            c.setCellRenderer(centerRenderer);
        });
        
        TableUtils.fitColumnWidths(this);
    }
}
