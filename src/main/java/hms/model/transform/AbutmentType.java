package hms.model.transform;

/**
 * The two parameters of a Box-Cox transform: the power lambda and the shift added to the data.
 */
final class AbutmentType
{
	private final double lambda;
	private final double shift;

	AbutmentType(double lambda, double shift)
	{
		this.lambda = lambda;
		this.shift = shift;
	}

	double getLambda()
	{
		return lambda;
	}

	double getShift()
	{
		return shift;
	}
}
