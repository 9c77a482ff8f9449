package hms.model.montecarlo;

import hms.model.data.distribution.ProbabilityDistribution;

/**
 * Observer of distribution changes made through a {@link PdfSamplingMethod}.
 */
public class PdfSamplingObserver extends Observer {

    /**
     * Called only when a new distribution is created, not when an existing one is reused.
     */
    public void onDistributionChanged(ProbabilityDistribution distribution) {
        //override
    }
}
