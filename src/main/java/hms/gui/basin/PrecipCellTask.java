package hms.gui.basin;

import hms.gui.table.editor.CachedTableModel;

/**
 * Shows the stored duration precipitation name in the curve table row of the given duration.
 */
class PrecipCellTask implements Runnable {
    final Hmr52Panel owner;
    final double duration;
    final String value;

    PrecipCellTask(Hmr52Panel owner, double duration, String value) {
        this.owner = owner;
        this.duration = duration;
        this.value = value;
    }

    @Override
    public void run() {
        if (owner.disposed) return;

        // Rows follow the durations of curveTableData: 10, 200, 1000, 5000, 10000 and 20000.
        int row;
        if (duration == 10.) row = 0;
        else if (duration == 200.) row = 1;
        else if (duration == 1000.) row = 2;
        else if (duration == 5000.) row = 3;
        else if (duration == 10000.) row = 4;
        else if (duration == 20000.) row = 5;
        else return;

        CachedTableModel model = (CachedTableModel) owner.curveTable.getModel();
        model.setValueAt(value, row, 1);
        model.setCachedValue(value, row, 1);
    }
}
