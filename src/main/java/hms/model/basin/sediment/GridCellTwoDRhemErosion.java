package hms.model.basin.sediment;

import hms.model.basin.BasinBase;

/**
 *
 * Grid Cell 2D RHEM methods.
 *
 */

public class GridCellTwoDRhemErosion extends ErosionMethod2 {

    /**
     * SI value of the element's erosion factor, refreshed on each setErosion. getErosionRate does
     * not read it.
     */
    private double erosionFactor;

    /**
     * Construct a 2D RHEM Erosion access class belonging to the given basin
     * model.
     *
     * @param basin the basin model that owns this erosion
     *
     *
     */

    public GridCellTwoDRhemErosion(BasinBase basin) {
        super(basin);
    }

    /**
     * Reset internal quantities before running a simulation.
     */

    @Override
    public void reset() {

    }

    /**
     * Get this erosion type.
     *
     * @return ErosionMethodType.TWO_D_RHEM
     */

    @Override
    public ErosionMethodType getType() {
        return ErosionMethodType.TWO_D_RHEM;
    }

    /**
     * Set the current data element which describes how erosion
     * will be computed.
     *
     * @pre element.getErosionMethod().equals(ErosionMethodType.TWO_D_RHEM)
     *
     * @param element the current erosion data
     *
     */

    @Override
    public void setErosion(AbstractErosion element) {
        // Only TWO_D_RHEM elements are accepted, cast to RhemSedimentMethod. Any other method type
        // throws IllegalArgumentException.
        switch (element.getErosionMethod()) {
            case TWO_D_RHEM:
                loadErosionFactor((RhemSedimentMethod) element);
                break;

            default:
                throw new IllegalArgumentException("Invalid erosion method in GridCellTwoDRhemErosion.setErosion: " + element.getErosionMethod());
        }
    }

    /**
     * Read erosion data.
     *
     * @pre erosion != null
     *
     * @param erosion a set of 2d rhem parameters for the basin model
     *
     *
     */

    private void loadErosionFactor(RhemSedimentMethod erosion) {
        this.erosionFactor = erosion.getErosionFactor().getSiValue().value();
    }

    /**
     * Sets the simulation time step to the given value.
     *
     * @param dt the simulation time step
     *
     */

    @Override
    public void setTimeStep(int dt) {
    }

    /**
     * Compute this surface's rate of erosion for the last time step.
     *
     * @return the rate of erosion
     */

    @Override
    public double getErosionRate() {
        // Zero for every step. reset and setTimeStep keep no state for this method.
        return 0.0;
    }

}
