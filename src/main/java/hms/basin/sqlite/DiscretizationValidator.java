package hms.basin.sqlite;

import hms.model.basin.discretization.Discretization;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

/**
 * Checks that the data source of a discretization still holds grid cells for a subbasin. A
 * missing file is announced as the "fileNotExists" property change, with the path as new value.
 */
class DiscretizationValidator {

    private final Discretization discretization ;
    private final String subbasinName ;
    private final PropertyChangeSupport changeSupport ;

    DiscretizationValidator(final Discretization discretization, final String subbasinName) {
        this.discretization = discretization ;
        this.subbasinName = subbasinName ;
        this.changeSupport = new PropertyChangeSupport(this) ;
    }

    void addPropertyChangeListener(final PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener) ;
    }

    /**
     * @return true when the source file exists and holds at least one cell of the subbasin
     */
    boolean isValid() {
        final String path = this.discretization.getPath() ;
        if ( path == null || path.isBlank() || Files.notExists(Path.of(path)) ) {
            this.changeSupport.firePropertyChange("fileNotExists", null, path) ;
            return false ;
        }
        if ( !CellReader.isSupportedFile(path) ) {
            return false ;
        }
        return !CellReader.newBuilder()
                .withPath(path)
                .withVariableName("discretization")
                .withCellNames(Collections.singleton(this.subbasinName))
                .build()
                .readCells()
                .isEmpty() ;
    }

}
