package hms.gui.results;

import hms.cache.ProjectCache;
import hms.cache.ProjectListenerBase;
import hms.model.project.ComputeBase;

class ResultsListenerAdapter extends ProjectListenerBase {

    private TimeSeriesTablePanel target;
    /**
     * outer decides whether an element matters and target is rebuilt; they may be different
     * panels.
     */
    final TimeSeriesTablePanel outer;

    /**
     * Constructor.
     *
     * @param outer The table that decides whether an element is shown.
     * @param cache The {@link ProjectCache} for the target.
     * @param panel The table to rebuild.
     */
    public ResultsListenerAdapter(TimeSeriesTablePanel outer,
            ProjectCache cache, TimeSeriesTablePanel panel) {
        super(cache);
        this.outer = outer;
        this.target = panel;
    }

    @Override
    public void unregister() {
        super.unregister();
        target = null;
    }

    @Override
    public void onElementNotify(ComputeBase element, boolean add) {
        try {
            if (outer.refreshForElement(element)) {
                target.rebuildLater();
            }
        } catch (NullPointerException ex) {
            // Ignore
        }
    }
}
