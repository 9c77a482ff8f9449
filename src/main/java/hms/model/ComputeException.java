package hms.model;

/**
 * Ends a grid computation that failed; the cause is logged where it is caught.
 */
public class ComputeException extends ModelException {

    public ComputeException() {
        super("The computation failed.");
    }
}
