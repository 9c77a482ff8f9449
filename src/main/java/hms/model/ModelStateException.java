package hms.model;

/**
 * Thrown when a compute finds the model in a state it cannot start from, such as a missing
 * elevation band.
 */
public class ModelStateException extends ModelException {

    public ModelStateException() {
        super("The model is not in a state the compute can start from.");
    }
}
