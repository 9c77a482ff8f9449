package hms.model.basin.reservoir;

import hms.model.basin.hydraulics.StructureObserver;

/**
 * A listener that is attached to a DamSeepage item
 */
public class DamSeepageListener extends StructureObserver {
    /**
     * Tells this listener to begin tracking the given dam seepage reference
     *
     * @param seepage The DamSeepage object that this listener reports back to
     */
    public DamSeepageListener(DamSeepage seepage) {
        // Both change hooks are empty here. DamSeepage calls them after releasing its lock,
        // passing the new name, which may be null or empty.
        super(seepage);
    }

    /**
     * Called when the item that is being tracked changes its pool-to-tailwater
     * rating table link
     *
     * @param newName The new name for the rating table
     */
    public void onPoolTableChanged(String newName) {
        onOutflowNameChanged(newName);
    }

    /**
     * Called when DamSeepage item that is being tracked changes its tailwater-
     * to-pool rating table link
     *
     * @param newName The new name for the rating table
     */
    public void onTailwaterTableChanged(String newName) {
        onInflowNameChanged(newName);
    }

    /** The seepage outflow (pool-to-tailwater) table changed; empty by default. */
    public void onOutflowNameChanged(String newName) {
    }

    /** The seepage inflow (tailwater-to-pool) table changed; empty by default. */
    public void onInflowNameChanged(String newName) {
    }

    /** Stops tracking the seepage. */
    public void release() {
        detach();
    }
}
