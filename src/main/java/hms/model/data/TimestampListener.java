package hms.model.data;

import hec.heclib.util.HecTime;

import hms.model.data.entry.DataSourceFactory;

/**
 * A listener for changes on a class with a tracked timestamp.
 */
public class TimestampListener {
    
    /**
     * The tracker that owns this listener.
     */
    private TimestampTracker owner;
    
    /**
     * Creates a new listener and registers it with the specified tracker.
     */
    public TimestampListener(TimestampTracker owner) {
        // Registers itself during construction, so a new listener starts receiving events
        // immediately.
        this.owner = owner;
        this.owner.addListener(this);
    }

    /**
     * Detaches this listener from an object.
     * The listener cannot detect changes after it is detached.
     */
    public void detach() {
        // The null check makes repeated detach calls harmless.
        if (owner != null) {
            owner.removeListener(this);
            owner = null;
        }
    }
    
    /** Lets go of the observed object: the same as detach. */
    public void release() {
        detach();
    }

    /** Lets go of the observed object: the same as detach (the met listeners' name). */
    public void dispose() {
        detach();
    }

    /**
     * Returns the observed tracker.
     * @return The parent; null if detached.
     */
    protected TimestampTracker getOwner() {
        return owner;
    }
    
    /**
     * Called when the tracked object is modified.
     * @param time The new last modified time.
     */
    public void onModified(HecTime time) {}

    /**
     * Called when the tracked object's name changes.
     * @param name The new name.
     */
    public void onNameChanged(String name) {}

    /**
     * Called when a path changes.
     * @param paths The new path.
     */
    public void onPathChanged(String paths) {}

    /**
     * Called when the tracked module changes
     * @param module The tracked module.
     */
    public void onChange(DataSourceFactory module) {}

}
