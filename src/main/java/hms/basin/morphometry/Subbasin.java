/*
 * Immutable record of one subbasin's morphometric results, built through SubbasinBuilder, with
 * only the name changeable afterwards. The constructor copies the builder's values and indexes
 * every non-null metric in a map keyed by its looked-up display name, which getMetric reads.
 * getAttributes flattens the metrics into named attribute values, converting lengths into feet or
 * metres according to the stored unit system. Renames are announced to registered listeners as a
 * "name" property change.
 */
package hms.basin.morphometry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;
import javax.measure.quantity.Length;
import javax.measure.spi.SystemOfUnits;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

import si.uom.SI;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

import hms.data.io.AttributeValue;
import hms.data.io.DoubleAttribute;
import hms.data.io.StringAttribute;

public class Subbasin implements ReachProvider {
    private static final Logger LOGGER = Logger.getLogger(Subbasin.class.getName());
    private final long fid;
    private String name;

    private final Quantity<Length> minLength;
    private final LongestFlowpathLengthAttribute longestFlowpathLength;
    private final LongestFlowpathSlopeAttribute longestFlowpathSlope;
    private final Geometry geometry;

    private final BasinSlope basinSlope;
    private final CentroidalFlowpathLength centroidalFlowpathLength;
    private final CentroidalFlowpathSlope centroidalFlowpathSlope;

    private final TenEightyFiveFlowpathLength tenEightyFiveLength;
    private final TenEightyFiveFlowpathSlope tenEightyFiveSlope;

    private final BasinRelief basinRelief;
    private final ElongationRatio elongationRatio;
    private final DrainageDensity drainageDensity;
    private final ReliefRatio reliefRatio;

    /**
     * Compared with equals in getAttributes to choose feet or metres, and by SubbasinLoader and
     * SubbasinValidator against the model's unit system.
     */
    private final SystemOfUnits unitSystem;

    /**
     * Maps each metric's display name to the metric; filled once in the constructor and afterwards
     * only read by getMetric.
     */
    private final Map<String, Measurement> metrics;

    private final PropertyChangeSupport changeSupport;

    Subbasin(SubbasinBuilder builder) {
        fid = builder.fid;
        name = builder.name;
        minLength = builder.length;
        longestFlowpathLength = builder.longestFlowpathLength;
        longestFlowpathSlope = builder.longestFlowpathSlope;
        geometry = builder.geometry;
        basinSlope = builder.basinSlope;
        centroidalFlowpathLength = builder.centroidalFlowpathLength;
        centroidalFlowpathSlope = builder.centroidalFlowpathSlope;
        tenEightyFiveLength = builder.tenEightyFiveLength;
        tenEightyFiveSlope = builder.tenEightyFiveSlope;
        basinRelief = builder.basinRelief;
        elongationRatio = builder.elongationRatio;
        drainageDensity = builder.drainageDensity;
        reliefRatio = builder.reliefRatio;
        unitSystem = builder.unitSystem;

        // Null metrics are left out, so getMetric returns null for them; two metrics sharing one
        // display name would leave only the later one in the map.
        metrics = new HashMap<>();
        if (longestFlowpathLength != null) {
            metrics.put(longestFlowpathLength.getName(), longestFlowpathLength);
        }
        if (longestFlowpathSlope != null) {
            metrics.put(longestFlowpathSlope.getName(), longestFlowpathSlope);
        }
        if (basinSlope != null) {
            metrics.put(basinSlope.getName(), basinSlope);
        }
        if (centroidalFlowpathLength != null) {
            metrics.put(centroidalFlowpathLength.getName(), centroidalFlowpathLength);
        }
        if (centroidalFlowpathSlope != null) {
            metrics.put(centroidalFlowpathSlope.getName(), centroidalFlowpathSlope);
        }
        if (tenEightyFiveLength != null) {
            metrics.put(tenEightyFiveLength.getName(), tenEightyFiveLength);
        }
        if (tenEightyFiveSlope != null) {
            metrics.put(tenEightyFiveSlope.getName(), tenEightyFiveSlope);
        }
        if (basinRelief != null) {
            metrics.put(basinRelief.getName(), basinRelief);
        }
        if (elongationRatio != null) {
            metrics.put(elongationRatio.getName(), elongationRatio);
        }
        if (drainageDensity != null) {
            metrics.put(drainageDensity.getName(), drainageDensity);
        }
        if (reliefRatio != null) {
            metrics.put(reliefRatio.getName(), reliefRatio);
        }

        // Listeners receive this subbasin as the event source.
        changeSupport = new PropertyChangeSupport(this);
    }

    public static SubbasinBuilder builder() {
        return new SubbasinBuilder();
    }

    /**
     * Creates a subbasin with the given id and name whose every metric is NaN in metres or
     * dimensionless units, with an empty point as geometry, a minimum length of Double.MIN_VALUE
     * metres and the SI unit system; the builder rejects a fid of zero or less.
     */
    static Subbasin create(long fid, String name) {
        Unit<Length> unit = Units.METRE;
        // Metre over metre gives the dimensionless ratio unit; metre over square metre gives the
        // per-metre unit used for drainage density.
        Unit<Dimensionless> ratio = unit.divide(unit).asType(Dimensionless.class);
        Unit density = unit.divide(unit.pow(2));
        // A GeometryFactory point created without a coordinate is empty.
        Point point = new GeometryFactory().createPoint();

        return Subbasin.builder()
                       .setFid(fid)
                       .setName(name)
                       .setLength((Quantity<Length>) Quantities.getQuantity(
                               Double.MIN_VALUE, unit))
                       .setLongestFlowpathLength(LongestFlowpathLengthAttribute.of(Double.NaN, unit))
                       .setLongestFlowpathSlope(LongestFlowpathSlopeAttribute.of(Double.NaN, ratio))
                       .setGeometry(point)
                       .setBasinSlope(BasinSlope.of(Double.NaN, ratio))
                       .setCentroidalFlowpathLength(CentroidalFlowpathLength.of(Double.NaN, unit))
                       .setCentroidalFlowpathSlope(CentroidalFlowpathSlope.of(Double.NaN, ratio))
                       .setTenEightyFiveLength(TenEightyFiveFlowpathLength.create(Double.NaN, unit))
                       .setTenEightyFiveSlope(TenEightyFiveFlowpathSlope.create(Double.NaN, ratio))
                       .setBasinRelief(BasinRelief.create(Double.NaN, unit))
                       .setElongationRatio(ElongationRatio.of(Double.NaN, AbstractUnit.ONE))
                       .setDrainageDensity(DrainageDensity.of(Double.NaN, density))
                       .setReliefRatio(ReliefRatio.of(Double.NaN, AbstractUnit.ONE))
                       .setUnitSystem(SI.getInstance())
                       .build();
    }

    public long getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    /**
     * Setting an equal name returns without firing; the comparison calls equals on the current
     * name, so that name must not be null.
     */
    public void setName(String name) {
        if (this.name.equals(name)) {
            return;
        }

        String oldName = this.name;
        this.name = name;

        // The event fires after the field changes, so a listener calling getName sees the new
        // name.
        changeSupport.firePropertyChange("name", oldName, name);
    }

    public LongestFlowpathLengthAttribute getLongestFlowpathLength() {
        return longestFlowpathLength;
    }

    public LongestFlowpathSlopeAttribute getLongestFlowpathSlope() {
        return longestFlowpathSlope;
    }

    public BasinSlope getBasinSlope() {
        return basinSlope;
    }

    public CentroidalFlowpathLength getCentroidalFlowpathLength() {
        return centroidalFlowpathLength;
    }

    public CentroidalFlowpathSlope getCentroidalFlowpathSlope() {
        return centroidalFlowpathSlope;
    }

    public TenEightyFiveFlowpathLength getTenEightyFiveLength() {
        return tenEightyFiveLength;
    }

    public TenEightyFiveFlowpathSlope getTenEightyFiveSlope() {
        return tenEightyFiveSlope;
    }

    public BasinRelief getBasinRelief() {
        return basinRelief;
    }

    public ElongationRatio getElongationRatio() {
        return elongationRatio;
    }

    public DrainageDensity getDrainageDensity() {
        return drainageDensity;
    }

    public ReliefRatio getReliefRatio() {
        return reliefRatio;
    }

    public SystemOfUnits getUnitSystem() {
        return unitSystem;
    }

    /**
     * Looks up by the display name each metric's getName returns, not by field name; an absent
     * name gives null.
     */
    public Measurement getMetric(String name) {
        return metrics.get(name);
    }

    @Override
    public List<AttributeValue> getAttributes() {
        // Only a USCustomary system yields feet; every other system, SI included, yields metres.
        Unit<Length> unit = unitSystem.equals(USCustomary.getInstance()) ? USCustomary.FOOT : Units.METRE;

        // Lengths are converted to the chosen unit, whose name is written under len_units, while
        // slopes, ratios and drainage density are written as stored; every metric read here must
        // be non-null.
        return List.of(
                StringAttribute.of("name", getName()),
                DoubleAttribute.of("long_len", getLongestFlowpathLength().convert2(unit)),
                DoubleAttribute.of("long_slo", getLongestFlowpathSlope().getValue()),
                DoubleAttribute.of("cent_len", getCentroidalFlowpathLength().convert2(unit)),
                DoubleAttribute.of("cent_slo", getCentroidalFlowpathSlope().getValue()),
                DoubleAttribute.of("10_85_len", getTenEightyFiveLength().convert2(unit)),
                DoubleAttribute.of("10_85_slo", getTenEightyFiveSlope().getValue()),
                DoubleAttribute.of("basin_slo", getBasinSlope().getValue()),
                DoubleAttribute.of("basin_rel", getBasinRelief().convert2(unit)),
                DoubleAttribute.of("elong_ra", getElongationRatio().getValue()),
                DoubleAttribute.of("relief_ra", getReliefRatio().getValue()),
                DoubleAttribute.of("drain_den", getDrainageDensity().getValue()),
                StringAttribute.of("len_units", unit.getName())
        );
    }

    /**
     * Listeners receive the "name" events fired by setName.
     */
    public void addChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
}
