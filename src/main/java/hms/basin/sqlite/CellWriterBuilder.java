/*
 * Builds the CellWriter that removes the named cells' records. Only paths ending in ".sqlite" are
 * supported, and they get SqliteSubbasinRemover. A null path or any other suffix throws
 * IllegalArgumentException.
 */
package hms.basin.sqlite;

import java.util.Set;

/**
 * Builds a {@code CellWriter} depending on the file extension.
 */
public class CellWriterBuilder {
    
    String path ;
    String tableName ;
    /**
     * The caller's set is stored by reference, not copied.
     */
    Set<String> cellNames ;
    
    public CellWriterBuilder withPath(String path) {
        this.path = path ;
        return this ;
    }

    public CellWriterBuilder withTableName(String tableName) {
        this.tableName = tableName ;
        return this ;
    }
    
    public CellWriterBuilder withCellNames(final Set<String> names) {
        this.cellNames = names ;
        return this ;
    }

    public CellWriter build() {
        if ( this.path == null ) {
            throw new IllegalArgumentException("Path to destination is required");
        }
        
        // "basin.sqlite" matches, but "basin.SQLITE" and "basin.sqlite-journal" do not, and fall
        // through to the exception.
        if ( this.path.matches(".*\\.sqlite") ) {
            return new SqliteSubbasinRemover(this) ;
        }
        
        throw new IllegalArgumentException("File type is not supported");
        
    }
    
}
