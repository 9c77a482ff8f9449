/*
 * Runnable that triggers the panel's table refresh and execute-time reload, each of which queues
 * its own later task.
 */
package hms.gui.results;

class RefreshViewTask implements Runnable {
    final UncertParamResultsPanel panel;

    RefreshViewTask(UncertParamResultsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.refreshTable();
        panel.reloadExecuteTime();
    }
}
