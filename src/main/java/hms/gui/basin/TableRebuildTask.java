package hms.gui.basin;

import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ResultsTable;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * Replaces a SubbasinNodePanel's table and scroll pane with new ones built from the current nodes
 * and column names, so a change to the indexing flag adds or drops the index column. It repeats
 * the panel's own table setup: renderers, column widths and edit permissions, then scroll pane
 * sizes and policies.
 */
class TableRebuildTask implements Runnable {
    final SubbasinNodePanel owner;

    TableRebuildTask(SubbasinNodePanel subbasinnodepanel) {
        owner = subbasinnodepanel;
    }

    @Override
    public void run() {
        // Queued through invokeLater, so it may run after dispose; in that case it stops.
        if(owner.disposed)
            return;
        CachedTableModel cachedtablemodel = new CachedTableModel(owner.buildRowData(), owner.buildColumnNames());
        ResultsTable resultstable = new ResultsTable(cachedtablemodel);
        owner.installRenderers(resultstable);
        owner.configureColumns(resultstable);
        owner.applyEditPermissions(resultstable);
        JScrollPane jscrollpane = new JScrollPane(resultstable);
        int i = 0;
        int j;
        if(cachedtablemodel.getColumnCount() > 2)
            j = 120;
        else
            j = 80;
        i = j;
        jscrollpane.setMinimumSize(new Dimension(i, 80));
        if(cachedtablemodel.getColumnCount() > 2)
            j = 240;
        else
            j = 160;
        i = j;
        jscrollpane.setPreferredSize(new Dimension(i, 120));
        i = 31;
        jscrollpane.setHorizontalScrollBarPolicy(i);
        i = 20;
        jscrollpane.setVerticalScrollBarPolicy(i);
        jscrollpane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // The old pane must be removed while owner.scrollPane still points to it; reassigning
        // first would leave it in the panel.
        owner.remove(owner.scrollPane);
        owner.table = resultstable;
        owner.scrollPane = jscrollpane;
        owner.add(owner.scrollPane, "Center");
    }
}
