/*
 * Gets the interception capacity from gridded storage-capacity data. update looks up the named
 * grid, samples it for each cell of a gridded subbasin at the run's start time and keeps the
 * weighted mean of the valid samples. getValue returns that mean, but reports an error and throws
 * when update left the sentinel in place. update must therefore run before getValue for a real
 * capacity to be returned.
 */
package hms.model.basin.canopy;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Element2;
import hms.model.Identifiable;
import hms.model.ModelException2;
import hms.model.basin.BasinBase;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.project.Project2;
import hms.util.TimeConverter;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;

/**
 * Uses gridded data to keep track of the capacity.
 */
public class FixedGridCapacity extends InterceptionCapacityCanopy {

    private double capacity;

    public FixedGridCapacity(Canopy owner) {
        super(owner);
    }

    @Override
    public InterceptionCapacityType getType() {
        return InterceptionCapacityType.FIXED_GRID;
    }

    @Override
    protected double getValue() {
        // the capacity was never computed from the grid
        if (capacity == -3.4028234663852886E38) {
            Object[] subbasin = new Object[1];
            subbasin[0] = getOwner().getSubbasin().getName();
            // The error is shown in the display list and also thrown, which stops the computation
            // that asked for the capacity.
            ErrorProcessor.notifyError(45121, subbasin, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(45121, subbasin));
        }
        return capacity;
    }

    @Override
    protected void update() {
        capacity = -3.4028234663852886E38;
        String name = getInterceptionCapacityGridName();
        // The grid is looked up on every update call.
        TimeStamp data = ProjectDataRegistry.getGridData().getGridInfo(name, DataType.STORAGE_CAPACITY);
        Subbasin subbasin = getOwner().getSubbasin();
        if (subbasin.isGridded()) {
            double total = 0.0;
            double sum = 0.0;
            int bad = 0;
            List<BasinBase> list = subbasin.getSubbasinList();
            TimeStamp ts = data;
            for (BasinBase bb : list) {
                double value = sampleValue(data, bb.getElement());
                double weight = bb.getWeight();
                // Only valid samples add to the sums. For example, weights 0.5 and 0.5 with values
                // 2.0 and an invalid one give sum 1.0 and total 0.5, so the capacity is 2.0 and
                // one bad cell is reported.
                if (ts.isValid(value)) {
                    total += weight;
                    sum += weight * value;
                } else {
                    ++bad;
                }
            }
            if (bad > 0) {
                Object[] message = new Object[3];
                message[0] = bad;
                message[1] = list.size();
                message[2] = subbasin.getName();
                ErrorProcessor.notifyError(45120, message, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
            // When every cell is invalid, total stays 0, which avoids a division by zero and keeps
            // the sentinel.
            if (total > 0.0) {
                capacity = sum / total;
            }
        }
    }

    private double sampleValue(final TimeStamp grid, final Element2 element) {
        Subbasin subbasin = getOwner().getSubbasin();
        // With no subbasin, no run or no start time, the time passed to valueAt is null; the
        // category defaults to 0.
        ZonedDateTime zoned = Optional.ofNullable(subbasin)
                .map(BasinElement2::getRun)
                .map(Project2::getStartTime)
                .map(TimeConverter::toZonedDateTime2)
                .orElse(null);
        int category = Optional.ofNullable(subbasin)
                .map(Identifiable::getCategory)
                .orElse(0);
        TimeStamp stamp = grid;
        return stamp.valueAt(zoned, element, category);
    }

}
