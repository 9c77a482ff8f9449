/*
 * Holds the computed length, slope, relief and sinuosity of one reach, built through ReachBuilder,
 * whose build rejects missing values. The constructor indexes the four measurements by their
 * localized names so getAttribute can look them up. getAttributes flattens them into name and
 * value records, converting lengths to feet or metres according to the unit system. The name is
 * the only mutable state, and renaming fires a "name" property change to listeners added with
 * addChangeListener.
 */
package hms.basin.morphometry;

import hms.data.io.AttributeValue;
import hms.data.io.DoubleAttribute;
import hms.data.io.StringAttribute;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Length;
import javax.measure.spi.SystemOfUnits;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * A "reach" is a connected body of "channel", or the portion between two confluences.
 */
public class Reach implements ReachProvider {
    private static final Logger logger = Logger.getLogger(Reach.class.getName());

    private String name;
    private final long fid;
    private final ReachLengthAttribute length;
    private final ReachSlope slope;
    private final ReachReliefAttribute relief;
    private final ReachSinuosity sinuosity;
    private final SystemOfUnits units;
    /**
     * Keyed by each measurement's getName, which comes from the Messages bundle, so lookups must
     * use the same localized strings.
     */
    private final Map<String, Measurement> attributes;
    private final PropertyChangeSupport changeSupport;

    Reach(ReachBuilder builder) {
        this.fid = builder.fid;
        this.name = builder.name;
        this.length = builder.length;
        this.slope = builder.slope;
        this.relief = builder.relief;
        this.sinuosity = builder.sinuosity;
        this.units = builder.units;
        this.attributes = new HashMap<>();
        attributes.put(length.getName(), length);
        attributes.put(slope.getName(), slope);
        attributes.put(relief.getName(), relief);
        attributes.put(sinuosity.getName(), sinuosity);
        this.changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Initializes a new builder from which to configure parameters to build a {@link Reach}
     *
     * @return a new {@link ReachBuilder}
     */
    public static ReachBuilder builder() {
        return new ReachBuilder();
    }

    public long getFid() {
        return this.fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Returning early on an equal name means listeners only see real changes.
        if (this.name.equals(name)) return;
        var oldName = this.name;
        this.name = name;
        changeSupport.firePropertyChange("name", oldName, name);
    }

    public ReachLengthAttribute getLength() {
        return this.length;
    }

    public ReachReliefAttribute getRelief() {
        return this.relief;
    }

    public ReachSinuosity getSinuosity() {
        return this.sinuosity;
    }

    public ReachSlope getSlope() {
        return this.slope;
    }

    public SystemOfUnits getUnits() {
        return this.units;
    }

    /**
     * Returns null when no measurement has that localized name.
     */
    public Measurement getAttribute(String attributeName) {
        return this.attributes.get(attributeName);
    }

    @Override
    public List<AttributeValue> getAttributes() {
        Unit<Length> unit;
        // Any other system, including a null units value, falls through to metres; a US customary
        // basin, for example, reports reach_len and reach_rel in feet, with len_units set to that
        // unit's name.
        if (USCustomary.getInstance().equals(units)) {
            unit = USCustomary.FOOT;
        } else {
            unit = Units.METRE;
        }

        // Sinuosity and slope are written with getValue and left unconverted; only length and
        // relief pass through convert2.
        return List.of(
                StringAttribute.of("name", this.getName()),
                DoubleAttribute.of("reach_len", this.getLength().convert2(unit)),
                DoubleAttribute.of("reach_rel", this.getRelief().convert2(unit)),
                DoubleAttribute.of("reach_sin", this.getSinuosity().getValue()),
                DoubleAttribute.of("reach_slo", this.getSlope().getValue()),
                StringAttribute.of("len_units", unit.getName())
        );
    }

    public void addChangeListener(PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }
}
