package hms.map.feature;

import java.awt.Color;
import java.awt.Stroke;

/**
 * Interface for the display properties of a map feature
 */

public interface AreaStyle extends DisplayRule {
    /**
     * Adds area drawing settings to DisplayRule; implementers still supply geometry type, order
     * and visibility.
     */
    int getWidth();

    Color getFillColor();

    Stroke getStroke();

    Color getLineColor();

    Stroke getLineStroke();

    Color getHaloColor();

    int getHaloWidth();

    int getSize();

    Color getTextColor();

    Color getShadowColor();

    int getShadowOffset();

    // Flags

    boolean isFilled();

    boolean isOutlined();

    boolean isLabelled();

    boolean isDashed();

    boolean isEnabled();

    boolean isHighlighted();
}
