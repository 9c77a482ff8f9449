/*
 * Checks GIS > Reverse on a three-element chain, Top into the reach Channel into Bottom, in a main
 * window started and stopped through MainWindowDriver. open() builds the chain and selects the
 * basin in the explorer; the single test selects the reach by clicking its middle and runs Reverse
 * from the menu. It then checks the reach's geometry and the downstream links of all three
 * elements, and that the driver recorded no errors.
 */
package hms.map;

import static hms.gui.actions2.MainWindowDriver.edt;
import static hms.gui.actions2.MainWindowDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.gui.actions2.MainFrame;
import hms.gui.actions2.MainWindowDriver;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JTree;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * GIS > Reverse turns the reach selected on the map around: it is drawn from its former downstream
 * end to its former upstream end, the element below it now flows into it and it flows into the
 * element that was above it (behind the terms dialog, never accepted).
 */
class ReverseReachTest {

    private static MainFrame frame;
    private static BasinModel3 basin;

    @BeforeAll
    static void open() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // The driver starts the main window, and stop() in close() shuts it down again.
        frame = MainWindowDriver.start();
        final Project project = Hms.hmsEngine().createProject("Reversed",
                Files.createTempDirectory("hms-reverse").resolve("reversed").toString(), "");
        basin = project.createNewBasin("Basin", "", true);
        // Top flows into the reach Channel, drawn from (100, 300) to (400, 300), which flows into Bottom
        final BasinModel2 model = basin.acquireModel();
        // Each createElement takes the element's own location first (for a reach, its downstream
        // end) and then its from point; Channel's outlet is at Bottom (400, 300) and its from
        // point at Top (100, 300).
        model.createElement("Top", ElementType.JUNCTION, 100, 300, 100, 300);
        model.createElement("Channel", ElementType.REACH, 400, 300, 100, 300);
        model.createElement("Bottom", ElementType.JUNCTION, 400, 300, 400, 300);
        // The links Top to Channel and Channel to Bottom are set on the one model obtained above,
        // which is released once afterwards.
        model.findElementByName("Top").setDownstream(model.findElementByName("Channel"), true);
        model.findElementByName("Channel").setDownstream(model.findElementByName("Bottom"), true);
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
        // The map must show this basin with a valid world rectangle before modelToScreen gives
        // usable pixels.
        waitUntil(() -> ProjectDataRegistry.getBasinRecord() == basin && frame.getMapPanel() != null
                && frame.getMapPanel().isShowing() && frame.getMapPanel().getMapView().getWorldRect().isValid());
    }

    @AfterAll
    static void close() {
        MainWindowDriver.stop();
    }

    @Test
    void reverseTurnsTheSelectedReachAround() throws Exception {
        final MapPanel map = frame.getMapPanel();
        edt(() -> frame.selectMapTool(0));
        // (250, 300) is halfway along Channel, away from both junctions, so the click hits only
        // the reach.
        final Point middle = map.modelToScreen(250, 300, null);
        edt(() -> {
            // Press, release and click with button 1 select the element under the pointer using
            // selection tool 0.
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                    middle.x, middle.y, 1, false, MouseEvent.BUTTON1));
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                    middle.x, middle.y, 1, false, MouseEvent.BUTTON1));
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    middle.x, middle.y, 1, false, MouseEvent.BUTTON1));
        });
        waitUntil(() -> Arrays.asList(ProjectDataRegistry.getSelectedNames()).equals(java.util.List.of("Channel")));
        // Menu and item are given by their message keys, and the driver looks up their text.
        MainWindowDriver.click("MainFrame_Menu_Gis", "GS_Reverse_L");
        final BasinElement2 channel = basin.acquireModel().findElementByName("Channel");
        basin.release();
        // The from point moving from 100 to 400 shows the reversal was done; the outlet is then
        // expected at 100, on Top.
        waitUntil(() -> channel.getLocation().getFromCanvasX() == 400);
        assertEquals(100, channel.getLocation().getCanvasX(), 1e-6);
        // Channel now drains into Top, Bottom into Channel, and Top into nothing.
        assertEquals("Top", channel.getDownstream().getName());
        final BasinElement2 bottom = basin.acquireModel().findElementByName("Bottom");
        final BasinElement2 top = basin.acquireModel().findElementByName("Top");
        basin.release();
        basin.release();
        assertEquals("Channel", bottom.getDownstream().getName());
        assertNull(top.getDownstream());
        // The driver collects errors reported while the window ran; the failure message lists
        // them.
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors.toString());
    }
}
