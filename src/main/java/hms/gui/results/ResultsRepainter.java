package hms.gui.results;

/**
 * Refreshes the view only, without rebuilding the panels.
 */
class ResultsRepainter implements Runnable {
    
    final ResultsController controller;
    
    ResultsRepainter(ResultsController controller) {
        this.controller = controller;
    }
    
    public void run() {
        controller.refreshView();
    }
}
