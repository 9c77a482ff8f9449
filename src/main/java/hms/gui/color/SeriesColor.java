/*
 * Names 29 series colors and resolves each one to a concrete java.awt.Color from one of four
 * package-private palette classes. themedColor reads the current theme mode from the project
 * settings on every call and dispatches to lightColor, darkColor or defaultColor. printColor skips
 * the theme and always reads PrintColors. fromStandard converts a plain AWT constant into the
 * themed value of its enum counterpart. Each lookup is a switch with one case per constant, so
 * adding a constant means adding a field to every palette class and a case to every switch.
 */
package hms.gui.color;

import hms.model.data.ProjectDataRegistry;
import hms.util.ThemeMode;

import java.awt.Color;

/**
 * Declaration order does not affect any lookup here, since each switch matches by constant;
 * OBSERVED and MARKER sit beside the hue constants but have their own palette fields.
 */
public enum SeriesColor {
    MAGENTA,
    PINK,
    DARK_PINK,
    LIGHT_RED,
    RED,
    DARK_RED,
    LIGHT_ORANGE,
    ORANGE,
    DARK_ORANGE,
    LIGHT_BLUE,
    MEDIUM_BLUE,
    BLUE,
    DARK_BLUE,
    CYAN,
    BLUE_GREEN,
    LIGHT_GREEN,
    GREEN,
    DARK_GREEN,
    LIGHT_PURPLE,
    PURPLE,
    DARK_PURPLE,
    LIGHT_BROWN,
    BROWN,
    DARK_BROWN,
    GRAY,
    DARK_GRAY,
    BLACK,
    OBSERVED,
    MARKER;

    /**
     * The result depends on the global settings at call time, so the same constant can return
     * different colors before and after a theme change, and a caller that caches the result will
     * not see the change.
     */
    public Color themedColor() {
        // Read fresh on each call, so ProjectDataRegistry.getSettings() must be ready before any
        // themed color is requested.
        ThemeMode theme = ProjectDataRegistry.getSettings().getThemeMode();
        if (theme == ThemeMode.LIGHT) {
            return lightColor();
        } else if (theme == ThemeMode.DARK) {
            return darkColor();
        } else {
            // Any other mode value, including null, lands here and uses DefaultColors.
            return defaultColor();
        }
    }


    //#################################################################################################################
    //## static methods

    public static Color fromStandard(Color color) {
        // Compares with Color.equals, which checks packed RGB and alpha, so new Color(255, 0, 0)
        // matches Color.RED as well as the constant itself does. For example, Color.RED gives
        // (214, 39, 40) in LIGHT mode and (220, 30, 60) in DARK mode. Only these ten AWT constants
        // are mapped: Color.YELLOW, Color.WHITE, Color.LIGHT_GRAY and any custom color are
        // returned unchanged, and null fails every equals and comes back as null.
        if (Color.RED.equals(color)) {
            return RED.themedColor();
        } else if (Color.PINK.equals(color)) {
            return PINK.themedColor();
        } else if (Color.ORANGE.equals(color)) {
            // Color.ORANGE is (255, 200, 0), yet in default mode it maps to DefaultColors.orange
            // (255, 153, 51), so this branch changes the shade even when no theme is set.
            return ORANGE.themedColor();
        } else if (Color.MAGENTA.equals(color)) {
            return MAGENTA.themedColor();
        } else if (Color.GREEN.equals(color)) {
            return GREEN.themedColor();
        } else if (Color.GRAY.equals(color)) {
            return GRAY.themedColor();
        } else if (Color.DARK_GRAY.equals(color)) {
            return DARK_GRAY.themedColor();
        } else if (Color.CYAN.equals(color)) {
            return CYAN.themedColor();
        } else if (Color.BLUE.equals(color)) {
            return BLUE.themedColor();
        } else if (Color.BLACK.equals(color)) {
            // In DARK mode this returns the panel foreground captured by DarkColors, not pure
            // black.
            return BLACK.themedColor();
        } else {
            return color;
        }
    }

    //#################################################################################################################
    //## color lookups

    private Color defaultColor() {
        // Private; reached only through themedColor when the theme mode is neither LIGHT nor DARK.
        switch (this) {
            case MAGENTA: return DefaultColors.magenta;
            case PINK: return DefaultColors.pink;
            case DARK_PINK: return DefaultColors.darkPink;
            case LIGHT_RED: return DefaultColors.lightRed;
            case RED: return DefaultColors.red;
            case DARK_RED: return DefaultColors.darkRed;
            case LIGHT_ORANGE: return DefaultColors.lightOrange;
            case ORANGE: return DefaultColors.orange;
            case DARK_ORANGE: return DefaultColors.darkOrange;
            case LIGHT_BLUE: return DefaultColors.lightBlue;
            case MEDIUM_BLUE: return DefaultColors.mediumBlue;
            case BLUE: return DefaultColors.blue;
            case DARK_BLUE: return DefaultColors.darkBlue;
            case CYAN: return DefaultColors.cyan;
            case BLUE_GREEN: return DefaultColors.blueGreen;
            case LIGHT_GREEN: return DefaultColors.lightGreen;
            case GREEN: return DefaultColors.green;
            case DARK_GREEN: return DefaultColors.darkGreen;
            case LIGHT_PURPLE: return DefaultColors.lightPurple;
            case PURPLE: return DefaultColors.purple;
            case DARK_PURPLE: return DefaultColors.darkPurple;
            case LIGHT_BROWN: return DefaultColors.lightBrown;
            case BROWN: return DefaultColors.brown;
            case DARK_BROWN: return DefaultColors.darkBrown;
            case GRAY: return DefaultColors.gray;
            case DARK_GRAY: return DefaultColors.darkGray;
            case BLACK: return DefaultColors.black;
            case OBSERVED: return DefaultColors.observed;
            case MARKER: return DefaultColors.marker;
        }
        // The switch has no default branch, so Java needs a statement after it; control reaches
        // this throw only if a constant lacks a case here, for example one added to the enum
        // without updating this method.
        throw new IncompatibleClassChangeError();
    }

    /**
     * Public and independent of the theme setting, so it reads no settings and returns the same
     * color in every mode; for example, BLUE_GREEN gives (102, 153, 153).
     */
    public Color printColor() {
        switch (this) {
            case MAGENTA: return PrintColors.magenta;
            case PINK: return PrintColors.pink;
            case DARK_PINK: return PrintColors.darkPink;
            case LIGHT_RED: return PrintColors.lightRed;
            case RED: return PrintColors.red;
            case DARK_RED: return PrintColors.darkRed;
            case LIGHT_ORANGE: return PrintColors.lightOrange;
            case ORANGE: return PrintColors.orange;
            case DARK_ORANGE: return PrintColors.darkOrange;
            case LIGHT_BLUE: return PrintColors.lightBlue;
            case MEDIUM_BLUE: return PrintColors.mediumBlue;
            case BLUE: return PrintColors.blue;
            case DARK_BLUE: return PrintColors.darkBlue;
            case CYAN: return PrintColors.cyan;
            case BLUE_GREEN: return PrintColors.blueGreen;
            case LIGHT_GREEN: return PrintColors.lightGreen;
            case GREEN: return PrintColors.green;
            case DARK_GREEN: return PrintColors.darkGreen;
            case LIGHT_PURPLE: return PrintColors.lightPurple;
            case PURPLE: return PrintColors.purple;
            case DARK_PURPLE: return PrintColors.darkPurple;
            case LIGHT_BROWN: return PrintColors.lightBrown;
            case BROWN: return PrintColors.brown;
            case DARK_BROWN: return PrintColors.darkBrown;
            case GRAY: return PrintColors.gray;
            case DARK_GRAY: return PrintColors.darkGray;
            case BLACK: return PrintColors.black;
            case OBSERVED: return PrintColors.observed;
            case MARKER: return PrintColors.marker;
        }
        throw new IncompatibleClassChangeError();
    }

    private Color darkColor() {
        // Reached from themedColor only when the mode is DARK; the first read of a DarkColors
        // field initialises that class, which builds a JPanel.
        switch (this) {
            case MAGENTA: return DarkColors.magenta;
            case PINK: return DarkColors.pink;
            case DARK_PINK: return DarkColors.darkPink;
            case LIGHT_RED: return DarkColors.lightRed;
            case RED: return DarkColors.red;
            case DARK_RED: return DarkColors.darkRed;
            case LIGHT_ORANGE: return DarkColors.lightOrange;
            case ORANGE: return DarkColors.orange;
            case DARK_ORANGE: return DarkColors.darkOrange;
            case LIGHT_BLUE: return DarkColors.lightBlue;
            case MEDIUM_BLUE: return DarkColors.mediumBlue;
            case BLUE: return DarkColors.blue;
            case DARK_BLUE: return DarkColors.darkBlue;
            case CYAN: return DarkColors.cyan;
            case BLUE_GREEN: return DarkColors.blueGreen;
            case LIGHT_GREEN: return DarkColors.lightGreen;
            case GREEN: return DarkColors.green;
            case DARK_GREEN: return DarkColors.darkGreen;
            case LIGHT_PURPLE: return DarkColors.lightPurple;
            case PURPLE: return DarkColors.purple;
            case DARK_PURPLE: return DarkColors.darkPurple;
            case LIGHT_BROWN: return DarkColors.lightBrown;
            case BROWN: return DarkColors.brown;
            case DARK_BROWN: return DarkColors.darkBrown;
            case GRAY: return DarkColors.gray;
            case DARK_GRAY: return DarkColors.darkGray;
            case BLACK: return DarkColors.black;
            case OBSERVED: return DarkColors.observed;
            case MARKER: return DarkColors.marker;
        }
        throw new IncompatibleClassChangeError();
    }

    private Color lightColor() {
        // Reached from themedColor only when the mode is LIGHT; OBSERVED and MARKER both return
        // black here.
        switch (this) {
            case MAGENTA: return LightColors.magenta;
            case PINK: return LightColors.pink;
            case DARK_PINK: return LightColors.darkPink;
            case LIGHT_RED: return LightColors.lightRed;
            case RED: return LightColors.red;
            case DARK_RED: return LightColors.darkRed;
            case LIGHT_ORANGE: return LightColors.lightOrange;
            case ORANGE: return LightColors.orange;
            case DARK_ORANGE: return LightColors.darkOrange;
            case LIGHT_BLUE: return LightColors.lightBlue;
            case MEDIUM_BLUE: return LightColors.mediumBlue;
            case BLUE: return LightColors.blue;
            case DARK_BLUE: return LightColors.darkBlue;
            case CYAN: return LightColors.cyan;
            case BLUE_GREEN: return LightColors.blueGreen;
            case LIGHT_GREEN: return LightColors.lightGreen;
            case GREEN: return LightColors.green;
            case DARK_GREEN: return LightColors.darkGreen;
            case LIGHT_PURPLE: return LightColors.lightPurple;
            case PURPLE: return LightColors.purple;
            case DARK_PURPLE: return LightColors.darkPurple;
            case LIGHT_BROWN: return LightColors.lightBrown;
            case BROWN: return LightColors.brown;
            case DARK_BROWN: return LightColors.darkBrown;
            case GRAY: return LightColors.gray;
            case DARK_GRAY: return LightColors.darkGray;
            case BLACK: return LightColors.black;
            case OBSERVED: return LightColors.observed;
            case MARKER: return LightColors.marker;
        }
        throw new IncompatibleClassChangeError();
    }
}
