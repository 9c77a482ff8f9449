package hms.basin.sqlite;

import java.util.Set;

/**
 * Provides grid cell write access depending on given source file type.
 */
public abstract class CellWriter {

    String path ;
    String tableName ;
    Set<String> cellNames ;

    /**
     * Creates a grid cell writer.
     * @param builder a previously constructed builder object
     */
    CellWriter(final CellWriterBuilder builder) {
        this.path = builder.path ;
        this.tableName = builder.tableName ;
        this.cellNames = builder.cellNames ;
    }
    
    /**
     * Creates a new builder instance.
     * @return a new builder
     */
    public static CellWriterBuilder newBuilder() {
        return new CellWriterBuilder() ;
    }

    public abstract void write() ;
    
    /**
     * Returns false on null, so callers need no separate null check.
     */
    public static boolean isSqliteFile(final String path) {
        if ( path == null ) {
            return false ;
        }
        return path.matches(".*\\.sqlite") ;
    }
    
}
