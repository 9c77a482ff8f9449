package hms.model.basin.canopy;

import hms.ParameterValue;

/**
 * Listener for canopy changes. Every callback here ignores its argument, so subclasses override
 * only the ones they need.
 */
public class CanopyObserver extends BasinChild {

    public CanopyObserver( SimpleCanopy v){
        super(v);
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    public void setInitialMethod( CanopyInitialMethod method){}

    public void setInitialStoragePercent( ParameterValue value){}

    public void setInitialStorageDepth( ParameterValue value){}

    public void setCropCoefficient( ParameterValue value){}

    public void setStorageCapacity( ParameterValue value){}
}
