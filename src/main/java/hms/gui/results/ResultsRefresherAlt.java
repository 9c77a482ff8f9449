/*
 * Runnable with the same two steps as ResultsRefresher: refreshTable on the controller, then
 * updateExecutionStatus.
 */
package hms.gui.results;

class ResultsRefresherAlt implements Runnable {

    final UncertStatSamplePanel controller;

    ResultsRefresherAlt(UncertStatSamplePanel controller) {
        this.controller = controller;
    }
    
    public void run() {
        controller.refreshTable();
        controller.updateExecutionStatus();
    }
}
