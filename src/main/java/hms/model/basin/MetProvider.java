package hms.model.basin;

import hms.model.met.ReductionDurations;

/**
 * Provides access to {@link ReductionDurations}.
 *
 */
public interface MetProvider {
    public ReductionDurations getMet();


}
