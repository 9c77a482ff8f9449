/*
 * Drives the HMS main window through its GIS, View and Components menus against one project
 * created in a temporary folder. Each test checks what a job leaves in the basin models, their
 * data sources, their .basin files and the map. Test shapefiles are written through GDAL/OGR in
 * EPSG 26915 by shapefile. Every test starts from openBasin, openPolygonBasin or helpers built on
 * them, which create a basin, select it in the explorer and wait until the map shows it. Basin
 * models are read between balanced acquireModel and release calls, Swing changes go through edt,
 * and each test asserts that the driver's shared error list is empty.
 */
package hms.map;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import app.grid.GridCell;

import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.geo.BasinFileLocator;
import hms.gui.actions2.MainFrame;
import hms.gui.actions2.MainWindowDriver;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.discretization.FileDiscretizationBuilder;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.layer.BasinFeature;
import hms.model.basin.layer.BasinLayers;
import hms.model.basin.layer.ElementGroup;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;
import hms.task.CreateDataTask;
import hms.util.EventBus;

import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The GIS menu's jobs that read or write vector layers, rasters and coordinate systems through GDAL, run from the
 * main window on layers the test writes through GDAL/OGR, and a subbasin renamed keeping its polygon (behind the
 * terms dialog, never accepted).
 */
class GisMenuTest {

    /**
     * The single main window shared by all tests; tests read its explorer tree, map panel and
     * cursor.
     */
    private static MainFrame frame;
    /**
     * The project every test works in. backgroundsFormClosesOnceWithItsProject opens another
     * project and then reassigns this field to the reopened one, so later tests still find it.
     */
    private static Project project;
    /**
     * Temporary root folder. The project lives in dir/gis, so basin files are read as
     * dir/gis/<name>.basin, and the test shapefiles and .prj files sit directly in dir.
     */
    private static Path dir;

    @BeforeAll
    static void open() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        frame = MainWindowDriver.start();
        dir = Files.createTempDirectory("hms-gis");
        // The project named Gis is created in the gis subfolder with an empty description. All
        // basins of the class are created in it.
        project = Hms.hmsEngine().createProject("Gis", dir.resolve("gis").toString(), "");
    }

    /** A new basin of one junction, chosen in the explorer: the map shows it and the GIS menu works on it. */
    private static BasinModel3 openBasin(String name) throws Exception {
        // Most tests want the junction so that the basin is not empty.
        return openBasin(name, true);
    }

    /** A new basin, of one junction or empty, chosen in the explorer. */
    private static BasinModel3 openBasin(String name, boolean outlet) throws Exception {
        // The basin comes back from createNewBasin already held, which is why the method ends with
        // one more release than it has acquireModel calls.
        final BasinModel3 basin = project.createNewBasin(name, "", true);
        if (outlet) {
            // The junction is placed inside the extent of the UTM polygons the other tests use.
            // Its location is given as the same coordinate pair twice.
            basin.acquireModel().createElement("Outlet", ElementType.JUNCTION, 501000, 4000000, 501000, 4000000);
            // Pairs with the acquireModel on the line above.
            basin.release();
        }
        // Pairs with createNewBasin. The deletion test keeps the same balance by releasing twice
        // after createNewBasin plus one acquireModel.
        basin.release();
        final JTree tree = frame.getExplorer().getProjectTree();
        // The explorer fills its tree later, so the scan is retried until the basin's row turns
        // up.
        waitUntil(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                // Expanding a row inserts its children below it and raises getRowCount, so one
                // pass of the loop reaches rows at every depth.
                tree.expandRow(row);
                // a basin's row, not a method's row of the same name under a subbasin (Structured)
                if (tree.getPathForRow(row).getPathCount() == 3 && name.equals(String.valueOf(tree.getPathForRow(row).getLastPathComponent()))) {
                    // Selecting the row in the explorer is what opens the basin and shows it on
                    // the map.
                    tree.setSelectionRow(row);
                    return true;
                }
            }
            return false;
        });
        // Selection is not enough. The method returns only once the registry holds this very basin
        // and the showing map panel names it, so the map work and menu clicks that follow act on
        // it.
        waitUntil(() -> ProjectDataRegistry.getBasinRecord() == basin && frame.getMapPanel() != null
                && frame.getMapPanel().isShowing() && name.equals(frame.getMapPanel().getBasinName()));
        return basin;
    }

    @AfterAll
    static void close() {
        MainWindowDriver.stop();
    }

    @Test
    void coordinateSystemSetFromAPrjFileIsTheBasinsAndTheMaps() throws Exception {
        // The subbasin North is placed so that the map has an element to draw once it is
        // projected.
        final BasinModel3 basin = openBasin("Projected");
        basin.acquireModel().createElement("North", ElementType.SUBBASIN, 502000, 4001000, 502000, 4001000);
        basin.release();
        final SpatialReference utm = new SpatialReference();
        // EPSG 26915 is NAD83 / UTM zone 15N, the system of every test shapefile here.
        utm.ImportFromEPSG(26915);
        final Path prj = dir.resolve("utm.prj");
        // The .prj file gets the ESRI flavour of the WKT. The object is changed in place, which is
        // why it is morphed back before the comparison below.
        utm.MorphToESRI();
        Files.writeString(prj, utm.ExportToWkt());

        click("MainFrame_Menu_Gis", "GS_CoordinateSystem_L");
        // The coordinate system dialog's title carries the basin name in brackets.
        final JDialog dialog = dialog(Messages.getText("CoordSys_Title") + " [Projected]");
        // The WKT text area is filled in after the dialog appears, so the test waits for it before
        // reading it.
        waitUntil(() -> !find(dialog, JTextArea.class).isEmpty());
        final JTextArea wkt = find(dialog, JTextArea.class).get(0);
        // Predefined: the standard hydrologic grid (Albers)
        press(dialog, Messages.getText("CoordSys_Predefined"));
        final JDialog predefined = dialog(Messages.getText("CoordSys_Predefined"));
        press(predefined, "OK");
        waitUntil(() -> wkt.getText().contains("Albers"));
        // Browse: the .prj file's system replaces it
        press(dialog, Messages.getText("CoordSys_Browse"));
        choose(prj);
        // The Albers text from the predefined choice must be gone, proving that Browse replaced it
        // rather than appended to it.
        waitUntil(() -> wkt.getText().contains("UTM") && !wkt.getText().contains("Albers"));
        press(dialog, Messages.getText("CoordSys_Set"));
        waitUntil(() -> !dialog.isShowing());

        final BasinModel2 model = basin.acquireModel();
        final String set = model.getSpatialProperties().getCoordinateSystem();
        basin.release();
        final SpatialReference stored = new SpatialReference(set);
        // The stored system is compared with the plain EPSG form, not the ESRI one, because utm
        // was morphed in place before being written.
        utm.MorphFromESRI();
        // IsSame returns 1 for equivalent systems; the stored WKT is printed if they differ.
        assertEquals(1, stored.IsSame(utm), set);
        // Setting the system also leaves the basin's data source file on disk.
        assertTrue(BasinFileLocator.getDataSourceFile(basin).isFile());
        // The map's transform must target exactly the string stored in the basin. The check runs
        // on the event thread, where the map panel lives.
        edt(() -> assertEquals(set, frame.getMapPanel().getCoordinateTransform().getTarget()));
        // the map drawn again in that system shows the basin's elements
        click("MainFrame_Menu_View", "MainFrame_Menu_Refresh");
        int shown = 0;
        // The map is polled every 50 ms, at most 200 times (about 10 seconds), and the loop stops
        // as soon as drawn reports more than 50.
        for (int i = 0; i < 200 && shown <= 50; i++) {
            Thread.sleep(50);
            shown = drawn(frame.getMapPanel());
        }
        assertTrue(shown > 50, "pixels shown: " + shown);
        assertEquals(List.of(), errors);
    }

    @Test
    void importElementsMakesASubbasinOfEachPolygonOfAShapefile() throws Exception {
        // An empty basin (no outlet junction), so that the only elements afterwards are the
        // imported ones.
        final BasinModel3 basin = openBasin("Imported", false);
        final Path shp = dir.resolve("subbasins.shp");
        // The features alternate name and WKT. Upper covers 0..2000 by 0..1000, so its centre is
        // (1000, 500). Lower covers 0..2000 by 1000..3000, so its centre is (1000, 2000). These
        // are the centres asserted below.
        shapefile(shp, ogr.wkbPolygon, "Name", new String[] {"Upper", "POLYGON ((0 0, 2000 0, 2000 1000, 0 1000, 0 0))",
            "Lower", "POLYGON ((0 1000, 2000 1000, 2000 3000, 0 3000, 0 1000))"});
        click("MainFrame_Menu_Gis", "GS_ImportElements_L");
        final JDialog wizard = dialog(Messages.getString("GisFeatureWizType_TitleImport"));
        // The subbasin element type and the Name field tell the wizard what to build and what to
        // call each element.
        finishFeatureWizard(wizard, Messages.getString("GisFeatureWiz_ElemType_Subbasins"), shp, "Name");
        // the basin has no coordinate system yet: Skip takes the shapefile's
        press(dialog(Messages.getText("CoordSysUndefined_Title")), Messages.getText("CoordSysUndefined_Skip"));
        waitUntil(() -> !wizard.isShowing());
        // each polygon is a subbasin of the basin's data source, its icon on the polygon's centre
        waitUntil(() -> centre(basin, "Lower") != null);
        assertEquals(List.of(1000.0, 500.0), centre(basin, "Upper"));
        assertEquals(List.of(1000.0, 2000.0), centre(basin, "Lower"));
        final BasinModel2 model = basin.acquireModel();
        try {
            assertEquals(ElementType.SUBBASIN, model.findElementByName("Upper").getElementType());
            assertTrue(BasinFileLocator.hasFeatureNamed(model, "Upper") && BasinFileLocator.hasFeatureNamed(model, "Lower"));
            // Skip left the basin with the shapefile's own EPSG 26915.
            assertEquals(1, new SpatialReference(model.getSpatialProperties().getCoordinateSystem()).IsSame(epsg(26915)));
            // the first subbasin shapes bring the map's Subbasins layer, which draws them
            assertEquals(List.of("Lower", "Upper"), ((hms.model.basin.layer.ElementCollection) model.getMapLayers().findSubbasinLayer())
                    .getElements().stream().map(hms.model.basin.layer.BasinElement::getName).sorted().toList());
        } finally {
            basin.release();
        }
        // the explorer's node of the basin, empty when it was chosen, shows both subbasins
        waitUntil(() -> {
            final javax.swing.tree.TreeNode node = (javax.swing.tree.TreeNode) path(frame.getExplorer().getProjectTree(), "Imported").getLastPathComponent();
            // Exactly two children, the first of which is one of the imported names, shows that
            // the explorer node was refreshed after the import.
            return node.getChildCount() == 2 && java.util.Set.of("Upper", "Lower").contains(node.getChildAt(0).toString());
        });
        // the map of the basin, empty when it opened, shows both polygons when drawn again
        click("MainFrame_Menu_View", "MainFrame_Menu_Refresh");
        waitUntil(() -> {
            final hec.map.WorldRect shown = frame.getMapPanel().getMapView().getWorldRect();
            // The view must contain a rectangle lying inside the polygons' joint extent 0..2000 by
            // 0..3000, and be narrower than 20000 units, so that it shows the polygons rather than
            // some much wider extent.
            return shown.contains(new hec.map.WorldRect(1, 2999, 1999, 1)) && shown.width() < 20000;
        });
        assertEquals(List.of(), errors);
    }

    @Test
    void georeferenceElementsGivesASubbasinItsPolygonInTheBasinsSystem() throws Exception {
        final BasinModel3 basin = openBasin("Georeferenced");
        final BasinModel2 model = basin.acquireModel();
        // Upper is placed at 0, 0, which centre treats as having no location, so the wait below
        // ends only once the georeference has moved it.
        model.createElement("Upper", ElementType.SUBBASIN, 0, 0, 0, 0);
        final String albers = epsg(5070).ExportToWkt();
        // The basin is set to EPSG 5070 (Albers) while the shapefile is in 26915, so the import
        // must reproject.
        model.getSpatialProperties().setCoordinateSystem(albers);
        basin.release();
        final Path shp = dir.resolve("georeference.shp");
        shapefile(shp, ogr.wkbPolygon, "HmsName", new String[] {"Upper",
            "POLYGON ((500000 4000000, 502000 4000000, 502000 4001000, 500000 4001000, 500000 4000000))",
            "Other", "POLYGON ((500000 4001000, 502000 4001000, 502000 4003000, 500000 4003000, 500000 4001000))"});
        click("MainFrame_Menu_Gis", "GS_GeoreferenceElements_L");
        final JDialog wizard = dialog(Messages.getString("GisFeatureWizType_TitleGeoref"));
        finishFeatureWizard(wizard, Messages.getString("GisFeatureWiz_ElemType_Subbasins"), shp, "HmsName");
        waitUntil(() -> !wizard.isShowing() && centre(basin, "Upper") != null);
        // the polygon is projected to the basin's system, which the basin keeps; Other names no element
        final org.gdal.osr.CoordinateTransformation toAlbers = org.gdal.osr.osr.CreateCoordinateTransformation(epsg(26915), epsg(5070));
        // The expected centre is the UTM polygon's centre (501000, 4000500) taken to Albers. The
        // test allows 1 unit of difference on each axis.
        final double[] expected = toAlbers.TransformPoint(501000, 4000500);
        assertEquals(expected[0], centre(basin, "Upper").get(0), 1);
        assertEquals(expected[1], centre(basin, "Upper").get(1), 1);
        try {
            // Each acquireModel in this block is matched by one of the two releases in finally.
            assertEquals(albers, basin.acquireModel().getSpatialProperties().getCoordinateSystem());
            assertEquals(null, basin.acquireModel().findElementByName("Other"));
        } finally {
            basin.release();
            basin.release();
        }
        assertEquals(List.of(), errors);
    }

    @Test
    void georeferenceElementsOpensForABasinOfOnlyAJunction() throws Exception {
        // A basin with only its outlet junction, so there is no subbasin or other element the
        // georeference can apply to.
        openBasin("Junction Only");
        click("MainFrame_Menu_Gis", "GS_GeoreferenceElements_L");
        final JDialog wizard = dialog(Messages.getString("GisFeatureWizType_TitleGeoref"));
        // The test waits for both the type combo and the Next button, so the assertions below read
        // a fully built first page.
        waitUntil(() -> !find(wizard, JComboBox.class).isEmpty()
                && find(wizard, JButton.class).stream().anyMatch(b -> Messages.getString("GisFeatureWizNext").equals(b.getText())));
        // no type to offer, so nothing to go on with
        assertEquals(0, find(wizard, JComboBox.class).get(0).getItemCount());
        // With no type to pick, Next stays disabled and the user can only cancel.
        assertFalse(find(wizard, JButton.class).stream()
                .filter(b -> Messages.getString("GisFeatureWizNext").equals(b.getText())).findFirst().get().isEnabled());
        press(wizard, Messages.getString("GisFeatureWizCancel"));
        waitUntil(() -> !wizard.isShowing());
        assertEquals(List.of(), errors);
    }

    @Test
    void exportElementsWritesTheSubbasinPolygonsToAShapefile() throws Exception {
        openPolygonBasin("Exported");

        click("MainFrame_Menu_Gis", "GS_ExportElements_L");
        final JDialog wizard = dialog(Messages.getText("GisExportWiz_TitleStep1"));
        waitUntil(() -> wizard.isShowing() && !find(wizard, JComboBox.class).isEmpty());
        // Subbasins is selected by default for a basin whose only georeferenced elements are
        // subbasins.
        assertEquals(Messages.getText("GisFeatureWiz_ElemType_Subbasins"), find(wizard, JComboBox.class).get(0).getSelectedItem());
        press(wizard, Messages.getText("GisExportWizNext"));
        final Path out = dir.resolve("exported.shp");
        // The output path goes into the first text field on the wizard's second page.
        edt(() -> find(wizard, JTextField.class).get(0).setText(out.toString()));
        press(wizard, Messages.getText("GisExportWizFinish"));
        // A successful export ends with a File Saved message, which must be acknowledged before
        // the wizard closes.
        press(dialog("File Saved"), "OK");
        waitUntil(() -> !wizard.isShowing());

        final DataSource written = ogr.Open(out.toString());
        try {
            final Layer layer = written.GetLayer(0);
            // Only the single subbasin Upper is written.
            assertEquals(1, layer.GetFeatureCount());
            final Feature feature = layer.GetNextFeature();
            assertEquals("Upper", feature.GetFieldAsString("name"));
            // The area is 2000 m by 1000 m, which is 2.0e6 square metres, within 1.
            assertEquals(2.0e6, feature.GetGeometryRef().GetArea(), 1);
            // The written layer keeps the basin's EPSG 26915.
            assertEquals(1, layer.GetSpatialRef().IsSame(epsg(26915)));
        } finally {
            // delete releases GDAL's native data source in the Java bindings. It runs in finally
            // so that the file is closed even when a check fails.
            written.delete();
        }
        assertEquals(List.of(), errors);
    }

    @Test
    void exportElementsToAMissingFolderTellsWhyAndSavesNothing() throws Exception {
        openPolygonBasin("Unexported");
        click("MainFrame_Menu_Gis", "GS_ExportElements_L");
        final JDialog wizard = dialog(Messages.getText("GisExportWiz_TitleStep1"));
        waitUntil(() -> wizard.isShowing() && !find(wizard, JComboBox.class).isEmpty());
        press(wizard, Messages.getText("GisExportWizNext"));
        // The missing subfolder is never created, so the export cannot write there.
        final Path out = dir.resolve("missing").resolve("exported.shp");
        edt(() -> find(wizard, JTextField.class).get(0).setText(out.toString()));
        press(wizard, Messages.getText("GisExportWizFinish"));
        final JDialog error = dialog(Messages.getText("GisExportWiz_ErrorTitle"));
        // The error dialog must name the full path it could not write.
        assertTrue(find(error, javax.swing.JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains(out.toString())));
        press(error, "OK");
        waitUntil(() -> !wizard.isShowing());
        // No File Saved dialog may appear after the error, and no file may appear in the missing
        // folder.
        assertFalse(showing("File Saved"));
        assertFalse(Files.exists(out));
        assertEquals(List.of(), errors);
    }

    /** A subbasin renamed in the element name editor keeps its polygon, found under its new name. */
    @Test
    void subbasinRenamedInTheNameEditorKeepsItsPolygon() throws Exception {
        final BasinModel3 basin = openPolygonBasin("Renamed");
        click("MainFrame_Menu_Components", "ED_Name_L");
        final JDialog editor = dialog(Messages.getText("RenameElementEditor_Title") + " [Renamed]");
        waitUntil(() -> !find(editor, javax.swing.JTable.class).isEmpty());
        edt(() -> {
            final javax.swing.table.TableModel table = find(editor, javax.swing.JTable.class).get(0).getModel();
            for (int row = 0; row < table.getRowCount(); row++) {
                // Column 0 holds the current name, and the new name is typed into column 3 of the
                // same row.
                if ("Upper".equals(table.getValueAt(row, 0).toString())) {
                    table.setValueAt("Upper Fork", row, 3);
                }
            }
        });
        press(editor, Messages.getText("RenameElementEditor_OK"));
        final BasinModel2 model = basin.acquireModel();
        try {
            // The rename is applied after OK returns, so the test polls for the new name while it
            // holds the model.
            waitUntil(() -> model.findElementByName("Upper Fork") != null);
            // The polygon is found by the renamed element and still measures 2.0e6 square metres.
            final Feature polygon = BasinFileLocator.findElementFeature(model, model.findElementByName("Upper Fork"));
            assertTrue(polygon != null && Math.abs(polygon.GetGeometryRef().GetArea() - 2.0e6) < 1);
        } finally {
            basin.release();
        }
        assertEquals(List.of(), errors);
    }

    /** A basin model renamed in the Basin Model Manager keeps its subbasin's polygon. */
    @Test
    void basinRenamedInItsManagerKeepsItsPolygon() throws Exception {
        openPolygonBasin("Before");
        click("MainFrame_Menu_Components", "CM_Basin");
        final JDialog manager = dialog(Messages.getText("BMMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        // The list's value is the basin name, and the second argument scrolls to it.
        edt(() -> list.setSelectedValue("Before", true));
        press(manager, Messages.getText("BMMD_Rename"));
        final JDialog rename = dialog(Messages.getText("RenameComp_Title_Basin"));
        waitUntil(() -> !find(rename, JTextField.class).isEmpty());
        edt(() -> find(rename, JTextField.class).get(0).setText("After"));
        press(rename, Messages.getText("RenameComp_Rename"));
        waitUntil(() -> project.getBasinProxy("After") != null);
        // The manager is closed with a window-closing event, as the title-bar close button would
        // close it, so that its own close handling runs.
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        final BasinModel3 basin = project.getBasinProxy("After");
        final BasinModel2 model = basin.acquireModel();
        try {
            final Feature polygon = BasinFileLocator.findElementFeature(model, model.findElementByName("Upper"));
            assertTrue(polygon != null && Math.abs(polygon.GetGeometryRef().GetArea() - 2.0e6) < 1);
        } finally {
            basin.release();
        }
        assertEquals(List.of(), errors);
    }

    /** A basin model copied in the Basin Model Manager: the copy has its subbasin's polygon. */
    @Test
    void basinCopiedInItsManagerKeepsItsPolygon() throws Exception {
        openPolygonBasin("Original");
        click("MainFrame_Menu_Components", "CM_Basin");
        final JDialog manager = dialog(Messages.getText("BMMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        edt(() -> list.setSelectedValue("Original", true));
        press(manager, Messages.getText("BMMD_Copy"));
        final JDialog copy = dialog(Messages.getText("CopyComp_Title_Basin"));
        waitUntil(() -> !find(copy, JTextField.class).isEmpty());
        edt(() -> find(copy, JTextField.class).get(0).setText("Copied"));
        press(copy, Messages.getText("CopyComp_Copy"));
        waitUntil(() -> project.getBasinProxy("Copied") != null);
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        final BasinModel3 basin = project.getBasinProxy("Copied");
        final BasinModel2 model = basin.acquireModel();
        try {
            final Feature polygon = BasinFileLocator.findElementFeature(model, model.findElementByName("Upper"));
            assertTrue(polygon != null && Math.abs(polygon.GetGeometryRef().GetArea() - 2.0e6) < 1);
        } finally {
            basin.release();
        }
        assertEquals(List.of(), errors);
    }

    /** A basin model deleted in the Basin Model Manager takes its polygons along: a new basin of its name has none. */
    @Test
    void basinDeletedInItsManagerLeavesNoPolygonToANewBasinOfItsName() throws Exception {
        openPolygonBasin("Gone");
        click("MainFrame_Menu_Components", "CM_Basin");
        final JDialog manager = dialog(Messages.getText("BMMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        edt(() -> list.setSelectedValue("Gone", true));
        press(manager, Messages.getText("BMMD_Delete"));
        // The delete is confirmed in a dialog titled with the project name, Gis.
        press(dialog("Gis"), "OK");
        waitUntil(() -> !project.isBasinInList("Gone"));
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        // The new basin reuses the deleted one's name, so any polygon left in the old data source
        // would be found for Upper below.
        final BasinModel3 basin = project.createNewBasin("Gone", "", true);
        final BasinModel2 model = basin.acquireModel();
        try {
            model.createElement("Upper", ElementType.SUBBASIN, 501000, 4000500, 501000, 4000500);
            // A null feature shows that the deletion took the old polygons with it.
            assertEquals(null, BasinFileLocator.findElementFeature(model, model.findElementByName("Upper")));
        } finally {
            // One release pairs with acquireModel and the other with createNewBasin.
            basin.release();
            basin.release();
        }
        assertEquals(List.of(), errors);
    }

    @Test
    void computeLatLonGivesTheSubbasinItsCentresLongitudeAndLatitude() throws Exception {
        final BasinModel3 basin = openPolygonBasin("Located");
        // The element object is kept after release, and its longitude and latitude are read from
        // it directly later on.
        final var upper = basin.acquireModel().findElementByName("Upper");
        basin.release();
        // Both values are cleared, so isSet on the latitude shows that the menu job has filled
        // them in again.
        upper.getLongitude().clear();
        upper.getLatitude().clear();
        click("MainFrame_Menu_Gis", "GS_ComputeLatLon");
        press(dialog(Messages.getText("GS_ComputeLatLonTitle")), "Yes");
        // The test also waits for the Computing dialog to go away, so the job has fully finished
        // before the values are compared.
        waitUntil(() -> upper.getLatitude().isSet() && !showing(Messages.getText("GS_ComputeLatLonComputing")));
        // The expected values come from the polygon's centre in UTM taken to EPSG 4326. The test
        // reads index 1 as longitude and index 0 as latitude, matching EPSG 4326's latitude-first
        // axis order.
        final double[] expected = org.gdal.osr.osr.CreateCoordinateTransformation(epsg(26915), epsg(4326))
                .TransformPoint(501000, 4000500);
        assertEquals(expected[1], upper.getLongitude().getDegrees(), 1e-6);
        assertEquals(expected[0], upper.getLatitude().getDegrees(), 1e-6);
        assertEquals(List.of(), errors);
    }

    @Test
    void backgroundShapefileIsAddedDrawnAndRemovedInTheMapLayersForm() throws Exception {
        final BasinModel3 basin = openPolygonBasin("Background");
        // a path with capitals: the map reads the file by the path as given
        final Path shp = Files.createDirectories(dir.resolve("Maps")).resolve("Lake.shp");
        // The lake covers 500500..501500 by 4000200..4000800, inside Upper's polygon, so it is
        // drawn where the map is zoomed.
        shapefile(shp, ogr.wkbPolygon, "Name", new String[] {"Lake",
            "POLYGON ((500500 4000200, 501500 4000200, 501500 4000800, 500500 4000800, 500500 4000200))"});
        final BasinLayers layers = basin.acquireModel().getMapLayers();
        basin.release();
        // The layer count before the import is taken so that the checks below stay right whatever
        // layers the basin already has.
        final int before = layers.getLayerCount();
        click("MainFrame_Menu_View", "VM_Backgrounds_L");
        final JDialog form = dialog(Messages.get("MLS_Title") + " [Background]");
        waitUntil(() -> !find(form, JTable.class).isEmpty());
        final JTable table = find(form, JTable.class).get(0);
        // Import: the shapefile chosen becomes a layer of the basin's map
        press(form, Messages.get("MLS_Import"));
        choose(shp);
        // The basin's layers and the form's table must both grow by exactly one.
        waitUntil(() -> layers.getLayerCount() == before + 1 && table.getRowCount() == before + 1);
        final ElementGroup lake = layers.getLayers().stream().filter(l -> l instanceof BasinFeature).findFirst().get();
        // The layer keeps the path as given, capitals included.
        assertEquals(shp.toString(), lake.getRasterName());
        // the map drawn again shows the lake
        click("MainFrame_Menu_View", "VM_ZoomToAll_L");
        click("MainFrame_Menu_View", "MainFrame_Menu_Refresh");
        int shown = 0;
        // The map is polled every 50 ms, at most 200 times, until drawn reports at least 20000.
        for (int i = 0; i < 200 && shown < 20000; i++) {
            Thread.sleep(50);
            shown = drawn(frame.getMapPanel());
        }
        assertTrue(shown >= 20000, "pixels shown: " + shown);
        // Remove: the layer selected leaves the basin's map
        final int row = layers.indexOfLayer(lake);
        edt(() -> table.setRowSelectionInterval(row, row));
        press(form, Messages.get("MLS_Remove"));
        waitUntil(() -> layers.getLayerCount() == before && table.getRowCount() == before);
        edt(() -> form.dispatchEvent(new java.awt.event.WindowEvent(form, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertEquals(List.of(), errors);
    }

    /**
     * Import in the map layers form for a basin with no coordinate system: Select, Browse a .prj file, the form closed
     * meanwhile, Set: the map is added to the basin and saved with it.
     */
    @Test
    void backgroundShapefileImportedOnceTheCoordinateSystemIsSetIsAddedAndSaved() throws Exception {
        // openBasin sets no coordinate system, so the import meets the undefined-system dialog.
        final BasinModel3 basin = openBasin("Unprojected");
        final Path shp = dir.resolve("marsh.shp");
        shapefile(shp, ogr.wkbPolygon, "Name", new String[] {"Marsh",
            "POLYGON ((500500 4000200, 501500 4000200, 501500 4000800, 500500 4000800, 500500 4000200))"});
        // The ESRI Shapefile driver writes this .prj beside the .shp, because shapefile gives the
        // layer a spatial reference.
        final Path prj = dir.resolve("marsh.prj");
        final BasinLayers layers = basin.acquireModel().getMapLayers();
        basin.release();
        click("MainFrame_Menu_View", "VM_Backgrounds_L");
        final JDialog form = dialog(Messages.get("MLS_Title") + " [Unprojected]");
        press(form, Messages.get("MLS_Import"));
        choose(shp);
        // Select opens the coordinate system dialog for the basin instead of taking the
        // shapefile's own system.
        press(dialog(Messages.getText("CoordSysUndefined_Title")), Messages.getText("CoordSysUndefined_Select"));
        final JDialog coordSys = dialog(Messages.getText("CoordSys_Title") + " [Unprojected]");
        press(coordSys, Messages.getText("CoordSys_Browse"));
        choose(prj);
        waitUntil(() -> find(coordSys, JTextArea.class).get(0).getText().contains("UTM"));
        // The map layers form is closed before Set is pressed, and the layer must still be added
        // afterwards.
        edt(() -> form.dispatchEvent(new java.awt.event.WindowEvent(form, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        waitUntil(() -> !form.isShowing());
        press(coordSys, Messages.getText("CoordSys_Set"));
        waitUntil(() -> !coordSys.isShowing());
        assertEquals(List.of(), errors);
        // The layer is matched by its path, and only layers that are BasinFeature objects count.
        assertTrue(layers.getLayers().stream().anyMatch(l -> l instanceof BasinFeature && shp.toString().equals(((BasinFeature) l).getPath())));
        // another basin chosen in the explorer: this one is closed, written to its file with the map
        openBasin("Unprojected Beside");
        // Choosing another basin closes this one, and its .basin file must then name the
        // shapefile.
        waitUntil(() -> !basin.isOpen() && read(dir.resolve("gis/Unprojected.basin")).contains(shp.toString()));
    }

    /**
     * The map layers form of one basin left open while another basin is chosen in the explorer: View > Backgrounds
     * shows the form of the basin on the map, and Import adds the map to that basin and its file.
     */
    @Test
    void backgroundsFollowTheBasinChosenInTheExplorer() throws Exception {
        openBasin("Forgotten");
        click("MainFrame_Menu_View", "VM_Backgrounds_L");
        // This form belongs to Forgotten, and it is left open while another basin is chosen.
        final JDialog left = dialog(Messages.get("MLS_Title") + " [Forgotten]");
        final BasinModel3 basin = openPolygonBasin("Marshland");
        final Path shp = dir.resolve("reed.shp");
        shapefile(shp, ogr.wkbPolygon, "Name", new String[] {"Reed",
            "POLYGON ((500500 4000200, 501500 4000200, 501500 4000800, 500500 4000800, 500500 4000200))"});
        final BasinLayers layers = basin.acquireModel().getMapLayers();
        basin.release();
        click("MainFrame_Menu_View", "VM_Backgrounds_L");
        final JDialog form = dialog(Messages.get("MLS_Title") + " [Marshland]");
        // Opening the backgrounds form of the basin on the map hides the one left open for the
        // other basin.
        assertFalse(left.isShowing());
        press(form, Messages.get("MLS_Import"));
        choose(shp);
        waitUntil(() -> layers.getLayers().stream().anyMatch(l -> l instanceof BasinFeature && shp.toString().equals(((BasinFeature) l).getPath())));
        edt(() -> form.dispatchEvent(new java.awt.event.WindowEvent(form, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        // Choosing Upland closes Marshland, which writes its file with the imported map.
        openBasin("Upland");
        waitUntil(() -> !basin.isOpen() && read(dir.resolve("gis/Marshland.basin")).contains(shp.toString()));
        assertEquals(List.of(), errors);
    }

    /** The map layers form left open when the next project opens closes once, logging no fault (then the project is opened again). */
    @Test
    void backgroundsFormClosesOnceWithItsProject() throws Exception {
        openBasin("Closing");
        click("MainFrame_Menu_View", "VM_Backgrounds_L");
        final JDialog form = dialog(Messages.get("MLS_Title") + " [Closing]");
        final List<String> severe;
        try {
            // the project's closing and its map frame's closing each ask the form to close
            severe = severeDuring(() -> {
                // Creating the Next project closes the current one, and with it the open form.
                createProject(dir, "Next", "");
                waitUntil(() -> !form.isDisplayable());
                // An empty event-thread task lets work already queued on the event thread run, so
                // a second close request is logged before the block ends.
                edt(() -> { });
            });
        } finally {
            // The Gis project is reopened in finally, even if the block failed, so later tests
            // find the project they rely on.
            project = Hms.hmsEngine().openProject(dir.resolve("gis/Gis.hms").toFile(), new java.util.HashMap<>());
            // The explorer must show the reopened project before the next test selects basins in
            // it.
            waitUntil(() -> frame.getExplorer().getProject() == project);
        }
        assertEquals(List.of(), severe);
        assertEquals(List.of(), errors);
    }

    /** Copy in the Basin Model Manager of a basin with a background shapefile outside the project: the copy has the layer. */
    @Test
    void basinManagerCopyKeepsTheBackgroundMap() throws Exception {
        final BasinModel3 basin = openPolygonBasin("Lakes");
        final Path shp = dir.resolve("pond.shp");
        shapefile(shp, ogr.wkbPolygon, "Name", new String[] {"Pond",
            "POLYGON ((500500 4000200, 501500 4000200, 501500 4000800, 500500 4000800, 500500 4000200))"});
        final BasinLayers layers = basin.acquireModel().getMapLayers();
        // The background layer is added straight to the model, not through the form, with a path
        // outside the project folder.
        layers.addMapLayer(new BasinFeature(layers, shp.toString()));
        basin.release();
        click("MainFrame_Menu_Components", "CM_Basin");
        final JDialog manager = dialog(Messages.getText("BMMD_Title"));
        edt(() -> find(manager, JList.class).get(0).setSelectedValue("Lakes", false));
        press(manager, Messages.getText("BMMD_Copy"));
        final JDialog[] copy = new JDialog[1];
        // The copy dialog is found as a showing dialog owned by the manager. The one-element array
        // lets the lambda pass the dialog out.
        waitUntil(() -> (copy[0] = (JDialog) List.of(manager.getOwnedWindows()).stream()
                .filter(w -> w.isShowing() && w instanceof JDialog).findFirst().orElse(null)) != null);
        edt(() -> {
            // The first text field takes the copy's name and the second its description.
            find(copy[0], JTextField.class).get(0).setText("Lakes Copy");
            find(copy[0], JTextField.class).get(1).setText("With the pond");
        });
        // The default button of the dialog is clicked, as the Enter key would click it.
        edt(() -> copy[0].getRootPane().getDefaultButton().doClick());
        // the copy ends with the description set on its model read from its files
        waitUntil(() -> project.getBasinProxy("Lakes Copy") != null
                && "With the pond".equals(project.getBasinProxy("Lakes Copy").getDescriptionSync()));
        final BasinModel3 copied = project.getBasinProxy("Lakes Copy");
        final BasinLayers copiedLayers = copied.acquireModel().getMapLayers();
        copied.release();
        // The copy must have a BasinFeature layer with the same path; the layer list is printed if
        // it does not.
        assertTrue(copiedLayers.getLayers().stream().anyMatch(l -> l instanceof BasinFeature
                && shp.toString().equals(((BasinFeature) l).getPath())), copiedLayers.getLayers().toString());
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertEquals(List.of(), errors);
    }

    /** Basin Model Manager > Delete of a basin in a project with a terrain: another basin, closed, keeps its background map in its file. */
    @Test
    void basinManagerDeleteLeavesAClosedBasinsBackgroundMap() throws Exception {
        // a terrain of the project looks through every basin model when one is deleted
        EventBus.submit(new CreateDataTask(NodeType.TERRAIN, "Ground", "")).get();
        // Shore is left closed, with its map written to its file, before the deletion.
        final Path shp = closedBasinWithAMap("Shore");
        openBasin("Doomed");
        // Collection starts before the delete, so every warning logged during it is caught.
        final List<String> log = warnings();
        click("MainFrame_Menu_Components", "CM_Basin");
        final JDialog manager = dialog(Messages.getText("BMMD_Title"));
        edt(() -> find(manager, JList.class).get(0).setSelectedValue("Doomed", false));
        press(manager, Messages.getText("BMMD_Delete"));
        press(dialog("Gis"), "OK");
        waitUntil(() -> !project.isBasinInList("Doomed"));
        // The test waits for an empty serial task so that work queued ahead of it is done before
        // the file is read.
        EventBus.submitSerial(() -> { }).get();
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        // After another basin is deleted, Shore's closed file must still name its map.
        assertTrue(read(dir.resolve("gis/Shore.basin")).contains(shp.toString()), read(dir.resolve("gis/Shore.basin")));
        // No logged warning may start with this code; the full log is printed if one does.
        assertTrue(log.stream().noneMatch(m -> m.startsWith("WARNING 42720")), log::toString);
        assertEquals(List.of(), errors);
    }

    /** Basin Model Manager > Rename of a closed basin with a background map: the renamed basin's file names the map. */
    @Test
    void basinManagerRenameOfAClosedBasinKeepsItsBackgroundMap() throws Exception {
        final Path shp = closedBasinWithAMap("Valley");
        // Warnings are collected from before the rename.
        final List<String> log = warnings();
        click("MainFrame_Menu_Components", "CM_Basin");
        final JDialog manager = dialog(Messages.getText("BMMD_Title"));
        renameIn(manager, "Valley", "Valley3");
        waitUntil(() -> project.getBasinProxy("Valley3") != null);
        // As in the delete test, the empty serial task is waited on before the renamed file is
        // read.
        EventBus.submitSerial(() -> { }).get();
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        // The file of the renamed basin, under its new name, must carry the map path.
        assertTrue(read(dir.resolve("gis/Valley3.basin")).contains(shp.toString()), read(dir.resolve("gis/Valley3.basin")));
        assertTrue(log.stream().noneMatch(m -> m.startsWith("WARNING 42720")), log::toString);
        assertEquals(List.of(), errors);
    }

    /** A polygon basin with a background shapefile outside the project, closed (another basin chosen in the explorer), its file naming the map. */
    private static Path closedBasinWithAMap(String name) throws Exception {
        final BasinModel3 basin = openPolygonBasin(name);
        // Each basin gets its own lake shapefile, named after the basin.
        final Path shp = dir.resolve(name + "-lake.shp");
        shapefile(shp, ogr.wkbPolygon, "Name", new String[] {"Lake",
            "POLYGON ((500500 4000200, 501500 4000200, 501500 4000800, 500500 4000800, 500500 4000200))"});
        final BasinLayers layers = basin.acquireModel().getMapLayers();
        layers.addMapLayer(new BasinFeature(layers, shp.toString()));
        basin.release();
        // Choosing a basin named name + " Beside" closes this one, and the wait then checks that
        // its file names the shapefile.
        openBasin(name + " Beside");
        waitUntil(() -> !basin.isOpen() && read(dir.resolve("gis/" + name + ".basin")).contains(shp.toString()));
        return shp;
    }

    /** The warnings the program logs from now on. */
    private static List<String> warnings() {
        // A list that allows writes from other threads while the test reads it.
        final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The observer is built and not kept; each warning handed to observeWarning is appended to
        // the list.
        new hms.ErrorObserver(hms.ErrorDestination.DISPLAYLIST) {
            @Override
            public void observeWarning(String message) {
                log.add(message);
            }
        };
        return log;
    }

    @Test
    void createGridCellFileCutsTheSubbasinIntoCellsThatComputeGridCellsReads() throws Exception {
        final BasinModel3 basin = openPolygonBasin("Celled");
        final Path mod = dir.resolve("celled.mod");
        click("MainFrame_Menu_Gis", "GS_CreateGridCellFile");
        final JDialog wizard = dialog(Messages.getText("GridCellFileWizNameTitle"));
        // cells of 500 m in UTM zone 15N (WGS 84): the polygon of 2 km by 1 km (NAD 83) covers eight cells
        waitUntil(() -> combo(wizard, "UTM15N") != null && combo(wizard, Messages.getText("GridCellFileWizSpatial_Size_500")) != null);
        edt(() -> {
            combo(wizard, "UTM15N").setSelectedItem("UTM15N");
            combo(wizard, Messages.getText("GridCellFileWizSpatial_Size_500"))
                    .setSelectedItem(Messages.getText("GridCellFileWizSpatial_Size_500"));
        });
        press(wizard, Messages.getText("GridCellFileWizNext"));
        // Only the text field showing on the second page takes the .mod path.
        edt(() -> find(wizard, JTextField.class).stream().filter(JTextField::isShowing).findFirst().get().setText(mod.toString()));
        press(wizard, Messages.getText("GridCellFileWizFinish"));
        // the basin's terrain has no flow direction grid: the cells get no flow distances
        press(dialog("Flow Direction Error"), "OK");
        waitUntil(() -> !wizard.isShowing() && Files.isRegularFile(mod));
        // Only lines holding GridCell: are kept, one for each cell written.
        final List<String> written = Files.readAllLines(mod).stream().filter(l -> l.contains("GridCell:")).toList();
        assertTrue(written.size() >= 8, written.toString());
        // One cell line must match exactly. Its last figure 0.25 is a full 500 m by 500 m cell in
        // square kilometres.
        assertTrue(written.contains("     GridCell: 1001 8001 NaN 0.25"), written.toString());

        // GIS > Compute Grid Cells: the subbasin, gridded on that file, takes its cells
        final Subbasin upper = (Subbasin) basin.acquireModel().findElementByName("Upper");
        basin.release();
        // The subbasin is set to MOD_CLARK and given a file discretization on the .mod file just
        // written.
        upper.setTransformMethod(TransformMethod.MOD_CLARK);
        upper.setDiscretization(new FileDiscretizationBuilder().path(mod.toString()).build());
        click("MainFrame_Menu_Gis", "GS_ComputeGridCells");
        // The job is done when the window's cursor is back to default and the subbasin lists one
        // cell for each GridCell line.
        waitUntil(() -> frame.getCursor().getType() == Cursor.DEFAULT_CURSOR && upper.getSubbasinList().size() == written.size());
        // The cell areas add up to the polygon's 2 km by 1 km, which is 2.0 square kilometres.
        assertEquals(2.0, upper.getCells().stream().mapToDouble(GridCell::getArea).sum(), 1e-6);
        assertEquals(List.of(), errors);
    }

    @Test
    void computeGridCellsLaysTheStructuredGridOverTheSubbasin() throws Exception {
        final BasinModel3 basin = openPolygonBasin("Structured");
        final Subbasin upper = (Subbasin) basin.acquireModel().findElementByName("Upper");
        basin.release();
        upper.setTransformMethod(TransformMethod.MOD_CLARK);
        // the structured default of the subbasin editor: cells of 2 km in Albers (EPSG 5070) in the basin's data source
        upper.setDiscretization(Discretization.createDefault(upper, DiscretizationType.STRUCTURED));
        // The data source file is taken from the basin now, and the cells are looked for in it
        // below.
        final Path data = BasinFileLocator.getDataSourceFile(basin).toPath();
        click("MainFrame_Menu_Gis", "GS_ComputeGridCells");
        // the cells of the 2 km by 1 km polygon, written to the data source's discretization table
        waitUntil(() -> frame.getCursor().getType() == Cursor.DEFAULT_CURSOR && cellCount(data, "Upper") > 0);
        // The Albers cells are checked against the 2.0 square kilometre polygon with a looser
        // tolerance of 0.01.
        assertEquals(2.0, upper.getCells().stream().mapToDouble(GridCell::getArea).sum(), 0.01);
        assertEquals(List.of(), errors);
    }

    /** Basin Model Manager > Rename, then Copy, of a basin gridded Structured: each one's subbasin reads its own data source. */
    @Test
    void renamedAndCopiedStructuredBasinsNameTheirOwnDataSource() throws Exception {
        structuredBasin("Gridded");
        click("MainFrame_Menu_Components", "CM_Basin");
        final JDialog manager = dialog(Messages.getText("BMMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        renameIn(manager, "Gridded", "Regridded");
        // The selection is retried until the list shows the renamed basin.
        waitUntil(() -> {
            list.setSelectedValue("Regridded", true);
            return "Regridded".equals(list.getSelectedValue());
        });
        press(manager, Messages.getText("BMMD_Copy"));
        final JDialog copy = dialog(Messages.getText("CopyComp_Title_Basin"));
        waitUntil(() -> !find(copy, JTextField.class).isEmpty());
        edt(() -> find(copy, JTextField.class).get(0).setText("Recopied"));
        press(copy, Messages.getText("CopyComp_Copy"));
        waitUntil(() -> project.getBasinProxy("Recopied") != null);
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        // Each basin's file names its own .sqlite data source after its current name.
        assertTrue(read(dir.resolve("gis/Regridded.basin")).contains("File: Regridded.sqlite"));
        assertTrue(read(dir.resolve("gis/Recopied.basin")).contains("File: Recopied.sqlite"));
        assertEquals(List.of(), errors);
    }

    /** Basin Model Manager > Rename of a basin gridded Structured, saved and closed: its data source moves, no old-named one is made again. */
    @Test
    void closedStructuredBasinRenamedLeavesNoOldDataSource() throws Exception {
        final BasinModel3 basin = structuredBasin("Shut");
        // another basin chosen in the explorer: this one is closed, written to its file
        openBasin("Open");
        // The basin is first closed and its file written, naming Shut.sqlite.
        waitUntil(() -> !basin.isOpen() && read(dir.resolve("gis/Shut.basin")).contains("File: Shut.sqlite"));
        click("MainFrame_Menu_Components", "CM_Basin");
        final JDialog manager = dialog(Messages.getText("BMMD_Title"));
        renameIn(manager, "Shut", "Reshut");
        waitUntil(() -> project.getBasinProxy("Reshut") != null && !basin.isOpen());
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        // The cells move to Reshut.sqlite, and no Shut.sqlite is left behind or made again.
        assertTrue(cellCount(dir.resolve("gis/Reshut.sqlite"), "Upper") > 0);
        assertFalse(Files.exists(dir.resolve("gis/Shut.sqlite")));
        assertEquals(List.of(), errors);
    }

    /** A polygon basin whose subbasin Upper is gridded Structured, its cells computed (GIS > Compute Grid Cells). */
    private static BasinModel3 structuredBasin(String name) throws Exception {
        // Used by the rename and copy tests that need a gridded basin whose cells are already in
        // its data source.
        final BasinModel3 basin = openPolygonBasin(name);
        final Subbasin upper = (Subbasin) basin.acquireModel().findElementByName("Upper");
        basin.release();
        upper.setTransformMethod(TransformMethod.MOD_CLARK);
        upper.setDiscretization(Discretization.createDefault(upper, DiscretizationType.STRUCTURED));
        click("MainFrame_Menu_Gis", "GS_ComputeGridCells");
        // The method returns only once the data source holds cells for Upper, so callers can
        // rename or copy it straight away.
        waitUntil(() -> frame.getCursor().getType() == Cursor.DEFAULT_CURSOR
                && cellCount(BasinFileLocator.getDataSourceFile(basin).toPath(), "Upper") > 0);
        return basin;
    }

    /** Rename in the Basin Model Manager of one basin model to another name. */
    private static void renameIn(JDialog manager, String from, String to) throws Exception {
        // The basin is selected in the manager's list, scrolled into view.
        edt(() -> find(manager, JList.class).get(0).setSelectedValue(from, true));
        press(manager, Messages.getText("BMMD_Rename"));
        final JDialog rename = dialog(Messages.getText("RenameComp_Title_Basin"));
        waitUntil(() -> !find(rename, JTextField.class).isEmpty());
        edt(() -> find(rename, JTextField.class).get(0).setText(to));
        // The rename is not waited on here; each caller waits for the new name itself.
        press(rename, Messages.getText("RenameComp_Rename"));
    }

    /**
     * Counts the rows of the discretization table for one subbasin, so a return above 0 means
     * cells were written.
     */
    private static int cellCount(Path data, String subbasin) {
        final DataSource ds = ogr.Open(data.toString());
        try {
            final Layer layer = ds.GetLayer("discretization");
            // A data source without the table yet gives 0, so callers can keep polling.
            if (layer == null) {
                return 0;
            }
            // The subbasin name is put inside single quotes in the attribute filter.
            layer.SetAttributeFilter("subbasin = '" + subbasin + "'");
            return (int) layer.GetFeatureCount();
        } finally {
            // The data source is released in finally, after the count is read or when the table is
            // missing.
            ds.delete();
        }
    }

    @SuppressWarnings("unchecked")
    private static JComboBox<String> combo(JDialog dialog, String item) {
        // Returns the first combo whose model lists the item, or null, which lets waitUntil poll
        // until the wizard has filled its combos. Each model is cast to DefaultComboBoxModel.
        return find(dialog, JComboBox.class).stream()
                .filter(c -> ((javax.swing.DefaultComboBoxModel<?>) c.getModel()).getIndexOf(item) >= 0).findFirst().orElse(null);
    }

    private static void choose(Path file) throws Exception {
        final JFileChooser[] chooser = new JFileChooser[1];
        // The chooser is looked for inside any showing dialog among all windows, because the
        // caller does not know which dialog opens it.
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
            // approveSelection acts as the chooser's approve button, with the selected file set
            // just before.
            chooser[0].setSelectedFile(file.toFile());
            chooser[0].approveSelection();
        });
    }

    /** A basin in UTM zone 15N with the subbasin Upper on a polygon of 2 km by 1 km, chosen in the explorer. */
    private static BasinModel3 openPolygonBasin(String name) throws Exception {
        // This is a basin of one junction, already shown on the map.
        final BasinModel3 basin = openBasin(name);
        final Path shp = dir.resolve(name + ".shp");
        // The polygon covers 500000..502000 by 4000000..4001000, 2 km by 1 km, with its centre at
        // (501000, 4000500), where Upper is placed below.
        shapefile(shp, ogr.wkbPolygon, "Name", new String[] {"Upper",
            "POLYGON ((500000 4000000, 502000 4000000, 502000 4001000, 500000 4001000, 500000 4000000))"});
        final BasinModel2 model = basin.acquireModel();
        model.createElement("Upper", ElementType.SUBBASIN, 501000, 4000500, 501000, 4000500);
        // The coordinate system is set to EPSG 26915, the shapefile's system, before the
        // geometries are read.
        model.getSpatialProperties().setCoordinateSystem(epsg(26915).ExportToWkt());
        // Upper is tied to feature 0, the only feature shapefile wrote.
        BasinFileLocator.updateGeometriesFromFile(basin, shp.toFile(), ElementType.SUBBASIN, java.util.Map.of("Upper", 0L));
        basin.release();
        return basin;
    }

    /**
     * True while a dialog with exactly this title is showing.
     */
    private static boolean showing(String title) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new reference for the EPSG code each time it is called.
     */
    private static SpatialReference epsg(int code) {
        final SpatialReference srs = new SpatialReference();
        srs.ImportFromEPSG(code);
        return srs;
    }

    /** Where the element's icon stands once its geometry is read, null before. */
    private static List<Double> centre(BasinModel3 basin, String name) {
        final BasinModel2 model = basin.acquireModel();
        try {
            final var element = model.findElementByName(name);
            // A canvas x of 0 counts as not yet placed, so an element whose x really is 0 also
            // gives null. The georeference test relies on this when it puts Upper at 0, 0.
            return element == null || element.getLocation().getCanvasX() == 0 ? null
                    : List.of(element.getLocation().getCanvasX(), element.getLocation().getCanvasY());
        } finally {
            // The model is released in finally, so polling through waitUntil keeps the holds
            // balanced.
            basin.release();
        }
    }

    /** Goes through the three pages of the import/georeference wizard: element type, file, name field. */
    private static void finishFeatureWizard(JDialog wizard, String type, Path file, String field) throws Exception {
        // The type combo must exist and the wizard be shown before the type is picked.
        waitUntil(() -> !find(wizard, JComboBox.class).isEmpty() && wizard.isShowing());
        edt(() -> find(wizard, JComboBox.class).get(0).setSelectedItem(type));
        press(wizard, Messages.getString("GisFeatureWizNext"));
        // The test waits for the file page to be showing before typing the path.
        waitUntil(() -> find(wizard, JTextField.class).get(0).isShowing());
        edt(() -> find(wizard, JTextField.class).get(0).setText(file.toString()));
        press(wizard, Messages.getString("GisFeatureWizNext"));
        @SuppressWarnings("unchecked")
        final JList<String> fields = find(wizard, JList.class).get(0);
        // The field list is filled from the file, so the test waits until it has at least one
        // entry.
        waitUntil(() -> fields.isShowing() && fields.getModel().getSize() > 0);
        edt(() -> fields.setSelectedValue(field, false));
        press(wizard, Messages.getString("GisFeatureWizFinish"));
    }

    /** A shapefile in UTM zone 15N of one feature for each name and WKT geometry, its name in the given field. */
    static void shapefile(Path file, int type, String field, String[] features) {
        // All drivers are registered first, so the driver lookup by name works even when nothing
        // else has registered them yet.
        ogr.RegisterAll();
        final DataSource ds = ogr.GetDriverByName("ESRI Shapefile").CreateDataSource(file.toString());
        final SpatialReference srs = new SpatialReference();
        srs.ImportFromEPSG(26915);
        // The layer is named after the file without its .shp suffix. The ESRI Shapefile driver
        // also writes a .prj from srs.
        final Layer layer = ds.CreateLayer(file.getFileName().toString().replace(".shp", ""), srs, type);
        layer.CreateField(new FieldDefn(field, ogr.OFTString));
        // features holds a name then a WKT for each feature, so its length must be even; the loop
        // steps by two.
        for (int i = 0; i < features.length; i += 2) {
            final Feature feature = new Feature(layer.GetLayerDefn());
            feature.SetField(field, features[i]);
            feature.SetGeometry(Geometry.CreateFromWkt(features[i + 1]));
            layer.CreateFeature(feature);
            // The feature is freed after CreateFeature has written it.
            feature.delete();
        }
        // delete closes the data source and writes the files to disk, before any caller reads
        // them.
        ds.delete();
    }
}
