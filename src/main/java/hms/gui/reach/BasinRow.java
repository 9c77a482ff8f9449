/*
 * Presents one subbasin's morphometry attributes as editable text for a table row. The constructor
 * converts each attribute of the wrapped Subbasin into a display unit for the subbasin's unit
 * system and keeps it as a plain double. The setters parse edited text back into those doubles and
 * fire property changes to registered listeners. The is...Modified checks compare each double with
 * the entity's current value in the same unit. buildEntity turns the edited doubles into a new
 * Subbasin and makes it the wrapped entity, and renames of the entity are forwarded to the row's
 * own name and listeners.
 */
package hms.gui.reach;

import hms.Messages;
import hms.basin.morphometry.BasinRelief;
import hms.basin.morphometry.BasinSlope;
import hms.basin.morphometry.CentroidalFlowpathLength;
import hms.basin.morphometry.CentroidalFlowpathSlope;
import hms.basin.morphometry.DrainageDensity;
import hms.basin.morphometry.ElongationRatio;
import hms.basin.morphometry.LongestFlowpathLengthAttribute;
import hms.basin.morphometry.LongestFlowpathSlopeAttribute;
import hms.basin.morphometry.ReliefRatio;
import hms.basin.morphometry.Subbasin;
import hms.basin.morphometry.TenEightyFiveFlowpathLength;
import hms.basin.morphometry.TenEightyFiveFlowpathSlope;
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

/**
 * Edited values live in this row's own fields; nothing written through the setters reaches the
 * subbasin until buildEntity is called.
 */
public class BasinRow implements ElementView {
    private static final Logger logger = Logger.getLogger(BasinRow.class.getName());
    private final PropertyChangeSupport changeSupport;
    /**
     * The subbasin the row was built from; buildEntity replaces it, and every modified check reads
     * it again on each call.
     */
    Subbasin entity;

    static {
        // Initializes the US customary unit system before any unit lookup
        USCustomary.getInstance();
    }

    private String name;
    /**
     * Values in the display units held below; an attribute the entity lacks stays at the default
     * 0.0.
     */
    private double longestFlowpathLength;
    private double longestFlowpathSlope;
    private double centroidalFlowpathLength;
    private double centroidalFlowpathSlope;
    private double tenEightyFiveFlowpathLength;
    private double tenEightyFiveFlowpathSlope;
    private double basinSlope;
    private double basinRelief;
    private double elongationRatio;
    private double reliefRatio;
    private double drainageDensity;
    /**
     * Fixed at construction from the entity's unit system; every conversion into the row and every
     * attribute built by buildEntity uses these units.
     */
    private final Unit<?> longestLengthUnit;
    private final Unit<?> longestSlopeUnit;
    private final Unit<?> centroidalLengthUnit;
    private final Unit<?> centroidalSlopeUnit;
    private final Unit<?> tenEightyFiveLengthUnit;
    private final Unit<?> tenEightyFiveSlopeUnit;
    private final Unit<?> basinSlopeUnit;
    private final Unit<?> basinReliefUnit;
    private final Unit<?> reliefRatioUnit;
    private final Unit<?> elongationRatioUnit;
    private final Unit<?> drainageDensityUnit;
    private final NumberFormat formatter;

    public BasinRow(Subbasin entity) {
        this.entity = entity;
        this.changeSupport = new PropertyChangeSupport(this);
        // Locale.ROOT keeps a period as the decimal separator whatever the default locale, so the
        // text round-trips through Double.parseDouble in the setters. The pattern always shows
        // five decimals: 1234.5 becomes 1234.50000 and 0.000004 becomes 0.00000.
        formatter = new DecimalFormat("0.00000", DecimalFormatSymbols.getInstance(Locale.ROOT));
        this.name = entity.getName();
        // Each unit is looked up, within the resolver for the entity's unit system, by the message
        // text of its attribute.
        final UnitResolver units = UnitResolver.forSystem(entity.getUnitSystem());
        longestLengthUnit = units.getUnit(Messages.getString("LongestFlowpathLength"));
        longestSlopeUnit = units.getUnit(Messages.getString("LongestFlowpathSlope"));
        centroidalLengthUnit = units.getUnit(Messages.getString("CentroidalFlowpathLength"));
        centroidalSlopeUnit = units.getUnit(Messages.getString("CentroidalFlowpathSlope"));
        tenEightyFiveLengthUnit = units.getUnit(Messages.getString("TenEightyFiveFlowpathLength"));
        tenEightyFiveSlopeUnit = units.getUnit(Messages.getString("TenEightyFiveFlowpathSlope"));
        basinSlopeUnit = units.getUnit(Messages.getString("BasinSlope"));
        basinReliefUnit = units.getUnit(Messages.getString("BasinRelief"));
        reliefRatioUnit = units.getUnit(Messages.getString("ReliefRatio"));
        elongationRatioUnit = units.getUnit(Messages.getString("ElongationRatio"));
        drainageDensityUnit = units.getUnit(Messages.getString("DrainageDensity"));

        // Null attributes are skipped and leave the field at 0.0. The modified checks fall back to
        // the same 0.0, so an unedited missing attribute never reads as modified.
        if (entity.getLongestFlowpathLength() != null) this.longestFlowpathLength = entity.getLongestFlowpathLength().convert2(longestLengthUnit);
        if (entity.getLongestFlowpathSlope() != null) this.longestFlowpathSlope = entity.getLongestFlowpathSlope().convert2(longestSlopeUnit);
        if (entity.getCentroidalFlowpathLength() != null) this.centroidalFlowpathLength = entity.getCentroidalFlowpathLength().convert2(centroidalLengthUnit);
        if (entity.getCentroidalFlowpathSlope() != null) this.centroidalFlowpathSlope = entity.getCentroidalFlowpathSlope().convert2(centroidalSlopeUnit);
        if (entity.getTenEightyFiveLength() != null) this.tenEightyFiveFlowpathLength = entity.getTenEightyFiveLength().convert2(tenEightyFiveLengthUnit);
        if (entity.getTenEightyFiveSlope() != null) this.tenEightyFiveFlowpathSlope = entity.getTenEightyFiveSlope().convert2(tenEightyFiveSlopeUnit);
        if (entity.getBasinSlope() != null) this.basinSlope = entity.getBasinSlope().convert2(basinSlopeUnit);
        if (entity.getBasinRelief() != null) this.basinRelief = entity.getBasinRelief().convert2(basinReliefUnit);
        if (entity.getElongationRatio() != null) this.elongationRatio = entity.getElongationRatio().convert2(reliefRatioUnit);
        if (entity.getReliefRatio() != null) this.reliefRatio = entity.getReliefRatio().convert2(elongationRatioUnit);
        if (entity.getDrainageDensity() != null) this.drainageDensity = entity.getDrainageDensity().convert2(drainageDensityUnit);

        // Keeps the row name in step with the entity. Only the "name" property is handled, and
        // String.valueOf turns a null new value into the text null.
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

    /**
     * Looks the id up by the current row name, so a rename forwarded from the entity also changes
     * the id.
     */
    @Override
    public BasinInfo getId() {
        return BasinLookup.of(name);
    }

    /**
     * PropertyChangeSupport skips the event when old and new names are equal and non-null.
     */
    public void setName(String name) {
        String old = this.name;
        this.name = name;
        this.changeSupport.firePropertyChange("name", old, name);
    }

    public String getLongestFlowpathLengthText() {
        return formatter.format(longestFlowpathLength);
    }

    /**
     * The text is parsed before it is assigned, so text that is not a number throws
     * NumberFormatException and the old value stays. The event carries the old double and the new
     * text; a Double never equals a String, so the event fires even when the number did not
     * change.
     */
    public void setLongestFlowpathLength(String text) {
        double old = this.longestFlowpathLength;
        this.longestFlowpathLength = Double.parseDouble(text);
        this.changeSupport.firePropertyChange("longestFlowpathLength", old, text);
    }

    /**
     * Uses a tolerance of 1e-06 in the display unit. A stored 12.0 and an edited 12.0000005 count
     * as unchanged, while 12.00001 counts as changed.
     */
    public boolean isLongestFlowpathLengthModified() {
        double longestflowpathlength = this.longestFlowpathLength;
        double entityLongestFlowpathLength = 0.0;
        if (entity.getLongestFlowpathLength() != null) {
            entityLongestFlowpathLength = entity.getLongestFlowpathLength().convert2(longestLengthUnit);
        }
        final double diff = longestflowpathlength - entityLongestFlowpathLength;
        return Math.abs(diff) > 1e-06;
    }

    /**
     * Slopes use the same five-decimal formatter, so a slope of 0.0000049 displays as 0.00000 even
     * though the full value is kept and compared.
     */
    public String getLongestFlowpathSlopeText() {
        return formatter.format(longestFlowpathSlope);
    }

    public void setLongestFlowpathSlope(String text) {
        double old = this.longestFlowpathSlope;
        this.longestFlowpathSlope = Double.parseDouble(text);
        this.changeSupport.firePropertyChange("longestFlowpathSlope", old, text);
    }

    public boolean isLongestFlowpathSlopeModified() {
        double longestflowpathslope = this.longestFlowpathSlope;
        double entityCentroidSlopePValue = 0.0;
        if (entity.getLongestFlowpathSlope() != null) {
            entityCentroidSlopePValue = entity.getLongestFlowpathSlope().convert2(longestSlopeUnit);
        }
        final double diff = longestflowpathslope - entityCentroidSlopePValue;
        return Math.abs(diff) > 1e-06;
    }

    public String getCentroidalLengthText() {
        return formatter.format(centroidalFlowpathLength);
    }

    public void setCentroidalFlowpathLength(String text) {
        double old = this.centroidalFlowpathLength;
        this.centroidalFlowpathLength = Double.parseDouble(text);
        this.changeSupport.firePropertyChange("centroidalFlowpathLength", old, text);
    }

    public boolean isCentroidalLengthModified() {
        double centroidalflowpathlength = this.centroidalFlowpathLength;
        double entityCenterlinePathLength = 0.0;
        if (entity.getCentroidalFlowpathLength() != null) {
            entityCenterlinePathLength = entity.getCentroidalFlowpathLength().convert2(centroidalLengthUnit);
        }
        final double diff = centroidalflowpathlength - entityCenterlinePathLength;
        return Math.abs(diff) > 1e-06;
    }

    public String getCentroidalSlopeText() {
        return formatter.format(centroidalFlowpathSlope);
    }

    /**
     * Listeners see this property as centroidalFlowpathSlope, not under the method's name.
     */
    public void setCentroidalSlope(String text) {
        double old = this.centroidalFlowpathSlope;
        this.centroidalFlowpathSlope = Double.parseDouble(text);
        this.changeSupport.firePropertyChange("centroidalFlowpathSlope", old, text);
    }

    /**
     * The entity is read again on each call, so after buildEntity the check compares against the
     * rebuilt subbasin.
     */
    public boolean isCentroidalSlopeModified() {
        double centroidalflowpathslope = this.centroidalFlowpathSlope;
        double centerlinePathSlopeValue = 0.0;
        if (entity.getCentroidalFlowpathSlope() != null) {
            centerlinePathSlopeValue = entity.getCentroidalFlowpathSlope().convert2(centroidalSlopeUnit);
        }
        final double diff = centroidalflowpathslope - centerlinePathSlopeValue;
        return Math.abs(diff) > 1e-06;
    }

    public String getTenEightyFiveLengthText() {
        return formatter.format(tenEightyFiveFlowpathLength);
    }

    public void setTenEightyFiveFlowpathLength(String text) {
        double old = this.tenEightyFiveFlowpathLength;
        this.tenEightyFiveFlowpathLength = Double.parseDouble(text);
        this.changeSupport.firePropertyChange("tenEightyFiveFlowpathLength", old, text);
    }

    public boolean isTenEightyFiveLengthModified() {
        double tenEightyFiveflowpathlength = this.tenEightyFiveFlowpathLength;
        double entityTenEightyFiveLengthValue = 0.0;
        if (entity.getTenEightyFiveLength() != null) {
            entityTenEightyFiveLengthValue = entity.getTenEightyFiveLength().convert2(tenEightyFiveLengthUnit);
        }
        final double diff = tenEightyFiveflowpathlength - entityTenEightyFiveLengthValue;
        return Math.abs(diff) > 1e-06;
    }

    public String getTenEightyFiveSlopeText() {
        return formatter.format(tenEightyFiveFlowpathSlope);
    }

    /**
     * Listeners see this property as tenEightyFiveFlowpathSlope.
     */
    public void setTenEightyFiveSlope(String text) {
        double old = this.tenEightyFiveFlowpathSlope;
        this.tenEightyFiveFlowpathSlope = Double.parseDouble(text);
        this.changeSupport.firePropertyChange("tenEightyFiveFlowpathSlope", old, text);
    }

    public boolean isTenEightyFiveSlopeModified() {
        double tenEightyFiveflowpathslope = this.tenEightyFiveFlowpathSlope;
        double entityTenEightyFiveSlopeValue = 0.0;
        if (entity.getTenEightyFiveSlope() != null) {
            entityTenEightyFiveSlopeValue = entity.getTenEightyFiveSlope().convert2(tenEightyFiveSlopeUnit);
        }
        final double diff = tenEightyFiveflowpathslope - entityTenEightyFiveSlopeValue;
        return Math.abs(diff) > 1e-06;
    }

    public String getBasinSlopeText() {
        return formatter.format(basinSlope);
    }

    public void setBasinSlope(String text) {
        double old = this.basinSlope;
        this.basinSlope = Double.parseDouble(text);
        this.changeSupport.firePropertyChange("basinSlope", old, text);
    }

    public boolean isBasinSlopeModified() {
        double basinslope = this.basinSlope;
        double entityBasinSlopeValue = 0.0;
        if (entity.getBasinSlope() != null) {
            entityBasinSlopeValue = entity.getBasinSlope().convert2(basinSlopeUnit);
        }
        final double diff = basinslope - entityBasinSlopeValue;
        return Math.abs(diff) > 1e-06;
    }

    public String getBasinReliefText() {
        return formatter.format(basinRelief);
    }

    public void setBasinRelief(String text) {
        double old = this.basinRelief;
        this.basinRelief = Double.parseDouble(text);
        this.changeSupport.firePropertyChange("basinRelief", old, text);
    }

    public boolean isBasinReliefModified() {
        double basinrelief = this.basinRelief;
        double entityBasinRelief = 0.0;
        if (entity.getBasinRelief() != null) {
            entityBasinRelief = entity.getBasinRelief().convert2(basinReliefUnit);
        }
        final double diff = basinrelief - entityBasinRelief;
        return Math.abs(diff) > 1e-06;
    }


    public String getElongationRatioText() {
        return formatter.format(elongationRatio);
    }

    public void setElongationRatio(String text) {
        double old = this.elongationRatio;
        this.elongationRatio = Double.parseDouble(text);
        this.changeSupport.firePropertyChange("elongationRatio", old, text);
    }

    public boolean isElongationRatioModified() {
        double elongationratio = this.elongationRatio;
        double entityElongationRatio = 0.0;
        if (entity.getElongationRatio() != null) {
            entityElongationRatio = entity.getElongationRatio().convert2(reliefRatioUnit);
        }
        final double diff = elongationratio - entityElongationRatio;
        return Math.abs(diff) > 1e-06;
    }


    public String getReliefRatioText() {
        return formatter.format(reliefRatio);
    }

    public void setReliefRatio(String text) {
        double old = this.reliefRatio;
        this.reliefRatio = Double.parseDouble(text);
        this.changeSupport.firePropertyChange("reliefRatio", old, text);
    }

    public boolean isReliefRatioModified() {
        double reliefratio = this.reliefRatio;
        double entityReliefRatio = 0.0;
        if (entity.getReliefRatio() != null) {
            entityReliefRatio = entity.getReliefRatio().convert2(elongationRatioUnit);
        }
        final double diff = reliefratio - entityReliefRatio;
        return Math.abs(diff) > 1e-06;
    }


    public String getDrainageDensityText() {
        return formatter.format(drainageDensity);
    }

    /**
     * The value is edited in drainageDensityUnit. buildEntity writes it back with an
     * inverse-length unit derived from the longest-flowpath length unit.
     */
    public void setDrainageDensity(String text) {
        double old = this.drainageDensity;
        this.drainageDensity = Double.parseDouble(text);
        this.changeSupport.firePropertyChange("drainageDensity", old, text);
    }

    public boolean isDrainageDensityModified() {
        double drainagedensity = this.drainageDensity;
        double entityDrainageDensity = 0.0;
        if (entity.getDrainageDensity() != null) {
            entityDrainageDensity = entity.getDrainageDensity().convert2(drainageDensityUnit);
        }
        final double diff = drainagedensity - entityDrainageDensity;
        return Math.abs(diff) > 1e-06;
    }


    /**
     * Only logs a warning. It leaves the entity, units and listeners untouched, so edited values
     * are kept only through buildEntity.
     */
    @Override
    public void dispose() {
        logger.warning(() -> "This method should not be used to save values in the global characteristics framework");
    }

    /**
     * Builds a fresh Subbasin from the row's doubles and takes fid, name and unit system from the
     * current entity. Each asType call checks that the display unit has the expected length or
     * dimensionless dimension.
     */
    public Subbasin buildEntity() {
        // A raw Unit is used so that the drainage-density unit can be built as length divided by
        // length squared. This gives an inverse length, for example 1/ft when the length unit is
        // the foot.
        Unit tempUnit = longestLengthUnit.asType(Length.class);
        var subbasin = Subbasin.builder().setFid(entity.getFid()).setName(entity.getName())
                .setLongestFlowpathLength(LongestFlowpathLengthAttribute.of(longestFlowpathLength, longestLengthUnit.asType(Length.class)))
                .setLongestFlowpathSlope(LongestFlowpathSlopeAttribute.of(longestFlowpathSlope, longestSlopeUnit.asType(Dimensionless.class)))
                .setCentroidalFlowpathLength(CentroidalFlowpathLength.of(centroidalFlowpathLength, centroidalLengthUnit.asType(Length.class)))
                .setCentroidalFlowpathSlope(CentroidalFlowpathSlope.of(centroidalFlowpathSlope, centroidalSlopeUnit.asType(Dimensionless.class)))
                .setTenEightyFiveLength(TenEightyFiveFlowpathLength.create(tenEightyFiveFlowpathLength, tenEightyFiveLengthUnit.asType(Length.class)))
                .setTenEightyFiveSlope(TenEightyFiveFlowpathSlope.create(tenEightyFiveFlowpathSlope, tenEightyFiveSlopeUnit.asType(Dimensionless.class)))
                .setBasinSlope(BasinSlope.of(basinSlope, basinSlopeUnit.asType(Dimensionless.class)))
                .setBasinRelief(BasinRelief.create(basinRelief, basinReliefUnit.asType(Length.class)))
                .setElongationRatio(ElongationRatio.of(elongationRatio, reliefRatioUnit.asType(Dimensionless.class)))
                .setReliefRatio(ReliefRatio.of(reliefRatio, elongationRatioUnit.asType(Dimensionless.class)))
                .setDrainageDensity(DrainageDensity.of(drainageDensity, tempUnit.divide(tempUnit.pow(2))))
                .setUnitSystem(entity.getUnitSystem()).build();
        // From here on, the modified checks compare against the subbasin just built.
        this.entity = subbasin;
        return subbasin;
    }


    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(listener);
    }
}
