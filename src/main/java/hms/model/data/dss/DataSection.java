package hms.model.data.dss;

/**
 * Represents a strategy for validating certain parts of a grid data source.
 */
public enum DataSection {

    /**
     * Validates only metadata information.
     */
    METADATA,
    /**
     * Validates the data all the way to the record level.
     */
    DATA
}
