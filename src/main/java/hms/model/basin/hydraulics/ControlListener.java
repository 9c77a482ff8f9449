package hms.model.basin.hydraulics;

/**
 * Listener registered with a controlled element; its handlers do nothing by default.
 */
public class ControlListener {
    /**
     * This is set to null by detach, so a second detach does nothing.
     */
    private ControlledElement control;

    /**
     * Construct a listener and register it.
     *
     * @param control    the item being monitored.
     */
    public ControlListener(ControlledElement control) {
        this.control = control;
        // The listener registers itself during construction, so callers must call detach to
        // unregister it.
        this.control.addListener(this);
    }

    /**
     * Detaches the listener.
     */
    public void detach() {
        if (control != null) {
            control.removeListener(this);
            control = null;
        }
    }

    /**
     * Start handler.
     */
    public void onStart() {
    }

    /**
     * Finish handler.
     */
    public void onFinish() {
    }

    /**
     * Handles a change of an element.
     *
     * @param changedElement the element being changed.
     */
    public void onSiblingChanged(HydraulicElement changedElement) {
    }

    /**
     * Handles a name change.
     *
     * @param newName the new name
     */
    public void onNameChanged(String newName) {
    }

    /**
     * Handles a property change.
     *
     * @param newValue the new value as a string.
     */
    public void onPropertyChanged(String newValue) {
    }
}
