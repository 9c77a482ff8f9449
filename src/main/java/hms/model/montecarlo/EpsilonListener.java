package hms.model.montecarlo;

import hms.model.data.distribution.ProbabilityDistribution;

/**
 * Provides the interface for a listener for changes in a probability
 * distribution for an epsilon term in a regression equation.
 */
public class EpsilonListener extends Observer
{

	/**
	 * Notifies the listener that the probability distribution type for the
	 * error term has changed.
	 * 
	 * @param distribution The distribution object.
	 */
	public void onDistributionChanged(ProbabilityDistribution distribution)
	{
	}

}
