package hms.model.objective;

/**
 * Listener attached to an objective function.
 * <p>
 * ObjectiveFunctionListener
 */
public interface ObjectiveFunctionListener {
    /**
     * Takes no arguments; implementations must read any changed state from the objective
     * themselves.
     */
    void update();
}
