/*
 * Reads cell polygons or boundary condition lines from an HDF5 geometry file and returns them as
 * WKB bytes keyed by a running long id. It also reads the projection name stored on the root
 * group. The file handle is opened once in the constructor, shared by every read, and closed in a
 * finally block after each pass. getGeometryWkbs picks readDiscretization or readBoundaryLines
 * from groupName, running over the names in filterValues. It caches the result, as getProjection
 * does for the projection, using double-checked locking on volatile fields.
 */
package hms.data.io;

import hdf.object.Attribute;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.ScalarDS;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.GeometryConverter;
import hms.geometry.GridData2;
import hms.geometry.hdf.GeometryReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;

/**
 * HDF geometry reader.
 */
public class HdfGeometryReader extends DatasetReader {

    private static final Logger logger = Logger.getLogger(HdfGeometryReader.class.getName());

    /**
     * Stays null when opening fails in the constructor; later reads then fail inside their try
     * blocks, log, and return their empty defaults.
     */
    private FileFormat hdfFile;

    /**
     * Volatile, like geometries below, so the unlocked first read in each getter sees a value
     * fully written by another thread.
     */
    private volatile String projection;

    private volatile Map<Long, byte[]> geometries;

    HdfGeometryReader(FeatureSourceBuilder builder) {
        super(builder);
        FileFormat fileFormat = FileFormat.getFileFormat("HDF5");
        try {
            hdfFile = fileFormat.createInstance(path.toString(), 2);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex, ex::getMessage);
        }
    }

    /**
     * For each flow area named in filterValues, reads its cell rows of face point indexes and its
     * flat x,y face point array, and turns each cell into a closed polygon. Any exception discards
     * areas already read and returns an empty map, including a missing index dataset that is first
     * reported through ErrorProcessor.
     */
    private Map<Long, byte[]> readDiscretization() {
        Map<Long, byte[]> geomMap = new HashMap<>();
        long offset = 0;
        for (String p: filterValues) {
            try {
                String path = "/Geometry/2D Flow Areas/" + p;
                String indexPath = path + "/Cells FacePoint Indexes";
                ScalarDS dset = (ScalarDS) hdfFile.get(indexPath);
                if (dset == null) {
                    ErrorProcessor.notifyError(17953, new Object[] {p, hdfFile}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new IllegalArgumentException("Cannot find geometry data for subbasin " + p + " in file " + hdfFile);
                }
                int[] indices = (int[]) dset.getData();
                long[] dset_dims = dset.getDims();
                // The index dataset is DIM_X cells by DIM_Y slots stored row-major, so cell i,
                // slot j sits at i * DIM_Y + j; with 8 slots, cell 2 slot 3 is entry 19.
                int DIM_X = (int) dset_dims[0];
                int DIM_Y = (int) dset_dims[1];
                Map<Integer, int[]>  indexMap = new HashMap<>();
                for (int i = 0; i < DIM_X; i++) {
                    indexMap.put(i, new int[DIM_Y]);
                }
                for (int i = 0; i < DIM_X; i++) {
                    for (int j = 0; j < DIM_Y; j++) {
                        indexMap.get(i)[j] = indices[i * DIM_Y + j];
                    }
                }

                String faceIndexPath = path + "/FacePoints Coordinate";
                dset = (ScalarDS) hdfFile.get(faceIndexPath);
                double[] points = (double[]) dset.getData();
                // Points are stored as x,y pairs, so entry 2i is the x and 2i+1 the y of face
                // point i.
                int pointNum = points.length / 2;
                Map<Integer, double[]> pointsMap = new HashMap<>();
                for (int i = 0; i < pointNum; i++) {
                    pointsMap.put(i, new double[2]);
                }
                for (int i = 0; i < pointNum; i++) {
                    double[] coords = pointsMap.get(i);
                    coords[0] = points[2 * i];
                    coords[1] = points[2 * i + 1];
                }
                GeometryFactory fact = new GeometryFactory();
                for (int i = 0; i < DIM_X; i++) {
                    int[] index = indexMap.get(i);
                    List<Coordinate> coordsList = new ArrayList<>();
                    for (int idx: index) {
                        // Negative indexes are skipped, so a cell keeps only its valid face
                        // points.
                        if (idx >= 0) {
                            double[] coords = pointsMap.get(idx);
                            coordsList.add(new Coordinate(coords[0], coords[1]));
                        }
                    }
                    // A ring needs at least three points, and the first is repeated at the end to
                    // close it. A cell with indexes 4, 7, 9, -1 gives a four-coordinate ring.
                    // Cells with fewer points get no key.
                    if (coordsList.size() > 2) {
                        Coordinate[] poiArray = new Coordinate[coordsList.size() + 1];
                        for (int j = 0; j < poiArray.length - 1; j++) {
                            poiArray[j] = coordsList.get(j);
                        }
                        poiArray[poiArray.length - 1] = poiArray[0];
                        Polygon polygon = fact.createPolygon(fact.createLinearRing(poiArray));
                        // Keys are cell row numbers offset by the row counts of earlier flow
                        // areas, so cells from different flow areas keep distinct keys.
                        geomMap.put(offset + i, GeometryConverter.toBytes(polygon));
                    }
                }
                // An area with 100 cell rows uses keys 0 to 99 and the next area starts at 100,
                // counting skipped cells too.
                offset += DIM_X;
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
                return Collections.emptyMap();
            } finally {
                // Runs after each flow area, on success or failure, so the shared handle is closed
                // at the end of every pass.
                if (hdfFile != null) {
                    try {
                        hdfFile.close();
                    } catch (Exception exception) {
                        logger.log(Level.SEVERE, exception, exception::getMessage);
                    }
                }
            }
        }
        return geomMap;
    }

    /**
     * For each name in filterValues, builds a boundary polyline from the grid read out of the
     * shared file, using the unit system found in the root metadata. A missing boundary condition
     * group is reported and, like any exception, makes the whole call return an empty map. A null
     * grid or polyline just skips that name.
     */
    private Map<Long, byte[]> readBoundaryLines() {
        Map<Long, byte[]> geomMap = new HashMap<>();
        // Counts stored lines across all passes, so each line gets its own key.
        int id = 0;
        for (String p: filterValues) {
            try {
                // unit system code: 0 when the file does not state one, 1 for US Customary, 2 otherwise
                int UNIT = 0;
                GeometryReader reader = GeometryReader.newBuilder().withPath(path.toString()).build();

                Group root = (Group) hdfFile.get("/");
                List<Attribute> attributeList = root.getMetadata();
                for (Attribute attr: attributeList) {
                    // Only the first Units System attribute is used; the loop breaks after it.
                    if (!attr.getName().equalsIgnoreCase("Units System")) {
                        continue;
                    }
                    String unit = ((String[]) attr.getValue())[0];
                    if ("US Customary".equalsIgnoreCase(unit)) {
                        UNIT = 1;
                    } else {
                        UNIT = 2;
                    }
                    break;
                }

                if (hdfFile.get("/Geometry/Boundary Condition Lines/") == null) {
                    ErrorProcessor.notifyError(17954, new Object[] {hdfFile}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new IllegalArgumentException("Cannot find boundary condition info in file " + hdfFile);
                }

                Map bndLineInfoMap = reader.getGeometryInfos();
                GridData2 gridData2 = reader.readGrid(hdfFile, UNIT, 2);
                if (gridData2 == null) {
                    continue;
                }
                LineString bndLine = reader.buildPolyline(gridData2, p, bndLineInfoMap);
                if (bndLine == null) {
                    continue;
                }
                geomMap.put((long) id++, GeometryConverter.toBytes(bndLine));
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex, ex::getMessage);
                return Collections.emptyMap();
            } finally {
                if (hdfFile != null) {
                    try {
                        hdfFile.close();
                    } catch (Exception exception) {
                        logger.log(Level.SEVERE, exception, exception::getMessage);
                    }
                }
            }
        }
        return geomMap;
    }

    @Override
    public Map<Long, byte[]> getGeometryWkbs() {
        // Reads the volatile field once into a local so the fast path returns without locking
        // after the first load.
        Map<Long, byte[]> result = geometries;
        if (result != null) {
            return result;
        }
        synchronized (this) {
            // Rechecked under the lock so only one thread runs the read. A groupName other than
            // the two handled leaves the field null, so the method returns null and tries again on
            // the next call. An empty map from a failed read is cached like any other result.
            if (geometries == null) {
                if (groupName.equals("discretization")) {
                    geometries = readDiscretization();
                }
                if (groupName.equals("twoDconnection")) {
                    geometries = readBoundaryLines();
                }
            }
            return geometries;
        }
    }

    @Override
    public List<Geometry> getGeometries() {
        throw new IllegalArgumentException("This method had not been implemented");
    }

    @Override
    public List<AttributedFeature> getFeatures() {
        throw new IllegalArgumentException("This method had not been implemented");
    }

    @Override
    public String getProjection() {
        String result = projection;
        if (result != null) {
            return result;
        }
        synchronized (this) {
            if (projection == null) {
                // Stays empty when no Projection attribute exists or reading fails. The finally
                // stores it anyway, so the field is never null afterward and the lookup is not
                // retried. With several matching attributes the last one wins, as the loop does
                // not stop.
                String proj = "";
                try {

                    Group root = (Group) hdfFile.get("/");
                    List<Attribute> attributeList = root.getMetadata();
                    for (Attribute attr: attributeList) {
                        if (attr.getName().equalsIgnoreCase("Projection")) {
                            proj = ((String[]) attr.getValue())[0];
                        }
                    }
                } catch (final Exception ex) {
                    logger.log(Level.SEVERE, ex, ex::getMessage);
                } finally {
                    this.projection = proj;
                    if (hdfFile != null) {
                        try {
                            hdfFile.close();
                        } catch (Exception exception) {
                            logger.log(Level.SEVERE, exception, exception::getMessage);
                        }
                    }
                }
            }
            return projection;
        }
    }
}
