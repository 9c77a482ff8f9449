/*
 * Runs on the event thread after the met panel's reload, and returns at once if the panel was
 * disposed. The table is grown or shrunk by the count difference first, so every index up to the
 * list size exists; for example, 5 table rows and 3 subbasins removes 2. Each cell gets both its
 * displayed and its cached value, and an unset transposition value is shown as an empty string.
 */
package hms.gui.basin;

import hms.gui.table.editor.CachedTableModel;
import hms.model.met.SubbasinMet;
import hms.model.met.gridded.TransposedPrecipMethod;

import java.util.List;

/**
 * Event-thread task that resizes the table to the subbasin list and rewrites the name and value columns.
 */
class MetRowsUpdater implements Runnable {
    final List<SubbasinMet> rows;
    final MetPanel editor;

    MetRowsUpdater(MetPanel editor, List<SubbasinMet> rows) {
        this.editor = editor;
        this.rows = rows;
    }

    @Override
    public void run() {
        if (editor.disposed) {
            return;
        }
        int old = editor.table.getRowCount();
        int current = rows.size();
        if (old < current) {
            int diff = current - old;
            editor.table.addRows(diff);
        } else if (old > current) {
            int diff = old - current;
            editor.table.removeRows(diff);
        }
        CachedTableModel model = (CachedTableModel) editor.table.getModel();
        for (int i = 0; i < current; i++) {
            SubbasinMet subbasinMet = rows.get(i);
            TransposedPrecipMethod met = (TransposedPrecipMethod) subbasinMet.getPrecipitation();
            model.setValueAt(met.getName(), i, 0);
            model.setCachedValue(met.getName(), i, 0);
            if (met.getValue().isSet()) {
                model.setValueAt(met.getValue().toString(), i, 1);
                model.setCachedValue(met.getValue().toString(), i, 1);
            } else {
                model.setValueAt("", i, 1);
                model.setCachedValue("", i, 1);
            }
        }
    }
}
