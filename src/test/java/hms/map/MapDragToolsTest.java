/*
 * Drives the running main window with synthetic mouse events and menu clicks on the basin map,
 * then checks the basin model and the painted map for the result. One project and one basin,
 * holding four elements at known canvas points, are made before any test, and every test shares
 * the fields that hold them. The helpers turn canvas points into screen points, so each test
 * expects that basin's map to be showing, and tests that switch to another basin switch back at
 * their end. Test methods run in name order, and some depend on it: the copy test expects three
 * junctions, so it must run before the junction tool adds one, and the connection test clicks
 * North where it was made, before the pointer test moves it.
 */
package hms.map;

import static hms.gui.actions2.MainWindowDriver.dialog;
import static hms.gui.actions2.MainWindowDriver.edt;
import static hms.gui.actions2.MainWindowDriver.find;
import static hms.gui.actions2.MainWindowDriver.press;
import static hms.gui.actions2.MainWindowDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.map.WorldRect;

import hms.Hms;
import hms.Messages;
import hms.gui.actions2.MainFrame;
import hms.gui.actions2.MainWindowDriver;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Diversion;
import hms.model.basin.layer.BasinInfo;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Tools of the basin map: the pointer tool moves the element or break point dragged to where the
 * mouse is released; the zoom tool shows the rectangle dragged; the element menu of a diversion
 * sends its diverted flow to the element clicked next; an element copied from its menu is pasted
 * where the map menu was opened, one cut pasted back under its own name; a connected element's menu deletes its connection; an element renamed is labelled by its new name; a junction placed with its tool is drawn at once (behind the terms dialog, never accepted).
 */
@TestMethodOrder(MethodOrderer.MethodName.class) // the zoom tool's test, last, leaves the view zoomed in
class MapDragToolsTest {

    /**
     * The main window, started once for all tests; every test reaches the map through it.
     */
    private static MainFrame frame;
    /**
     * The one project, in a new temporary folder, to which every basin in these tests is added.
     */
    private static Project project;
    /**
     * The basin the helpers read and the tests expect to be showing: junctions West at canvas
     * (0,0) and East at (1000,500), subbasin North at (500,250) and diversion Fork at (800,400).
     */
    private static BasinModel3 basin;

    @BeforeAll
    static void open() throws Exception {
        // Without a display the whole class is skipped rather than failed, since every test
        // dispatches events to a showing map.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        frame = MainWindowDriver.start();
        project = Hms.hmsEngine().createProject("Dragged",
                Files.createTempDirectory("hms-drag").resolve("dragged").toString(), "");
        basin = project.createNewBasin("Basin", "", true);
        basin.acquireModel().createElement("West", ElementType.JUNCTION, 0, 0, 0, 0);
        basin.acquireModel().createElement("East", ElementType.JUNCTION, 1000, 500, 1000, 500);
        basin.acquireModel().createElement("North", ElementType.SUBBASIN, 500, 250, 500, 250);
        basin.acquireModel().createElement("Fork", ElementType.DIVERSION, 800, 400, 800, 400);
        for (int i = 0; i < 4; i++) {
            basin.release();
        }
        // Selected only after the four elements exist, so the map opens on their extent.
        select(basin);
    }

    /** The basin chosen in the explorer, its map showing. */
    private static void select(BasinModel3 chosen) throws Exception {
        // The scan returns false until a matching row exists; each expandRow adds that row's
        // children to getRowCount, so the same pass goes on to reach them.
        final JTree tree = frame.getExplorer().getProjectTree();
        waitUntil(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
                // Matched against the row's last path component as text, so the basin name must
                // equal that node's string form.
                if (chosen.getNameSync().equals(String.valueOf(tree.getPathForRow(row).getLastPathComponent()))) {
                    tree.setSelectionRow(row);
                    return true;
                }
            }
            return false;
        });
        // Selecting the row is not enough: the wait also needs the registry to hold this basin and
        // the map to show it with a valid world rectangle before the tests turn canvas points into
        // screen points.
        waitUntil(() -> ProjectDataRegistry.getBasinRecord() == chosen && frame.getMapPanel() != null
                && frame.getMapPanel().isShowing() && chosen.getNameSync().equals(frame.getMapPanel().getBasinName())
                && frame.getMapPanel().getMapView().getWorldRect().isValid());
    }

    @Test
    void elementToolsDrawOnTheMapOfANewBasin() throws Exception {
        // a new basin has no elements to give its map an extent: the tools still place them where clicked
        final BasinModel3 fresh = project.createNewBasin("Fresh", "", true);
        fresh.release();
        select(fresh);
        final MapPanel map = frame.getMapPanel();
        // The tool chosen here is the one whose click opens the subbasin dialog that is awaited
        // below.
        edt(() -> frame.selectMapTool(3));
        // A third of the way across and down, inside the panel whatever its size; the reach later
        // runs from here to the point two thirds across.
        final Point at = new Point(map.getWidth() / 3, map.getHeight() / 3);
        edt(() -> {
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_PRESSED, at, 0));
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_RELEASED, at, 0));
        });
        // The dialog is pressed only once its text field exists.
        final JDialog subbasin = dialog(Messages.getText("NewElement_Title_Subbasin"));
        waitUntil(() -> !find(subbasin, JTextField.class).isEmpty());
        press(subbasin, Messages.getText("NewElement_Create"));
        // the reach tool: a click, the line drawn to the mouse, a second click
        edt(() -> frame.selectMapTool(4));
        final Point to = new Point(2 * map.getWidth() / 3, 2 * map.getHeight() / 3);
        edt(() -> {
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_PRESSED, at, 0));
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_RELEASED, at, 0));
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_MOVED, new Point(at.x + 20, at.y + 10), 0));
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_PRESSED, to, 0));
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_RELEASED, to, 0));
        });
        final JDialog reach = dialog(Messages.getText("NewElement_Title_Reach"));
        waitUntil(() -> !find(reach, JTextField.class).isEmpty());
        press(reach, Messages.getText("NewElement_Create"));
        // A two-slot array carries the found elements out of the lambda, which cannot assign to
        // the method's locals.
        final BasinElement2[] made = new BasinElement2[2];
        waitUntil(() -> {
            final hms.model.basin.BasinModel2 model = fresh.acquireModel();
            // The default names, since neither dialog's name field was changed.
            made[0] = model.findElementByName("Subbasin-1");
            made[1] = model.findElementByName("Reach-1");
            // Released on every attempt, whether or not both elements are found yet.
            fresh.release();
            return made[0] != null && made[1] != null;
        });
        // drawn again, the map shows both where they were clicked
        MainWindowDriver.click("MainFrame_Menu_View", "MainFrame_Menu_Refresh");
        edt(() -> {
            // The subbasin must sit exactly at the canvas point under the click, and the subbasin
            // and both ends of the reach must lie inside the refreshed view.
            final WorldRect shown = map.getMapView().getWorldRect();
            final Point2D placed = map.toViewPoint(at.x, at.y, (Point2D) null);
            assertEquals(placed.getX(), made[0].getLocation().getCanvasX(), 1e-6);
            assertEquals(placed.getY(), made[0].getLocation().getCanvasY(), 1e-6);
            for (double[] p : new double[][] {{made[0].getLocation().getCanvasX(), made[0].getLocation().getCanvasY()},
                {made[1].getLocation().getFromCanvasX(), made[1].getLocation().getFromCanvasY()},
                {made[1].getLocation().getCanvasX(), made[1].getLocation().getCanvasY()}}) {
                assertTrue(shown.contains(new hec.map.WorldPt(p[0], p[1])), shown + " " + p[0] + "," + p[1]);
            }
        });
        // Back to the shared basin so later tests find its map showing.
        select(basin);
    }

    @AfterAll
    static void close() {
        MainWindowDriver.stop();
    }

    @Test
    void pointerToolMovesTheElementDraggedToWhereTheMouseIsReleased() throws Exception {
        final MapPanel map = frame.getMapPanel();
        edt(() -> frame.selectMapTool(0));
        // North's canvas point (500,250) on screen; the drag ends 60 pixels right of it and 40
        // below.
        final Point from = map.modelToScreen(500, 250, null);
        final Point to = new Point(from.x + 60, from.y + 40);
        drag(map, from, to);
        // Where the release falls in canvas coordinates; North must end exactly there.
        final Point2D target = map.toViewPoint(to.x, to.y, (Point2D) null);
        final BasinElement2 north = element("North");
        // Waits on x only, then checks y once. The last check ties the direction: moving right
        // raises canvas x above 500, and moving down lowers canvas y below 250, so screen y and
        // canvas y run opposite ways.
        waitUntil(() -> Math.abs(north.getLocation().getCanvasX() - target.getX()) < 1e-6);
        assertEquals(target.getY(), north.getLocation().getCanvasY(), 1e-6);
        assertTrue(target.getX() > 500 && target.getY() < 250, target.toString());
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors.toString());
    }

    @Test
    void breakPointToolPlacesABreakPointThatThePointerToolMoves() throws Exception {
        final MapPanel map = frame.getMapPanel();
        edt(() -> frame.selectMapTool(10));
        // Canvas (200,100), where the click opens the break point dialog.
        final Point at = map.modelToScreen(200, 100, null);
        edt(() -> {
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_PRESSED, at, 0));
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_RELEASED, at, 0));
        });
        final JDialog dialog = dialog(Messages.getText("NewElement_Title_Breakpoint"));
        waitUntil(() -> !find(dialog, JTextField.class).isEmpty());
        // Typed before Create so the break point takes this name, which is checked below.
        edt(() -> find(dialog, JTextField.class).get(0).setText("Gage Site"));
        press(dialog, Messages.getText("NewElement_Create"));
        // The basin starts with no break points, so a list of one holds the new point, which must
        // sit at the canvas point of the click.
        waitUntil(() -> breakPoints().size() == 1);
        final Point2D placed = map.toViewPoint(at.x, at.y, (Point2D) null);
        assertEquals("Gage Site", breakPoints().get(0).getName());
        assertEquals(placed.getX(), breakPoints().get(0).getX(), 1e-6);
        assertEquals(placed.getY(), breakPoints().get(0).getY(), 1e-6);

        edt(() -> frame.selectMapTool(0));
        // The pointer tool then drags the break point from its own screen point to 50 pixels left
        // and 30 down; the break point must follow to the release point.
        final Point to = new Point(at.x - 50, at.y + 30);
        drag(map, at, to);
        final Point2D target = map.toViewPoint(to.x, to.y, (Point2D) null);
        waitUntil(() -> Math.abs(breakPoints().get(0).getX() - target.getX()) < 1e-6);
        assertEquals(target.getY(), breakPoints().get(0).getY(), 1e-6);
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors.toString());
    }

    @Test
    void reachToolDrawsAReachFromTheFirstPointClickedToTheSecond() throws Exception {
        final MapPanel map = frame.getMapPanel();
        edt(() -> frame.selectMapTool(4));
        // The first click, at canvas (100,450), sets the reach's upstream end, and the second, at
        // (350,300), sets its downstream end.
        final Point upstream = map.modelToScreen(100, 450, null);
        final Point downstream = map.modelToScreen(350, 300, null);
        for (Point p : List.of(upstream, downstream)) {
            edt(() -> {
                map.dispatchEvent(mouse(map, MouseEvent.MOUSE_PRESSED, p, 0));
                map.dispatchEvent(mouse(map, MouseEvent.MOUSE_RELEASED, p, 0));
            });
        }
        final JDialog dialog = dialog(Messages.getText("NewElement_Title_Reach"));
        waitUntil(() -> !find(dialog, JTextField.class).isEmpty());
        press(dialog, Messages.getText("NewElement_Create"));
        // the reach is added to the basin before its ends are placed
        waitUntil(() -> element("Reach-1") != null && element("Reach-1").getLocation().getFromCanvasX() != 0);
        final BasinElement2 reach = element("Reach-1");
        final Point2D from = map.toViewPoint(upstream.x, upstream.y, (Point2D) null);
        final Point2D to = map.toViewPoint(downstream.x, downstream.y, (Point2D) null);
        assertEquals(from.getX(), reach.getLocation().getFromCanvasX(), 1e-6);
        assertEquals(from.getY(), reach.getLocation().getFromCanvasY(), 1e-6);
        assertEquals(to.getX(), reach.getLocation().getCanvasX(), 1e-6);
        assertEquals(to.getY(), reach.getLocation().getCanvasY(), 1e-6);
    }

    @Test
    void zoomToolShowsTheRectangleDragged() throws Exception {
        final MapPanel map = frame.getMapPanel();
        edt(() -> frame.selectMapTool(2));
        // The corners (100,400) and (400,100) drag out a 300 by 300 canvas square.
        final Point from = map.modelToScreen(100, 400, null);
        final Point to = map.modelToScreen(400, 100, null);
        drag(map, from, to);
        // West and East lie 1000 units apart east to west, so a view under 600 wide no longer
        // holds them both, which shows the zoom took place.
        waitUntil(() -> map.getMapView().getWorldRect().width() < 600);
        final WorldRect shown = map.getMapView().getWorldRect();
        // Five pixels' worth of canvas units if the square filled the width: on a 600-pixel map
        // that is 300/600*5 = 2.5. The view may show more than the square, as its shape can
        // differ, but each edge may fall inside the square by no more than this.
        final double tolerance = 300.0 / map.getWidth() * 5;
        assertTrue(shown.w <= 100 + tolerance && shown.e >= 400 - tolerance && shown.s <= 100 + tolerance
                && shown.n >= 400 - tolerance, shown.toString());
        assertTrue(shown.width() < 600 && shown.height() < 600, shown.toString());
    }

    @Test
    void elementMenuSendsTheDivertedFlowToTheElementClickedNextAndRemovesIt() throws Exception {
        final MapPanel map = frame.getMapPanel();
        edt(() -> frame.selectMapTool(0));
        final Diversion fork = (Diversion) element("Fork");
        // Fork's menu starts the choice of target; the next left click, on East at (1000,500),
        // picks it.
        popupItem(map, map.modelToScreen(800, 400, null), "diverted_to");
        final Point east = map.modelToScreen(1000, 500, null);
        edt(() -> {
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_PRESSED, east, 0));
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_RELEASED, east, 0));
        });
        waitUntil(() -> fork.getDivertToPlan() != null);
        // The target is held as a plan named after the element that was clicked.
        assertEquals("East", fork.getDivertToPlan().getName());
        // The same menu's other item clears the target again, leaving Fork as it started.
        popupItem(map, map.modelToScreen(800, 400, null), "remove_diverted");
        waitUntil(() -> fork.getDivertToPlan() == null);
    }

    /** A connected element's menu offers Delete Connection, which disconnects it (it offered Connect Downstream). */
    @Test
    void elementMenuDeletesTheConnectionOfAConnectedElement() throws Exception {
        final MapPanel map = frame.getMapPanel();
        edt(() -> frame.selectMapTool(0));
        final BasinElement2 north = element("North");
        // Connected straight through the model rather than the map, so only the menu's deletion is
        // tested.
        north.setDownstream(element("West"), true);
        popupItem(map, map.modelToScreen(500, 250, null), "delete_connection");
        waitUntil(() -> north.getDownstream() == null);
        assertTrue(MainWindowDriver.errors.isEmpty(), MainWindowDriver.errors.toString());
    }

    @Test
    void elementMenuCopiesAnElementThatTheMapMenuPastesWhereClicked() throws Exception {
        final MapPanel map = frame.getMapPanel();
        edt(() -> frame.selectMapTool(0));
        // Copies West from its place at canvas (0,0).
        popupItem(map, map.modelToScreen(0, 0, null), "copy_elements");
        final Point at = map.modelToScreen(300, 450, null);
        // The map menu opened at (300,450) pastes there.
        popupItem(map, at, "paste_elements");
        final Point2D placed = map.toViewPoint(at.x, at.y, (Point2D) null);
        // West and East plus the copy; the junction tool test sorts later by name, so no fourth
        // junction exists yet.
        waitUntil(() -> junctions().size() == 3);
        // The copy is whichever junction is named neither West nor East, so its given name is not
        // assumed.
        final BasinElement2 copy = junctions().stream().filter(e -> !List.of("West", "East").contains(e.getName()))
                .findFirst().get();
        assertEquals(placed.getX(), copy.getLocation().getCanvasX(), 1e-6);
        assertEquals(placed.getY(), copy.getLocation().getCanvasY(), 1e-6);
    }

    @Test
    void junctionToolDrawsTheJunctionWithoutReopeningTheMap() throws Exception {
        final MapPanel map = frame.getMapPanel();
        // Read rather than assumed, since the copy test has already added a junction.
        final int count = junctions().size();
        final Point at = map.modelToScreen(600, 100, null);
        // nothing beside the point yet (the map painted on the event thread, where waitUntil asks)
        waitUntil(() -> darkBeside(map, at) == 0);
        edt(() -> frame.selectMapTool(6));
        edt(() -> {
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_PRESSED, at, 0));
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_RELEASED, at, 0));
        });
        final JDialog dialog = dialog(Messages.getText("NewElement_Title_Junction"));
        waitUntil(() -> !find(dialog, JTextField.class).isEmpty());
        press(dialog, Messages.getText("NewElement_Create"));
        waitUntil(() -> junctions().size() == count + 1);
        // the map drawn again shows the new junction's name beside it (it was looked up in a stale name cache)
        waitUntil(() -> darkBeside(map, at) > 0);
    }

    @Test
    void elementMenuCutsAnElementThatTheMapMenuPastesWhereClicked() throws Exception {
        // A basin of its own, so the cut leaves the shared one alone: a junction at (0,0) and a
        // sink at (1000,500).
        final BasinModel3 cut = project.createNewBasin("Cut", "", true);
        cut.acquireModel().createElement("Upper", ElementType.JUNCTION, 0, 0, 0, 0);
        cut.acquireModel().createElement("Outlet", ElementType.SINK, 1000, 500, 1000, 500);
        for (int i = 0; i < 3; i++) {
            cut.release();
        }
        select(cut);
        final MapPanel map = frame.getMapPanel();
        edt(() -> frame.selectMapTool(0));
        popupItem(map, map.modelToScreen(1000, 500, null), "cut_elements");
        // Cutting asks for confirmation in a dialog titled Cut; Yes is pressed by the look and
        // feel's own yes text.
        press(dialog("Cut"), javax.swing.UIManager.getString("OptionPane.yesButtonText"));
        // Kept acquired through the waits and checks below, and released once they are done.
        final hms.model.basin.BasinModel2 model = cut.acquireModel();
        waitUntil(() -> model.findElementByName("Outlet") == null);
        final Point at = map.modelToScreen(500, 250, null);
        // Pasted at canvas (500,250); the one sink must come back as Outlet, at the click.
        popupItem(map, at, "paste_elements");
        final Point2D placed = map.toViewPoint(at.x, at.y, (Point2D) null);
        waitUntil(() -> model.getElementsOfType(ElementType.SINK).size() == 1);
        final BasinElement2 pasted = model.getElementsOfType(ElementType.SINK).get(0);
        assertEquals("Outlet", pasted.getName());
        assertEquals(placed.getX(), pasted.getLocation().getCanvasX(), 1e-6);
        assertEquals(placed.getY(), pasted.getLocation().getCanvasY(), 1e-6);
        cut.release();
        select(basin);
    }

    /** An element renamed in the element name editor is labelled on the map by its new name (its old label stayed). */
    @Test
    void elementRenamedInTheNameEditorIsLabelledByItsNewNameOnTheMap() throws Exception {
        final BasinModel3 renamed = project.createNewBasin("Renamed", "", true);
        renamed.acquireModel().createElement("J", ElementType.JUNCTION, 0, 0, 0, 0);
        renamed.acquireModel().createElement("Outlet", ElementType.SINK, 1000, 500, 1000, 500);
        for (int i = 0; i < 3; i++) {
            renamed.release();
        }
        select(renamed);
        final MapPanel map = frame.getMapPanel();
        // J sits at canvas (0,0); its label lies to the right of that point.
        final Point at = map.modelToScreen(0, 0, null);
        final int[] before = new int[1];
        // Waits until J's one-letter label shows, and keeps its dark pixel count.
        waitUntil(() -> (before[0] = darkBeside(map, at)) > 0);
        // Opens the name editor from the Components menu; its title ends with the basin name in
        // brackets.
        MainWindowDriver.click("MainFrame_Menu_Components", "ED_Name_L");
        final JDialog editor = dialog(Messages.getText("RenameElementEditor_Title") + " [Renamed]");
        waitUntil(() -> !find(editor, javax.swing.JTable.class).isEmpty());
        edt(() -> {
            final javax.swing.table.TableModel table = find(editor, javax.swing.JTable.class).get(0).getModel();
            for (int row = 0; row < table.getRowCount(); row++) {
                // Column 0 holds the current name and column 3 the new one; only J's row changes.
                if ("J".equals(table.getValueAt(row, 0).toString())) {
                    table.setValueAt("Junction West", row, 3);
                }
            }
        });
        press(editor, Messages.getText("RenameElementEditor_OK"));
        // Renamed in the model first; the map must then follow.
        waitUntil(() -> renamed.acquireModel().findElementByName("Junction West") != null);
        renamed.release();
        // Junction West has 13 characters against J's one, so once the map uses the new name its
        // label darkens the region more than twice as much.
        waitUntil(() -> darkBeside(map, at) > 2 * before[0]);
        select(basin);
    }

    /** The dark pixels of the map as painted now, in the label's place right of the point. */
    private static int darkBeside(MapPanel map, Point at) {
        // Paints the map into an image of the panel's size, so the count reflects the current
        // paint rather than what is on screen.
        final java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(map.getWidth(), map.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        final java.awt.Graphics2D g = image.createGraphics();
        map.paint(g);
        g.dispose();
        int dark = 0;
        // The region runs from 25 pixels above the point to 10 below it and 90 to its right,
        // clipped only at the image's right edge.
        for (int y = at.y - 25; y < at.y + 10; y++) {
            for (int x = at.x; x < Math.min(at.x + 90, image.getWidth()); x++) {
                // Masking with 0x808080 keeps the top bit of red, green and blue; a pixel counts
                // only if all three are below 128, so 0x7F7F7F counts and 0x808080 does not.
                dark += (image.getRGB(x, y) & 0x808080) == 0 ? 1 : 0;
            }
        }
        return dark;
    }

    /** Right-clicks the map at the point and picks the element menu's item of that command. */
    private static void popupItem(MapPanel map, Point at, String command) throws Exception {
        edt(() -> {
            // Both the press and the release use the right button and are marked as the popup
            // trigger, so the menu opens on whichever of them the look and feel uses.
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, at.x, at.y,
                    1, true, MouseEvent.BUTTON3));
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, at.x, at.y,
                    1, true, MouseEvent.BUTTON3));
        });
        final JMenuItem[] item = new JMenuItem[1];
        // Searches every window for a showing item with this action command, since the menu may
        // sit in a window of its own.
        waitUntil(() -> (item[0] = List.of(Window.getWindows()).stream().flatMap(w -> find(w, JMenuItem.class).stream())
                .filter(i -> command.equals(i.getActionCommand()) && i.isShowing()).findFirst().orElse(null)) != null);
        // Run later on the event thread, so this call returns at once even if the item opens a
        // modal dialog, which the test then presses.
        javax.swing.SwingUtilities.invokeLater(item[0]::doClick); // a confirm dialog may follow
    }

    private static BasinElement2 element(String name) {
        // Looks the name up in the shared basin and releases the model before returning; the
        // result is null when no element has that name.
        final BasinElement2 element = basin.acquireModel().findElementByName(name);
        basin.release();
        return element;
    }

    private static List<BasinElement2> junctions() {
        final List<BasinElement2> junctions = basin.acquireModel().getElementsOfType(ElementType.JUNCTION);
        basin.release();
        return junctions;
    }

    private static List<BasinInfo> breakPoints() {
        // The break points of the shared basin's extent, read while the model is held.
        final List<BasinInfo> points = basin.acquireModel().getBasinExtent().copyBreakPoints();
        basin.release();
        return points;
    }

    private static void drag(MapPanel map, Point from, Point to) throws Exception {
        // Press, a drag to the midpoint, a drag to the end, then release, all in one task; from
        // (100,100) to (160,140) the drag passes (130,120). Only the drags carry the button-down
        // mask.
        edt(() -> {
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_PRESSED, from, 0));
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_DRAGGED, new Point((from.x + to.x) / 2, (from.y + to.y) / 2),
                    MouseEvent.BUTTON1_DOWN_MASK));
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_DRAGGED, to, MouseEvent.BUTTON1_DOWN_MASK));
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_RELEASED, to, 0));
        });
    }

    private static MouseEvent mouse(MapPanel map, int id, Point p, int modifiers) {
        // A left-button event with one click and no popup trigger; the caller passes the
        // button-down mask for drags and 0 otherwise.
        return new MouseEvent(map, id, System.currentTimeMillis(), modifiers, p.x, p.y, 1, false, MouseEvent.BUTTON1);
    }
}
