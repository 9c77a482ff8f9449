/*
 * Starting fill for a ShadeCurve: all 1.0 or all 0.0.
 */
package hms.model.basin.snow;

public enum ShadeType {
    FULL_SUN,
    TOTAL_SHADE;
}
