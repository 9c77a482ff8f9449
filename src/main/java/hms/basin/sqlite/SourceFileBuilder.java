/*
 * Chooses a SourceFile subclass from the path. An empty path gets PassthroughSourceFile, and a
 * file name without a dot or with ".mod" gets ModSourceFile. ".sqlite" gets SqliteSourceFile, and
 * ".hdf", ".hdf5" or ".h5" get Hdf5SourceFile. Any other path falls back to the pass-through.
 */
package hms.basin.sqlite;

import java.nio.file.Paths;

/**
 * Builds a {@code SourceFile} depending on the file type specified by the file extension.
 */
public class SourceFileBuilder {
    
    String path ;
    String variableName ;
    
    public SourceFileBuilder withPath(String path) {
        this.path = path ;
        return this ;
    }
    
    public SourceFileBuilder withVariableName(String variable) {
        this.variableName = variable ;
        return this;
    }
    
    public SourceFile build() {
        // With no path there is nothing to check, so the source counts as valid.
        if ( this.path == null || this.path.isEmpty() ) {
            return new PassthroughSourceFile(this);
        }
        
        // Only the last path element is checked, so "/runs.v1/cells" counts as a mod file.
        if ( ! Paths.get(this.path).getFileName().toString().contains(".") ) {
            return new ModSourceFile(this);
        }

        if ( this.path.matches(".*\\.mod") ) {
            return new ModSourceFile(this) ;
        }
        if ( this.path.matches(".*\\.sqlite") ) {
            return new SqliteSourceFile(this);
        }
        // These suffixes are tried in the order shown, and each match must cover the whole path.
        if ( this.path.matches(".*\\.(hdf|hdf5|h5)$") ) {
            return new Hdf5SourceFile(this);
        }
        // Unknown types, such as "basin.gpkg", are accepted without checking.
        return new PassthroughSourceFile(this);
    }
    
}
