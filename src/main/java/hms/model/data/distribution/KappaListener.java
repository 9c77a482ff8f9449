/*
 * Empty callbacks that KappaData invokes when a kappa parameter changes; a subclass overrides only
 * the ones it needs.
 */
package hms.model.data.distribution;

import hms.ParameterValue;

public class KappaListener extends DistributionObserver {
    public void setLocation(ParameterValue pv) {
    }

    public void setScale(ParameterValue pv) {
    }

    public void setShape1(ParameterValue pv) {
    }

    public void setShape2(ParameterValue pv) {
    }
}
