package hms.model.basin.sediment;

import hms.ParameterValue;
import app.grid.GridCell;
import hms.model.basin.BasinBase;

/**
 *
 * Grid cell erosion using gridded RHEM parameters.
 *
 */

public class GridCellRhemErosion extends ErosionMethod2 {

    /**
     * Created only by setErosion. reset, setTimeStep and getErosionRate dereference it, so
     * setErosion must run first.
     */
    ErosionData erosionData;

    /**
     * Construct a RHEM Erosion access class belonging to the given basin
     * model.
     *
     * @param basin the basin model that owns this erosion
     *
     *
     */

    public GridCellRhemErosion(BasinBase basin) {
        super(basin);
    }

    /**
     * Get this erosion type.
     *
     * @return ErosionMethodType.RHEM
     */

    @Override
    public ErosionMethodType getType() {
        return ErosionMethodType.RHEM;
    }

    /**
     * Set the current data element which describes how erosion
     * will be computed.
     *
     * @pre element.getErosionMethod().equals(ErosionMethodType.GRIDDED_RHEM)
     *
     * @param element the current erosion data
     *
     */

    @Override
    public void setErosion(AbstractErosion element) {
        // Only GRIDDED_RHEM elements are accepted. Any other method type throws
        // IllegalArgumentException.
        switch(element.getErosionMethod()) {
            case GRIDDED_RHEM:  loadErosionData((GriddedRhemErosion)element);
                                break;

            default:    throw new IllegalArgumentException("Invalid erosion method in GridCellRhemErosion.setErosion: " + element.getErosionMethod());
        }
    }

    /**
     * Read gridded erosion data.
     *
     * @pre erosion != null
     *
     * @param erosion a set of gridded rhem parameters for the basin model
     *
     *
     */

    private void loadErosionData(GriddedRhemErosion erosion) {
        // Each load builds a fresh ErosionData that replaces the old one. Values set earlier
        // through setTimeStep are lost and must be set again.
        erosionData = new ErosionData();
        // Grid values are read at this basin's own cell.
        GridCell cell = getBasin().getGridCell();
        double value;

        // Flow Length Basin Grid Parameter

        value = erosion.getFlowLengthValue(cell.getElement());
        if (value == -Float.MAX_VALUE) {
            int dummy = -1;
        }
        // Stored as read, including the -Float.MAX_VALUE marker for a missing cell or grid.
        erosionData.setFlowLength(value);

        // Slope Basin Grid Parameter

        value = erosion.getSlopeValue(cell.getElement());
        if (value == -Float.MAX_VALUE) {
            int dummy = -1;
        }
        erosionData.setSlope(value);

        // Splash & Sheet Erosion Factor Parameter

        ParameterValue k = erosion.getSplashSheetFactor();
        // The scalar factors are passed in SI units.
        erosionData.setSplash(k.getSiValue().value());

        // Concentrated Flow Factor Parameter

        k = erosion.getConcentratedFlowFactor();
        erosionData.setConcentrated(k.getSiValue().value());

        // Critical Shear Stress Parameter

        k = erosion.getCriticalShearStress();
        erosionData.setCritical(k.getSiValue().value());

        // Sub Steps Parameter

        k = erosion.getNumberOfSteps();
        erosionData.setSteps(k.intValue());
    }

    /**
     * Reset internal quantities before running a simulation.
     */

    @Override
    public void reset() {
        getErosionData().reset();
    }

    private ErosionData getErosionData() {
        return this.erosionData;
    }

    /**
     * Sets the simulation time step to the given value and
     * enables all internal data structures sized to depend on the
     * time step.
     *
     * @param dt the simulation time step in minutes
     *
     */

    @Override
    public void setTimeStep(int dt) {
        // Minutes become seconds: dt 5 gives 300 s, and a canopy excess of 3 then gives 0.01 per
        // second. dt must be positive, or the rates become infinite or NaN.
        double timeInSeconds = 60*dt;
        BasinBase basin = getBasin();
        double s1 = basin.getCanopyExcess() / timeInSeconds;
        double s2 = basin.getSurfaceExcess() / timeInSeconds;
        ErosionData exData = getErosionData();
        exData.setTimeStep(timeInSeconds);
        exData.setFlowRate(s1);
        exData.setFlowRate2(s2);
        exData.clearBasin();
    }

    /**
     * Compute this surface's rate of erosion for the last time step.
     *
     * @return the rate of erosion
     */

    @Override
    public double getErosionRate() {
        return getErosionData().getErosionRate();
    }

}
