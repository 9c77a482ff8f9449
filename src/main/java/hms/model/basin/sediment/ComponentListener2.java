package hms.model.basin.sediment;

import hms.ParameterValue;

import java.util.logging.Logger;

/**
 * Listener for updates of an erosion.
 */
public class ComponentListener2 {

    private static final Logger logger = Logger.getLogger(ComponentListener2.class.getName());

    /**
     * The erosion being tracked.
     */
    protected AbstractErosion owner;


    /**
     * Creates a <code>ComponentListener2</code> instance and adds it to the erosion's listener list.
     *
     * @param item The erosion to listen to.
     */
    public ComponentListener2(final AbstractErosion item) {
        this.owner = item;
        // Registration happens in the constructor, so the erosion must not be null; the listener
        // stays attached until detach.
        this.owner.addListener(this);
    }

    /**
     * Removes the listener from the attached erosion listener list.
     */
    public void detach() {
        if (this.owner != null) {
            this.owner.removeListener(this);
        }
        // Cleared even when owner is already null, so calling detach twice does nothing more.
        this.owner = null;
    }

    /**
     * Notifies the listener that the erosion has been updated.
     */
    public void update() {
    }

    /**
     * Receives a value. Does nothing here; subclasses may override.
     *
     * @param value The value.
     */
    public void onValue(final ParameterValue value) {
    }
}
