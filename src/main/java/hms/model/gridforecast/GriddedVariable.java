package hms.model.gridforecast;

/**
 * The gridded meteorologic variables a forecast import can fetch.
 */
public enum GriddedVariable {
    PRECIPITATION,
    TEMPERATURE
}
