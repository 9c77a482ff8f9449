package hms.basin.sqlite;

import app.grid.GridCell;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Provides grid cell read access for various file formats.
 */
public abstract class CellReader {
    
    final static Logger logger = Logger.getLogger(CellReader.class.getName()) ;

    final String path ;
    final String variableName ;
    final Set<String> cellNames ;
    
    /**
     * Creates a grid cell reader.
     * @param builder a previously constructed builder object
     */
    CellReader(final CellReaderBuilder builder) {
        this.path = builder.path ;
        this.variableName = builder.variableName ;
        this.cellNames = builder.cellNames ;
    }
    
    /**
     * Creates a new builder instance.
     * @return a new builder
     */
    public static CellReaderBuilder newBuilder() {
        return new CellReaderBuilder() ;
    }
  
    public abstract List<GridCell> readCells() ;
    
    public List<GridCell> read() { return readCells(); }

    /**
     * A regular file without an extension counts as supported, matching the builders' mod
     * fallback.
     */
    public static boolean isSupportedFile(final String path) {
        if ( ! Files.isRegularFile(Paths.get(path)) ) {
            return false ;
        }
        if ( ! Paths.get(path).getFileName().toString().contains(".") ) {
            return true ;
        }
        return path.matches(".*\\.(mod|sqlite|hdf5|hdf)$") ;
    }
    
    public abstract String getProjection() ;
    
}
