package hms.gui.basin;

import hms.model.montecarlo.SimulationListenerAdapter;
import hms.model.montecarlo.MonteCarloAnalysis;

/**
 * Class that listens for parameter changes in a Monte Carlo analysis.
 *
 */
class UncertaintyListener extends SimulationListenerAdapter {
    /** Panel that is notified of parameter changes. */
    private UncertaintyParmPanel owner2;

    /**
     * Monte Carlo parameters panel that is manipulated when the caller of this
     * method is triggered.
     */
    final UncertaintyParmPanel owner;


    /**
     * Constructs an UncertaintyListener.
     *
     * @param owner the owning panel
     * @param element  the analysis that the listener is listening to
     * @param owner2 the panel notified of parameter changes
     */
    public UncertaintyListener(UncertaintyParmPanel owner, MonteCarloAnalysis element, UncertaintyParmPanel owner2) {
        super(element);
        this.owner = owner;
        this.owner2 = owner2;
    }

    /**
     * Clean up resources used by this listener.
     */
    @Override
    public void dispose() {
        // Only owner2 is cleared; owner is final and stays referenced.
        super.dispose();
        owner2 = null;
    }

    /**
     * Method called to indicate a parameter has changed.
     *
     * @param paramName name of the parameter
     * @param paramValue new value of the parameter
     */
    @Override
    public void onParameterChanged(String paramName, String paramValue) {
        try {
            // After dispose owner2 is null, and the NullPointerException is ignored without
            // logging, so late events do nothing.
            owner2.updateParameter(paramName, paramValue);
        } catch( NullPointerException ex ) {}
    }
}
