package hms.model.basin;

import hec.heclib.util.HecTime;

/**
 * Class to capture overrides of the BasinModel3 object.
 */
public class BasinAdapter {
    /** Basin associated with this basinListerner.**/
    protected BasinModel3 basin;

    /**
     * Constructor for adapting an existing BasinModel3.
     *
     * @param basinModel The specific model to hook.
     */
    public BasinAdapter(BasinModel3 basinModel) {
        this.basin = basinModel;
        // The adapter registers itself in the constructor, so it stays a basin listener until
        // unregister is called. The basin model must not be null.
        this.basin.addListener(this);
    }

    /**
     * Removes this adapter from the basin's listeners.
     */
    public void unregister() {
        // The basin field is not cleared here, so getBasin and getBasinName still work after
        // unregistering.
        this.basin.removeListener(this);
    }

    /**
     * Returns the basin name.
     *
     * @return String name of the basin.
     */
    public String getBasinName() {
        return this.basin.getNameSync();
    }

    /**
     * Returns the basinModel3 attached to this adapter.
     *
     * @return The attached basinModel3
     */
    protected BasinModel3 getBasin() {
        return this.basin;
    }

    /**
     * Called when new BasinModel3 has been added or updated.
     *
     * @param sim The new basinModel3 object.
     */
    public void onSimulationChanged(BasinModel2 sim) {}

    /**
     * Called when a simulation run is started.
     */
    public void onRunStarted() {}

    /**
     * Called when a simulation ends.
     */
    public void onRunEnded() {}

    /**
     * Called when the default simulation time has changed.
     *
     * @param time The new time value
     */
    public void onTimeChanged(HecTime time) {}
}
