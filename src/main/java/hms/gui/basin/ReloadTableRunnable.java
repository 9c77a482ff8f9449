package hms.gui.basin;

import hms.gui.table.editor.CachedTableModel;

/**
 * Rebuilds the specified average panel's table from the met model, on the event thread.
 */
class ReloadTableRunnable implements Runnable {
    final SubbasinGagePanel panel;

    ReloadTableRunnable(SubbasinGagePanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.gageTable.stopEditing(false);
        panel.gageTable.setModel(new CachedTableModel(panel.buildTableData(), panel.columnNames()));
        panel.setupEditors(panel.gageTable);
        panel.setupColumnWidths(panel.gageTable);
        panel.setEditableColumns(panel.gageTable);
    }
}
