/*
 * Lets a loss method read per-element values for its subbasin, either from a results manager or
 * from a crop grid snapshot, keyed by the run's start time and the subbasin's unit system.
 * Implementations supply the subbasin through getBasin.
 */
package hms.model.basin;

import hms.model.Descriptor;
import hms.model.Element2;
import hms.model.basin.grid.ResultsManager;
import hms.model.data.grid.CropGrid;
import hms.model.project.Project2;
import app.grid.GridCell;
import hms.util.TimeConverter;

import java.time.ZonedDateTime;
import java.util.Optional;

public interface LossMethodType {
    Subbasin getBasin();
    /**
     * The default throws IllegalStateException, so values for grid cells come only from
     * implementations that override this.
     */
    default double[] getValues(Descriptor descriptor, GridCell[] gridCells) {
        throw new IllegalStateException("Override in implementation");
    }

    default double getValue(ResultsManager rm, Descriptor descriptor, Element2 element) {
         // Wraps the element in a one-item array and takes the first value back, so the results
         // manager must return at least one value.
         return getValuesFor(rm, descriptor, new Element2[] { element })[0];
    }

    /**
     * If the basin, its project or the start time is missing, a null time goes to the results
     * manager. Without a basin the unit system is 0.
     */
    default double[] getValuesFor(ResultsManager rm, Descriptor descriptor, Element2[] elements) {
        return rm.getValues(descriptor, elements,
                Optional.ofNullable(getBasin())
                        .map(BasinElement2::getRun)
                        .map(Project2::getStartTime)
                        .map(TimeConverter::toZonedDateTime)
                        .orElse(null),
                Optional.ofNullable(getBasin())
                        .map(BasinElement2::getUnitSystem)
                        .orElse(0));
    }

    /**
     * Uses the same null-time and zero-unit-system fallbacks as getValuesFor.
     */
    default double getValue(CropGrid grid, Element2 element) {
        final ZonedDateTime time = Optional.ofNullable(getBasin())
                .map(BasinElement2::getRun)
                .map(Project2::getStartTime)
                .map(TimeConverter::toZonedDateTime)
                .orElse(null);
        final int cat = Optional.ofNullable(getBasin())
                .map(BasinElement2::getUnitSystem)
                .orElse(0);
        // The snapshot gets the time first, then the element, then the unit system.
        return grid.getSnapshot().valueAt(time, element, cat);
    }

}
