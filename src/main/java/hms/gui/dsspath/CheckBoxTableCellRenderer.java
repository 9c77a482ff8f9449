/*
 * Paints table cells holding a ComponentEntry as a check box that is ticked when the entry is
 * dirty. The label is the entry's name, with its description in parentheses when that is
 * non-empty, and the tooltip is its path. The component is itself the renderer and is reconfigured
 * for every cell, so each property is set on every call to keep an earlier row's state from
 * showing.
 */
package hms.gui.dsspath;

import hms.gui.ComponentEntry;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CheckBoxTableCellRenderer
        extends JCheckBox
        implements TableCellRenderer
{
    public Component getTableCellRendererComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final boolean hasFocus,
                                                   final int row,
                                                   final int column)
    {
        // The value must be a ComponentEntry with a non-null description, or the cast or the
        // length call throws.
        final ComponentEntry item = (ComponentEntry) value;
        if (item.getDescription().length() == 0) {
            setText(item.getName());
        } else {
            setText(item.getName() + " (" + item.getDescription() + ")");
        }
        if ((item.getPath() != null) && (item.getPath().length() > 0)) {
            setToolTipText(item.getPath());
        } else {
            setToolTipText(null);
        }
        if (item.isDirty()) {
            setSelected(true);
        } else {
            setSelected(false);
        }

        // The table's isSelected argument chooses the colours here.
        if (isSelected) {
            setBackground(table.getSelectionBackground());
            setForeground(table.getSelectionForeground());
        } else {
            setBackground(table.getBackground());
            setForeground(table.getForeground());
        }

        setEnabled(table.isEnabled());
        setFont(table.getFont());
        setOpaque(true);

        return this;
    }
}
