package hms.gui;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;

/**
 * Follows the basin model of a compute specification panel: when the basin's model data is
 * opened again or replaced, the panel's basin watcher is moved to the new data.
 */
class ParamPanel extends BasinAdapter {

    private ComputeSpecificationPanel target;
    final ComputeSpecificationPanel outer;

    ParamPanel(final ComputeSpecificationPanel outer, final ComputeSpecificationPanel target,
               final BasinModel3 basin) {
        super(basin);
        this.outer = outer;
        this.target = target;
    }

    /**
     * Stops listening; later notifications find no target.
     */
    void dispose() {
        unregister();
        target = null;
    }

    @Override
    public void onSimulationChanged(BasinModel2 sim) {
        try {
            target.stopBasinWatcher();
            target.initBasinWatcher();
        } catch (NullPointerException ignored) {
            // ignored- target is null once disposed
        }
    }
}
