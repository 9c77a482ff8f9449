package hms.basin.sqlite;

import hms.model.basin.discretization.Discretization;

/**
 * Builds a {@code SubbasinRecordEraserBase} for the discretization of one subbasin.
 */
public class SubbasinRecordEraserBuilder {

    String basinId ;
    String subbasinName ;
    Discretization discretization ;

    public SubbasinRecordEraserBuilder withBasinId(final String basinId) {
        this.basinId = basinId ;
        return this ;
    }

    public SubbasinRecordEraserBuilder withSubbasinName(final String subbasinName) {
        this.subbasinName = subbasinName ;
        return this ;
    }

    public SubbasinRecordEraserBuilder withDiscretization(final Discretization discretization) {
        this.discretization = discretization ;
        return this ;
    }

    /**
     * The discretization names the data source, so it is required.
     */
    public SubbasinRecordEraserBase build() {
        if ( this.discretization == null ) {
            throw new IllegalArgumentException("Discretization is required");
        }
        return new SubbasinRecordEraser(this) ;
    }

}
