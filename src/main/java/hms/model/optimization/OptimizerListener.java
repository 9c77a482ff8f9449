/*
 * Base listener for one optimization variable: it registers itself on construction and unregisters
 * on detach, and its handlers do nothing until a subclass overrides them.
 */
package hms.model.optimization;

import hms.ParameterValue;
import hms.model.Parameter;

public class OptimizerListener {
    private OptimizationVariable owner;

    public OptimizerListener(OptimizationVariable owner) {
        this.owner = owner;
        if(this.owner != null) {
            this.owner.addListener(this);
        }
    }

    /**
     * Clears the owner, so a second detach, or a detach on a listener built with a null owner,
     * does nothing.
     */
    public void detach() {
        if(owner != null) {
            owner.removeListener(this);
            owner = null;
        }
    }

    public void onMessage(String msg) {

    }

    public void onFunction(Parameter<?> newValue) {

    }

    public void onParameter(ParameterValue param) {

    }

    public void onParameterRemoved(ParameterValue param) { 

    }

    public void onParameterChanged(ParameterValue param) {

    }

    public void onStateChanged(boolean enabled) {

    }

    public void onFlagChanged(boolean val) {
        // do nothing

    }

    public void onKindChanged(ParameterKind newValue) {

    }
}
