package hms.model.basin.canopy;

import java.util.logging.Logger;

/**
 * A listener registered with an InterceptionCapacityMethod object.
 *
 */
public class MethodListener {
    /**
     * Logger is declared but nothing in this class writes to it.
     */
    private static final Logger LOGGER = Logger.getLogger(MethodListener.class.getName());

    /**
     * The method being listened to.
     */
    protected InterceptionCapacityMethod method;

    /**
     * Constructor.  Creates the listener for the specified method and adds
     * this listener to the list of listeners in the method.
     *
     * @param method The InterceptionCapacityMethod to listen to.
     */
    public MethodListener(InterceptionCapacityMethod method) {

        this.method = method;

        // The listener registers itself while it is still being built, so the method holds it
        // before the constructor ends.
        this.method.addListener(this);
    }

    /**
     * Release all references before getting garbage collected.
     */
    public void detach() {
        // Checking for null makes a second detach do nothing, since the first one clears the
        // method.
        if (this.method != null) {
            this.method.removeListener(this);
        }

        this.method = null;
    }
}
