/*
 * Runnable that refreshes the controller's table first and then updates its execution status, each
 * time it runs.
 */
package hms.gui.results;

class ResultsRefresher implements Runnable {

    final UncertStatSamplePanel controller;
    
    ResultsRefresher(UncertStatSamplePanel controller) {
        this.controller = controller;
    }
    
    public void run() {
        controller.refreshTable();
        controller.updateExecutionStatus();
    }
}
