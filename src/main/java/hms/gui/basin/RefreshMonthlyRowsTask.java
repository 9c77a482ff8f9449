package hms.gui.basin;

import hms.gui.table.editor.CachedTableModel;

/** Refills the table when the calc model has been updated. */
class RefreshMonthlyRowsTask implements Runnable {
    final MonthlyEtPanel owner;
    RefreshMonthlyRowsTask(MonthlyEtPanel panel) {
        this.owner = panel;
    }
    @Override
    public void run() {
        // Model may have detached.
        if (owner.disposed) return;
        CachedTableModel tModel = (CachedTableModel)owner.rateTable.getModel();
        // Pan evaporation rates
        for (int i=0; i<12; i++) {
            // Both the value and the cached value are set from the model; model months are
            // 1-based, so row i is month i+1.
            tModel.setValueAt(owner.etCalculator.getPanEvap(i+1).toString(), i, 1);
            tModel.setCachedValue(owner.etCalculator.getPanEvap(i+1).toString(), i, 1);
            tModel.setValueAt(owner.etCalculator.getCoefficient(i+1).toString(), i, 2);
            tModel.setCachedValue(owner.etCalculator.getCoefficient(i+1).toString(), i, 2);
        }
    }
}
