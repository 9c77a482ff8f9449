package hms.map.feature;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * Interface for the display properties of a map feature
 */

public interface DisplayRule
{
    GeometryType getGeometryType();
    int getOrder();
    boolean isVisible();

    /**
     * Defaults to not selectable; implementers must override to opt in.
     */
    default boolean isSelectable()
    {
        return false;
    }

    /**
     * A fresh JLabel on each call gives the current look-and-feel's default label font.
     */
    default Font getFont()
    {
        return new JLabel().getFont();
    }
}
