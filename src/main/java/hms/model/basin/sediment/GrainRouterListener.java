package hms.model.basin.sediment;

import hms.ParameterValue;

/**
 * Listener for attenuation and travel time changes.
 */
public class GrainRouterListener extends RouterComponent {

    /**
     * Creates a new instance of GrainRouterListener.
     * @param methods to join
     */
    public GrainRouterListener(GrainSedimentRouter methods) {
        // Joins the given router's components, which is how the fire methods find this listener.
        super(methods);
    }
    
    /**
     * Called when a travel time value has been changed.
     * @param type Grain type that changed.
     * @param parameterValue the new travel time.
     */
    public void onTravelTimeChanged(GrainType type, ParameterValue parameterValue) {
    }

    /**
     * Called when an attenuation value has been changed.
     * @param type Grain type that changed.
     * @param parameterValue the new attenuation.
     */
    public void onAttenuationChanged(GrainType type, ParameterValue parameterValue) {
    }
}
