package hms.model.objective;

/**
 * An error associated with an objective function, holding the Objective it concerns.
 * <p>
 * ObjectiveFunctionError
 */
public class ObjectiveFunctionError extends Error {
    /**
     * Stores the Objective this error concerns.
     */
    final Objective objective;

    /**
     * Creates an ObjectiveFunctionError with the passed Objective and Error message.
     *
     * @param objective An Objective function.
     * @param message The exception information.
     */
    public ObjectiveFunctionError(Objective objective, String message) {
        // Extends Error rather than Exception, so callers are not forced to catch it.
        super(message);
        this.objective = objective;
    }
}
