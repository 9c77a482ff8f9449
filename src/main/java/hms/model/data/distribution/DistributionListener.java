/*
 * Forwards value changes of a Monte Carlo parameter to the distribution that owns this listener,
 * which reacts through its onChange.
 */
package hms.model.data.distribution;

import hms.model.Parameter;
import hms.model.montecarlo.MonteCarloParameter;
import hms.model.montecarlo.ParameterListener;

class DistributionListener extends ParameterListener {
	final ProbabilityDistribution owner;
	
	DistributionListener(ProbabilityDistribution owner, MonteCarloParameter p) {
		super(p);
		this.owner = owner;
	}
	
	@Override
	public void onValueChanged(Parameter<?> p) {
		owner.onChange(p);
	}
}
