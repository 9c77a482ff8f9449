/*
 * Basin and compute-spec change events both only ask the toolbar to refresh later, without using
 * which model changed or why. dispose unregisters the handler, and the toolbar reference stays set
 * afterwards.
 */
package hms.gui.results.animation;

import hms.model.basin.BasinModel3;
import hms.model.data.DataChangeListener;
import hms.model.project.ComputeSpecification;

/**
 * Reloads the toolbar when another basin model or compute is selected.
 */
class DataHandler extends DataChangeListener {
    final AnimationToolbar panel;

    DataHandler(AnimationToolbar panel) {
        super();
        this.panel = panel;
    }

    void dispose() {
        unregister();
    }

    @Override
    public void onBasinChanged(BasinModel3 bm3, Class<?> reason) {
        panel.refreshLater();
    }

    @Override
    public void onComputeSpecChanged(ComputeSpecification spec, Class<?> reason) {
        panel.refreshLater();
    }
}
