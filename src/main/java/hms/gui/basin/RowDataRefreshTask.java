/*
 * Brings a SubbasinNodePanel's existing table in line with its node list without rebuilding it;
 * the panel's reload posts this task. It takes the rows from buildRowData and adds or removes
 * table rows to match. It then copies the node rows into both shown and cached values and blanks
 * the final spare row.
 */
package hms.gui.basin;

import hms.gui.table.editor.CachedTableModel;

class RowDataRefreshTask implements Runnable {
    final SubbasinNodePanel owner;

    RowDataRefreshTask(SubbasinNodePanel subbasinnodepanel) {
        owner = subbasinnodepanel;
    }

    @Override
    public void run() {
        // The task runs later on the event thread, so the panel may have been disposed by then.
        if(owner.disposed)
            return;
        int i = owner.table.getRowCount();
        Object aobj[][] = owner.buildRowData();
        // One blank row is kept after the stored rows; buildRowData's last row is that row.
        int j = aobj.length;
        // Example: 4 nodes give 5 array rows; a 3-row table gets 2 appended, a 7-row table loses
        // 2.
        if(i < j)
            owner.table.appendRows(j - i);
        else
        if(i > j)
            owner.table.removeRows(i - j);
        CachedTableModel cachedtablemodel = (CachedTableModel)owner.table.getModel();
        for(int k = 0; k < aobj.length - 1; k++) {
            byte byte1 = 0;
            cachedtablemodel.setValueAt(aobj[k][byte1], k, byte1);
            byte1 = 1;
            cachedtablemodel.setValueAt(aobj[k][byte1], k, byte1);
            byte1 = 0;
            cachedtablemodel.setCachedValue(aobj[k][byte1], k, byte1);
            byte1 = 1;
            cachedtablemodel.setCachedValue(aobj[k][byte1], k, byte1);
            // Column 2 is copied only when the current model has an index column.
            if(cachedtablemodel.getColumnCount() > 2) {
                byte byte0 = 2;
                cachedtablemodel.setValueAt(aobj[k][byte0], k, byte0);
                cachedtablemodel.setCachedValue(aobj[k][byte0], k, byte0);
            }
        }

        // Runs exactly once, blanking the spare row at index aobj.length - 1 in every column.
        for(int byte2 = aobj.length - 1; byte2 < aobj.length; byte2++) {
            byte byte4 = 0;
            cachedtablemodel.setValueAt("", byte2, byte4);
            cachedtablemodel.setCachedValue("", byte2, byte4);
            byte4 = 1;
            cachedtablemodel.setValueAt("", byte2, byte4);
            cachedtablemodel.setCachedValue("", byte2, byte4);
            if(cachedtablemodel.getColumnCount() > 2) {
                byte byte3 = 2;
                cachedtablemodel.setValueAt("", byte2, byte3);
                cachedtablemodel.setCachedValue("", byte2, byte3);
            }
        }

    }
}
