/*
 * Finds the storm center as the cell with the largest value in band 1 of a grid's sample set, and
 * exposes it as a coordinate and as offsets from it. The center is computed lazily on first use
 * and cached. The valid flag is separate state that callers set and read; invalidating it does not
 * clear the cached center.
 */
package hms.model.met.gridded;

import hms.grid.FloatGrid;
import hms.grid.GridDefinition;
import hms.Strings;
import hms.model.data.grid.TimeStamp;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Coordinate;

import tech.units.indriya.quantity.Quantities;

public class StormCenterLocator {

    private final TimeStamp grid;
    private volatile Quantity<Length> xCoord;
    private volatile Quantity<Length> yCoord;

    AtomicBoolean valid = new AtomicBoolean();

    public StormCenterLocator(TimeStamp grid) {
        this.grid = grid;

        this.valid.set(true);
    }


    /**
     * Returns the given length minus the center's x. With a center at 1000 m, 1200 m gives 200 m.
     */
    Quantity<Length> offsetX(Quantity<Length> of) {
        return of.subtract(getXCoord());
    }

    Quantity<Length> offsetY(Quantity<Length> of) {
        return of.subtract(getYCoord());
    }

    private Quantity<Length> getXCoord() {
        Quantity<Length> ret = this.xCoord;

        // Double-checked locking on each coordinate. computeCenter sets both, so whichever getter
        // runs first also fills the other.
        if (ret == null) {
            synchronized (this) {
                if (this.xCoord == null) {
                    computeCenter();
                }

                ret = this.xCoord;
            }

        }

        return ret;
    }

    private Quantity<Length> getYCoord() {
        Quantity<Length> ret = this.yCoord;

        if (ret == null) {
            synchronized (this) {
                if (this.yCoord == null) {
                    computeCenter();
                }

                ret = this.yCoord;
            }

        }

        return ret;
    }

    public Coordinate getCenter() {
        double xx = getXCoord().getValue().doubleValue();
        double yy = getYCoord().getValue().doubleValue();

        return new Coordinate(xx, yy);
    }

    private void computeCenter() {
        FloatGrid floats = getData();
        float[] raw = floats.getBand(1);
        GridDefinition indexer = this.grid.getIndexer();

        int size = indexer.getCellCount();
        int index = 0;
        // Float.MIN_VALUE is the smallest positive float, so cells that are zero or negative never
        // replace it. If no cell is positive, index stays 0 and the first cell becomes the center.
        float test = Float.MIN_VALUE;//startValue

        for (int i=0; i<size; ++i) {//linear search
            final float next = raw[i];

            // Strict greater-than keeps the earliest cell when values tie.
            if (next > test) {
                test = next;
                index = i;
            }
        }

        Coordinate coordinate = indexer.getCellCoordinate(index);

        // The unit is parsed from the indexer's CRS text, so the center and the offsets are in
        // that CRS's linear unit.
        Unit<Length> unit =
            Strings.parseUnit(indexer.getCrs());

        this.xCoord = Quantities.getQuantity(coordinate.getX(), unit);
        this.yCoord = Quantities.getQuantity(coordinate.getY(), unit);
    }

    public FloatGrid getData() {
        return this.grid.getSampleSet();
    }


    public void invalidate() {
        this.valid.set(false);
    }

    public boolean isValid() {
        return this.valid.get();
    }
}
