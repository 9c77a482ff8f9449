package hms.map.feature;

import java.awt.Color;
import java.awt.Stroke;

/**
 * Interface for the display properties of a map feature
 */

public interface AreaStyle extends DisplayRule {
    boolean isBorderDisplayed();

    boolean isHatched();

    int getBorderWidth();

    Color getBorderColor();

    Stroke getStroke();

    boolean isShadowed();

    Color getBorderLineColor();

    Stroke getSecondaryStroke();

    boolean isAreaDrawn();

    int getFillStyle();

    Color getFillColor();

    boolean isHighlighted();

    boolean isBlinking();

    // vertex symbols
    int getSymbolIndex();

    Color getPrimaryColor();

    Color getSecondaryColor();

    int getPointSize();
}
