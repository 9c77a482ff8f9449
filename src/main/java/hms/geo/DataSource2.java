/*
 * Declares a single execute operation with no arguments and no result.
 */
package hms.geo;

public interface DataSource2 {
    
    void execute();
}
