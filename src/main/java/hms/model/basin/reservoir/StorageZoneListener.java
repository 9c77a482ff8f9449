package hms.model.basin.reservoir;

/**
 * Registers itself with the zone on construction. Every callback is empty by default, so
 * subclasses override only the events they need.
 */
public class StorageZoneListener { 

    /** The storage zone this listener is listening to. */
    private StorageZone owner;

    /** 
     * Create a new Listener for the specified StorageZone.
     *
     * @param sz
     */
    public StorageZoneListener(StorageZone sz) {
        owner = sz;
        owner.addListener(this);
    }

    /**
     * Detach the listener from the StorageZoneobject.
     */
    public void detach() {
        if(owner != null) {
            owner.removeListener(this);
            owner = null;
        }
    }

    /**
     * Called when a new ReleaseRule is added to the StorageZone.
     *
     * @param rr
     */
    public void zoneAdded(ReleaseRule rr) {}

    /**
     * Called just before a ReleaseRule is removed from the StorageZone.
     *
     * @param rr
     */
    public void zoneRemoving(ReleaseRule rr) {}

    /**
     * Called just after a ReleaseRule is removed from the StorageZone.
     *
     * @param rr
     */
    public void zoneRemoved(ReleaseRule rr) {}

    /**
     * Called when the name of the StorageZone changes.
     * 
     * @param name
     */
    public void nameChanged(String name) {}

    /**
     * Called when the description of the StorageZone changes.
     *
     * @param desc
     */
    public void descriptionChanged(String desc) {}

    /**
     * No-op by default. Override to react when the named curve changes.
     */
    public void topElevationCurveNameChanged(String name) {}
    
    public void storageGuideCurveNameChanged(String name) {}
    
    public void guideCurveTypeChanged(GuideCurveType type) {}
}
