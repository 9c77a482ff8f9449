package hms.model.basin.surface;

import hms.ParameterValue;

/**
 * The SubbasinListener class is used to respond to changes in the {@link SubbasinElement}
 * data.
 *
 */
public class SubbasinListener extends Disposable {

    /**
     * Subclasses override the callbacks they need. SubbasinElement calls them after parameter
     * changes, and calls onChange after a limiter type change.
     */
    public SubbasinListener(SubbasinElement owner) {
        super(owner);
    }
    
	/**
	 * Responds to a change in Initial Storage value 
	 * @param value
	 */
    public void onInitialStorage(ParameterValue value) {
        onSurfaceChanged(value);
        // Override in subclasses to be notified of change.
    }
    
	/**
	 * Responds to a change in Storage Capacity.
	 * @param value
	 */
    public void onStorageCapacity(ParameterValue value) {
        onMaxSurfaceChanged(value);
        // Override in subclasses to be notified of change.
    }

    /**
     * Responds to a change in Surface Albedo.
     */
    public void onSurfaceAlbedo(ParameterValue value) {
        // Override in subclasses to be notified of change.
    }
	
	/**
	 * Responds to changes that aren't detected by other methods. 
	 */
    public void onChange() {
        onInfiltrationLimitChanged();
    	// Override in subclasses to be notified of changes.
    }

    // Same changes under the names the subbasin infiltration panel listens for.
    public void onSurfaceChanged(ParameterValue value) {
    }

    public void onMaxSurfaceChanged(ParameterValue value) {
    }

    public void onInfiltrationLimitChanged() {
    }
}
