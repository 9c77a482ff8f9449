/*
 * Listens to a simple canopy: each set form relays one parameter change to an empty callback, so a
 * subclass overrides only the callbacks it cares about. The class itself keeps no state and acts
 * on nothing.
 */
package hms.model.basin.canopy;

import hms.ParameterValue;

public class CanopyObserver extends BasinChild {

    public CanopyObserver( SimpleCanopy v){
        super(v);
    }

    /**
     * The simultaneous precipitation and ET flag is ignored here; a subclass that needs it
     * overrides this.
     */
    @Override
    public void onSimultaneousPrecipEtChanged(boolean enabled) {

    }

    /**
     * Each set form only calls its matching on-callback; the callbacks below do nothing until
     * overridden.
     */
    public void setInitialMethod( CanopyInitialMethod method){ onInitialStorageMethodChanged(method); }

    public void setInitialStoragePercent( ParameterValue value){ onInitialStoragePercentChanged(value); }

    public void setInitialStorageDepth( ParameterValue value){ onInitialStorageDepthChanged(value); }

    public void setCropCoefficient( ParameterValue value){ onCropCoefficientChanged(value); }

    public void setStorageCapacity( ParameterValue value){ onMaximumStorageChanged(value); }

    // The same callbacks under the names the table listeners override; the set forms above call them.
    public void onInitialStorageMethodChanged( CanopyInitialMethod method){}

    public void onInitialStoragePercentChanged( ParameterValue value){}

    public void onInitialStorageDepthChanged( ParameterValue value){}

    public void onCropCoefficientChanged( ParameterValue value){}

    public void onMaximumStorageChanged( ParameterValue value){}
}
