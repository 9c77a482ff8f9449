package hms.gui.results;

import hms.model.optimization.TrialProject;

/**
 * A {@link BaseGraphFrame} that knows about the current iteration of the
 * displayed graph.
 */
public class IndexedResultsGraph extends BaseGraphFrame {

    /* Graph Index */
    protected int index;

    /**
     * Constructor.
     *
     * @param graph The {@link TrialProject} that owns this window.
     * @param idx The index of the iteration represented by this window.
     */
    public IndexedResultsGraph(TrialProject graph, int idx) {
        super(graph);
        index = idx;
    }

    public int getIndex() {
        return index;
    }

    @Override
    protected BaseObjFunGraphPanel createGraphPanel() {
        // Each call creates a new OptParamGraph for this frame's model at this window's iteration
        // index.
        return new OptParamGraph(this, model, getIndex());
    }

}
