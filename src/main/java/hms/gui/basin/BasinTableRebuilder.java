/*
 * Replaces a basin panel's table and scroll pane with new ones built for the panel's current mode,
 * so a change of coordinate format takes effect. It builds a CachedTableModel from the panel's row
 * data and column names. The panel then installs renderers, column settings and edit permissions
 * on the new table. Finally the old scroll pane is swapped out of the panel's center area for a
 * new one, followed by layout and repaint. Modes other than 0 and 1 leave the panel unchanged.
 */
package hms.gui.basin;

import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ResultsTable;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

class BasinTableRebuilder implements Runnable {
    final BasinPanel4 owner;

    BasinTableRebuilder(BasinPanel4 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        CachedTableModel tableModel;
        ResultsTable newTable;
        JScrollPane pane;
        // Both branches run the same steps. The panel's builder methods, which read the mode,
        // decide how many columns the new table has.
        if (this.owner.mode == 0) {
            tableModel = new CachedTableModel(this.owner.buildRowData(), this.owner.buildColumnNames());
            newTable = new ResultsTable(tableModel);
            this.owner.installRenderers(newTable);
            this.owner.configureColumns(newTable);
            this.owner.applyEditPermissions(newTable);
            // The table field is replaced before the new pane wraps it, so later row updaters that
            // use owner.table reach the new table.
            this.owner.table = newTable;
            pane = new JScrollPane(this.owner.table);
            pane.setMinimumSize(new Dimension(160, 80));
            pane.setPreferredSize(new Dimension(320, 120));
            // JScrollPane policy 31 never shows a horizontal bar, and 20 shows the vertical bar
            // only when needed.
            pane.setHorizontalScrollBarPolicy(31);
            pane.setVerticalScrollBarPolicy(20);
            pane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            // The old pane is removed first so that only the new table sits in the center area.
            // Revalidation and repaint then lay it out and draw it.
            this.owner.remove(this.owner.scrollPane);
            this.owner.scrollPane = pane;
            this.owner.add(this.owner.scrollPane, "Center");
            this.owner.scrollPane.invalidate();
            this.owner.revalidate();
            this.owner.scrollPane.repaint();
        } else if (this.owner.mode == 1) {
            tableModel = new CachedTableModel(this.owner.buildRowData(), this.owner.buildColumnNames());
            newTable = new ResultsTable(tableModel);
            this.owner.installRenderers(newTable);
            this.owner.configureColumns(newTable);
            this.owner.applyEditPermissions(newTable);
            this.owner.table = newTable;
            pane = new JScrollPane(this.owner.table);
            pane.setMinimumSize(new Dimension(160, 80));
            pane.setPreferredSize(new Dimension(320, 120));
            pane.setHorizontalScrollBarPolicy(31);
            pane.setVerticalScrollBarPolicy(20);
            pane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            this.owner.remove(this.owner.scrollPane);
            this.owner.scrollPane = pane;
            this.owner.add(this.owner.scrollPane, "Center");
            this.owner.scrollPane.invalidate();
            this.owner.revalidate();
            this.owner.scrollPane.repaint();
        }

    }
}
