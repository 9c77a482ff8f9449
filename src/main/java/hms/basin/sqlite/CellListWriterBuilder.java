/*
 * Collects grid cells, a destination path and a table name, then picks a CellListWriter subclass
 * from the path suffix. A path ending in ".mod" gets ModCellListWriter. A path ending in ".sqlite"
 * gets SqliteSubbasinWriter, but only after every cell passes a geo-reference check; any other
 * path is rejected.
 */
package hms.basin.sqlite;

import app.grid.GridCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a {@code CellListWriter} depending on the file extension.
 */
public class CellListWriterBuilder {
    
    /**
     * The list is final and owned by the builder. withCells replaces its contents, so the caller's
     * list object is not kept.
     */
    final List<GridCell> cells ;
    String path ;
    String tableName ;
    boolean forceWrite ;
    
    public CellListWriterBuilder() {
        this.cells = new ArrayList<>() ;
    }
    
    public CellListWriterBuilder withCells(List<GridCell> list) {
        this.cells.clear() ;
        this.cells.addAll(list) ;
        return this ;
    }
    
    public CellListWriterBuilder withPath(String path) {
        this.path = path ;
        return this ;
    }

    /**
     * Aliases of withCells and withPath.
     */
    public CellListWriterBuilder cells(List<GridCell> list) { return withCells(list); }

    public CellListWriterBuilder path(String path) { return withPath(path); }

    public CellListWriterBuilder withTableName(String tableName) {
        this.tableName = tableName ;
        return this ;
    }
    
    public CellListWriter build() {
        // This check comes first, so a builder missing both cells and a path reports the missing
        // cells.
        if ( this.cells.isEmpty() ) {
            throw new IllegalArgumentException("List of travel length grid cells is required");
        }
        
        if ( this.path == null ) {
            throw new IllegalArgumentException("Path to destination is required");
        }
        
        // matches must cover the whole path. "cells.mod" is accepted, but "cells.mod.bak" and
        // "CELLS.MOD" are not.
        if ( this.path.matches(".*\\.mod") ) {
            return new ModCellListWriter(this) ;
        }
        
        if ( this.path.matches(".*\\.sqlite") ) {

            // All grid cells must be geo-referenced
            for ( GridCell gridCell : this.cells ) {
                // A single cell with an invalid position aborts the whole build with
                // IllegalStateException.
                if ( ! gridCell.getLocation().isPositionValid() ) {
                    throw new IllegalStateException("Grid cells must be geo-referenced");
                }
            }
            return new SqliteSubbasinWriter(this) ;
        }
        throw new IllegalArgumentException("Incompatible destination format");
    }
    
}
