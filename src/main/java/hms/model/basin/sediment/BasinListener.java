/*
 * Observes a DepositionContext: the constructor registers the object with the context, and dispose
 * unregisters it and clears the reference. Every callback body is empty, so a subclass overrides
 * only the events it needs.
 */
package hms.model.basin.sediment;

import hms.ParameterValue;

public class BasinListener
{
    protected DepositionContext simulation;
    
    /**
     * The context must not be null; registration happens here, before any subclass constructor
     * body runs.
     */
    public BasinListener(final DepositionContext simulation) {
        this.simulation = simulation;
        this.simulation.addListener(this);
    }
    
    /**
     * A second call finds the field null and skips the removal.
     */
    public void dispose() {
        if (this.simulation != null) {
            this.simulation.removeListener(this);
        }
        this.simulation = null;
    }
    
    public void onParameterChange(final ParameterValue updatedParameter) {
    }
    
    public void onParameterChange2(final ParameterValue updatedParameter) {
    }
    
    public void onParameterChange3(final ParameterValue updatedParameter) {
    }
    
    public void onParameterChange4(final ParameterValue updatedParameter) {
    }
    
    public void onFlagChange(final boolean flag) {
    }
    
    public void onNameChange(final String name) {
    }
    
    public void onMonitorChange(final DepositionLimitMethod monitor) {
    }
    
    public void onOutputChange(final ErosionMethod erosionMethod) {
    }
    
    public void onReportChange(final SedimentRouter reporting) {
    }
    
    public void onSettlingChange(final ErosionMethodBase settling) {
    }
}
