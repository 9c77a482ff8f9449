/*
 * Updates explorer nodes when a compute's modification date, execution date, inputs or variant
 * status change. The date and input handlers share one dispatch on the compute type. Most types
 * remove the node with the compute's name. A forecast instead asks the explorer to show the
 * reservoir node of each of its simulation variants. The status handler acts only for forecasts
 * and only for the variant it receives. Every handler catches NullPointerException, so events that
 * arrive after detach has cleared the explorer are dropped without effect.
 */
package hms.gui.explorer;

import hec.heclib.util.HecTime;
import hms.model.blend.Forecast;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeListener;
import hms.model.project.ComputeType;
import hms.model.project.SimulationVariant;

/**
 * Updates the explorer nodes of a compute when its dates, status or
 * inputs change.
 */
class ExplorerProjectListener extends ComputeListener
{
    /** The explorer panel display. */
    private ExplorerPanel explorer;
    
    /**
     * Constructor.
     *
     * @param depthAreaCompute The compute to listen to
     * @param explorer The explorer panel display
     */
    ExplorerProjectListener(ComputeBase depthAreaCompute, ExplorerPanel explorer)
    {
        super(depthAreaCompute);
        this.explorer = explorer;
    }
    
    /**
     * Detaches the listener and releases the explorer.
     */
    @Override
    public void detach()
    {
        super.detach();
            
        // After this, any event that still reaches a handler hits a null explorer, and the
        // handler's catch block ignores it.
        this.explorer = null;
    }
    
    /**
     * Called when the element's last modified date changes.
     */
    @Override
    public void onLastModifiedChanged(HecTime date)
    {
        try
        {
            
            // The type is read once per event; compute types not matched below leave the tree
            // unchanged.
            ComputeType type = getCompute().getType();
            
            if (type.equals(ComputeType.RUN))
            {    
                // Nodes are looked up by the compute's current name, so every branch here passes
                // getCompute().getName().
                explorer.removeRunNode(getCompute().getName());
            }
            else if (type.equals(ComputeType.DEPTH_AREA))
            {
                explorer.removeForecastNode(getCompute().getName());
            }
            else if (type.equals(ComputeType.TRIAL))
            {
                explorer.removeTrialNode(getCompute().getName());
            }
            else if (type.equals(ComputeType.FORECAST))
            {
                //Unhide resevoir nodes for variants
                for (SimulationVariant variant : ((Forecast)getCompute()).getComputes())
                {
                    // The cast to Forecast is only reached after the FORECAST type check, so it
                    // cannot fail here; each variant gets its own call carrying the compute name
                    // and that variant's simulation variant.
                    explorer.showReservoirNode(getCompute().getName(), 
                                             variant.getSimulationVariant());
                }
            }
            else if (type.equals(ComputeType.MONTE_CARLO))
            {
                explorer.removeMonteCarloNode(getCompute().getName());
            }
            else if (type.equals(ComputeType.FREQUENCY_ANALYSIS))
            {
                explorer.removeFrequencyNode(getCompute().getName());
            }
            else if (type.equals(ComputeType.ENSEMBLE_ANALYSIS))
            {
                explorer.removeEnsembleNode(getCompute().getName());
            }
        }
        catch (NullPointerException npe)
        {
        }
    }
    
    
    /**
     * Called when the element's last execution date changes.
     */
    @Override
    public void onLastExecutionChanged(HecTime date)
    {
        try
        {
        
            // Same dispatch as onLastModifiedChanged, so a new execution date changes the tree
            // exactly as a new modification date does.
            ComputeType type = getCompute().getType();
            
            if (type.equals(ComputeType.RUN))
            {
            
                // For a run, the run node with this compute's name is removed.
                explorer.removeRunNode(getCompute().getName());
            }
            else if (type.equals(ComputeType.DEPTH_AREA))
            {
                explorer.removeForecastNode(getCompute().getName());
            }
            else if (type.equals(ComputeType.TRIAL))
            {
                explorer.removeTrialNode(getCompute().getName());
            }
            else if (type.equals(ComputeType.FORECAST))
            {
                // One call is made per variant, as the other two handlers do.
                for (SimulationVariant variant : ((Forecast)getCompute()).getComputes())
                {
                    explorer.showReservoirNode(getCompute().getName(), 
                                             variant.getSimulationVariant());
                }
            }
            else if (type.equals(ComputeType.MONTE_CARLO))
            {
                explorer.removeMonteCarloNode(getCompute().getName());
            }
            else if (type.equals(ComputeType.FREQUENCY_ANALYSIS))
            {
                explorer.removeFrequencyNode(getCompute().getName());
            }
            else if (type.equals(ComputeType.ENSEMBLE_ANALYSIS))
            {
                explorer.removeEnsembleNode(getCompute().getName());
            }
        }
        catch (NullPointerException npe)
        {
        }
        
    }
    
    /**
     * Called when the status or a variant changes.
     * 
     * @param variant The changed variant.
     * @param date Date of change.
     */
    @Override
    public void onStatusChanged(SimulationVariant variant, HecTime date)
    {
        try
        {
            // Unlike the other handlers, this one updates only the single variant whose status
            // changed rather than looping over all of the forecast's variants.
            if (getCompute().getType().equals(ComputeType.FORECAST))
            {
                explorer.showReservoirNode(getCompute().getName(), 
                                         variant.getSimulationVariant());
            }
        }
        catch (NullPointerException npe)
        {
        }
    }
    
    /**
     * Called when the element's inputs change.
     */
    @Override
    public void onInputChanged()
    {
        try
        {
            
            // Input changes use the same type dispatch as the two date handlers, so editing a
            // compute's inputs updates its nodes the same way a modification or execution does.
            ComputeType type = getCompute().getType();
            
            if (type.equals(ComputeType.RUN))
            {
            
                explorer.removeRunNode(getCompute().getName());
            }
            else if (type.equals(ComputeType.DEPTH_AREA))
            {
                explorer.removeForecastNode(getCompute().getName());
            }
            else if (type.equals(ComputeType.TRIAL))
            {
                explorer.removeTrialNode(getCompute().getName());
            }
            else if (type.equals(ComputeType.FORECAST))
            {
                // Forecasts again show the reservoir node for every variant, not just one.
                for (SimulationVariant variant : ((Forecast)getCompute()).getComputes())
                {
                    //Unhide resevoir nodes for variants
                    explorer.showReservoirNode(getCompute().getName(), variant.getSimulationVariant());
                }
            }
            else if (type.equals(ComputeType.MONTE_CARLO))
            {
                explorer.removeMonteCarloNode(getCompute().getName());
            }
            else if (type.equals(ComputeType.FREQUENCY_ANALYSIS))
            {
                explorer.removeFrequencyNode(getCompute().getName());
            }
            else if (type.equals(ComputeType.ENSEMBLE_ANALYSIS))
            {
                explorer.removeEnsembleNode(getCompute().getName());
            }
        }
        catch (NullPointerException npe)
        {
        }
    }
    
    
    
}
