/*
 * Collects the values for one BasinElement through chained with-calls and checks them in build.
 * Its fields are package-private because the BasinElement constructor reads them directly. Primary
 * and secondary coordinates default to NaN, meaning absent, while the tertiary pair defaults to
 * 0.0 and shown defaults to false.
 */
package hms.model.basin.layer;

import hms.model.project.ElementType;

import org.locationtech.jts.geom.Geometry;

public class LayerElementBuilder
{
    String name;
    ElementType type;
    boolean shown;

    Geometry geometry;
    /**
     * NaN marks an unset point, which BasinElement.hasPrimary and hasSecondary test for.
     */
    double primaryX = Double.NaN;
    double primaryY = Double.NaN;
    double secondaryX = Double.NaN;
    double secondaryY = Double.NaN;
    double tertiaryX;
    double tertiaryY;
    /** Whether the model element is a computation point; defaults to false. */
    boolean checked;

    public LayerElementBuilder withChecked(boolean checked)
    {
        this.checked = checked;
        return this;
    }

    public LayerElementBuilder withName(String name)
    {
        this.name = name;
        return this;
    }

    public LayerElementBuilder withType(ElementType type)
    {
        this.type = type;
        return this;
    }

    public LayerElementBuilder withShown(boolean shown)
    {
        this.shown = shown;
        return this;
    }

    public LayerElementBuilder withGeometry(Geometry geometry)
    {
        this.geometry = geometry;
        return this;
    }

    public LayerElementBuilder withPrimaryX(double primary)
    {
        primaryX = primary;
        return this;
    }

    public LayerElementBuilder withPrimaryY(double primary)
    {
        primaryY = primary;
        return this;
    }

    public LayerElementBuilder withSecondaryX(double secondary)
    {
        secondaryX = secondary;
        return this;
    }

    public LayerElementBuilder withSecondaryY(double secondary)
    {
        secondaryY = secondary;
        return this;
    }

    public LayerElementBuilder withTertiaryX(double tertiary)
    {
        tertiaryX = tertiary;
        return this;
    }

    public LayerElementBuilder withTertiaryY(double tertiary)
    {
        tertiaryY = tertiary;
        return this;
    }

    /**
     * Rejects a null or empty name, a null type or a null geometry with IllegalStateException;
     * coordinates are not checked. Each call builds a new element that shares this builder's
     * geometry object, so the builder can be reused.
     */
    public BasinElement build()
    {
        if (name == null || name.isEmpty())
        {
            throw new IllegalStateException("Name must be provided");
        }

        if (type == null)
        {
            throw new IllegalStateException("Type must be provided");
        }

        if (geometry == null)
        {
            throw new IllegalStateException("Geometry must be provided");
        }

        return new BasinElement(this);
    }
}
