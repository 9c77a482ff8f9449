/*
 * Configures the erosion table's columns each time its structure changes. The name and choice
 * columns share one editable-only renderer, the numeric columns get right-aligned text editors and
 * a shared right-aligned renderer, and the gradation curve and fire factor type columns get their
 * own editors. Columns are found by their localized header text, so the same message keys must
 * appear in the table model's headers.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.GradationCurveEditor;
import hms.gui.choice.KindComboBox;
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

public class ErosionElaTable
        extends BaseTablePanel {
    private static final Logger LOGGER = Logger.getLogger(ErosionElaTable.class.getName());
    /**
     * Set only in onStructureChanged and used by refresh, so the structure must be built before
     * the first refresh; each rebuild replaces it with a new editor.
     */
    private GradationCurveEditor gradationEditor;

    public ErosionElaTable(MethodBuilder parent) {
        super(parent);
    }

    @Override
    void onStructureChanged() {
        List<String> renderedColumns = new ArrayList<>(Arrays.asList(Messages.getText("Global_ErosionELA_Subbasin"),
                                                                     Messages.getText("Global_ErosionELA_FireFactorType"),
                                                                     Messages.getText("Global_ErosionELA_GradationCurve")));
        // A header missing from the table is only logged in this loop; the numeric loop below has
        // no such catch, so an absent header there ends the method with an exception.
        AlignedCellRenderer leftRenderer = new AlignedCellRenderer();
        leftRenderer.setEditableOnly(true);
        renderedColumns.forEach(name -> {
            try {
                getColumn(name).setCellRenderer(leftRenderer);
            } catch (IllegalArgumentException ex) {
                LOGGER.log(Level.SEVERE,
                           ex,
                           ex::getMessage);
            }
        });
        List<String> editedColumns;
        // Unit system 1 selects the _En headers for flow-rate threshold and relief ratio, and any
        // other value selects the _SI ones; this must agree with the headers the table model
        // built, or getColumn will not find them.
        if (basin.getUnitSystem() == 1) {
            editedColumns = new ArrayList<>(Arrays.asList(Messages.getText("Global_ErosionELA_FlowRateThreshold_En"),
                                                          Messages.getText("Global_ErosionELA_TranspositionFactor"),
                                                          Messages.getText("Global_ErosionELA_ReliefRatio_En"),
                                                          Messages.getText("Global_ErosionELA_FireFactor"),
                                                          Messages.getText("Global_ErosionELA_BurnDate"),
                                                          Messages.getText("Global_ErosionELA_BurnPercent"),
                                                          Messages.getText("Global_ErosionELA_ConcentrationExponent")));

        } else {
            editedColumns = new ArrayList<>(Arrays.asList(Messages.getText("Global_ErosionELA_FlowRateThreshold_SI"),
                                                          Messages.getText("Global_ErosionELA_TranspositionFactor"),
                                                          Messages.getText("Global_ErosionELA_ReliefRatio_SI"),
                                                          Messages.getText("Global_ErosionELA_FireFactor"),
                                                          Messages.getText("Global_ErosionELA_BurnDate"),
                                                          Messages.getText("Global_ErosionELA_BurnPercent"),
                                                          Messages.getText("Global_ErosionELA_ConcentrationExponent")));
        }
        AlignedCellRenderer rightRenderer = new AlignedCellRenderer();
        rightRenderer.setEditableOnly(true);
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // Each numeric column gets its own text field and cell editor, while all of them share the
        // one right-aligned renderer.
        editedColumns.forEach(name -> {
            TableColumn column = getColumn(name);
            AlignedTextField editorField = new AlignedTextField();
            editorField.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(editorField));
            column.setCellRenderer(rightRenderer);
        });
        TableUtils.fitColumnWidths(this);

        // The gradation editor is kept in a field so refresh can update it; the fire factor type
        // combo box is not kept, and its choice decides in the model which fire factor and burn
        // columns are editable.
        gradationEditor = new GradationCurveEditor();
        getColumn(Messages.getText("Global_ErosionELA_GradationCurve")).setCellEditor(new ComponentCellEditor(gradationEditor));
        getColumn(Messages.getText("Global_ErosionELA_FireFactorType")).setCellEditor(new ComponentCellEditor(new KindComboBox()));
    }

    /**
     * Refreshes the base panel first, then the gradation editor created at the last structure
     * change.
     */
    @Override
    public void refresh() {
        super.refresh();
        gradationEditor.refresh();
    }
}
