package hms.model.basin.sediment;

import hms.model.basin.BasinBase;

/**
 * Per-basin erosion computation. Subclasses read the owning basin only through getBasin. Callers
 * pass an erosion element to setErosion, give the time step in minutes to setTimeStep, then read
 * one rate per step.
 */
public abstract class ErosionMethod2 {

    private BasinBase basin;

    /**
     * Construct a Erosion access class belonging to the given basin
     * model.
     *
     * @param basin the basin model that owns this erosion
     *
     */

    public ErosionMethod2(BasinBase basin) {
        this.basin = basin;
    }

    /**
     * Clear all references to a Basin model to allow it to
     * be garbage collected faster.
     */

    public void clearBasin() {
        // After this call getBasin returns null, so a subclass that reads the basin must not be
        // used again.
        this.basin = null;
    }

    /**
     * Get the basin model that owns this erosion.
     *
     * @return the basin model
     */

    protected BasinBase getBasin() {
        return this.basin;
    }

    /**
     * Reset internal quantities before running a simulation.
     */

    public abstract void reset();

    /**
     * Get this erosion type.
     *
     * @return this erosion type
     */

    public abstract ErosionMethodType getType();

    /**
     * Set the current erosion element which describes how erosion
     * will be computed.
     *
     * @param element the current erosion data
     */

    public abstract void setErosion(AbstractErosion element);

    /**
     * Set the simulation time step in minutes.
     *
     * @param dt the simulation time step
     */

    public abstract void setTimeStep(int dt);

    /**
     * Compute this surface's rate of erosion for the last time step.
     *
     * @return the rate of erosion
     */

    public abstract double getErosionRate();

}
