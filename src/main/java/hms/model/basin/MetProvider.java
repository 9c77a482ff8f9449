package hms.model.basin;

import hms.model.met.MetParameters;

/**
 * Provides access to {@link MetParameters}.
 *
 */
public interface MetProvider {
    public MetParameters getMet();


}
