package hms.model.basin.loss;

import hms.ParameterValue;

/**
 * Every callback here is an empty no-op, so a subclass overrides only the events it cares about
 * and the rest are silently ignored.
 */
public class BasinStateListener extends BasinListenerBase {
    public BasinStateListener(BasinContext model) {
        super(model);
    }

    public void onStart(ParameterValue state) {
    }

    public void onStep(ParameterValue state) {
    }

    public void onEnd(ParameterValue state) {
    }

    public void onUpdate(ParameterValue state) {
    }

    public void onReset(ParameterValue state) {
    }

    public void onFinish(ParameterValue state) {
    }

    public void percentImperviousAreaChanged(ParameterValue state) {
    }

    public void onMessage(String message) {
    }

    public void onStop(ParameterValue state) {
    }
}
