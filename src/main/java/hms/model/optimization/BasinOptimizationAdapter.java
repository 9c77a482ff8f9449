/*
 * Forwards basin model index changes to a trial project by calling setBasinIndex on it. Detach
 * unhooks the listener, then drops the trial reference.
 */
package hms.model.optimization;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

class BasinOptimizationAdapter extends BasinListenerAdapter3 {

    private TrialProject optimization;

    public BasinOptimizationAdapter(BasinModel2 model, TrialProject optimization) {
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
     * Sets the basin index of the optimization.
     */
    @Override
    public void onIndexChanged(int x) {
        optimization.setBasinIndex(x);
    }

}
