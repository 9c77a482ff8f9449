/*
 * Base listener attached to a FischerSedimentRouter whose callbacks do nothing; subclasses
 * override them to react to changes.
 */
package hms.model.basin.sediment;

import hms.ParameterValue;

public class RouterListener extends RouterComponent {

    public RouterListener(FischerSedimentRouter router) {
        super(router);
    }

    public void onDispersionChanged(final GrainType gradationType, ParameterValue value) {
    	
    }
    
    public void onTravelTimeChanged(final GrainType gradationType, ParameterValue value) {
    	
    }
}
