package hms.model.basin.diverter;

/**
 * enum for sediment method.
 */
public enum SedimentMethod {
    /**  efficiency method for sediment. */
    EFFICIENCY, 
    /**  specified load method for sediment. */
    SPECIFIED_LOAD, 
    /**  zero method for sediment. */
    ZERO, 
    /**  sediment method is UNSPECIFIED. */
    UNSPECIFIED;
}
