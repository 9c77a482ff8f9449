/*
 * Swing panel for the build-up/wash-off table. onStructureChanged looks up columns by their
 * localized header titles and installs renderers and editors. The numeric columns get
 * right-aligned text editors whose headers depend on the unit system, and the gradation curve
 * column gets a GradationCurveEditor. refresh also refreshes that editor, so onStructureChanged
 * must have run before refresh is called.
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
 * Manages the display for the Erosion, Build-up, and Wash-off Tab
 */
public class ErosionBuildWashTable extends BaseTablePanel {
    private static final Logger LOG = Logger.getLogger(ErosionBuildWashTable.class.getName());
    private GradationCurveEditor gradationEditor;

    public ErosionBuildWashTable(MethodBuilder pf) {
        super(pf);
    }

    @Override
    void onStructureChanged() {
        // Titles must match the model's headers exactly, because JTable.getColumn finds columns by
        // identifier and throws IllegalArgumentException when none matches.
        List<String> subbasinTitles = new ArrayList<>(
                Arrays.asList(Messages.getText("Global_ErosionBuildWash_Subbasin"),
                        Messages.getText("Global_ErosionBuildWash_GradationCurve")));

        AlignedCellRenderer subbasinRenderer = new AlignedCellRenderer();
        subbasinRenderer.setEditableOnly(true);

        // The subbasin title is also in the editable list below, so its renderer is replaced
        // there; only the gradation curve column keeps this renderer.
        subbasinTitles.forEach(name -> {
            try {
                getColumn(name).setCellRenderer(subbasinRenderer);
            } catch (IllegalArgumentException exception) {
                // A missing title is logged and skipped here, so the remaining columns are still
                // configured.
                LOG.log(Level.SEVERE, exception, exception::getMessage);
            }
        });


        List<String> editableColumns;
        // The same test on unit system 1 selects the English titles in ErosionBuildWashTableModel,
        // and any other value selects SI. Both sides must agree or the lookups below fail.
        if (basin.getUnitSystem() == 1) {
            editableColumns = new ArrayList<>(
                    Arrays.asList(Messages.getText("Global_ErosionBuildWash_Subbasin"),
                            Messages.getText("Global_ErosionBuildWash_MaxSolids_En"),
                            Messages.getText("Global_ErosionBuildWash_TimeHalf"),
                            Messages.getText("Global_ErosionBuildWash_InitialTime"),
                            Messages.getText("Global_ErosionBuildWash_WashCoeff_En"),
                            Messages.getText("Global_ErosionBuildWash_CurbDensity_En"),
                            Messages.getText("Global_ErosionBuildWash_UrbanInterval"),
                            Messages.getText("Global_ErosionBuildWash_SweepFrac"),
                            Messages.getText("Global_ErosionBuildWash_SweepEff")));
        } else {
            editableColumns = new ArrayList<>(
                    Arrays.asList(Messages.getText("Global_ErosionBuildWash_Subbasin"),
                            Messages.getText("Global_ErosionBuildWash_MaxSolids_SI"),
                            Messages.getText("Global_ErosionBuildWash_TimeHalf"),
                            Messages.getText("Global_ErosionBuildWash_InitialTime"),
                            Messages.getText("Global_ErosionBuildWash_WashCoeff_SI"),
                            Messages.getText("Global_ErosionBuildWash_CurbDensity_SI"),
                            Messages.getText("Global_ErosionBuildWash_UrbanInterval"),
                            Messages.getText("Global_ErosionBuildWash_SweepFrac"),
                            Messages.getText("Global_ErosionBuildWash_SweepEff")));
        }

        // One right-aligned renderer instance is shared by every editable column; each column gets
        // its own text field editor.
        AlignedCellRenderer alignedRenderer = new AlignedCellRenderer();
        alignedRenderer.setEditableOnly(true);
        alignedRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        editableColumns.forEach(name -> {
            // This lookup has no catch, so a title missing from the model throws out of
            // onStructureChanged. The distribution exponent title is not listed and keeps the
            // table's default editor.
            TableColumn column = getColumn(name);
            AlignedTextField editorField = new AlignedTextField();
            editorField.setHorizontalAlignment(SwingConstants.RIGHT);
            column.setCellEditor(new ComponentCellEditor(editorField));
            column.setCellRenderer(alignedRenderer);
        });

        // Widths are fitted before the gradation editor is installed; the editor replaces only the
        // gradation curve column's cell editor.
        TableUtils.fitColumnWidths(this);
        // A new editor is created on each structure change, and refresh acts on the most recent
        // one.
        gradationEditor = new GradationCurveEditor();
        getColumn(Messages.getText("Global_ErosionBuildWash_GradationCurve")).
                setCellEditor(new ComponentCellEditor(gradationEditor));
    }

    @Override
    public void refresh() {
        super.refresh();
        // The parent refresh runs first, then the curve editor reloads its own contents.
        gradationEditor.refresh();
    }

}
