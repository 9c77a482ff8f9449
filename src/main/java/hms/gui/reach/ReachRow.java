/*
 * Presents one reach's length, slope, relief and sinuosity as editable text for the reach table.
 * The constructor converts each attribute into a display unit for the reach's unit system and
 * keeps it as a double. ReachTableModel reads the formatted text, passes edited text to the
 * setters and asks the modified checks, which compare with the entity's current values. On commit,
 * buildEntity creates a new Reach from the edited values and makes it the wrapped entity. Renames
 * of the entity are forwarded to the row's name and listeners.
 */
package hms.gui.reach;

import hms.Messages;
import hms.basin.morphometry.Reach;
import hms.basin.morphometry.ReachLengthAttribute;
import hms.basin.morphometry.ReachReliefAttribute;
import hms.basin.morphometry.ReachSinuosity;
import hms.basin.morphometry.ReachSlope;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;
import javax.measure.quantity.Length;

import systems.uom.common.USCustomary;

public class ReachRow implements ElementView {
    private static final Logger logger = Logger.getLogger(ReachRow.class.getName());
    private final PropertyChangeSupport changeSupport;
    /**
     * Replaced by buildEntity; the modified checks always read the current one.
     */
    Reach entity;

    static {
        // Initializes the US customary unit system before any unit lookup
        USCustomary.getInstance();
    }

    private String name;
    /**
     * Values in the display units held below, kept apart from the entity until buildEntity.
     */
    private double length;
    private double slope;
    private double relief;
    private double sinuosity;
    private final Unit<?> lengthUnit;
    private final Unit<?> slopeUnit;
    private final Unit<?> reliefUnit;
    private final Unit<?> sinuosityUnit;
    private final NumberFormat formatter;

    public ReachRow(Reach entity) {
        this.entity = entity;
        this.changeSupport = new PropertyChangeSupport(this);
        // Five fixed decimals with a period separator, for example 0.0123456 shows as 0.01235.
        formatter = new DecimalFormat("0.00000", DecimalFormatSymbols.getInstance(Locale.ROOT));
        this.name = entity.getName();
        final UnitResolver units = UnitResolver.forSystem(entity.getUnits());
        lengthUnit = units.getUnit(Messages.getString("ReachLength"));
        slopeUnit = units.getUnit(Messages.getString("ReachSlope"));
        reliefUnit = units.getUnit(Messages.getString("ReachRelief"));
        sinuosityUnit = units.getUnit(Messages.getString("ReachSinuosity"));


        // Unlike in BasinRow, no attribute is null-checked here or in the modified checks, so
        // every getter has to return a value.
        this.length = entity.getLength().convert2(lengthUnit);
        this.slope = entity.getSlope().convert2(slopeUnit);
        this.relief = entity.getRelief().convert2(reliefUnit);
        this.sinuosity = entity.getSinuosity().convert2(sinuosityUnit);

        entity.addChangeListener( e -> {
            if (e.getPropertyName().equals("name")) {
                this.setName(String.valueOf(e.getNewValue()));
            }
        });

    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public BasinInfo getId() {
        // The id follows the current row name, including renames forwarded from the entity.
        return BasinLookup.of(name);
    }

    public void setName(String name) {
        String old = this.name;
        this.name = name;
        this.changeSupport.firePropertyChange("name", old, name);
    }

    public String getLengthText() {
        return formatter.format(length);
    }

    /**
     * Listeners see this property as reachLength. Parsing happens first, so text that is not a
     * number throws and keeps the old value.
     */
    public void setLength(String length) {
        double old = this.length;
        this.length = Double.parseDouble(length);
        this.changeSupport.firePropertyChange("reachLength", old, length);
    }

    /**
     * Uses a tolerance of 1e-06 in the display unit: 250.0 against 250.0000004 is unchanged.
     */
    public boolean isLengthModified() {
        final double diff = this.length - entity.getLength().convert2(lengthUnit);
        return Math.abs(diff) > 1e-06;
    }

    public String getSlopeText() {
        return formatter.format(slope);
    }

    public void setSlope(String slope) {
        double old = this.slope;
        this.slope = Double.parseDouble(slope);
        // Like the other setters, this fires even for an equal number, because the new value is
        // the text and not a Double.
        this.changeSupport.firePropertyChange("reachSlope", old, slope);
    }

    public boolean isSlopeModified() {
        final double diff = this.slope - entity.getSlope().convert2(slopeUnit);
        return Math.abs(diff) > 1e-06;
    }

    public String getReliefText() {
        return formatter.format(relief);
    }

    public void setRelief(String relief) {
        double old = this.relief;
        this.relief = Double.parseDouble(relief);
        this.changeSupport.firePropertyChange("reachRelief", old, relief);
    }

    public boolean isReliefModified() {
        final double diff = this.relief - entity.getRelief().convert2(reliefUnit);
        return Math.abs(diff) > 1e-06;
    }

    public String getSinuosityText() {
        return formatter.format(sinuosity);
    }

    public void setSinuosity(String sinuosity) {
        double old = this.sinuosity;
        this.sinuosity = Double.parseDouble(sinuosity);
        this.changeSupport.firePropertyChange("reachSinuosity", old, sinuosity);
    }

    public boolean isSinuosityModified() {
        final double diff = this.sinuosity - entity.getSinuosity().convert2(sinuosityUnit);
        return Math.abs(diff) > 1e-06;
    }

    @Override
    public void dispose() {
        logger.warning(() -> "This method should not be used to save values in the global characteristics framework");
    }

    /**
     * Keeps the entity's fid, name and unit system. asType checks that the length and relief units
     * are lengths and the slope and sinuosity units are dimensionless.
     */
    public Reach buildEntity() {
        final Reach reach = Reach.builder().fid(entity.getFid()).name(entity.getName())
                .length(ReachLengthAttribute.of(length, lengthUnit.asType(Length.class)))
                .slope(ReachSlope.of(slope, slopeUnit.asType(Dimensionless.class)))
                .relief(ReachReliefAttribute.of(relief, reliefUnit.asType(Length.class)))
                .sinuosity(ReachSinuosity.of(sinuosity, sinuosityUnit.asType(Dimensionless.class)))
                .units(entity.getUnits()).build();
        // After this, the modified checks compare against the new reach, and the listener below
        // forwards its renames to this row.
        this.entity = reach;
        entity.addChangeListener( e -> {
            if (e.getPropertyName().equals("name")) {
                this.setName(String.valueOf(e.getNewValue()));
            }
        });
        return reach;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // The reach table model registers itself here for each row, so every setter event reaches
        // it.
        this.changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(listener);
    }

}
