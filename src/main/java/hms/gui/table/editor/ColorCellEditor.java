/*
 * Edits a Color cell through a button that opens a modal color chooser dialog. The cell's color is
 * kept in a field, which changes only when OK is pressed, and it is returned as the editor value
 * once the dialog closes.
 */
package hms.gui.table.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ColorCellEditor
        extends AbstractCellEditor
        implements TableCellEditor {

    Color color;
    JButton button = new JButton();
    JColorChooser chooser;
    JDialog dialog;

    public ColorCellEditor() {
        button.setBorderPainted(false);
        button.addActionListener((event) -> {
            button.setBackground(color);
            chooser.setColor(color);
            // The dialog is modal, so this call blocks until the dialog closes; editing stops
            // afterwards, and a cancel leaves color unchanged.
            dialog.setVisible(true);
// Make sure the value of the cell is updated:
            fireEditingStopped();
        });
        chooser = new JColorChooser();
        String title = "Pick a Color";
        // The OK button is the only way the chooser's pick reaches color, because the cancel
        // listener is null.
        ActionListener okListener = event -> color = chooser.getColor();
        dialog = JColorChooser.createDialog(null, title, true, chooser, okListener, null);
    }

    @Override
    public Object getCellEditorValue() {
        return color;
    }

    //Implements the interface method for editing the cell
    @Override
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value2, boolean isSelected, int row, int column) {
        // The cell's current color is stored before the button is returned, so a click preselects
        // that color in the chooser.
        color = (Color) value2;
        return button;
    }
}
