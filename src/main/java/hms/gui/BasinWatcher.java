package hms.gui;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/**
 * Asks a compute specification panel for a refresh each time an element of the basin model
 * changes; the panel's listener may veto it.
 */
class BasinWatcher extends BasinListenerAdapter3 {

    private ComputeSpecificationPanel target;
    final ComputeSpecificationPanel outer;

    BasinWatcher(final ComputeSpecificationPanel outer, final ComputeSpecificationPanel target,
                 final BasinModel2 model) {
        super(model);
        this.outer = outer;
        this.target = target;
    }

    @Override
    public void detach() {
        super.detach();
        target = null;
    }

    @Override
    public void onBasinElement(BasinElement2 element) {
        try {
            target.requestRefresh();
        } catch (NullPointerException ignored) {
            // ignored- target is null once disposed
        }
    }
}
