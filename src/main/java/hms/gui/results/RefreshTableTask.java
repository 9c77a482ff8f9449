/*
 * Runnable that resizes the panel's results table to the analysis's current realization count,
 * then rewrites every row from the stored parameter sample series.
 */
package hms.gui.results;

import hms.cache.ModelSet;
import hms.cache.ParamSample;
import hms.gui.table.editor.FlaggedTableModel;
import hms.model.data.ProjectDataRegistry;

class RefreshTableTask implements Runnable {
    final UncertParamResultsPanel panel;

    RefreshTableTask(UncertParamResultsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        /*
         * Check whether the number of samples has changed.
         */
        int rows = panel.table.getRowCount();
        // The realization count is truncated to an int, so 100.0 gives 100 rows.
        int newRows = (int) panel.sample.getRealizations().doubleValue();
        // The row count is adjusted before any values are written. For example, 120 rows with 100
        // realizations removes 20 rows.
        if (newRows < rows) {
            panel.table.removeRows(rows - newRows);
        } else if (newRows > rows) {
            panel.table.addRows(newRows - rows);
        }

        FlaggedTableModel tableModel = (FlaggedTableModel) panel.table
                .getModel();
        ModelSet modelSet = (ModelSet) ProjectDataRegistry.getMonteCarloResults()
                .getResult(panel.sample.getName());
        ParamSample paramSample = modelSet.getParamSample(panel.index);
        String[] values = modelSet.getSeries(paramSample).getValues();
        // Column 0 gets the 1-based realization number, and column 1 gets the sampled value.
        for (int i = 0; i < newRows; i++) {
            tableModel.setValueAt(Integer.toString(i + 1), i, 0);
            tableModel.setValueAt(values[i], i, 1);
        }
    }

}
