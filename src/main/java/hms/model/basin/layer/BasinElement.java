/*
 * Holds one map element as a read-only snapshot: its name, type, visibility, computation-point
 * flag, a JTS geometry and three coordinate pairs. Instances come only from LayerElementBuilder,
 * whose fields the package-private constructor copies, and the class has no setters. The primary
 * and secondary pairs use NaN to mean absent, which hasPrimary and hasSecondary test. The outlet
 * and label accessors simply return the primary and tertiary pairs.
 */
package hms.model.basin.layer;

import hms.basin.delineation.GeometryUtils;
import hms.model.project.ElementType;

import org.locationtech.jts.geom.Geometry;

public class BasinElement
{
    private String name;
    private ElementType type;
    private boolean shown;

    private Geometry geometry;
    private double primaryX;
    private double primaryY;
    private double secondaryX;
    private double secondaryY;
    private double tertiaryX;
    private double tertiaryY;
    private boolean checked;

    /**
     * Copies every builder field by assignment. build has already checked name, type and geometry,
     * so those three are never null here, and the geometry object is shared with the builder.
     */
    BasinElement(LayerElementBuilder builder)
    {
        name = builder.name;
        type = builder.type;
        shown = builder.shown;

        geometry = builder.geometry;
        primaryX = builder.primaryX;
        primaryY = builder.primaryY;
        secondaryX = builder.secondaryX;
        secondaryY = builder.secondaryY;
        tertiaryX = builder.tertiaryX;
        tertiaryY = builder.tertiaryY;
        checked = builder.checked;
    }

    /** True when the model element is a computation point (the map draws it highlighted). */
    public boolean isChecked()
    {
        return checked;
    }

    public static LayerElementBuilder builder()
    {
        return new LayerElementBuilder();
    }

    public String getName()
    {
        return name;
    }

    public ElementType getType()
    {
        return type;
    }

    public boolean isShown()
    {
        return shown;
    }

    public Geometry getGeometry()
    {
        return geometry;
    }

    /**
     * Returns what GeometryUtils.largestPart gives for the stored geometry rather than the
     * geometry itself, and null when no geometry is held.
     */
    public Geometry getGeometryCopy()
    {
        Geometry clone = null;
        if (geometry != null)
        {
            clone = GeometryUtils.largestPart(geometry);
        }
        return clone;
    }

    /**
     * Both coordinates must be non-NaN, so this stays false until withPrimaryX and withPrimaryY
     * have both replaced the builder's NaN defaults with real numbers.
     */
    public boolean hasPrimary()
    {
        return Double.isNaN(primaryX) == false && Double.isNaN(primaryY) == false;
    }

    public double getPrimaryX()
    {
        return primaryX;
    }

    public double getPrimaryY()
    {
        return primaryY;
    }

    public boolean hasSecondary()
    {
        return Double.isNaN(secondaryX) == false && Double.isNaN(secondaryY) == false;
    }

    public double getSecondaryX()
    {
        return secondaryX;
    }

    public double getSecondaryY()
    {
        return secondaryY;
    }

    public double getTertiaryX()
    {
        return tertiaryX;
    }

    public double getTertiaryY()
    {
        return tertiaryY;
    }

    /** The downstream end of the element's link (a reach's downstream anchor); see getPrimaryX. */
    public double getOutletX()
    {
        return getPrimaryX();
    }

    public double getOutletY()
    {
        return getPrimaryY();
    }

    /** The label position; see getTertiaryX. */
    public double getLabelOffsetX()
    {
        return getTertiaryX();
    }

    public double getLabelOffsetY()
    {
        return getTertiaryY();
    }
}
