package hms.model.montecarlo;

import hms.ParameterValue;
import hms.model.project.AnalysisRunner;
import hms.model.project.ComputeBase;

/**
 * Used for passing data between a sampling method and the rest of the HMS model.
 */
abstract class SamplingContext extends ComputeBase
{
	/**
	 * Create a new, empty SamplingContext.
	 */
	SamplingContext()
	{
		// Nothing is initialised here; subclasses fill in their settings and data after
		// construction.
		return;
	}

	/**
	 * Copy the settings and data from an existing SamplingContext.
	 *
	 * @param src
	 * 		The source context to be copied.
	 */
	SamplingContext(SamplingContext src)
	{
		// Only what ComputeBase copies is carried over; subclasses copy their own state.
		super(src);
	}

	/**
	 * @return the number of realizations (samples) to compute
	 */
	abstract ParameterValue getRealizations();

	/**
	 * Format a value for a simulation that is suitable for storage in the compute file.
	 *
	 * @param simulation
	 * 		The number of the computed simulation that is being used this time.
	 * @param param
	 * 		The parameter that is to be set.
	 *
	 * @return A correctly formatted value for this parameter at this time.
	 */
	abstract String formatValue(int simulation, MonteCarloParameter param);

	/**
	 * Get the AnalysisRunner of this context.
	 *
	 * @return The AnalysisRunner project.
	 */
	abstract AnalysisRunner getModelProperties();
}
