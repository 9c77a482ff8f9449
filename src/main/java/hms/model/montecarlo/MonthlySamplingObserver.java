package hms.model.montecarlo;

import hms.model.data.Month;
import hms.model.data.distribution.ProbabilityDistribution;

/**
 * Observer of changes made through a {@link MonthlySamplingMethod}.
 * Subclasses override only the callbacks they require.
 */
public class MonthlySamplingObserver extends Observer {

    /**
     * Called after a month gets a newly created distribution, not when an existing one of the same
     * type is reused.
     */
    public void onMonthDistributionChanged(Month month, ProbabilityDistribution distribution) {
        //override
    }

    public void onMonthRefresh() {
        //override
    }
}
