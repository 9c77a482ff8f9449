package hms.model.optimization;

import hms.model.ComputeLink;

/**
 * Link that ignores all parameter and name notifications.
 */
public class OptimizerAdapter extends ComputeLink {
    public OptimizerAdapter(OptimizationCollection lib) {
        super(lib);
    }

    public void addParameter(TrialProject param) {
        // do nothing
    }
    public void removeParameter(TrialProject param) {
        // do nothing
    }
    public void setName(String name) {
        // do nothing
    }
    public void setParameter(TrialProject value) {
        // do nothing
    }
    public void removeParameter(TrialProject value, String reason) {
        // do nothing
    }
    public void addParameter(TrialProject value, String reason) {
        // do nothing
    }
}
