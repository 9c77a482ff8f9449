package hms.gui;

import hms.model.data.DataChangeListener;
import hms.model.project.ComputeSpecification;

/**
 * Refreshes the compute button's icon of a compute specification panel when the shared compute
 * specification changes.
 */
class ComputeWatcher extends DataChangeListener {

    private ComputeSpecificationPanel target;
    final ComputeSpecificationPanel outer;

    ComputeWatcher(final ComputeSpecificationPanel outer, final ComputeSpecificationPanel target) {
        super();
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
    public void onComputeSpecification(final ComputeSpecification spec, final Class<?> source) {
        try {
            target.refreshIcon();
        } catch (NullPointerException ignored) {
            // ignored- target is null once disposed
        }
    }
}
