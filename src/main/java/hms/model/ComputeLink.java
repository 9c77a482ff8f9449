package hms.model;

import hec.heclib.util.HecTime;

import java.util.logging.Logger;

/**
 * Observer of a model item. It registers itself with the item when
 * constructed and is told when the item's name, description or data
 * change, e.g. via {@link #onModified(HecTime)}. The notification
 * methods do nothing here; subclasses override the ones they need.
 */
public class ComputeLink {
	private static final Logger logger = Logger.getLogger(ComputeLink.class.getName());
	
    protected ModelBase owner;
    
    /**
     * @param o the model item this is attached to
     */
    public ComputeLink(ModelBase o) {
        // Registration happens before any subclass constructor body runs, so callbacks can arrive
        // before subclass fields are set.
        owner = o;
        if (owner != null) {
            owner.registerObserver(this);
        }
    }
    
    /**
     * Disconnects this compute link from its model item. It removes
     * the reference and uses this behavior as an indicator that
     * it has been disconnected.
     */
    public void detach() {
        // Safe to call repeatedly. Only the first call unregisters.
        if (owner != null) {
            owner.unregisterObserver(this);
            owner = null;
        }
    }
    
    /**
     * Gets the name of the attached model item, or an empty string
     * when detached
     */
    public String getName() {
        if (owner == null) {
            return "";
        } else {
            return owner.name();
        }
    }
    
    /**
     * Gets the attached model item, not specific type
     */
    protected ModelBase getOwner() {
        return owner;
    }

    public void onProjectClosing() {}

    public void onNameChanged(String name) {}

    public void onDescriptionChanged(String description) {}
    
    public void onModified(HecTime date) {}

    public void onComponentModified(HecTime date) {}

    public void onDependentModified(HecTime date) {}
    
    @Deprecated(since = "4.2")
    public void onDeprecatedEvent() {}
    
}
