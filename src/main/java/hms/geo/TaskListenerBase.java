package hms.geo;

import hms.model.ComputeLink;

/**
 A class to listen for and respond to events affecting a terrain collection.

 */

public class TaskListenerBase extends ComputeLink {

	/**
	 The default constructor.
	 @param creator The TaskManager with which to associate the listener.
	 */

	public TaskListenerBase(TaskManager creator) {
		// TaskManager notifies only observers that are instances of this class. Every callback is
		// a no-op by default, so a subclass overrides only the events it needs. Removal callbacks
		// come before the terrain leaves the list and after it is disposed.
		super(creator);
	}

	/**
	 Stops listening to the TaskManager.
	 */
	public void release() {
		detach();
	}

	/**
	 Called after the given terrain is added to the collection.
     @param newTerrain The added terrain.
	 */

    public void onTerrainAdded(MathUtil newTerrain) {};

	/**
	 Called on initiating the renaming of the given terrain.
	 @param terrain The affected terrain.
	 @param newName The terrain's new name.

     @see #onTerrainRenamed(MathUtil, String)
	 */

    public void onTerrainRenaming(MathUtil terrain, String newName) {};

	/**
	 Called on completing the given terrain renaming.
	 @param terrain The affected terrain.
	 @param oldName The terrain's old name.

     @see #onTerrainRenaming(MathUtil, String)
	 */

    public void onTerrainRenamed(MathUtil terrain, String oldName) {};

    /**
     Called on beginning to remove the given terrain.
     @param terrain The affected terrain.
     */

    public void onTerrainRemoving(MathUtil terrain) {};

	/**
	 Called after the given terrain is removed from the collection.
	 @param terrain The removed terrain.
	 */

    public void onTerrainRemoved(MathUtil terrain) {};
}
