package hms.map;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.geo.BasinFileLocator;
import hms.gui.actions2.MainFrame;
import hms.gui.actions2.MainWindowDriver;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTree;

import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The GIS menu's jobs that read or write vector layers, rasters and coordinate systems through GDAL, run from the
 * main window on layers the test writes through GDAL/OGR (behind the terms dialog, never accepted).
 */
class GisMenuTest {

    private static MainFrame frame;
    private static BasinModel3 basin;
    private static Path dir;

    @BeforeAll
    static void open() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        frame = MainWindowDriver.start();
        dir = Files.createTempDirectory("hms-gis");
        final Project project = Hms.hmsEngine().createProject("Gis", dir.resolve("gis").toString(), "");
        basin = project.createNewBasin("Basin", "", true);
        final BasinModel2 model = basin.acquireModel();
        model.createElement("Outlet", ElementType.JUNCTION, 500000, 4000000, 500000, 4000000);
        basin.release();
        final JTree tree = frame.getExplorer().getProjectTree();
        waitUntil(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
                if ("Basin".equals(String.valueOf(tree.getPathForRow(row).getLastPathComponent()))) {
                    tree.setSelectionRow(row);
                    return true;
                }
            }
            return false;
        });
        waitUntil(() -> ProjectDataRegistry.getBasinRecord() == basin && frame.getMapPanel() != null
                && frame.getMapPanel().isShowing());
    }

    @AfterAll
    static void close() {
        MainWindowDriver.stop();
    }

    @Test
    void coordinateSystemSetFromAPrjFileIsTheBasinsAndTheMaps() throws Exception {
        final SpatialReference utm = new SpatialReference();
        utm.ImportFromEPSG(26915);
        final Path prj = dir.resolve("utm.prj");
        utm.MorphToESRI();
        Files.writeString(prj, utm.ExportToWkt());

        click("MainFrame_Menu_Gis", "GS_CoordinateSystem_L");
        final JDialog dialog = dialog(Messages.getText("CoordSys_Title") + " [Basin]");
        waitUntil(() -> !find(dialog, JTextArea.class).isEmpty());
        final JTextArea wkt = find(dialog, JTextArea.class).get(0);
        // Predefined: the standard hydrologic grid (Albers)
        press(dialog, Messages.getText("CoordSys_Predefined"));
        final JDialog predefined = dialog(Messages.getText("CoordSys_Predefined"));
        press(predefined, "OK");
        waitUntil(() -> wkt.getText().contains("Albers"));
        // Browse: the .prj file's system replaces it
        press(dialog, Messages.getText("CoordSys_Browse"));
        final JFileChooser[] chooser = new JFileChooser[1];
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
            chooser[0].setSelectedFile(prj.toFile());
            chooser[0].approveSelection();
        });
        waitUntil(() -> wkt.getText().contains("UTM") && !wkt.getText().contains("Albers"));
        press(dialog, Messages.getText("CoordSys_Set"));
        waitUntil(() -> !dialog.isShowing());

        final BasinModel2 model = basin.acquireModel();
        final String set = model.getSpatialProperties().getCoordinateSystem();
        basin.release();
        final SpatialReference stored = new SpatialReference(set);
        utm.MorphFromESRI();
        assertEquals(1, stored.IsSame(utm), set);
        assertTrue(BasinFileLocator.getDataSourceFile(basin).isFile());
        edt(() -> assertEquals(set, frame.getMapPanel().getCoordinateTransform().getTarget()));
        assertEquals(java.util.List.of(), errors);
    }
}
