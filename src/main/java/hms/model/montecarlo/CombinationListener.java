package hms.model.montecarlo;

import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.data.distribution.ProbabilityDistribution;

/**
 * Provides the interface for a listener for changes in the parameters for
 * generating a combination-based regression sampling method.
 */
public class CombinationListener extends Observer
{

	/**
	 * Notifies the listener that the alpha coefficient in the regression
	 * equation has changed.
	 * 
	 * @param value The alpha coefficient.
	 */
	public void onAlphaChanged(ParameterValue value)
	{
	}

	/**
	 * Notifies the listener that the beta coefficient in the regression
	 * equation has changed.
	 * 
	 * @param value The beta coefficient.
	 */
	public void onBetaChanged(ParameterValue value)
	{
	}

	/**
	 * Notifies the listeners that the probability distribution type for the
	 * error term in the regression equation has changed.
	 * 
	 * @param distribution The distribution object.
	 */
	public void onDistributionChanged(ProbabilityDistribution distribution)
	{
	}
        
        /**
         * Notifies the listener that the logarithmic setting of the regression
         * equation has changed.
         * 
         * @param logarithmic True if the regression equation is logarithmic.
         */
        public void onLogarithmicChanged(boolean logarithmic)
        {
        
        }

	/**
	 * Notifies the listener that the target basin element for the independent
	 * variable in the regression equation has changed.
	 * 
	 * @param name The name of the target basin element.
	 */
	public void onTargetNameChanged(String name)
	{
	}

	/**
	 * Notifies the listener that the hydrologic method for the independent
	 * variable in the regression equation has changed.
	 * 
	 * @param method The hydrologic method.
	 */
	public void onMethodChanged(Parameter<?> method)
	{
	}

}
