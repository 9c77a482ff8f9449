/*
 * Renders a cell as a list with one row for each newline-separated line of the value's text. The
 * list is styled like a table header, with the header's colors, font and border and centered
 * lines, and the same list is refilled for every cell it draws.
 */
package hms.gui.table.editor;

import java.awt.Component;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class MultiLineListRenderer
        extends JList<String>
        implements TableCellRenderer {

    public MultiLineListRenderer() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        String str = (value == null) ? "" : value.toString();
        // StringTokenizer skips empty tokens, so blank, leading and trailing newlines add no rows;
        // "a\n\nb" shows two rows, and a null value shows none.
        StringTokenizer st = new StringTokenizer(str, "\n");
        Vector list = new Vector();
        while (st.hasMoreTokens()) {
            list.add(st.nextToken());
        }
        this.setListData(list);
        // The styling calls come before the cast, so a failed cast skips only the centering.
        try {
            this.setOpaque(true);
            this.setForeground(UIManager.getColor("TableHeader.foreground"));
            this.setBackground(UIManager.getColor("TableHeader.background"));
            this.setFont(UIManager.getFont("TableHeader.font"));
            this.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            ((JLabel) this.getCellRenderer()).setHorizontalAlignment(JLabel.CENTER);
        } catch (ClassCastException cce) {
            // The list's cell renderer is not always a JLabel
        }
        return this;
    }
}
