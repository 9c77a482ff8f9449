/*
 * Header renderer that draws one shared JCheckBox, labeled with column 0's name, to select all of
 * the include column. The constructor wires CheckBoxItemListener to push the box's state into the
 * rows, HeaderClickListener to toggle it on header clicks, and ModelChangeListener to resync it
 * after table edits.
 */
package hms.gui.results.outputcontrols;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class SelectAllHeaderRenderer implements TableCellRenderer {
    final OutputTableModel model;
    final JTableHeader header;
    final JCheckBox checkBox;

    public SelectAllHeaderRenderer(OutputTableModel model, JTableHeader header) {
        checkBox = new JCheckBox(model.getColumnName(0));
        // Set before the item listener is attached, so the initial state rewrites no rows.
        checkBox.setSelected(model.allIncluded());
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);

        this.model = model;
        this.header = header;

        checkBox.addItemListener(new CheckBoxItemListener(this));
        header.addMouseListener(new HeaderClickListener (this));
        model.addTableModelListener(new ModelChangeListener(this));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        // Returns the same checkbox whatever the cell arguments; its state comes from the
        // listeners, not from value.
        return checkBox;
    }


}
