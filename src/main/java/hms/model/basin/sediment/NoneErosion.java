package hms.model.basin.sediment;

import hms.model.basin.BasinBase;

/**
 *
 * Handler for no erosion computations.
 *
 */

public class NoneErosion extends ErosionMethod2 {

    /**
     * Private copy of the last element given to setErosion. Each call disposes it and replaces it.
     */
    NullErosionElement data;

    /**
     * Construct a None Erosion access class belonging to the given basin
     * model.
     *
     * @param basin the basin model that owns this erosion
     *
     */

    public NoneErosion(BasinBase basin) {
        super(basin);
    }

    /**
     * Reset internal quantities before running a simulation.
     */

    @Override
    public void reset() {}

    /**
     * Get this erosion type.
     *
     * @return ErosionMethodType.NONE
     */

    @Override
    public ErosionMethodType getType() {
        return ErosionMethodType.NONE;
    }

    /**
     * Set the current data element which describes how erosion
     * will be computed.  Any previously held copy is disposed.
     *
     * @param element the current erosion data
     *
     */

    @Override
    public void setErosion(AbstractErosion element) {
        // The previous copy is disposed before it is replaced. The element must be a non-null
        // NullErosionElement; any other type fails the cast.
        if (this.data != null) {
            this.data.dispose();
            this.data = null;
        }
        this.data = new NullErosionElement((NullErosionElement)element,element.getBasin());
    }

    /**
     * Set the simulation time step in minutes.
     *
     * @param dt the simulation time step
     */

    @Override
    public void setTimeStep(int dt) {

    }

    /**
     * Compute this surface's rate of erosion for the last time step.
     *
     * @post result == 0
     *
     * @return the rate of erosion
     */

    @Override
    public double getErosionRate() {
        // Zero for every step, whatever the element or the time step.
        return 0.0;
    }

}
