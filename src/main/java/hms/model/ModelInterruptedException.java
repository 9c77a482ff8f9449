package hms.model;

/**
 * Ends a compute step early when the basin reports that the compute was stopped.
 */
public class ModelInterruptedException extends ModelException {

    public ModelInterruptedException() {
        super("The compute was interrupted.");
    }
}
