/*
 * Sets each JTable column's preferred width from its widest header line or cell text, measured in
 * the default JLabel font.
 */
package hms.gui;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public interface TableUtils {

    static void fitColumnWidths(JTable table) {
        Font font = new JLabel().getFont();
        AffineTransform affinetransform = new AffineTransform();
        // Uses an identity transform with antialiasing and fractional metrics on; each width is
        // truncated to whole pixels before comparing.
        FontRenderContext frc = new FontRenderContext(affinetransform, true, true);
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn tableColumn = table.getColumnModel().getColumn(i);
            // Headers are split on line breaks, so a two-line header is measured by its longer
            // line rather than the joined text; a null header or cell is measured as "null".
            List<String> headerLines = Arrays.asList(String.valueOf(tableColumn.getHeaderValue()).split("\\r?\\n"));
            List<String> rowLines = new ArrayList<>();
            for (int j = 0; j < table.getRowCount(); j++) {
                rowLines.add(String.valueOf(table.getValueAt(j, i)));
            }

            List<String> allLines = new ArrayList<>();
            allLines.addAll(headerLines);
            allLines.addAll(rowLines);

            AtomicInteger maxWidth = new AtomicInteger();
            allLines.forEach(str -> maxWidth.set(Math.max((int) font.getStringBounds(str, frc).getWidth(), maxWidth.get())));

            // Adds 16 px to the widest text: a measured 84.7 px gives 84 + 16 = 100.
            int padding = 16;
            tableColumn.setPreferredWidth(maxWidth.get() + padding);
        }
    }
}
