package hms.model.montecarlo;

import hms.model.data.DataChangeListener;
import hms.model.data.DataUtil;
import hms.model.project.ComputeSpecification;

import java.util.logging.Level;

/**
 * Reacts to compute specification changes on behalf of one MonteCarloAnalysis.
 */
class SpecificationListener extends DataChangeListener 
{
	private MonteCarloAnalysis simulation;
	SpecificationListener( MonteCarloAnalysis simulation )
	{
		super();
		this.simulation = simulation;
	}
	@Override
    public void unregister() 
	{
		super.unregister();
		// After unregistering, a later callback hits a null analysis, and that exception is caught
		// and logged below.
		this.simulation = null;
	}
	/** 
	 * Called when a compute specification is updated. If the specification matches
	 * the analysis by type and name, the analysis is reloaded; otherwise pending work
	 * is cancelled and the analysis is resampled.
	 */ 
	@Override
    public void onComputeSpecification(final ComputeSpecification specification, final Class<?> patchId)
	{
        try
        {
            if (specification != null && specification.getType().equals(simulation.getSpecificationType()))
            {
                // Names are compared with the shared collator, so equality follows its rules
                // rather than exact string equality.
                if (DataUtil.getCollator().equals(specification.getName(), simulation.getSpecificationName()))
                {
                    simulation.reloadSpecification();
                }
                else
                {
                    simulation.cancelWorkers();
                    simulation.resample();
                }
            }
            else
            {
                // A null specification or a different type also cancels the workers and resamples.
                simulation.cancelWorkers();
                simulation.resample();
            }
        }
        catch (NullPointerException nullPointerException)
        {
            // A NullPointerException, for example after unregister, is logged as a warning instead
            // of being propagated.
            MonteCarloAnalysis.LOGGER.log(Level.WARNING, nullPointerException, nullPointerException::getMessage);
        }
	}
}
