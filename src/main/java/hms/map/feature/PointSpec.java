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
}
