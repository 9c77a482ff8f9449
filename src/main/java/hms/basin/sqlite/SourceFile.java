/*
 * Holds a grid-cell source path and variable name, and defines the base validity test: the path
 * must name an existing regular file. A failure fires "fileNotExists" with the path as the new
 * value before returning false. Subclasses call this check first and add format checks; listeners
 * must be registered before isValid is called.
 */
package hms.basin.sqlite;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stores the path to a grid cell file on disk and supports determining if the file is valid.
 */
public abstract class SourceFile {
    
    /**
     * Read by the subclasses.
     */
    String path ;
    String variableName ;
    PropertyChangeSupport changeSupport ;
    
    SourceFile(final SourceFileBuilder builder) {
        this.path = builder.path ;
        this.variableName = builder.variableName ;
        this.changeSupport = new PropertyChangeSupport(this);
    }
    
    public static SourceFileBuilder newBuilder() {
        return new SourceFileBuilder() ;
    }
    
    public boolean isValid() {
        // Path.of throws on a null path; SourceFileBuilder routes null and empty paths to
        // PassthroughSourceFile, which does not call this method.
        Path p = Path.of(this.path);
        if (!Files.isRegularFile(p) ||
                Files.notExists(Paths.get(path))) {
            // The old value is null, so PropertyChangeSupport fires the event on every failed
            // check.
            changeSupport.firePropertyChange("fileNotExists", null, this.path);
            return false;
        }
        return true ;
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
    
}
