package hms.model.basin;

/**
 * <code>TimeWeights</code> holds the weighting coefficients used to blend
 * new and old state values.
 */
class TimeWeights
{
	/** The basin that owns this state */
	private Basin2 owner;
	/** Weight of the new state */
	private double weightNew;
	/** Weight of the old state */
	private double weightOld;
	/** Previous value, reset when the coefficients are updated */
	private double lastValue;

	/**
	 * Constructs a <code>TimeWeights</code> 
	 * @param basin the owning basin
	 */
	TimeWeights(Basin2 basin)
	{
		owner = basin;
	}

    /**
     * Recomputes the weights for the given time step using a three hour time constant.
     */
    final void updateCoefficients( double timeStep )
    {
    	double k = 3.0 * 3600.0;
    	double t = timeStep;
    	weightNew = t/(2.0*k + t);
    	weightOld = (2.0*k - t)/(2.0*k + t);
    	lastValue = 0.0;
    }

}
