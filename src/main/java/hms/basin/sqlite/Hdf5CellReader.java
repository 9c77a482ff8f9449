/*
 * Reads the grid cells of the named 2D flow areas from an HDF5 file into GridCell objects. The
 * constructor opens the file through the HDF object library and prepares a GeometryReader that
 * supplies the "Projection" attribute. For each requested name, readCells reads the cell
 * geometries from the "discretization" group and the travel lengths from the flow-area group. It
 * then builds an identifier from the name and index, a basin element with a transformed centroid,
 * and an area in square kilometres. The finally block closes the file, so the first readCells call
 * ends the file's use.
 */
package hms.basin.sqlite;

import hdf.object.FileFormat;
import hdf.object.ScalarDS;

import hms.geo.GeometryConverter;
import hms.geo.transform.CoordinateTransform;
import hms.Strings;
import hms.data.io.DatasetReader;
import hms.geometry.hdf.GeometryReader;
import hms.model.BasinElement;
import hms.model.Element2;
import hms.model.basin.definition.NamedIndexIdentifier;

import app.grid.GridCell;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

/**
 * Reads grid cells stored in HDF format.
 */
public class Hdf5CellReader extends CellReader {
    
    /**
     * A logger kept separate from the inherited CellReader.logger.
     */
    private static final Logger logger2 = Logger.getLogger(Hdf5CellReader.class.getName()) ;
    
    private FileFormat hdfFile ;

    /**
     * Reads file attributes for getProjection, independently of hdfFile.
     */
    private final GeometryReader projectionReader ;
    
    /**
     * Creates an HDF grid cell reader.
     * @param builder a previously constructed builder object
     */
    Hdf5CellReader(final CellReaderBuilder builder) {
        super(builder) ;
        
        final FileFormat inputFormat = FileFormat.getFileFormat("HDF5");
        try {
            // If opening fails, the error is only logged and hdfFile stays null. The travel-length
            // lookups then throw inside their try, and every cell gets a NaN length.
            this.hdfFile = inputFormat.createInstance(this.path, 2);
        } catch (Exception e) {
            logger2.log(Level.SEVERE, e, e::getMessage);
        }
        
        this.projectionReader = GeometryReader.newBuilder()
                .withPath(this.path)
                .build() ;
    }

    @Override
    public List<GridCell> readCells() {
        List<GridCell> result = new ArrayList<>() ;
        try {
            // Every geometry in a file is the same projection.
            String crs = getProjection() ;
            // The unit scale is squared because it converts areas. With a scale of 1, a geometry
            // area of 250000 becomes 250000 × 1e-06 = 0.25 km².
            double scale = Math.pow(Strings.unitScale(crs), 2) ;
            double squareMeters = scale * 1e-06 ;
            try (CoordinateTransform coordinateTransform = CoordinateTransform.newBuilder()
                    .withSourceCrs(crs)
                    .withDefaultTarget()
                    .build()
            ) {
                // Each name's geometries are read on their own, so each cell is added once, keyed
                // to its own name and to its index within that name.
                this.cellNames.forEach(cellName -> {
                    // This is null when the dataset is absent or cannot be read. In that case
                    // every cell of this name gets NaN as its distance.
                    double[] travelLengths = readTravelLengths(cellName) ;
                    // Returns geometry bytes keyed by cell index, filtered to this one name.
                    Map<Long, byte[]> cellGeometries = DatasetReader.builder()
                        .withPath(this.path)
                        .withGroup("discretization")
                        .withFilterValues(Set.of(cellName))
                        .build()
                        .read() ;
                    cellGeometries.forEach((k, v) -> {
                        // toIntExact throws ArithmeticException for a key beyond the int range.
                        // Each key must also be a valid position in travelLengths, or the lookup
                        // throws.
                        int cellIndex = Math.toIntExact(k);
                        double length ;
                        if ( travelLengths != null ) {
                            length = travelLengths[cellIndex] ;
                        }
                        else {
                            length = Double.NaN ;
                        }
                        // The centroid is taken in the file's CRS and then moved to the default
                        // target CRS for longitude and latitude. The geometry itself stays
                        // untransformed.
                        Geometry geometry = GeometryConverter.fromBytes(v) ;
                        Point p = geometry.getCentroid() ;
                        Point centroid = coordinateTransform.transform(p) ;
                        double cx = centroid.getX() ;
                        double cy = centroid.getY() ;
                        NamedIndexIdentifier key = NamedIndexIdentifier.builder()
                            .setName(cellName)
                            .setIndexI(cellIndex)
                            .build() ;
                        // The CRS string is stored on the element through withDssFileName.
                        Element2 e = BasinElement.builder()
                                .withIdentifier(key)
                                .withGeometry(geometry)
                                .withDssFileName(crs)
                                .withLongitude(cx)
                                .withLatitude(cy)
                                .withGridCell(true)
                                .build() ;
                        // The area is measured in file units before conversion, which is why the
                        // untransformed geometry is used.
                        double squareKilometers = geometry.getArea() * squareMeters ;
                        GridCell gridCell = GridCell.newBuilder()
                                .withBasinCell(e)
                                .withArea(squareKilometers)
                                .withDistance(length)
                                .build() ;
                        result.add(gridCell) ;
                    });
                });
            }
        }
        finally {
            // Closing here runs whether reading succeeded or threw, so hdfFile is already closed
            // for any later call.
            if (this.hdfFile != null) {
                try {
                    this.hdfFile.close();
                }
                catch (Exception exception) {
                    logger2.log(Level.SEVERE, exception, exception::getMessage);
                }
            }
        
        }
        return result ;
    }
    
    @Override
    public String getProjection() {
        Map<String, String> metaData = this.projectionReader.getAttributes() ;
        // Returns null when the file has no "Projection" attribute.
        return metaData.get("Projection") ;
    }
    
    private double[] readTravelLengths(final String cellName) {
        try {
            // The travel lengths of name "X" live at "/Geometry/2D Flow Areas/X/Cells Travel
            // Length".
            final String cellPath = "/Geometry/2D Flow Areas/" + cellName ;
            final String lengthsPath = cellPath + "/Cells Travel Length";
            ScalarDS scalarDS = (ScalarDS) this.hdfFile.get(lengthsPath) ;
            if ( scalarDS == null ) {
                return null ;
            }
            return (double[]) scalarDS.getData() ;
        }
        catch (Exception exception) {
            logger2.log(Level.SEVERE, exception, exception::getMessage);
        }
        return null ;
    }
    
}
