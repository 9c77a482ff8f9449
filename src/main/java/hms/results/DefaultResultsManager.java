/*
 * Results manager for compute types that have no subclass of their own. It adds nothing to the
 * base-class rules.
 */
package hms.results;

import hms.model.project.ComputeBase;

public class DefaultResultsManager extends TimeSeriesResultsManager<ComputeBase> {

    public DefaultResultsManager(DefaultResultsManager other) {
        super(other);
    }

    public DefaultResultsManager(ComputeBase element, TimeSeriesResultsManager<ComputeBase> other) {
        super(element, other);
    }

}
