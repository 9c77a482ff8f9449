/*
 * Collects a path, a variable name and cell names, then picks a CellReader subclass by file name.
 * A file name without a dot and a ".mod" suffix both lead to ModCellReader. ".sqlite" leads to
 * SqliteSubbasinLoader and requires a variable name, and ".hdf" leads to Hdf5CellReader. Any other
 * suffix throws. The many aliases only forward to the with- methods.
 */
package hms.basin.sqlite;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds a {@code CellReader} depending on the file extension.
 */
public class CellReaderBuilder {
    
    String path ;
    String variableName ;
    /**
     * Names accumulate across calls; withCellNames adds to the set instead of replacing it, and
     * duplicate names collapse.
     */
    final Set<String> cellNames ;
    
    public CellReaderBuilder() {
        this.cellNames = new HashSet<>() ;
    }
    
    public CellReaderBuilder withPath(String path) {
        this.path = path ;
        return this ;
    }
    
    public CellReaderBuilder setPath(String path) {
        return withPath(path);
    }

    public CellReaderBuilder withVariableName(String variable) {
        this.variableName = variable ;
        return this ;
    }
    
    public CellReaderBuilder withCellNames(final Set<String> names) {
        this.cellNames.addAll(names) ;
        return this ;
    }
    
    /**
     * Each alias below forwards to a with- method, so the aliases and their with- counterparts set
     * the same field.
     */
    public CellReaderBuilder path(String path) { return withPath(path); }

    public CellReaderBuilder setVariableName(String variable) { return withVariableName(variable); }

    public CellReaderBuilder withKind(String variable) { return withVariableName(variable); }

    public CellReaderBuilder layer(String variable) { return withVariableName(variable); }

    public CellReaderBuilder withLayer(String variable) { return withVariableName(variable); }

    public CellReaderBuilder setCellNames(final Set<String> names) { return withCellNames(names); }

    public CellReaderBuilder cellNames(final Set<String> names) { return withCellNames(names); }

    public CellReaderBuilder withNames(final Set<String> names) { return withCellNames(names); }

    public CellReaderBuilder names(final Set<String> names) { return withCellNames(names); }

    public CellReader build() {
        // A null or empty path is rejected before any file access.
        if ( this.path == null || this.path.isEmpty() ) {
            throw new IllegalArgumentException("Path to file must be provided");
        }
        
        // A missing file is only logged; a reader is still built for it.
        if ( ! Files.exists(Paths.get(this.path)) ) {
            CellReader.logger.warning(() -> String.format("File %s not found.", path));
        }
        
        // Only the final path element is checked for a dot. "/data.v2/cells" has the file name
        // "cells" and is read as a mod file.
        if ( ! Paths.get(this.path).getFileName().toString().contains(".") ) {
            return new ModCellReader(this);
        }

        if ( this.path.matches(".*\\.mod") ) {
            return new ModCellReader(this) ;
        }
        if ( this.path.matches(".*\\.sqlite") ) {
            // SQLite readers need the variable name; the other formats do not check for it.
            if ( this.variableName == null ) {
                throw new IllegalArgumentException("Variable must be provided");
            }
            return new SqliteSubbasinLoader(this) ;
        }
        // The match covers the whole path, so only a name ending exactly in ".hdf" takes this
        // branch, and "area.hdf5" reaches the exception below.
        if ( this.path.matches(".*\\.hdf") ) {
            return new Hdf5CellReader(this) ;
        }
        throw new IllegalArgumentException(String.format("File type is not supported: %s", this.path)) ;
    }
    
}
