package hms.model.optimization.evolution;

import hms.ParameterValue;
import hms.model.optimization.ModelContext;
import hms.model.optimization.ParameterObserver;

/**
 * An observer that takes no action on any of its notifications.
 */
public class RunRecorder extends ParameterObserver {

    public RunRecorder(ModelContext context) {
        super(context);
    }

    @Override
    public void onInitialize(ParameterValue problem) {
    }

    @Override
    public void onFinish(ParameterValue result) {
    }

    @Override
    public void onSeed(long seed) {

    }
}
