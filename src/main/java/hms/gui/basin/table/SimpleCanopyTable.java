/*
 * Configures the canopy table's columns each time the table structure changes. The subbasin column
 * gets an editable-only renderer. The seven value columns get right-aligned text editors and a
 * shared right-aligned renderer, and then the columns are fitted to width. After that, the method,
 * evapotranspiration and uptake columns get list or combo editors. Every column is found by its
 * localized header, so these headers must match those built by SimpleCanopyTableModel.reload for
 * the same unit system.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.CanopyInitialMethodList;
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

public class SimpleCanopyTable extends BaseTablePanel {
    private final static Logger logger = Logger.getLogger(SimpleCanopyTable.class.getName());


    public SimpleCanopyTable(MethodBuilder parentFrame) {
        super(parentFrame);
    }

    @Override
    void onStructureChanged() {
        // A single-entry list. A header that getColumn cannot find throws
        // IllegalArgumentException, which is logged at SEVERE and skipped rather than stopping the
        // setup.
        List<String> columnNames = new ArrayList<>(Collections.singletonList(Messages.getString("Global_SimpleCanopy_Subbasin")));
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
            // Same header strings and order as the model's columns 1 to 7. This loop catches
            // nothing, so each header must resolve to a column.
            names = new ArrayList<>(Arrays.asList(
                    Messages.getString("Global_SimpleCanopy_InitialCanopyMethod"),
                    Messages.getString("Global_SimpleCanopy_InitialCanopyPercent"),
                    Messages.getString("Global_SimpleCanopy_InitialCanopyDepth_En"),
                    Messages.getString("Global_SimpleCanopy_CanopyStore_En"),
                    Messages.getString("Global_SimpleCanopy_CropCoef"),
                    Messages.getString("Global_SimpleCanopy_Evapotranspiration"),
                    Messages.getString("Global_SimpleCanopy_Uptake")
            ));
        } else {
            names = new ArrayList<>(Arrays.asList(
                    Messages.getString("Global_SimpleCanopy_InitialCanopyMethod"),
                    Messages.getString("Global_SimpleCanopy_InitialCanopyPercent"),
                    Messages.getString("Global_SimpleCanopy_InitialCanopyDepth_SI"),
                    Messages.getString("Global_SimpleCanopy_CanopyStore_SI"),
                    Messages.getString("Global_SimpleCanopy_CropCoef"),
                    Messages.getString("Global_SimpleCanopy_Evapotranspiration"),
                    Messages.getString("Global_SimpleCanopy_Uptake")
            ));
        }
        // One renderer instance is shared by all seven columns, while each column gets its own
        // text field and editor.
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
        // Widths are fitted after the renderers are assigned and before the three choice editors
        // below replace the text editors.
        TableUtils.fitColumnWidths(this);

        // Set after the loop, so it replaces the text editor that the loop gave the method column.
        final CanopyInitialMethodList xBox = new CanopyInitialMethodList();
        final TableColumn method = getColumn(Messages.getString("Global_SimpleCanopy_InitialCanopyMethod"));
        method.setCellEditor(new ComponentCellEditor(xBox));

        // Two evapotranspiration choices; the selected label is written back as a String through
        // SimpleCanopyTableModel.setValueAt column 6.
        String[] evaptTypeLabels = {Messages.getString("Global_SimpleCanopy_Evapotranspiration_Dry"), Messages.getString("Global_SimpleCanopy_Evapotranspiration_WetDry")};
        final ComboBox evaptTypeCombo = new ComboBox<>();
        evaptTypeCombo.setModel(new DefaultComboBoxModel<>(evaptTypeLabels));
        final TableColumn evaptTable = getColumn(Messages.getString("Global_SimpleCanopy_Evapotranspiration"));
        evaptTable.setCellEditor(new ComponentCellEditor(evaptTypeCombo));

        // Three uptake choices, which reach the model through setValueAt column 7.
        String[] uptakeTypeLabels = {
                Messages.getString("Global_SimpleCanopy_Uptake_None"),
                Messages.getString("Global_SimpleCanopy_Uptake_Simple"),
                Messages.getString("Global_SimpleCanopy_Uptake_Tension")
        };

        final ComboBox uptakeTypeCombo = new ComboBox<>();
        uptakeTypeCombo.setModel(new DefaultComboBoxModel<>(uptakeTypeLabels));
        final TableColumn uptakeTable = getColumn(Messages.getString("Global_SimpleCanopy_Uptake"));
        uptakeTable.setCellEditor(new ComponentCellEditor(uptakeTypeCombo));
    }

    @Override
    public void refresh() {
        // Adds nothing to the base refresh.
        super.refresh();
    }
}
