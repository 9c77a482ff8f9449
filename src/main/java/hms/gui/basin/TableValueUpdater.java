/*
 * On the event thread, marks an annual ET panel's table as modified and writes value into column 2
 * of every row whose column-2 text matches key under DataUtil's name comparator. Does nothing if
 * the panel is disposed.
 */
package hms.gui.basin;

import hms.gui.table.editor.CachedTableModel;
import hms.model.data.DataUtil;

class TableValueUpdater implements Runnable {
    final String key;
    final String value;
    final AnnualEtPanel owner;
    
    TableValueUpdater(AnnualEtPanel panel, String key, String value) {
        owner = panel;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        if (owner.disposed) return;

        // The table is marked modified even when no row matches the key.
        owner.table.setModified(true);
        CachedTableModel model = (CachedTableModel) owner.table.getModel();

        for (int i = 0, m = model.getRowCount(); i < m; i++) {
            String testkey = (String) model.getValueAt(i, 2);
            
            if (DataUtil.nameComparator().compare(testkey, this.key) == 0) {
                // Column 2 is both the match key and the target, so each matching cell is
                // replaced, and every match changes, not just the first.
                model.setValueAt(this.value, i, 2);
            }
        }
    }
}
