/*
 * Configures the straddle-stagger routing table's columns each time the table structure changes.
 * The reach column gets an editable-only renderer. The initial-type, discharge, lag and duration
 * columns get right-aligned text editors and a shared renderer, and then the columns are fitted to
 * width. Finally the initial-type column's editor is replaced by a two-choice combo box. Every
 * column is found by its localized header.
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

public class StraddleStaggerTable extends BaseTablePanel {
    private final static Logger logger = Logger.getLogger(StraddleStaggerTable.class.getName());
    /**
     * Public and static so the same header string serves both the editor loop and the combo
     * lookup; the table's model must use an identical header.
     */
    public static final String initialTypeKey = Messages.getString("Global_StraddleStagger_InitialType");

    public StraddleStaggerTable(MethodBuilder parentFrame) {
        super(parentFrame);
    }

    @Override
    void onStructureChanged() {
        // Only the reach lookup is guarded; a missing header is logged at SEVERE and skipped.
        List<String> columnNames = new ArrayList<>(Collections.singletonList(Messages.getString("Global_StraddleStagger_Reach")));
        final AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        columnNames.forEach(name -> {
            try {
                TableColumn column = getColumn(name);
                column.setCellRenderer(renderer);
            } catch (IllegalArgumentException argumentException) {
                logger.log(Level.SEVERE, argumentException, argumentException::getMessage);
            }
        });
        List<String> names;

        // unit system 1 uses the English unit labels, anything else the SI labels
        if (basin.getUnitSystem() == 1) {
            // Only the discharge header depends on the unit system: system 1 takes the _EN label
            // and any other value the _SI label. The loop below has no catch, so each header must
            // resolve to a column.
            names = new ArrayList<>(Arrays.asList(initialTypeKey,
                    Messages.getString("Global_StraddleStagger_InitialDischarge_EN"),
                    Messages.getString("Global_StraddleStagger_Lag"),
                    Messages.getString("Global_StraddleStagger_Duration")));
        } else {
            names = new ArrayList<>(Arrays.asList(initialTypeKey,
                    Messages.getString("Global_StraddleStagger_InitialDischarge_SI"),
                    Messages.getString("Global_StraddleStagger_Lag"),
                    Messages.getString("Global_StraddleStagger_Duration")));
        }
        // One right-aligned renderer shared by all four columns; each column gets its own text
        // field editor.
        final AlignedCellRenderer alignedCellRenderer = new AlignedCellRenderer();
        alignedCellRenderer.setEditableOnly(true);
        alignedCellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        names.forEach(name -> {
            TableColumn tableColumn = getColumn(name);
            final AlignedTextField alignedTextField = new AlignedTextField();
            alignedTextField.setHorizontalAlignment(SwingConstants.RIGHT);
            ComponentCellEditor cellEditor = new ComponentCellEditor(alignedTextField);
            tableColumn.setCellEditor(cellEditor);
            tableColumn.setCellRenderer(alignedCellRenderer);
        });
        TableUtils.fitColumnWidths(this);
        // Two initial-condition choices: discharge equal to inflow, or a specified discharge.
        String[] initialTypeLabels = {
                Messages.getString("Global_StraddleStagger_Initial_DischargeEqualInflow"),
                Messages.getString("Global_StraddleStagger_Initial_SpecifiedDischarge")
        };
        final ComboBox initialTypeCombo = new ComboBox<>();
        initialTypeCombo.setModel(new DefaultComboBoxModel<>(initialTypeLabels));
        // Replaces the text editor that the loop above assigned to this column.
        final TableColumn initialType = getColumn(initialTypeKey);
        initialType.setCellEditor(new ComponentCellEditor(initialTypeCombo));
    }
}
