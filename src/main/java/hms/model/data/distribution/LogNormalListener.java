/*
 * Empty callbacks that LogNormalData invokes on a mean or standard deviation change; override only
 * the ones needed.
 */
package hms.model.data.distribution;

import hms.ParameterValue;

public class LogNormalListener extends DistributionObserver {

    public void setMean(ParameterValue pv) {
    }

    public void setStandardDeviation(ParameterValue pv) {
    }
}
