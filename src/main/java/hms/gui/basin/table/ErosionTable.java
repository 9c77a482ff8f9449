/*
 * Configures the erosion table's columns on each structure change. The text columns share one
 * renderer, and each numeric column gets a right-aligned renderer and its own text editor. The
 * gradation curve and fire factor type columns get choice editors. Headers come from the same
 * message keys ErosionTableModel uses. Unit system 1 picks the _En flow rate threshold and relief
 * ratio titles, and other values pick the _SI ones.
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

public class ErosionTable extends BaseTablePanel {

    private static final Logger LOG = Logger.getLogger(ErosionTable.class.getName());
    private GradationCurveEditor gradationCurveEditor;

    public ErosionTable(MethodBuilder parent) {
        super(parent);
    }

    @Override
    void onStructureChanged() {

        // Configure default cell renderer
        List<String> renderedColumns = new ArrayList<>(Arrays.asList(new String[]{
            Messages.getString("Global_ErosionELA_Subbasin"),
            Messages.getString("Global_ErosionELA_FireFactorType"),
            Messages.getString("Global_ErosionELA_GradationCurve")}));

        final var renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        // A title that getColumn rejects with IllegalArgumentException is logged, and the other
        // columns are still set.
        renderedColumns.forEach(columnName -> {
            try {
                this.getColumn(columnName).setCellRenderer(renderer);
            } catch (IllegalArgumentException ex) {
                LOG.log(Level.SEVERE, ex, ex::getMessage);
            }
        });

        // Configure right-aligned columns
        List<String> valueColumns;

        if (basin.getUnitSystem() == 1) {
            valueColumns = new ArrayList<>(Arrays.asList(new String[]{
                Messages.getString("Global_ErosionELA_FlowRateThreshold_En"),
                Messages.getString("Global_ErosionELA_TranspositionFactor"),
                Messages.getString("Global_ErosionELA_ReliefRatio_En"),
                Messages.getString("Global_ErosionELA_FireFactor"),
                Messages.getString("Global_ErosionELA_BurnDate"),
                Messages.getString("Global_ErosionELA_BurnPercent"),
                Messages.getString("Global_ErosionELA_ConcentrationExponent")}));
        } else {
            valueColumns = new ArrayList<>(Arrays.asList(new String[]{
                Messages.getString("Global_ErosionELA_FlowRateThreshold_SI"),
                Messages.getString("Global_ErosionELA_TranspositionFactor"),
                Messages.getString("Global_ErosionELA_ReliefRatio_SI"),
                Messages.getString("Global_ErosionELA_FireFactor"),
                Messages.getString("Global_ErosionELA_BurnDate"),
                Messages.getString("Global_ErosionELA_BurnPercent"),
                Messages.getString("Global_ErosionELA_ConcentrationExponent")}));
        }

        final var valueRenderer = new AlignedCellRenderer();
        valueRenderer.setEditableOnly(true);
        valueRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // The burn date column edits as plain text, which ErosionRow.setBurnDate parses later.
        // This lookup has no catch, so a missing title ends the setup with the exception.
        valueColumns.forEach(columnName -> {
            final var column = this.getColumn(columnName);

            final var valueEditor = new AlignedTextField();
            valueEditor.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(valueEditor));
            column.setCellRenderer((valueRenderer));
        });

        TableUtils.fitColumnWidths(this);

        // The editor is kept in a field because refresh passes refresh on to it, so refresh needs
        // onStructureChanged to have run first.
        gradationCurveEditor = new GradationCurveEditor();
        this.getColumn(Messages.getString("Global_ErosionELA_GradationCurve")).setCellEditor(
                new ComponentCellEditor(gradationCurveEditor));

        // The chosen text reaches ErosionRow.setFireFactorType through the model's column 4.
        this.getColumn(Messages.getString("Global_ErosionELA_FireFactorType")).setCellEditor(
                new ComponentCellEditor(new KindComboBox()));
    }

    @Override
    public void refresh() {
        super.refresh();
        gradationCurveEditor.refresh();
    }
}
