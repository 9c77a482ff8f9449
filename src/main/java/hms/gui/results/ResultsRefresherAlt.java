package hms.gui.results;

/**
 * Does the same steps as ResultsRefresher: rebuild the panels, then refresh.
 */
class ResultsRefresherAlt implements Runnable {

    final ResultsController controller;

    ResultsRefresherAlt(ResultsController controller) {
        this.controller = controller;
    }
    
    public void run() {
        controller.rebuildPanels();
        controller.refreshView();
    }
}
