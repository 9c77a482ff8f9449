/*
 * Holds one classify band: a color code, an optional label and the bounds (min, max], bound to XML
 * attributes through field access. The create factories fill it, and RasterDisplayProperties uses
 * inRange to pick a band's color for a value.
 */
package hms.map.color;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.Objects;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "displayRange")
public class DisplayRange {

    @XmlAttribute(name = "color", required = true)
    private String color;

    @XmlJavaTypeAdapter(EscapeAdapter.class)
    @XmlAttribute(name = "label")
    private String label;

    @XmlAttribute(name = "min", required = true)
    private float min;

    @XmlAttribute(name = "max", required = true)
    private float max;

    public DisplayRange() {
        /* do nothing */
    }

    /**
     * The label defaults to the max bound, so max 10f gives the label <=10.0.
     */
    public static DisplayRange create(String color, float min, float max) {
        return create(color, getDefaultLabel(max), min, max);
    }

    public static DisplayRange create(String color, String label, float min, float max) {
        DisplayRange dr = new DisplayRange();
        dr.setColorCode(color);
        dr.setLabel(label);
        dr.setMin(min);
        dr.setMax(max);
        return dr;
    }

    public String getColorCode() {
        return color;
    }

    public void setColorCode(String color) {
        this.color = color;
    }

    /**
     * A null label still reads as the default text, so equals and hashCode treat an unset label as
     * equal to its default.
     */
    public String getLabel() {
        return label == null ? getDefaultLabel(max) : label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    /**
     * The lower bound is exclusive and the upper bound inclusive: for the band (0,10], 10 is in
     * range and 0 is not, so adjacent bands never overlap.
     */
    public boolean inRange(double d) {
        return d > min && d <= max;
    }

    public static String getDefaultLabel(float max) {
        return "<=" + max;
    }

    /**
     * Any label containing <= counts as default, whether or not it matches the current max.
     */
    public static boolean isDefaultLabel(String label) {
        return label.contains("<=");
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DisplayRange that = (DisplayRange) o;
        return Float.compare(that.getMin(), getMin()) == 0 &&
               Float.compare(that.getMax(), getMax()) == 0 &&
               Objects.equals(getLabel(), that.getLabel()) &&
               Objects.equals(getColorCode(), that.getColorCode());
    }

    @Override public int hashCode() {
        return Objects.hash(getColorCode(), getLabel(), getMin(), getMax());
    }
}
