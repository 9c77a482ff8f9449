/*
 * Runnable that only updates the controller's execution status; unlike the refreshers, it leaves
 * the table alone.
 */
package hms.gui.results;

class ResultsRepainter implements Runnable {
    
    final UncertStatSamplePanel controller;
    
    ResultsRepainter(UncertStatSamplePanel controller) {
        this.controller = controller;
    }
    
    public void run() {
        controller.updateExecutionStatus();
    }
}
