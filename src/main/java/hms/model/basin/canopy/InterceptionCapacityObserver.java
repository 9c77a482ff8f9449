package hms.model.basin.canopy;

/**
 * An interception method which wishes to be aware of changes to an external interception grid
 * should extend the InterceptionCapacityObserver.
 */
public class InterceptionCapacityObserver
extends MethodListener {

    public InterceptionCapacityObserver(InterceptionCapacityMethod method) {
        super(method);
    }

    //
    //  PUBLIC methods
    //

    /**
     * The name of the grid specification for interception capacity was modified
     * @param change   The new name of the grid specification
     */
    public void onInterceptionCapacityGridChanged (String change) {
        // Does nothing by default. Subclasses override it to react to a new grid name.
        return;
    }
}
