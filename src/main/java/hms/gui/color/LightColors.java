/*
 * Provides the palette that SeriesColor.lightColor returns when the theme mode is LIGHT, one
 * constant per enum constant. Unlike DefaultColors, it replaces several AWT constants with custom
 * RGB values: red becomes (214, 39, 40) and blue becomes (31, 119, 180), so
 * fromStandard(Color.RED) yields that darker red in this mode. Gray, darkGray, black, observed and
 * marker keep the AWT constants.
 */
package hms.gui.color;

import java.awt.Color;

class LightColors {
    static final Color pink = new Color(227, 119, 194);
    static final Color darkPink = new Color(255, 0, 51);
    static final Color magenta = new Color(255, 0, 255);
    static final Color lightRed = new Color(251, 154, 153);
    static final Color red = new Color(214, 39, 40);
    static final Color darkRed = new Color(139, 0, 0);
    static final Color lightOrange = new Color(253, 191, 111);
    static final Color orange = new Color(255, 127, 14);
    static final Color darkOrange = new Color(255, 127, 0);
    static final Color lightBlue = new Color(166, 206, 227);
    static final Color mediumBlue = new Color(102, 153, 255);
    static final Color blue = new Color(31, 119, 180);
    static final Color darkBlue = new Color(0, 0, 139);
    static final Color cyan = new Color(23, 190, 207);
    static final Color blueGreen = new Color(51, 102, 102);
    static final Color lightGreen = new Color(178, 223, 138);
    static final Color green = new Color(30, 120, 30);
    static final Color darkGreen = new Color(51, 160, 44);
    static final Color lightPurple = new Color(202, 178, 214);
    static final Color purple =new Color(148, 103, 189);
    static final Color darkPurple = new Color(102, 0, 102);
    static final Color lightBrown = new Color(204, 153, 102);
    static final Color brown = new Color(140, 86, 75);
    static final Color darkBrown = new Color(177, 89, 40);
    static final Color gray = Color.GRAY;
    static final Color darkGray = Color.DARK_GRAY;
    static final Color black = Color.BLACK;


    /**
     * Observed and marker stay black here, matching the black entry, while DarkColors swaps both
     * to near-white.
     */
    static final Color observed = Color.BLACK;
    static final Color marker = Color.BLACK;
}
