/*
 * Sets up how the lag-routing initial-condition table draws and edits its cells each time its
 * column structure changes. The reach column gets a left-aligned renderer. The initial-type,
 * initial-discharge and lag columns get a shared right-aligned renderer and a right-aligned text
 * editor each. The discharge header is picked by the basin's unit system, the same way
 * LagTableModel.reload names it. After widths are fitted, the initial-type column's text editor is
 * swapped for a combo box offering the two initial-condition choices.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.dsspath.ComboBox;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class LagInitialTable extends BaseTablePanel{

    private static final Logger logger = Logger.getLogger(LagInitialTable.class.getName());

    public LagInitialTable(MethodBuilder view) {
        super(view);
    }

    @Override
    void onStructureChanged(){

        // Only this lookup is wrapped: an IllegalArgumentException for the reach header is logged
        // and skipped, while lookups further down are not caught.
        List<String> leftJustifiedColumns = new ArrayList<>(Collections.singletonList(Messages.getText("Global_Lag_Reach")));
        AlignedCellRenderer leftRenderer = new AlignedCellRenderer();
        leftRenderer.setEditableOnly(true);
        leftJustifiedColumns.forEach(column -> {
            try {
                TableColumn tc = getColumn(column);
                tc.setCellRenderer(leftRenderer);
            }
            catch (IllegalArgumentException ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
            }
        });

        final List<String> rightJustifiedColumns;

        // Unit system 1 selects the _EN discharge header and any other value the _SI one,
        // mirroring LagTableModel.reload so that getColumn finds the header the model built.
        if (basin.getUnitSystem() == 1) {
            rightJustifiedColumns = new ArrayList<>(Arrays.asList(Messages.getText("Global_Lag_InitialType"),
                    Messages.getText("Global_Lag_InitialDischarge_EN"), Messages.getText("Global_Lag_Lag")));
        }
        else{
            rightJustifiedColumns = new ArrayList<>(Arrays.asList(Messages.getText("Global_Lag_InitialType"),
                    Messages.getText("Global_Lag_InitialDischarge_SI"), Messages.getText("Global_Lag_Lag")));
        }
        // One renderer instance serves all three columns, but each column gets its own text field
        // and editor.
        final AlignedCellRenderer rightRenderer = new AlignedCellRenderer();
        rightRenderer.setEditableOnly(true);
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        rightJustifiedColumns.forEach(column -> {
            TableColumn tc = getColumn(column);

            final AlignedTextField htf = new AlignedTextField();
            htf.setHorizontalAlignment(SwingConstants.RIGHT);
            final ComponentCellEditor cce = new ComponentCellEditor(htf);
            tc.setCellEditor(cce);
            tc.setCellRenderer(rightRenderer);
        });

        TableUtils.fitColumnWidths(this);

        String[] options = {
                Messages.getText("Global_Lag_Initial_DischargeEqualInflow"),
                Messages.getText("Global_Lag_Initial_SpecifiedDischarge")
        };

        // The first option's text is the one LagTableModel.isCellEditable compares against, so
        // picking it locks and blanks the discharge cell of that row.
        final ComboBox initialTypeComboBox = new ComboBox();
        final DefaultComboBoxModel activeFlagModel = new DefaultComboBoxModel(options);
        initialTypeComboBox.setModel(activeFlagModel);
        TableColumn tc;

        // Replaces the text editor set for this column in the loop above; the right-aligned
        // renderer set there stays in place.
        tc = getColumn(Messages.getText("Global_Lag_InitialType"));
        tc.setCellEditor(new ComponentCellEditor(initialTypeComboBox));

    }
}
