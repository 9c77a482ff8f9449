package hms.model.basin.sediment;

import hms.model.basin.BasinBase;

/**
 *
 * Grid Cell 2D Sediment Transport Erosion methods.
 *
 */

public class GridCellTwoDSedimentTransport extends ErosionMethod2 {

    /**
     * SI value of the element's erosion factor, refreshed on each setErosion. getErosionRate does
     * not read it.
     */
    private double erosionFactor;

    /**
     * Construct a 2D Sediment Transport Erosion access class belonging to the given basin
     * model.
     *
     * @param basin the basin model that owns this erosion
     *
     *
     */

    public GridCellTwoDSedimentTransport(BasinBase basin) {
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
     * @return ErosionMethodType.TWO_D_ST
     */

    @Override
    public ErosionMethodType getType() {
        return ErosionMethodType.TWO_D_ST;
    }

    /**
     * Set the current data element which describes how erosion
     * will be computed.
     *
     * @pre element.getErosionMethod().equals(ErosionMethodType.TWO_D_ST)
     *
     * @param element the current erosion data
     *
     */

    @Override
    public void setErosion(AbstractErosion element) {
        // Only TWO_D_ST elements are accepted, cast to TwoDStSedimentMethod. Any other method type
        // throws IllegalArgumentException.
        switch (element.getErosionMethod()) {
            case TWO_D_ST:
                loadErosionFactor((TwoDStSedimentMethod) element);
                break;

            default:
                throw new IllegalArgumentException("Invalid erosion method in GridCellTwoDSedimentTransport.setErosion: " + element.getErosionMethod());
        }
    }

    /**
     * Read erosion data.
     *
     * @pre erosion != null
     *
     * @param erosion a set of 2d st parameters for the basin model
     *
     *
     */

    private void loadErosionFactor(TwoDStSedimentMethod erosion) {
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
