/*
 * Base for the precipitation-frequency computers. It holds the builder inputs and lazily loads the
 * computation point's geometry and spatial-reference text through SubbasinGeometryLoader, caching
 * both for later calls. Subclasses implement compute. getArea converts the geometry's area into
 * square kilometres, and isPolygonal reports a non-polygon geometry to registered listeners as an
 * ERROR property change.
 */
package hms.model.met.gridded;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Strings;
import hms.model.data.grid.TimeStamp;
import hms.split.SubbasinGeometryLoader;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.UnitConverter;
import javax.measure.quantity.Area;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygonal;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

public abstract class ParamBuilder {

    final String basinId;
    final String computationPoint;
    final TimeStamp grid;
    final TimeStamp patternGrid;

    /**
     * NaN means the area has not been computed yet; after the first getArea call it holds square
     * kilometres.
     */
    private double area = Double.NaN;

    private volatile Geometry geometry;

    private volatile String unitName;

    final private PropertyChangeSupport changeSupport = new PropertyChangeSupport(
        this);


    ParamBuilder(GriddedPrecipFrequencyComputerBuilder builder) {
        this.basinId = builder.basinId;
        this.computationPoint = builder.computationPoint;
        this.grid = builder.grid;
        this.patternGrid = builder.patternGrid;
    }

    static GriddedPrecipFrequencyComputerBuilder builder() {
        return new GriddedPrecipFrequencyComputerBuilder();
    }


    abstract GridResult compute();

    Quantity<Area> getArea() {
        if (Double.isNaN(area)) {
            Geometry geometry = getGeometry();

            String unitName = getUnitName();

            // The spatial-reference text is parsed into the linear unit of the geometry's
            // coordinates; requireNonNull throws if parsing yields no unit.
            Unit<Length> base =
                Objects.requireNonNull(Strings.parseUnit(unitName));

            // Squaring the length unit gives the unit of geometry.getArea(). For metre
            // coordinates, an area of 2,500,000 converts to 2.5 square kilometres.
            UnitConverter converter =
                base.multiply(base).asType(Area.class).
                    getConverterTo(MetricPrefix.KILO(Units.METRE).multiply(MetricPrefix.KILO(Units.METRE)).
                        asType(Area.class));

            area = converter.convert(geometry.getArea());
        }

        return Quantities.getQuantity(
            area,
            MetricPrefix.KILO(Units.METRE).multiply(MetricPrefix.KILO(Units.METRE)).asType(Area.class));
    }

    boolean isPolygonal() {
        boolean ret = true;

        Geometry geometry = getGeometry();

        if (!(geometry instanceof Polygonal)) {
            // Error 23417 is formatted with the basin id and sent as the new value of an ERROR
            // event. The old value is null, so PropertyChangeSupport does not suppress the event
            // as unchanged.
            String[] arguments = {basinId};
            String warning =
                ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 23417, arguments);

            changeSupport.firePropertyChange("ERROR", null, warning);

            ret = false;
        }

        return ret;
    }

    Geometry getGeometry() {
        Geometry ret = this.geometry;

        // Double-checked locking: the volatile read skips the lock once the geometry is loaded.
        // The second check inside synchronized lets the loader run once under concurrent callers.
        // A null result is retried on the next call.
        if (ret == null) {
            synchronized (this) {
                if (this.geometry == null) {
                    this.geometry =
                        SubbasinGeometryLoader.builder()
                            .setBasinId(basinId)
                            .setElementName(computationPoint)
                            .build().loadGeometry();
                }

                ret = this.geometry;
            }

        }

        return ret;
    }

    String getUnitName() {
        String unit = unitName;

        if (unit == null) {
            synchronized (this) {
                if (unitName == null) {
                    // Same double-checked pattern as getGeometry. The cached text is what getArea
                    // parses for its unit and what the zone jobs use as the zone CRS.
                    unitName =
                        SubbasinGeometryLoader.builder()
                            .setBasinId(basinId)
                            .setElementName(computationPoint)
                            .build().loadSpatialReferenceWkt();
                }

                unit = unitName;
            }

        }

        return unit;
    }

    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
