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

    /** Hatch lines take the border line colour. */
    default Color getHatchColor() {
        return getBorderLineColor();
    }

    /** Styles draw in paint mode unless they say otherwise. */
    default boolean isXorMode() {
        return false;
    }

    /** No vertex symbols unless the style asks for them. */
    default boolean isVertexOutlined() {
        return false;
    }

    default boolean isVertexFilled() {
        return false;
    }
}
