/*
 * Builds a small HDF5 file by hand, with two 2-D flow areas under the Geometry group and a single
 * square cell in each, then reads it back through CellReader. Root attributes supply a file
 * version and a projection WKT. Each area's group gets the cell's face-point indexes, the
 * face-point coordinates and the cell's travel length. The test checks that exactly one cell comes
 * back per area, named after that area, with the right area and distance.
 */
package hms.basin.sqlite;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hdf.object.Attribute;
import hdf.object.Datatype;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.h5.H5Datatype;

import app.grid.GridCell;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Cells of the 2-D flow areas of an HDF file, read through CellReader.
 */
class Hdf5CellReaderTest {

    private static final String WKT = "PROJCS[\"NAD83 / UTM zone 15N\",GEOGCS[\"NAD83\",DATUM[\"North_American_Datum_1983\","
            + "SPHEROID[\"GRS 1980\",6378137,298.257222101]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]],"
            + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"central_meridian\",-93],PARAMETER[\"scale_factor\",0.9996],"
            + "PARAMETER[\"false_easting\",500000],UNIT[\"metre\",1]]";

    @Test
    void eachCellOfTwoFlowAreasIsReadOnceUnderItsOwnArea() throws Exception {
        final Path hdf = Files.createTempDirectory("hms-cells").resolve("Areas.hdf");
        // The file is closed in finally, so everything written is on disk before CellReader opens
        // it.
        final FileFormat file = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5).createFile(hdf.toString(), 0);
        file.open();
        try {
            final Group root = (Group) file.get("/");
            text(file, root, "File Version", "HEC-RAS 6.0.0");
            text(file, root, "Projection", WKT);
            final Group areas = file.createGroup("2D Flow Areas", file.createGroup("Geometry", root));
            // one square cell in each area: 1000 m wide in A, 2000 m wide in B
            for (String area : new String[] {"A", "B"}) {
                final Group mesh = file.createGroup(area, areas);
                final double side = area.equals("A") ? 1000 : 2000;
                // Four 32-bit integer indexes (shape 1 × 4) list the cell's corners, in order, as
                // face points 0 to 3.
                file.createScalarDS("Cells FacePoint Indexes", mesh, type(Datatype.CLASS_INTEGER, 4), new long[] {1, 4},
                        null, null, 0, new int[] {0, 1, 2, 3});
                // Eight doubles hold four x,y corners, going counter-clockwise: (0,0), (side,0),
                // (side,side), (0,side).
                file.createScalarDS("FacePoints Coordinate", mesh, type(Datatype.CLASS_FLOAT, 8), new long[] {8}, null,
                        null, 0, new double[] {0, 0, side, 0, side, side, 0, side});
                // One travel length per cell, half the side: 500 m in A, 1000 m in B.
                file.createScalarDS("Cells Travel Length", mesh, type(Datatype.CLASS_FLOAT, 8), new long[] {1}, null,
                        null, 0, new double[] {side / 2});
            }
        } finally {
            file.close();
        }

        final List<GridCell> cells = CellReader.newBuilder().withPath(hdf.toString()).withVariableName("discretization")
                .withCellNames(Set.of("A", "B")).build().readCells();
        assertEquals(2, cells.size());
        for (GridCell cell : cells) {
            final double side = cell.getName().equals("A") ? 1000 : 2000;
            // Each area is the side squared: 1,000,000 m2 for A and 4,000,000 m2 for B; the
            // assertion message names the area that failed.
            assertEquals(side * side, cell.getGeometry().getArea(), 1e-6, cell.getName());
            assertEquals(side / 2, cell.getDistance(), 1e-9, cell.getName());
        }
    }

    /**
     * Native byte order and sign are used for every dataset and attribute type.
     */
    private static Datatype type(int typeClass, int size) {
        return new H5Datatype(typeClass, size, Datatype.NATIVE, Datatype.NATIVE);
    }

    private static void text(FileFormat file, Group group, String name, String value) {
        file.writeAttribute(group, new Attribute(name, type(Datatype.CLASS_STRING, -1), new long[] {1}, new String[] {value}), false);
    }
}
