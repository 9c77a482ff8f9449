/*
 * Edits a table cell holding a ComponentEntry through one reused check box that shows and sets the
 * entry's dirty flag. getTableCellEditorComponent loads the entry, builds the label from its name
 * plus any description in parentheses, and uses its path as the tooltip. Each click sets the flag
 * at once and calls the dialog's entryChanged, and stopCellEditing copies the box state into the
 * entry again before finishing. The label and colour logic matches CheckBoxTableCellRenderer, so a
 * cell looks the same while it is being edited.
 */
package hms.gui.dsspath;

import hms.gui.ComponentEntry;
import hms.gui.MultipleComputeDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class CheckBoxTableCellEditor
        extends AbstractCellEditor
        implements ActionListener, TableCellEditor
{
    public JCheckBox checkBox;
    /**
     * Entry of the row being edited; null until the first call to getTableCellEditorComponent.
     */
    protected ComponentEntry item;
    /**
     * Told after every click so it can react to the changed dirty flag.
     */
    protected MultipleComputeDialog listener;

    public CheckBoxTableCellEditor(final MultipleComputeDialog aListener)
    {
        super();
        checkBox = new JCheckBox();
        checkBox.setFocusPainted(false);
        checkBox.addActionListener(this);
        this.listener = aListener;
    }

    public Component getTableCellEditorComponent(final JTable table,
                                                 final Object value,
                                                 final boolean isSelected,
                                                 final int row,
                                                 final int column)
    {
        item = (ComponentEntry) value;
        // An empty description shows the bare name; otherwise, for example, name Basin1 with
        // description Test gives "Basin1 (Test)".
        if (item.getDescription().length() == 0) {
            checkBox.setText(item.getName());
        } else {
            checkBox.setText(item.getName() + " (" + item.getDescription() + ")");
        }
        // Null or empty paths clear the tooltip, so a previous row's path does not stay on the
        // shared box.
        if ((item.getPath() != null) && (item.getPath().length() > 0)) {
            checkBox.setToolTipText(item.getPath());
        } else {
            checkBox.setToolTipText(null);
        }
        if (item.isDirty()) {
            checkBox.setSelected(true);
        } else {
            checkBox.setSelected(false);
        }

        if (isSelected) {
            checkBox.setBackground(table.getSelectionBackground());
            checkBox.setForeground(table.getSelectionForeground());
        } else {
            checkBox.setBackground(table.getBackground());
            checkBox.setForeground(table.getForeground());
        }

        checkBox.setEnabled(table.isEnabled());
        checkBox.setFont(table.getFont());
        checkBox.setOpaque(true);
        return checkBox;
    }

    public Object getCellEditorValue()
    {
        return item;
    }

    /**
     * Any event, mouse or not, starts editing.
     */
    public boolean isCellEditable(java.util.EventObject anEventObject)
    {
        return true;
    }

    public boolean shouldSelectCell(EventObject anEventObject)
    {
        return true;
    }

    public boolean stopCellEditing()
    {
        item.setDirty(checkBox.isSelected());
        return super.stopCellEditing();
    }

    /**
     * Marks the entry dirty or clean on every click, even if editing is later cancelled, and tells
     * the dialog.
     */
    public void actionPerformed(ActionEvent e)
    {
        item.setDirty(checkBox.isSelected());
        listener.entryChanged();
    }
}
