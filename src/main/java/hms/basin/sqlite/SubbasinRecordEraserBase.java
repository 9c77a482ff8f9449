package hms.basin.sqlite;

import hms.model.basin.discretization.Discretization;

/**
 * Removes the grid cell records of one subbasin from the data source of its discretization.
 */
public abstract class SubbasinRecordEraserBase {

    String basinId ;
    String subbasinName ;
    Discretization discretization ;

    /**
     * Creates an eraser.
     * @param builder a previously constructed builder object
     */
    SubbasinRecordEraserBase(final SubbasinRecordEraserBuilder builder) {
        this.basinId = builder.basinId ;
        this.subbasinName = builder.subbasinName ;
        this.discretization = builder.discretization ;
    }

    /**
     * Creates a new builder instance.
     * @return a new builder
     */
    public static SubbasinRecordEraserBuilder newBuilder() {
        return new SubbasinRecordEraserBuilder() ;
    }

    /**
     * Removes the subbasin's records.
     */
    public abstract void intersectCells() ;

}
