/*
 * Holds the drawing settings of one map annotation box and binds them to XML field by field:
 * border and fill colors, their transparencies, the corner it sits in, a border style array and a
 * fill style. Colors are written as integers through ColorAdapter. The copy constructor gives an
 * independent copy so that edits to one instance do not show in the other.
 */
package hms.map.layer;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.awt.Color;
import java.util.Arrays;

@XmlAccessorType(XmlAccessType.FIELD)
public class LegendDrawProperties
{
    /**
     * Without an XmlElement name, these two colors use their field names as element names.
     */
    @XmlJavaTypeAdapter(ColorAdapter.class)
    private Color borderColor = Color.BLACK;
    @XmlJavaTypeAdapter(ColorAdapter.class)
    private Color fillColor = Color.WHITE;
    @XmlElement(name = "fillTransparency")
    private int fillTransparency = 0;
    @XmlElement(name = "borderTransparency")
    private int borderTransparency = 0;
    @XmlElement(name = "placement")
    private LegendCorner placement = LegendCorner.LOWER_RIGHT;
    @XmlElement(name = "borderStyle")
    private float[] borderStyle = null;
    @XmlElement(name = "fillStyle")
    private int fillStyle = 0;

    public LegendDrawProperties()
    {
    }

    /**
     * Colors are rebuilt from their packed RGB value with the single-argument constructor, so the
     * copy's colors are opaque. The border style array is copied, or left null when the source has
     * none, and the enum placement is shared.
     */
    public LegendDrawProperties(LegendDrawProperties other)
    {
        this.borderColor = new Color(other.borderColor.getRGB());
        this.fillColor = new Color(other.fillColor.getRGB());
        this.fillTransparency = other.fillTransparency;
        this.borderTransparency = other.borderTransparency;
        this.placement = other.placement;
        if (other.borderStyle != null)
        {
            this.borderStyle = Arrays.copyOf(other.borderStyle, other.borderStyle.length);
        }
        this.fillStyle = other.fillStyle;
    }

    public LegendCorner getPlacement()
    {
        return placement;
    }

    /**
     * Accepts only the four corner constants; null or any other value throws
     * IllegalArgumentException and the current placement is kept.
     */
    public void setPlacement(LegendCorner placement)
    {
        if (placement == LegendCorner.LOWER_RIGHT
                || placement == LegendCorner.LOWER_LEFT
                || placement == LegendCorner.UPPER_RIGHT
                || placement == LegendCorner.UPPER_LEFT)
        {
            this.placement = placement;
        }
        else
        {
            throw new IllegalArgumentException("Invalid Placement Value : " + placement);
        }
    }

    public Color getBorderColor()
    {
        return borderColor;
    }

    public void setBorderColor(Color borderColor)
    {
        this.borderColor = borderColor;
    }

    public Color getFillColor()
    {
        return fillColor;
    }

    public void setFillColor(Color fillColor)
    {
        this.fillColor = fillColor;
    }

    public int getFillTransparency()
    {
        return fillTransparency;
    }

    public void setFillTransparency(int fillTransparency)
    {
        this.fillTransparency = fillTransparency;
    }

    public int getBorderTransparency()
    {
        return borderTransparency;
    }

    public void setBorderTransparency(int borderTransparency)
    {
        this.borderTransparency = borderTransparency;
    }

    /**
     * Returns the stored array itself, and setBorderStyle stores the given array without copying,
     * so changes made through either reference affect this object.
     */
    public float[] getBorderStyle()
    {
        return borderStyle;
    }

    public void setBorderStyle(float[] borderStyle)
    {
        this.borderStyle = borderStyle;
    }

    public int getFillStyle()
    {
        return fillStyle;
    }

    public void setFillStyle(int fillStyle)
    {
        this.fillStyle = fillStyle;
    }
}
