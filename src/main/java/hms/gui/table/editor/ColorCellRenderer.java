/*
 * Paints a Color cell with one reused opaque label filled with that color and framed by a white
 * border 5 pixels wide on each side. The frame sets the swatch apart from the cells next to it.
 */
package hms.gui.table.editor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;

public class ColorCellRenderer
        implements TableCellRenderer {

    private final JLabel label = new JLabel();

    public ColorCellRenderer() {
        // A JLabel paints its background only when it is opaque, so without this the color would
        // not show.
        label.setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected,
                                                   boolean hasFocus, int row,
                                                   int column) {
        Color color = (Color) value;
        label.setBackground(color);
        // Selection and focus are ignored, so every cell gets the same white frame.
        MatteBorder border = BorderFactory.createMatteBorder(5, 5, 5, 5, Color.white);
        label.setBorder(border);
        return label;
    }
}
