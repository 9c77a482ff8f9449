package hms.basin.sqlite;

import app.grid.GridCell;

import java.util.List;

/**
 * Provides grid cell write access for various file formats.
 */
public abstract class CellListWriter {

    List<GridCell> cells ;
    String path ;
    String tableName ;
    /**
     * The builder has no setter for this, so it is always false when built through
     * CellListWriterBuilder.
     */
    boolean forceWrite;

    /**
     * Creates a grid cell writer.
     * @param builder a previously constructed builder object
     */
    CellListWriter(final CellListWriterBuilder builder) {
        this.cells = builder.cells ;
        this.path = builder.path ;
        this.tableName = builder.tableName ;
        this.forceWrite = builder.forceWrite ;
    }
    
    /**
     * Creates a new builder instance.
     * @return a new builder
     */
    public static CellListWriterBuilder newBuilder() {
        return new CellListWriterBuilder() ;
    }

    public abstract void write() ;

}
