package hms.map.feature;

import java.awt.Color;

/**
 * Interface for the display properties of a map feature
 */

public interface PointSpec
        extends DisplayRule
{
    int getSymbolIndex();

    Color getPrimaryColor();

    Color getSecondaryColor();

    int getPointSize();

    boolean isLabelVisible();

    boolean isVisible();

    /** Point symbols are outlined in the primary colour unless the style says otherwise. */
    default boolean isOutlineDrawn() {
        return true;
    }

    /** Point symbols are filled with the secondary colour unless the style says otherwise. */
    default boolean isFillDrawn() {
        return true;
    }
}
