/*
 * Edits a table cell holding an ElementGroup through one reused check box whose state mirrors the
 * group's shown flag. getTableCellEditorComponent loads the group and styles the box, each click
 * writes the box state straight back through actionPerformed, and stopCellEditing writes it once
 * more before ending the edit. editingRow ties editing to clicks: it holds the row handed to the
 * editor or the last clicked row, and isCellEditable starts an edit only when a click lands on
 * that same row again.
 */
package hms.gui.dsspath;

import hms.model.basin.layer.ElementGroup;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class BasinCheckBoxCellEditor
        extends AbstractCellEditor
        implements ActionListener, TableCellEditor
{
    /**
     * One box shared by every row; its only action listener is this editor.
     */
    public JCheckBox checkBox;
    protected ElementGroup item;
    /**
     * Row last handed to the editor or last clicked. It starts at -1, so the first click on any
     * row can never start an edit.
     */
    private int editingRow;

    public BasinCheckBoxCellEditor()
    {
        super();
        checkBox = new JCheckBox();
        checkBox.setFocusPainted(false);
        checkBox.addActionListener(this);
        this.setEditingRow(-1);
    }

    public Component getTableCellEditorComponent(final JTable table,
                                                 final Object value,
                                                 final boolean isSelected,
                                                 final int row,
                                                 final int column)
    {
        item = (ElementGroup) value;

        checkBox.setText(item.getDisplayName());
        if (item.isShown()) {
            checkBox.setSelected(true);
        } else {
            checkBox.setSelected(false);
        }

        // The highlight follows the selection model's lead row rather than the isSelected
        // argument.
        boolean isRollOver = false;
        if (table.getSelectionModel().getLeadSelectionIndex() == row) {
            isRollOver = true;
        }

        if (isRollOver) {
            checkBox.setBackground(table.getSelectionBackground());
            checkBox.setForeground(table.getSelectionForeground());
        } else {
            checkBox.setBackground(table.getBackground());
            checkBox.setForeground(table.getForeground());
        }

        checkBox.setEnabled(table.isEnabled());
        checkBox.setFont(table.getFont());
        checkBox.setOpaque(true);

        this.setEditingRow(row);
        return checkBox;
    }

    public Object getCellEditorValue()
    {
        return item;
    }

    public boolean isCellEditable(final java.util.EventObject anEventObject)
    {
        if (anEventObject instanceof MouseEvent) {
            final JTable table = (JTable) ((MouseEvent) anEventObject).getSource();
            final int height = table.getRowHeight();
            // The row is found by dividing the click height by a single row height, so every row
            // is assumed to be equally tall; for example y 40 with height 16 gives row 2.
            final int row = ((MouseEvent) anEventObject).getY() / height;

            // A click on a new row only records it and returns false; a second click on the same
            // row starts editing.
            if (editingRow == row) {
                return true;
            } else {
                this.setEditingRow(row);
                return false;
            }
        } else {
            return true;
        }
    }

    public void setEditingRow(final int aRow)
    {
        editingRow = aRow;
    }

    public boolean shouldSelectCell(EventObject anEventObject)
    {
        return true;
    }

    public boolean stopCellEditing()
    {
        // Copies the final box state into the group before the table reads getCellEditorValue.
        item.setShown(checkBox.isSelected());
        return super.stopCellEditing();
    }

    public void actionPerformed(ActionEvent e)
    {
        item.setShown(checkBox.isSelected());
    }
}
