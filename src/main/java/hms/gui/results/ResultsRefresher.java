package hms.gui.results;

/**
 * Rebuilds the result panels, then refreshes the view.
 */
class ResultsRefresher implements Runnable {

    final ResultsController controller;
    
    ResultsRefresher(ResultsController controller) {
        this.controller = controller;
    }
    
    public void run() {
        // Panels are rebuilt before the refresh so the view draws the new panels.
        controller.rebuildPanels();
        controller.refreshView();
    }
}
