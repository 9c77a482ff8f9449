package hms.gui.table.editor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/*
 * This class is used to show a checkbox in a table cell to denote a boolean value
 * Setting the boolean 'useCellColor' will have the checkbox cell drawn with the background color
 * of the cell instead of the (white) table background & selection color
 */


public class CheckBoxCellRenderer
        extends JCheckBox
        implements TableCellRenderer {

    /**
     * This color is used for non-editable cells when useCellColor is set.
     */
    private Color backgroundColor;
    private boolean useCellColor;

    public CheckBoxCellRenderer() {
        super();
        try {
            // If the look and feel has no such key, getColor returns null and setBackgroundColor
            // throws NullPointerException, so light gray is used instead.
            Color c = UIManager.getColor("TableHeader.background");
            setBackgroundColor(c);
        } catch (NullPointerException e) {
            setBackgroundColor(Color.lightGray);
        }
        useCellColor = false;
    }

    public void setUseCellColor(boolean b) {
        useCellColor = b;
    }

    public boolean isUseCellColor() {
        return useCellColor;
    }

    public void setBackgroundColor(Color c) {
        // The color is rebuilt from its RGB value, so a UIResource color is stored as a plain
        // Color.
        backgroundColor = new Color(c.getRGB());
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // Handle different types of data represented by a boolean.
        boolean boolVal = false;
        // Cells may hold either the BooleanValue wrapper or a plain Boolean; any other value shows
        // as unchecked.
        if (value instanceof BooleanValue) {
            BooleanValue boolValue = (BooleanValue) value;
            boolVal = boolValue.getValue();
        } else if (value instanceof Boolean) {
            Boolean tempBoolVal = (Boolean) value;
            boolVal = tempBoolVal.booleanValue();
        }
// Handle a true.. false value.
        if (boolVal) {
            setSelected(true);
        } else {
            setSelected(false);
        }
// Handle coloring the cells.
        if (isUseCellColor()) {
            try {
                // Editable state can only be read from a FlaggedTableModel; with any other model
                // the cast fails, and the colors from the previous render are kept.
                FlaggedTableModel model = (FlaggedTableModel) table.getModel();
                // The row and column are converted to model indexes so the editable check stays
                // correct after sorting or column moves.
                if (model.isCellEditable(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column))) {
                    if (isSelected) {
                        setBackground(UIManager.getColor("Table.selectionBackground"));
                    } else {
                        setBackground(UIManager.getColor("Table.background"));
                    }
                } else {
                    setBackground(getBackgroundColor());
                }
                setForeground(table.getSelectionForeground());
            } catch (ClassCastException cce) {
            }
        } else {
            // Handle coloring the cells without color provided.
            if (isSelected) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }
        }
// Set the rest of the properties.
        setFont(table.getFont());
        setOpaque(true);

        return this;
    }
}
