/*
 * Replaces an InverseNodePanel's table and scroll pane with new ones built for the panel's current
 * mode, so a change of coordinate format takes effect. It builds a CachedTableModel from the
 * panel's rows and column names. The panel's renderer, column-width and permission setup then runs
 * on the new table. Finally the old scroll pane is swapped out of the panel's center area for the
 * new one. Modes other than 0 and 1 leave the panel unchanged.
 */
package hms.gui.basin;

import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ResultsTable;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

class InverseTableRebuilder implements Runnable {
    final InverseNodePanel panel;

    InverseTableRebuilder(InverseNodePanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        CachedTableModel tableModel;
        ResultsTable newTable;
        JScrollPane pane;
        // Both branches run the same steps. The panel's builder methods, which read the mode,
        // decide how many columns the new table has.
        if (this.panel.mode == 0) {
            tableModel = new CachedTableModel(this.panel.buildRows(), this.panel.buildColumnNames());
            newTable = new ResultsTable(tableModel);
            this.panel.setupRenderers(newTable);
            this.panel.configureColumns(newTable);
            this.panel.applyPermissions(newTable);
            // The table field is replaced before the new pane wraps it, so later
            // InverseRowsUpdater runs and apply use the new table.
            this.panel.table = newTable;
            pane = new JScrollPane(this.panel.table);
            pane.setMinimumSize(new Dimension(160, 80));
            pane.setPreferredSize(new Dimension(320, 120));
            // JScrollPane policy 31 never shows a horizontal bar, and 20 shows the vertical bar
            // only when needed.
            pane.setHorizontalScrollBarPolicy(31);
            pane.setVerticalScrollBarPolicy(20);
            pane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            // The old pane is removed first so that only the new table sits in the center area.
            this.panel.remove(this.panel.scrollPane);
            this.panel.scrollPane = pane;
            this.panel.add(this.panel.scrollPane, "Center");
            this.panel.scrollPane.invalidate();
            this.panel.scrollPane.repaint();
        } else if (this.panel.mode == 1) {
            tableModel = new CachedTableModel(this.panel.buildRows(), this.panel.buildColumnNames());
            newTable = new ResultsTable(tableModel);
            this.panel.setupRenderers(newTable);
            this.panel.configureColumns(newTable);
            this.panel.applyPermissions(newTable);
            this.panel.table = newTable;
            pane = new JScrollPane(this.panel.table);
            pane.setMinimumSize(new Dimension(160, 80));
            pane.setPreferredSize(new Dimension(320, 120));
            pane.setHorizontalScrollBarPolicy(31);
            pane.setVerticalScrollBarPolicy(20);
            pane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            this.panel.remove(this.panel.scrollPane);
            this.panel.scrollPane = pane;
            this.panel.add(this.panel.scrollPane, "Center");
            this.panel.scrollPane.invalidate();
            this.panel.scrollPane.repaint();
        }

    }
}
