package hms.gui.results;

import hms.model.optimization.ModelContext;
import hms.model.optimization.SearchObserver;

/**
 * Handles notification from the model in order to make calls back to the graph
 * to update the display.
 */
class ResultsGraphListener extends SearchObserver {


    private BaseObjFunGraphPanel owner;

    /**
     * Constructor.
     *
     * @param context The {@link ModelContext}
     * @param panel The GUI element to update upon events from the model.
     */
    public ResultsGraphListener(ModelContext context,
            BaseObjFunGraphPanel panel) {
        super(context);
        owner = panel;
    }

    @Override
    public void detach() {
        super.detach();
        // Releases the panel; iteration events after detach would dereference null.
        owner = null;
    }

    @Override
    public void onIteration(int iteration) {
        // Every iteration triggers a full refresh; the iteration number itself is ignored.
        owner.refreshAll();
    }

}
