package hms.model.optimization;

import hms.model.ComputeLink;

/**
 * Link that ignores all parameter and name notifications.
 */
public class OptimizerAdapter extends ComputeLink {
    public OptimizerAdapter(OptimizationCollection lib) {
        super(lib);
    }

    @Override public void addParameter(TrialProject param) {
        // do nothing
    }
    @Override public void removeParameter(TrialProject param) {
        // do nothing
    }
    @Override public void setName(String name) {
        // do nothing
    }
    @Override public void setParameter(TrialProject value) {
        // do nothing
    }
    @Override public void removeParameter(TrialProject value, String reason) {
        // do nothing
    }
    @Override public void addParameter(TrialProject value, String reason) {
        // do nothing
    }
}
