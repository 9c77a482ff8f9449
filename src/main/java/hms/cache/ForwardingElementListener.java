package hms.cache;

import hec.heclib.util.HecTime;

import hms.model.project.ComputeBase;
import hms.model.project.ComputeListener;
import hms.model.project.SimulationVariant;

/**
 * Forwarding element listener for the project state cache.
 */
public class ForwardingElementListener extends ComputeListener {
    final ProjectCache owner;

    /**
     * Cleared by detach; the callbacks rely on it, so they are valid only while attached.
     */
    private ProjectCache cache;

    /**
     * Public constructor.
     *
     * @param parent the parent of this listener.
     * @param store   the store to listener to.
     * @param cache  the cache to forward the results to.
     */
    public ForwardingElementListener(ProjectCache parent, ComputeBase store, ProjectCache cache) {
        super(store);

        // owner is kept after detach; only cache is released.
        this.owner = parent;
        this.cache = cache;
    } // end of (constructor)

    /**
     * Detach element listener from forwarder.
     */
    @Override
    public void detach() {
        super.detach();
        this.cache = null;
    } // end of 'detach'

    @Override
    public void onLastModifiedChanged(HecTime lastModifiedTime) {
        // Each callback maps to one cache handler: last-modified to onElementTime, input to
        // onElementUpdate, last execution to onElementTimeChange, status to onElementEvent.
        this.cache.onElementTime(this.compute, lastModifiedTime);
    } // end of 'onLastModifiedChanged'

    @Override
    public void onInputChanged() {
        this.cache.onElementUpdate(this.compute);
    } // end of 'onInputChanged'

    @Override
    public void onLastExecutionChanged(HecTime lastExecutionTime) {
        this.cache.onElementTimeChange(this.compute, lastExecutionTime);
    } // end of 'onLastExecutionChanged'

    @Override
    public void onStatusChanged(SimulationVariant variant, HecTime time) {
        this.cache.onElementEvent(this.compute, variant, time);
    } // end of 'onStatusChanged'

} // end of 'ForwardingElementListener'
