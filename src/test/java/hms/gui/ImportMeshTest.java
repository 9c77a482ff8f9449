/*
 * Drives File > Import > 2-D mesh through HdfImportWizard on the running main window, reading HDF5
 * files that writeMesh builds from scratch. Each test makes a project with a georeferenced
 * subbasin Sub-1 and writes a mesh file whose boundary line names an element of the basin. It then
 * steps the wizard page by page, waiting each time for Next to enable or for the page index to
 * move, and checks what the subbasin ends up holding. The first test also loads a second file into
 * the same wizard and declines a repeat import; the second saves, closes and reopens the project.
 * The wizard sits in a static field so stop can cancel it if a test leaves it open.
 */
package hms.gui;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hdf.object.Attribute;
import hdf.object.Datatype;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.HObject;
import hdf.object.ScalarDS;
import hdf.object.h5.H5CompoundDS;
import hdf.object.h5.H5Datatype;

import hms.Hms;
import hms.Messages;
import hms.geometry.MeshModel;
import hms.gui.actions2.MainWindowDriver;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.BasinParameters;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.transform.TwoDConnection;
import hms.model.project.ElementType;
import hms.task.GisFeatureImportTask;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.gdal.ogr.ogr;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * File > Import > 2-D mesh: a 2-D flow area read from an HDF file becomes a subbasin's mesh.
 */
class ImportMeshTest {

    /**
     * Projected coordinate system given both to the basin and, in ESRI form, to each mesh file, so
     * the two agree.
     */
    private static final String WKT = "PROJCS[\"NAD83 / UTM zone 15N\",GEOGCS[\"NAD83\",DATUM[\"North_American_Datum_1983\","
            + "SPHEROID[\"GRS 1980\",6378137,298.257222101]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]],"
            + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"central_meridian\",-93],PARAMETER[\"scale_factor\",0.9996],"
            + "PARAMETER[\"false_easting\",500000],UNIT[\"metre\",1]]";

    private static Path work;
    /**
     * Kept static so the class teardown can reach a wizard the first test left open.
     */
    private static HdfImportWizard wizard;

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-mesh");
    }

    @AfterAll
    static void stop() throws Exception {
        // An open wizard closes itself when the project closes, and would wait on the event thread then.
        if (wizard != null && wizard.isShowing()) {
            edt(() -> find(wizard, JButton.class).stream()
                    .filter(b -> Messages.getText("ImportHdfWiz_Cancel").equals(b.getText())).findFirst().get().doClick());
        }
        MainWindowDriver.stop();
    }

    @Test
    void meshFromHdfBecomesSubbasinMesh() throws Exception {
        createProject(work, "Flat", "");
        final BasinModel3 proxy = Hms.hmsEngine().project().createNewBasin("Upper", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final Subbasin sub = georeferenced(proxy, basin);
        basin.createElement("Outlet", ElementType.JUNCTION);
        final Path hdf = work.resolve("Flat.hdf");
        // Two files, Mesh1 and Mesh2, both with a boundary line to Outlet, so reloading the wizard
        // with the second file shows which one its tables hold.
        writeMesh(hdf.toString(), "Mesh1", "Outlet");
        final Path other = work.resolve("Other.hdf");
        writeMesh(other.toString(), "Mesh2", "Outlet");

        click("MainFrame_Menu_File", "FI_ImportHdf_L");
        // The wizard is a dialog found by its title, then cast to reach its tables, buttons and
        // page index.
        wizard = (HdfImportWizard) dialog(Messages.getText("ImportHdfWizNameTitle"));
        final JButton open = find(wizard, JButton.class).stream()
                .filter(b -> "hdf_filename".equals(b.getActionCommand())).findFirst().get();
        // The file button is found by action command rather than by text.
        choose(open, hdf);
        // The first two pages load in the background, so each Next waits until the button is
        // enabled.
        for (int page = 0; page < 2; page++) {
            waitUntil(() -> wizard.nextButton.isEnabled());
            press(wizard, Messages.getText("ImportHdfWiz_Next"));
        }
        // The subbasin page lists the subbasins of the map's Subbasins layer, whose polygons are read
        // from the basin's data source through GDAL.
        waitUntil(() -> wizard.subbasinTable != null && wizard.subbasinTable.isShowing());
        // One row: Sub-1 with an empty second column, the polygon that georeferenced loaded.
        assertEquals(List.of(List.of("Sub-1", "")), rows(wizard.subbasinTable));
        waitUntil(() -> wizard.nextButton.isEnabled());
        press(wizard, Messages.getText("ImportHdfWiz_Next"));
        waitUntil(() -> find(wizard, JButton.class).stream()
                .anyMatch(b -> Messages.getText("ImportHdfWiz_Finish").equals(b.getText()) && b.isEnabled()));
        // Mesh1 with 2 and 1, matching the two cells and the one boundary line writeMesh puts in
        // the file.
        assertEquals(List.of(List.of("Mesh1", "2", "1")), rows(wizard.twoDAreaTable));
        // Back to the first page for another file: its 2-D areas take the table's rows.
        for (int page = 3; page > 0; page--) {
            final int back = page - 1;
            press(wizard, Messages.getText("ImportHdfWiz_Back"));
            waitUntil(() -> wizard.pageIndex == back);
        }
        choose(open, other);
        // Three Next presses return to the 2-D area page, now listing the second file's area.
        for (int page = 0; page < 3; page++) {
            final int next = page + 1;
            waitUntil(() -> wizard.nextButton.isEnabled());
            press(wizard, Messages.getText("ImportHdfWiz_Next"));
            waitUntil(() -> wizard.pageIndex == next);
        }
        assertEquals(List.of(List.of("Mesh2", "2", "1")), rows(wizard.twoDAreaTable));
        press(wizard, Messages.getText("ImportHdfWiz_Finish"));
        // The import finishes off the event thread; the transform switching to 2-D diffusion wave
        // marks its end.
        waitUntil(() -> sub.getTransformType() == TransformMethod.TWO_D_DIFFUSION_WAVE);

        assertEquals(List.of(), errors);
        // The mesh is copied into the project folder under the basin's name, Upper.hdf, not kept
        // at the source path.
        final Path stored = Path.of(Hms.hmsEngine().project().getDirectory()).resolve("Upper.hdf");
        assertEquals(stored.toString(), sub.getDiscretization().getPath());
        assertEquals(List.of("Outlet"),
                sub.getDiscretization().getElements().stream().map(TwoDConnection::getName).collect(Collectors.toList()));
        // The subbasin's mesh is read back from the file the import wrote, under the subbasin's name.
        final MeshModel mesh = ((BasinParameters) sub.getTransform()).getMesh();
        // Each cell is 1000 × 1000, so its surface area is 1.0e6, as written to the file.
        assertArrayEquals(new double[] {1.0e6, 1.0e6}, mesh.getGeometry("Sub-1").getCellAreas());
        assertEquals(2, mesh.getRecord("Sub-1").getCellCount());
        assertEquals(1, mesh.getBoundaryList().size());
        // Declining to replace that mesh stops a second import, which lets go of the basin it took.
        final Thread again = new Thread(wizard::importHdfArea);
        again.start();
        press(dialog("Sub-1"), "No");
        // Waits up to 20 s for the declined import to return and let go of the basin.
        again.join(20000);
        // Drops the reference acquireModel took.
        proxy.release();
        // The basin was created kept open: with that reference gone too, none is left.
        proxy.release();
        assertFalse(proxy.isOpen());
    }

    @Test
    void meshDrainingToAReachIsReadBackWhenTheProjectOpens() throws Exception {
        createProject(work, "Routed", "");
        final Project project = Hms.hmsEngine().project();
        final BasinModel3 proxy = project.createNewBasin("Lower", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final Subbasin sub = georeferenced(proxy, basin);
        sub.setDownstream(basin.createElement("Reach-1", ElementType.REACH), false);
        proxy.release();
        final Path hdf = work.resolve("Routed.hdf");
        writeMesh(hdf.toString(), "Mesh1", "Reach-1");

        click("MainFrame_Menu_File", "FI_ImportHdf_L");
        final HdfImportWizard routed = (HdfImportWizard) dialog(Messages.getText("ImportHdfWizNameTitle"));
        choose(find(routed, JButton.class).stream().filter(b -> "hdf_filename".equals(b.getActionCommand())).findFirst().get(), hdf);
        // Four presses: Next on pages 0 to 2, then Finish on page 3, each followed by a wait for
        // the page index to advance.
        for (int page = 0; page < 4; page++) {
            final int next = page + 1;
            waitUntil(() -> routed.nextButton.isEnabled());
            press(routed, Messages.getText(page < 3 ? "ImportHdfWiz_Next" : "ImportHdfWiz_Finish"));
            waitUntil(() -> routed.pageIndex == next);
        }
        // Finish closes the wizard once the mesh is imported
        waitUntil(() -> !routed.isShowing() && sub.getTransformType() == TransformMethod.TWO_D_DIFFUSION_WAVE);
        // Saved before the close so that reopening reads the basin file with its mesh and boundary
        // connection.
        assertEquals(0, project.saveAll());
        final String file = project.projectDirectory() + "/Routed.hms";
        Hms.hmsEngine().closeProject();

        // the basin file is read back with the subbasin's mesh and its boundary line to the reach
        final Project opened = Hms.hmsEngine().openProject(new java.io.File(file), new java.util.HashMap<>());
        final BasinModel2 read = opened.getBasinProxy("Lower").acquireModel();
        final Subbasin again = (Subbasin) read.findElementByName("Sub-1");
        assertEquals(TransformMethod.TWO_D_DIFFUSION_WAVE, again.getTransformType());
        assertEquals(List.of("Reach-1"), again.getDiscretization().getElements().stream().map(TwoDConnection::getName).toList());
        opened.getBasinProxy("Lower").release();
        assertEquals(List.of(), errors);
    }

    /** Sub-1 in English units (the wizard reads the mesh's cell areas as square feet, 0.07174 square miles in all), georeferenced. */
    private static Subbasin georeferenced(BasinModel3 proxy, BasinModel2 basin) throws Exception {
        basin.setUnitSystem(1);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        // Two cells of 1.0e6 ft² make 2.0e6 ft²; divided by 27,878,400 ft² per mi², that gives
        // about 0.07174 mi².
        sub.setArea("0.07174");
        basin.getSpatialProperties().setCoordinateSystem(WKT);
        // The subbasin's polygon, georeferenced from a shapefile (the task of GIS > Georeference Elements), is in the
        // basin's spatial data source and the map's Subbasins layer that comes with it; the subbasin page lists it.
        final Path outline = Files.createTempDirectory(work, "outline").resolve("outline.shp");
        // The polygon spans 0 to 2000 by 0 to 1000, the same ground as the two mesh cells.
        ParameterWizardsTest.writeLayer(outline, ogr.wkbPolygon, new String[] {"name"}, new Object[][] {{"Sub-1"}},
                "POLYGON ((0 0,2000 0,2000 1000,0 1000,0 0))");
        final GisFeatureImportTask georeference = new GisFeatureImportTask(proxy, ElementType.SUBBASIN, outline.toFile(), "name");
        georeference.setMatchByName(true);
        georeference.setOverwrite(false);
        // The single polygon must be matched to Sub-1 by its name field, so the call must return
        // 1.
        assertEquals(1, georeference.call());
        return sub;
    }

    private static void choose(JButton open, Path hdf) throws Exception {
        // Clicked with invokeLater because the file chooser blocks the event thread while it is
        // open.
        SwingUtilities.invokeLater(open::doClick);
        final JFileChooser[] chooser = new JFileChooser[1];
        // Finds the showing dialog that contains a JFileChooser and keeps it for the event-thread
        // step below.
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && !find((JDialog) w, JFileChooser.class).isEmpty()) {
                    chooser[0] = find((JDialog) w, JFileChooser.class).get(0);
                    return true;
                }
            }
            return false;
        });
        edt(() -> {
            chooser[0].setSelectedFile(hdf.toFile());
            chooser[0].approveSelection();
        });
    }

    /**
     * The table is read inside edt, so rows is filled before it is returned.
     */
    private static List<List<Object>> rows(JTable table) throws Exception {
        final List<List<Object>> rows = new ArrayList<>();
        edt(() -> {
            for (int i = 0; i < table.getRowCount(); i++) {
                final List<Object> row = new ArrayList<>();
                for (int j = 0; j < table.getColumnCount(); j++) {
                    row.add(table.getValueAt(i, j));
                }
                rows.add(row);
            }
        });
        return rows;
    }

    /** A file with one 2-D flow area, named area, of two square cells and one normal-depth boundary line, named line. */
    private static void writeMesh(String path, String area, String line) throws Exception {
        // Creates a new HDF5 file at the path.
        final FileFormat file = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5).createFile(path, 0);
        file.open();
        try {
            final Group root = (Group) file.get("/");
            text(file, root, "File Type", "HEC-RAS Geometry");
            text(file, root, "File Version", "HEC-RAS 6.0.0");
            text(file, root, "Units System", "US Customary");
            // the basin's system as an ESRI .prj writes it
            final org.gdal.osr.SpatialReference esri = new org.gdal.osr.SpatialReference(WKT);
            esri.MorphToESRI();
            text(file, root, "Projection", esri.ExportToWkt());
            final Group geometry = file.createGroup("Geometry", root);
            final Group areas = file.createGroup("2D Flow Areas", geometry);
            // Fourteen columns for the area's one-row attribute table.
            final String[] columns = {"Name", "Mann", "Multiple Face Mann n", "Cell Vol Tol", "Cell Min Area Fraction",
                "Face Profile Tol", "Face Area Tol", "Face Conv Ratio", "Laminar Depth", "Spacing dx", "Spacing dy", "Shift dx",
                "Shift dy", "Cell Count"};
            final Datatype[] types = new Datatype[columns.length];
            // The first three values: name, Mann 0.06, and Multiple Face Mann n as a 2-byte 0.
            final List<Object> values = new ArrayList<>(List.of(new String[] {area}, new float[] {0.06f},
                    new short[] {0}));
            types[0] = type(Datatype.CLASS_STRING, 16);
            types[2] = type(Datatype.CLASS_INTEGER, 2);
            // Fills columns 1 to 12. Every one except column 2 is a 4-byte float. Columns 3–8 get
            // 0.01, Spacing dx and dy (9, 10) get 1000, and Shift dx and dy (11, 12) get NaN.
            for (int i = 1; i < columns.length - 1; i++) {
                if (i != 2) {
                    types[i] = type(Datatype.CLASS_FLOAT, 4);
                }
                if (i > 2) {
                    values.add(new float[] {i > 10 ? Float.NaN : i < 9 ? 0.01f : 1000f});
                }
            }
            // The last column, Cell Count, is a 4-byte integer holding 2.
            types[columns.length - 1] = type(Datatype.CLASS_INTEGER, 4);
            values.add(new int[] {2});
            H5CompoundDS.create("Attributes", areas, new long[] {1}, null, null, 0, columns, types, null, null, values);
            final Group mesh = file.createGroup(area, areas);
            data(file, mesh, "Cells Surface Area", new float[] {1.0e6f, 1.0e6f});
            // The cell centres (500, 500) and (1500, 500) sit in the middle of the two squares.
            data(file, mesh, "Cells Center Coordinate", new double[] {500, 500, 1500, 500});
            // Info arrays hold (start, count) pairs into their Values array. Here each cell has
            // four (face, orientation) entries: cell 0 has faces 0–3, and cell 1 has faces 4, 5, 6
            // and 1.
            data(file, mesh, "Cells Face and Orientation Info", new int[] {0, 4, 4, 4});
            data(file, mesh, "Cells Face and Orientation Values", new int[] {0, 1, 1, 1, 2, -1, 3, -1, 4, 1, 5, 1, 6, -1, 1, -1});
            // Cell 0 uses points 0, 1, 4, 3 and cell 1 uses points 1, 2, 5, 4, counter-clockwise.
            data(file, mesh, "Cells FacePoint Indexes", new int[] {0, 1, 4, 3, 1, 2, 5, 4});
            data(file, mesh, "FacePoints Cell Info", new int[] {0, 1, 1, 2, 3, 1, 4, 1, 5, 2, 7, 1});
            data(file, mesh, "FacePoints Cell Index Values", new int[] {0, 0, 1, 1, 0, 0, 1, 1});
            // Six points on a 3 × 2 grid, from (0, 0) to (2000, 1000), 1000 apart.
            data(file, mesh, "FacePoints Coordinate", new double[] {0, 0, 1000, 0, 2000, 0, 0, 1000, 1000, 1000, 2000, 1000});
            data(file, mesh, "FacePoints Face and Orientation Info", new int[] {0, 2, 2, 3, 5, 2, 7, 2, 9, 3, 12, 2});
            data(file, mesh, "FacePoints Face and Orientation Values",
                    new int[] {0, 1, 3, 1, 0, -1, 1, 1, 4, 1, 1, -1, 5, 1, 2, 1, 3, -1, 2, -1, 6, 1, 4, -1, 5, -1, 6, -1});
            // Seven faces as point pairs. Face 1 (points 1–4) is shared by both cells, and face 5
            // (points 2–5) is the east edge at x = 2000.
            data(file, mesh, "Faces FacePoint Indexes", new int[] {0, 1, 1, 4, 4, 3, 3, 0, 1, 2, 2, 5, 5, 4});
            // One (nx, ny, length) triple per face: a unit normal and a length of 1000.
            data(file, mesh, "Faces NormalUnitVector and Length", new float[] {0, -1, 1000, 1, 0, 1000, 0, 1, 1000, -1, 0, 1000,
                    0, -1, 1000, 1, 0, 1000, 0, 1, 1000});
            data(file, mesh, "Cells Volume Elevation Info", new int[] {0, 2, 2, 2});
            // Each cell stores two (elevation, volume) points: 0 at elevation 100 and 1.0e6 at
            // 101, its area times one unit of depth.
            data(file, mesh, "Cells Volume Elevation Values", new float[] {100, 0, 101, 1.0e6f, 100, 0, 101, 1.0e6f});
            // One entry per face, each pointing at four values in the next dataset.
            data(file, mesh, "Faces Area Elevation Info", new int[] {0, 1, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1, 6, 1});
            data(file, mesh, "Faces Area Elevation Values", new float[] {100, 0, 0, 0, 100, 0, 0, 0, 100, 0, 0, 0, 100, 0, 0, 0,
                    100, 0, 0, 0, 100, 0, 0, 0, 100, 0, 0, 0});
            final Group lines = file.createGroup("Boundary Condition Lines", geometry);
            // One boundary line on the area, of type External and length 1000.
            H5CompoundDS.create("Attributes", lines, new long[] {1}, null, null, 0, new String[] {"Name", "SA-2D", "Type", "Length"},
                    new Datatype[] {type(Datatype.CLASS_STRING, 16), type(Datatype.CLASS_STRING, 16),
                        type(Datatype.CLASS_STRING, 16), type(Datatype.CLASS_FLOAT, 4)}, null, null,
                    List.of(new String[] {line}, new String[] {area}, new String[] {"External"}, new float[] {1000}));
            data(file, lines, "Polyline Info", new int[] {0, 2, 0, 1});
            // The line runs along x = 2000, the east face of cell 1.
            data(file, lines, "Polyline Points", new double[] {2000, 0, 2000, 1000});
            final Group event = file.createGroup("Event Conditions", root);
            final Group unsteady = file.createGroup("Unsteady", event);
            final Group conditions = file.createGroup("Boundary Conditions", unsteady);
            final Group depths = file.createGroup("Normal Depths", conditions);
            // The normal-depth boundary condition dataset is named after the area and the line,
            // and also tags both as attributes.
            final ScalarDS depth = data(file, depths, "2D: " + area + " BCLine: " + line, new float[] {0.001f});
            text(file, depth, "2D Flow Area", area);
            text(file, depth, "BC Line", line);
        } finally {
            file.close();
        }
    }

    private static Datatype type(int typeClass, int size) {
        // Native byte order and sign, as in the H5Datatype constructor.
        return new H5Datatype(typeClass, size, Datatype.NATIVE, Datatype.NATIVE);
    }

    /**
     * int[] becomes a 4-byte integer; any other array becomes a float, 8 bytes for double[] and 4
     * bytes for the rest.
     */
    private static ScalarDS data(FileFormat file, Group group, String name, Object values) {
        final int n = Array.getLength(values);
        final int typeClass = values instanceof int[] ? Datatype.CLASS_INTEGER : Datatype.CLASS_FLOAT;
        final int size = values instanceof double[] ? 8 : 4;
        return (ScalarDS) file.createScalarDS(name, group, type(typeClass, size), new long[] {n}, null, null, 0, values);
    }

    /**
     * Each string is written as a one-element attribute on the group or dataset given.
     */
    private static void text(FileFormat file, HObject object, String name, String value) {
        file.writeAttribute(object, new Attribute(name, type(Datatype.CLASS_STRING, -1), new long[] {1}, new String[] {value}), false);
    }
}
