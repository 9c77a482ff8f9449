/*
 * Forwards met model index selections to a trial project by calling setMetIndex on it. Detach
 * unhooks the listener, then drops the trial reference.
 */
package hms.model.optimization;

import hms.model.met.MetListenerAdapter;
import hms.model.met.MetModel;

class MetOptimizationAdapter extends MetListenerAdapter {

    private TrialProject optimization;

    public MetOptimizationAdapter(MetModel model, TrialProject optimization) {
        super(model);
        this.optimization = optimization;
    }

    @Override
    public void detach() {
        super.detach();
        // Cleared after the superclass detach, so the adapter no longer holds the trial.
        this.optimization = null;
    }

    /**
     * Sets the met model index associated with an optimization.
     */
    @Override
    public void selectIndex(int x) {
        optimization.setMetIndex(x);
    }

}
