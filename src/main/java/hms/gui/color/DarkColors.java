/*
 * Supplies the colors that SeriesColor.darkColor returns while the settings' theme mode is DARK,
 * one package-private constant per enum constant, each read by name from the matching switch case.
 * Compared with LightColors, red, darkBlue, blueGreen, darkPurple, gray, black, observed and
 * marker hold other values, and the rest match by RGB.
 */
package hms.gui.color;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * Package-private with only static fields, so only code inside hms.gui.color can read these
 * values.
 */
class DarkColors {

    // Based on the LIGHT colors with minor adjustments.

    static final Color pink = new Color(227, 119, 194);
    static final Color darkPink = new Color(255, 0, 51);
    static final Color magenta = new Color(255, 0, 255);
    static final Color lightRed = new Color(251, 154, 153);
    static final Color red = new Color(220, 30, 60);  // slight adjustment
    static final Color darkRed = new Color(139, 0, 0);
    static final Color lightOrange = new Color(253, 191, 111);
    static final Color orange = new Color(255, 127, 14);
    static final Color darkOrange = new Color(255, 127, 0);
    static final Color lightBlue = new Color(166, 206, 227);
    static final Color mediumBlue = new Color(102, 153, 255);
    static final Color blue = new Color(31, 119, 180);
    static final Color darkBlue = new Color(60, 80, 170);  // slight adjustment
    static final Color cyan = new Color(23, 190, 207);
    static final Color blueGreen = new Color(100, 160, 160); // slight adjustment
    static final Color lightGreen = new Color(178, 223, 138);
    static final Color green = new Color(30, 120, 30);
    static final Color darkGreen = new Color(51, 160, 44);
    static final Color lightPurple = new Color(202, 178, 214);
    static final Color purple =new Color(148, 103, 189);
    static final Color darkPurple = new Color(160, 60, 220);  // slight adjustment
    static final Color lightBrown = new Color(204, 153, 102);
    static final Color brown = new Color(140, 86, 75);
    static final Color darkBrown = new Color(177, 89, 40);
    static final Color gray = new Color(140, 140, 140);
    static final Color darkGray = new Color(64, 64, 64);
    /**
     * Taken once from a fresh JPanel's foreground when this class is first initialised, so it
     * follows the look and feel active at that moment and not any later change.
     */
    static final Color black = new JPanel().getForeground();

    /**
     * Observed and marker are near-white here, where the other three palettes use black for both.
     */
    static final Color observed = new Color(240, 240, 240);
    static final Color marker = new Color(240, 240, 240);

}
