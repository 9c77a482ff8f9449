/*
 * Base observer of an optimization context's parameters; it registers itself on construction, so
 * the context passed in must not be null, and its handlers do nothing until overridden.
 */
package hms.model.optimization;

import hms.ParameterValue;

public class ParameterObserver {
    protected ModelContext optimizer;

    public ParameterObserver(ModelContext optimizer){
        this.optimizer = optimizer;
        this.optimizer.addParameterObserver(this);
    }

    /**
     * Once the context is cleared, later calls do nothing.
     */
    public void detach(){
        if (this.optimizer != null){
            this.optimizer.removeParameterObserver(this);
            this.optimizer = null;
        }
    }

    public void onParameterAdded(ParameterValue parameter) {}

    public void onParameterRemoved(ParameterValue parameter) {}

    public void onInitialize(ParameterValue value) {}

    public void onFinish(ParameterValue value) {}

    public void onSeed(long seed) {}

}
