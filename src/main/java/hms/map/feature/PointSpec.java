package hms.map.feature;

import java.awt.Color;
import java.awt.Font;

/**
 * Interface for the display properties of a map feature
 */

public interface PointSpec
        extends DisplayRule
{
    /**
     * Redeclared abstract, so point styles must supply their own font instead of inheriting the
     * JLabel default.
     */
    @Override
    Font getFont();
    int getFontSize();
    Color getTextColor();
    Color getHaloColor();
    int getHaloWidth();

    boolean isBold();
    boolean isItalic();
    boolean isUnderlined();
}
