/*
 * Runnable that triggers the same table refresh and execute-time reload, each of which queues its
 * own later task.
 */
package hms.gui.results;

class ReloadViewTask implements Runnable {
    final UncertParamResultsPanel panel;

    ReloadViewTask(UncertParamResultsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.refreshTable();
        panel.reloadExecuteTime();
    }
}
