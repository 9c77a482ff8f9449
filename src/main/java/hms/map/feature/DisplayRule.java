package hms.map.feature;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * Interface for the display properties of a map feature
 */

public interface DisplayRule
{
    GeometryType getGeometryType();

    /**
     * The attribute index of the label; a negative value means no label.
     */
    int getLabelFieldIndex();

    boolean isEnabled();

    default boolean hasLabel()
    {
        return getLabelFieldIndex() >= 0;
    }

    default boolean isSelectable()
    {
        return false;
    }

    default Font getLabelFont()
    {
        return new JLabel().getFont();
    }
}
