package hms.geo;

/**
 A class to listen for and respond to events affecting a single terrain.

 */

public class TerrainHandle {

	/** The terrain being monitored. */
	private MathUtil terrain;

	/**
	 The default constructor.
	 @param theTerrain The terrain to monitor.
	 */

	public TerrainHandle(MathUtil theTerrain) {
		// The terrain is kept so release can unregister later. It must not be null, since it is
		// used on the next line.
		terrain = theTerrain;		// Save the terrain to monitor
		// Registration happens inside the constructor, so the handle already receives events
		// before construction finishes.
		theTerrain.addListener(this);
	}

	/**
	 Remove this object from listening to its terrain.
	 */

	public void release() {
		// Clearing the reference makes later calls do nothing.
		if(terrain != null) {
			terrain.removeListener(this);
			terrain = null;
		}
	}

	/**
	 Called on completing the given terrain renaming.
	 @param oldName The terrain's old name.
	 @param newName The proper name for the terrain.
	 */

	public void onRenamed(String oldName, String newName) {};

	/**
	 Called on completing a change to the terrain's path.
	 @param newPath The new terrain directory path.
	 */

	public void onPathChanged(String newPath) {};

	/**
	 Called on completing a change to the terrain's (z) units.
	 @param newUnits The new units.
	 */

	public void onUnitsChanged(ElevationModel newUnits) {};

	/**
	 Called on making a change to the current terrain file structure or grid.
	 */

	public void onChanged() {};

	/**
	 Called on responding to a load of the associated terrain.
	 */

	public void onLoaded() {};

	/**
	 Called on responding to a reset of the grid or extents.
	 */

	public void onReset() {};

}
