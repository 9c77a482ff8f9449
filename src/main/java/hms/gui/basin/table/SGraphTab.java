/*
 * Configures the S-graph table's columns once its structure is known and keeps its table-name
 * chooser current. onStructureChanged() renames the tab, gives the three text columns a renderer,
 * gives each numeric column a right-aligned text editor and renderer, fits widths, then installs a
 * PercentTableChooser for the table column and a QuantityComboBox for the method column.
 * onStructureChanged() must run before refresh(), since table is only assigned there.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.choice.PercentTableChooser;
import hms.gui.choice.QuantityComboBox;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;

import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableColumn;

public class SGraphTab extends BaseTablePanel {
    private static final Logger LOGGER = Logger.getLogger(SGraphTab.class.getName());
    private PercentTableChooser table;

    public SGraphTab(MethodBuilder parentFrame) {
        super(parentFrame);
    }

    @Override
    void onStructureChanged() {

        this.setName(Messages.getText("Global_SGraph_Tab2"));

        AlignedCellRenderer nameRenderer = new AlignedCellRenderer();
        nameRenderer.setEditableOnly(true);
        List.of(SGraphTableModel.SUBBASIN_COLUMN, SGraphTableModel.METHOD_COLUMN, SGraphTableModel.TABLE_COLUMN)
                .forEach(((Consumer<String>) columnName -> {
                    // A header not in the table makes getColumn throw IllegalArgumentException; it
                    // is logged and the remaining columns are still set up.
                    try {
                        this.getColumn(columnName).setCellRenderer(nameRenderer);
                    } catch (IllegalArgumentException exception) {
                        LOGGER.log(Level.SEVERE, exception, exception::getMessage);
                    }
                }));

        List<String> valueColumns;
        // These labels must match the headers SGraphTableModel.reload() builds for the same unit
        // system, because getColumn finds columns by header text; unit system 1 uses the _EN set.
        if (this.basin.getUnitSystem() == 1) {
            valueColumns = List.of(
                    Messages.getText("Global_SGraph_Length_EN"),
                    Messages.getText("Global_SGraph_Centroid_EN"),
                    Messages.getText("Global_SGraph_Slope_EN"),
                    Messages.getText("Global_SGraph_Roughness"),
                    Messages.getText("Global_SGraph_MExp"),
                    Messages.getText("Global_SGraph_PExp")
            );
        } else {
            valueColumns = List.of(
                    Messages.getText("Global_SGraph_Length_SI"),
                    Messages.getText("Global_SGraph_Centroid_SI"),
                    Messages.getText("Global_SGraph_Slope_SI"),
                    Messages.getText("Global_SGraph_Roughness"),
                    Messages.getText("Global_SGraph_MExp"),
                    Messages.getText("Global_SGraph_PExp")
            );
        }

        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        // 4 is SwingConstants.RIGHT, so numbers are right-aligned in both renderer and editor.
        renderer.setHorizontalAlignment(4);

        // Unlike the loop above, a missing header here is not caught and stops the setup.
        valueColumns.forEach((Consumer<String>) columnName -> {
            TableColumn tableColumn = this.getColumn(columnName);
            AlignedTextField alignedTextField = new AlignedTextField();
            alignedTextField.setHorizontalAlignment(4);
            tableColumn.setCellEditor(new ComponentCellEditor(alignedTextField));
            tableColumn.setCellRenderer(renderer);
        });
        TableUtils.fitColumnWidths(this);

        // A new chooser replaces the previous one on every structure change, and refresh() reaches
        // only the latest.
        this.table = new PercentTableChooser();
        this.getColumn(SGraphTableModel.TABLE_COLUMN).setCellEditor(new ComponentCellEditor(this.table));

        QuantityComboBox graphMethodEditor = new QuantityComboBox();
        this.getColumn(SGraphTableModel.METHOD_COLUMN).setCellEditor(new ComponentCellEditor(graphMethodEditor));
    }

    @Override
    public void refresh() {
        super.refresh();
        this.table.refresh();
    }
}
