/*
 * Empty callbacks that NormalData invokes on a mean or standard deviation change; override only
 * the ones needed.
 */
package hms.model.data.distribution;

import hms.ParameterValue;

public class NormalListener extends DistributionObserver {

    public void setMean(ParameterValue pv) {
    }

    public void setStandardDeviation(ParameterValue pv) {
    }
}
