/*
 * Checks that an HDF5 file holds a usable 2D flow area under the variable name. After the base
 * file-existence check, the file is valid only if the "Cells Travel Length" count equals the
 * number of cells that have at least two non-negative face-point indexes. Any exception, including
 * a missing dataset, yields false, and the file handle is closed at the end of the check.
 */
package hms.basin.sqlite;

import hdf.object.FileFormat;
import hdf.object.ScalarDS;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Supports checking the validity of HDF5 files containing 2D flow area cells.
 */
public class Hdf5SourceFile extends SourceFile {

    private static final Logger logger = Logger.getLogger(Hdf5SourceFile.class.getName()) ;
    
    /**
     * Opened in the constructor; null if opening failed, which makes the check below throw and
     * return false.
     */
    private FileFormat hdfFile ;
    
    Hdf5SourceFile(final SourceFileBuilder builder) {
        super(builder);
        final FileFormat inputFormat = FileFormat.getFileFormat("HDF5");
        try {
            this.hdfFile = inputFormat.createInstance(this.path, 2);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
    }
    
    @Override
    public boolean isValid() {
        // A failed base check has already fired "fileNotExists" to the listeners.
        if (!super.isValid()) {
            return false;
        }
        try {
            final String cellPath = "/Geometry/2D Flow Areas/" + this.variableName ;

            // Length of cells
            double[] cellLengths;
            final String lengthsPath = cellPath + "/Cells Travel Length";
            // A missing travel-length dataset is treated as not valid rather than as an error.
            if ( this.hdfFile.get(lengthsPath) == null ) {
                return false ;
            }
            cellLengths = (double[]) ((ScalarDS) this.hdfFile.get(lengthsPath)).getData();
            final int cellLengthCount = cellLengths.length;

            // Cells
            final String cellsPath = cellPath + "/" + "Cells FacePoint Indexes";
            ScalarDS facePointIndexes = (ScalarDS) this.hdfFile.get(cellsPath);
            // Face-point indexes are one flat array of shape [cellCount, indexCount], read row by
            // row.
            int[] faceIndexes = (int[]) facePointIndexes.getData();
            long[] cellDimensions = facePointIndexes.getDims();
            int cellCount = (int) cellDimensions[0];
            int indexCount = (int) cellDimensions[1];
            Map<Integer, int[]> mapCells = new HashMap<>() ;
            for (int i = 0; i < cellCount; i++) {
                mapCells.put(i, new int[indexCount]) ;
            }
            for (int i = 0; i < cellCount; i++ ) {
                for ( int j = 0 ; j < indexCount ; j++ ) {
                    int[] cell = mapCells.get(i) ;
                    // With indexCount 4, cell 2's index 1 is at position 2 × 4 + 1 = 9.
                    cell[j] = faceIndexes[i * indexCount + j] ;
                }
            }

            // Facepoints coordinates
            final String coordsPath = cellPath + "/FacePoints Coordinate" ;
            
            ScalarDS facePointCoordinates = (ScalarDS) this.hdfFile.get(coordsPath) ;
            double[] pointCoordinates = (double[]) facePointCoordinates.getData() ;
            // Coordinates are stored as x,y pairs, so point i is at positions 2i and 2i + 1, and
            // an array of 10 values holds 5 points.
            int numPoints = pointCoordinates.length / 2 ;
            Map<Integer, double[]> facePoints = new HashMap<>() ;
            for ( int i = 0 ; i < numPoints ; i++ ) {
                facePoints.put(i, new double[2]) ;
            }
            for ( int i = 0 ; i < numPoints ; i++ ) {
                double[] xy = facePoints.get(i) ;
                xy[0] = pointCoordinates[2*i] ;
                xy[1] = pointCoordinates[2*i + 1] ;
            }

            int count = 0 ;
            for ( int i = 0 ; i < cellCount ; i++ ) {
                int[] faces = mapCells.get(i) ;
                int nvalid = 0 ;
                // Negative entries are padding. A row [3, 7, -1, -1] has 2 valid entries and
                // counts as a cell; [5, -1, -1, -1] does not.
                for ( int m : faces ) {
                    if ( m >= 0 ) {
                        nvalid++ ;
                    }
                }
                if ( nvalid >= 2 ) {
                    count++ ;
                }
            }
            // Example: 120 travel lengths and 120 counted cells is valid, while 120 against 118 is
            // not.
            return cellLengthCount == count;
        }
        catch (Exception exception) {
            logger.log(Level.SEVERE, exception, exception::getMessage);
        }
        finally {
            // Runs after both a return and a caught exception, so isValid can use the file only
            // once per instance.
            if (this.hdfFile != null) {
                try {
                    this.hdfFile.close();
                }
                catch (Exception exception) {
                    logger.log(Level.SEVERE, exception, exception::getMessage);
                }
            }
        }
        return false ;
    }
}
