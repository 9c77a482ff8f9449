/*
 * Holds the palette that SeriesColor.themedColor falls back to when the theme mode is neither
 * LIGHT nor DARK, read field by field through defaultColor. Many entries are the java.awt.Color
 * constants themselves, so SeriesColor.fromStandard maps, for example, Color.RED, Color.BLUE or
 * Color.BLACK to an equal color in this mode.
 */
package hms.gui.color;

import java.awt.Color;

class DefaultColors {
    static final Color magenta = Color.MAGENTA;
    static final Color darkPink = new Color(255, 0, 51);
    static final Color pink = Color.PINK;
    static final Color lightRed = new Color(251, 154, 153);
    static final Color red = Color.RED;
    static final Color darkRed = new Color(227, 26, 28);
    static final Color lightOrange = new Color(253, 191, 111);
    /**
     * This is not Color.ORANGE (255, 200, 0), so fromStandard(Color.ORANGE) returns this (255,
     * 153, 51) shade in default mode.
     */
    static final Color orange = new Color(255, 153, 51);
    static final Color darkOrange = new Color(255, 127, 0);
    static final Color lightBlue = new Color(166, 206, 227);
    static final Color mediumBlue = new Color(102, 153, 255);
    static final Color blue = Color.BLUE;
    static final Color darkBlue = new Color(51, 0, 255);
    static final Color cyan = Color.CYAN;
    static final Color blueGreen = new Color(51, 102, 102);
    static final Color lightGreen = new Color(178, 223, 138);
    static final Color green = new Color(102, 204, 51);
    static final Color darkGreen = new Color(51, 160, 44);
    static final Color lightPurple = new Color(202, 178, 214);
    static final Color purple =new Color(204, 0, 255);
    static final Color darkPurple = new Color(102, 0, 102);
    static final Color lightBrown = new Color(204, 153, 102);
    static final Color brown = new Color(102, 51, 0);
    static final Color darkBrown = new Color(177, 89, 40);
    static final Color gray = Color.GRAY;
    static final Color darkGray = Color.DARK_GRAY;
    static final Color black = Color.BLACK;


    /**
     * Observed and marker share the same black as the black entry.
     */
    static final Color observed = Color.BLACK;
    static final Color marker = Color.BLACK;
}
