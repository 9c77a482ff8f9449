package hms.cache;

import hms.model.project.ComputeBase;

/**
 * The project listener based class.
 */
public class ProjectListenerBase {

    /**
     * The project state cache.
     */
    private ProjectCache cache;

    /**
     * Public constructor.
     *
     * @param cache the project state cache.
     */
    public ProjectListenerBase(ProjectCache cache) {
        // Event handlers default to no-ops, so subclasses override only the events they need.
        this.cache = cache;
        // Registration happens in the constructor, so the cache may call subclass handlers before
        // the subclass constructor completes.
        this.cache.addListener(this);
    } // end of (constructor)

    /**
     * Unregister this listener from the cache.
     */
    public void unregister() {
        // Calling this twice does nothing more, since removing an absent listener leaves the list
        // unchanged.
        this.cache.removeListener(this);
    } // end of 'unregister'

    /**
     * The element update event.
     *
     * @param data the element data.
     */
    public void onElementUpdate(ComputeBase data) {

    }

    /**
     * An element notification event.
     *
     * @param data      the element data.
     * @param isCurrent whether the element is current.
     */
    public void onElementNotify(ComputeBase data, boolean isCurrent) {

    }

    /**
     * An element change event.
     *
     * @param data        the element data.
     * @param oldName     the old name of the element.
     * @param newName     the new name of the element.
     * @param isCurrent   whether the element is current.
     */
    public void onElementChange(ComputeBase data, String oldName, String newName, boolean isCurrent) {

    }
}
