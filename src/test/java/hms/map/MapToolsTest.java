/*
 * Drives one shared main window and one project through the basin map's tools, as a user would. A
 * single basin of five elements, two of them gridded on a grid cell file, is built once in open()
 * and chosen in the explorer. Every test then works on that same map, basin and file, so state
 * left by one test (tool, zoom, layer visibility, new elements) is seen by the next. Each test
 * sets the tool or zoom it relies on itself. Mouse, key and window events are dispatched straight
 * to the components on the event thread. waitFor polls the model or the screen until the result
 * shows.
 */
package hms.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.map.WorldPt;
import hec.map.WorldRect;

import app.grid.GridCell;

import hms.ErrorProcessor;
import hms.geo.TerrainLayer;
import hms.Hms;
import hms.Messages;
import hms.gui.actions2.MainFrame;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.FileDiscretizationBuilder;
import hms.model.basin.layer.BasinLayers;
import hms.model.basin.layer.ElementGroup;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The basin map of the main window: the basin chosen in the explorer opens in a map frame; the
 * toolbar's element tool draws an element where the map is clicked; the View menu zooms, the pan
 * tool moves the view, Zoom To Selection shows the element selected; GIS > Coordinate System opens
 * the basin's system; the element menu connects an element downstream; an arrow key moves the
 * selected reach's free end; a layer hidden in the map
 * layers dialog is saved with the basin; GIS > Compute Grid Cells builds the cells of the gridded
 * subbasins from their grid cell file (behind the terms dialog, never accepted).
 */
class MapToolsTest {

    private static MainFrame frame;
    private static BasinModel3 basin;
    private static Path dir;

    @BeforeAll
    static void open() throws Exception {
        // Without a screen no window can open, so the whole class is skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Points the home directory at a fresh temporary folder, so whatever the application reads
        // or writes under it starts empty for this run.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        // The interface must come up before the main frame can be fetched on the next line.
        assertTrue(Hms.launchInterface(true));
        frame = Hms.hmsFrame();
        dir = Files.createTempDirectory("hms-map").resolve("mapped");
        final Project project = Hms.hmsEngine().createProject("Mapped", dir.toString(), "");
        project.createNewMet("Met", "", false);
        basin = project.createNewBasin("Basin", "", true);
        // elements already on the schematic span the map: junctions west-south (0, 0) and east-north
        // (1000, 500), subbasins at (300, 400) and (500, 250), a reach from (700, 100) to (900, 100)
        basin.acquireModel().createElement("West", ElementType.JUNCTION, 0, 0, 0, 0);
        // In each createElement call the first coordinate pair is the element's own location (a
        // reach's downstream end) and the second its "from" point; for a junction or subbasin both
        // are the same.
        basin.acquireModel().createElement("East", ElementType.JUNCTION, 1000, 500, 1000, 500);
        basin.acquireModel().createElement("Dry", ElementType.SUBBASIN, 300, 400, 300, 400);
        basin.acquireModel().createElement("North", ElementType.SUBBASIN, 500, 250, 500, 250);
        basin.acquireModel().createElement("Channel", ElementType.REACH, 900, 100, 700, 100);
        // Dry and North are gridded (ModClark) on the grid cell file cells.mod, which holds North's three cells
        final Path cells = dir.resolve("cells.mod");
        // Only North has a block in this file. Dry has none, and the Other block names no element
        // of the basin; the compute test later relies on Dry being absent.
        Files.writeString(cells, "Parameter Order: Xcoord Ycoord TravelLength Area\nEnd:\n\n"
                + "Subbasin: North\n     GridCell: 633 189 91.94 3.82\n     GridCell: 634 189 90.13 4.00\n"
                + "     GridCell: 635 190 88.41 2.18\nEnd:\n\nSubbasin: Other\n     GridCell: 700 200 10.00 1.00\nEnd:\n");
        // Each pass takes the model, changes one subbasin and gives the model back, so acquires
        // and releases stay paired.
        for (String name : List.of("Dry", "North")) {
            final Subbasin gridded = (Subbasin) basin.acquireModel().findElementByName(name);
            gridded.setTransformMethod(TransformMethod.MOD_CLARK);
            gridded.setDiscretization(new FileDiscretizationBuilder().path(cells.toString()).build());
            gridded.setArea("10.0");
            basin.release();
        }
        // Balances the five acquireModel calls of the createElement lines above, none of which
        // released the model.
        for (int i = 0; i < 5; i++) {
            basin.release();
        }
        // the basin model chosen in the explorer's tree
        final JTree tree = frame.getExplorer().getProjectTree();
        // Rows are expanded as the loop reaches them, which raises getRowCount, so children of a
        // newly opened node are visited in the same pass until the Basin node is found and
        // selected.
        waitFor(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
                if ("Basin".equals(String.valueOf(tree.getPathForRow(row).getLastPathComponent()))) {
                    tree.setSelectionRow(row);
                    return true;
                }
            }
            return false;
        });
        // Waits in order: first the registry takes this basin, then its map panel shows, then the
        // view has a valid world rectangle, which every pixel-to-world conversion in the tests
        // needs.
        waitFor(() -> ProjectDataRegistry.getBasinRecord() == basin);
        waitFor(() -> frame.getMapPanel() != null && frame.getMapPanel().isShowing());
        waitFor(() -> frame.getMapPanel().getMapView().getWorldRect().isValid());
    }

    @AfterAll
    static void close() {
        Hms.shutdownInterface();
        Hms.shutdownEngine();
    }

    @Test
    void elementToolDrawsWhereClickedZoomAndPanMoveTheView() throws Exception {
        final MapPanel map = frame.getMapPanel();
        assertEquals("Basin", map.getBasinName());

        // subbasin tool of the toolbar, then a click on the map
        final AbstractButton tool = button(frame, Messages.getMessage("MainFrame_Subbasin_TT"));
        waitFor(tool::isEnabled);
        SwingUtilities.invokeAndWait(tool::doClick);
        assertTrue(map.getMouseHandler() instanceof ElementCreateMouseAdapter);
        final WorldRect view = new WorldRect(map.getMapView().getWorldRect());
        // The view must hold the whole schematic, 0 to 1000 east and 0 to 500 north, before any
        // pixel is turned into world units.
        assertTrue(view.w <= 0 && view.e >= 1000 && view.s <= 0 && view.n >= 500, view.toString());
        // World units per pixel across; the next line asserts that the vertical scale is the same,
        // so one factor converts both axes.
        final double perPixel = view.width() / map.getWidth();
        assertEquals(perPixel, view.height() / map.getHeight(), perPixel * 1e-6);
        // Pixel (120, 90) lies at world (w + 120 × perPixel, n − 90 × perPixel), because screen y
        // grows downward while north grows upward. With w = −100, n = 600 and perPixel = 2, that
        // is (140, 420).
        click(map, 120, 90);
        final JDialog dialog = waitForDialog(Messages.getText("NewElement_Title_Subbasin"));
        waitFor(() -> !find(dialog, JTextField.class).isEmpty());
        final JTextField name = find(dialog, JTextField.class).get(0);
        final JButton create = find(dialog, JButton.class).stream()
                .filter(b -> Messages.getText("NewElement_Create").equals(b.getText())).findFirst().get();
        // the name offered is the type's first free one; a name in use or no name cannot be created
        assertEquals("Subbasin-1", name.getText());
        // Create is enabled only for a name that is non-empty and not yet used; West is taken by a
        // junction.
        SwingUtilities.invokeAndWait(() -> name.setText("West"));
        assertFalse(create.isEnabled());
        SwingUtilities.invokeAndWait(() -> name.setText(""));
        assertFalse(create.isEnabled());
        SwingUtilities.invokeAndWait(() -> name.setText("Subbasin-1"));
        assertTrue(create.isEnabled());
        SwingUtilities.invokeAndWait(create::doClick);
        // the element is added, then placed where clicked
        waitFor(() -> {
            // The element appears first and is placed afterwards, so the wait also needs a
            // non-zero canvas x before the position is checked. The model is released right after
            // every lookup.
            final BasinElement2 added = basin.acquireModel().findElementByName("Subbasin-1");
            basin.release();
            return added != null && added.getLocation().getCanvasX() != 0;
        });
        final BasinElement2 upper = basin.acquireModel().findElementByName("Subbasin-1");
        basin.release();
        assertEquals(ElementType.SUBBASIN, upper.getElementType());
        // Tolerance is one pixel's worth of world units, since the click lands on a whole pixel.
        assertEquals(view.w + 120 * perPixel, upper.getLocation().getCanvasX(), perPixel);
        assertEquals(view.n - 90 * perPixel, upper.getLocation().getCanvasY(), perPixel);

        // View > Zoom In halves the width of the world shown, about the same centre
        final WorldRect before = new WorldRect(map.getMapView().getWorldRect());
        // Each menu item is clicked on the event thread and returns only after its action has run.
        SwingUtilities.invokeAndWait(() -> menuItem(Messages.getString("VM_ZoomIn_L")).doClick());
        final WorldRect zoomed = map.getMapView().getWorldRect();
        assertEquals(before.width() / 2, zoomed.width(), before.width() * 1e-6);
        assertEquals((before.w + before.e) / 2, (zoomed.w + zoomed.e) / 2, before.width() * 1e-6);

        // pan tool: a drag of 100 pixels to the east moves the view west by 100 pixels' worth
        final double zoomedPerPixel = zoomed.width() / map.getWidth();
        // Tool index 1 is the pan tool; the view origin is read before the drag so the shift can
        // be measured.
        frame.selectMapTool(1);
        final WorldPt origin = new WorldPt(map.getMapView().getOrigin().e, map.getMapView().getOrigin().n);
        SwingUtilities.invokeAndWait(() -> {
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_PRESSED, 50, 60));
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_DRAGGED, 150, 60));
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_RELEASED, 150, 60));
        });
        // With zoomedPerPixel = 1, a 100-pixel drag east moves the origin's east coordinate from e
        // to e − 100; two pixels of slack cover rounding. The drag is horizontal, so north stays
        // where it was.
        assertEquals(origin.e - 100 * zoomedPerPixel, map.getMapView().getOrigin().e, 2 * zoomedPerPixel);
        assertEquals(origin.n, map.getMapView().getOrigin().n, 2 * zoomedPerPixel);

        // View > Zoom To All brings every element back in view
        SwingUtilities.invokeAndWait(() -> menuItem(Messages.getString("VM_ZoomToAll_L")).doClick());
        // Tolerance is one pixel of the new view, because the fitted rectangle may clip the extent
        // by less than a pixel.
        final WorldRect all = new WorldRect(map.getMapView().getWorldRect());
        final double tolerance = all.width() / map.getWidth();
        assertTrue(all.w <= tolerance && all.e >= 1000 - tolerance && all.s <= tolerance && all.n >= 500 - tolerance
                && all.contains(new WorldPt(upper.getLocation().getCanvasX(), upper.getLocation().getCanvasY())), all.toString());

        // View > Zoom Out doubles the view until it would show more than ten times the schematic's
        // extent (1000 by 500): the height shown (about 740 now) may double twice, not a third time
        assertTrue(all.height() * 4 < 5000 && all.height() * 8 > 5000, all.toString());
        // Five clicks are asked for, but only two are taken: 740 × 4 = 2960 stays under the limit
        // of ten times 500 (5000), while 740 × 8 = 5920 would pass it. So the width ends at four
        // times the Zoom To All width, as the assertion after the loop expects.
        for (int i = 0; i < 5; i++) {
            SwingUtilities.invokeAndWait(() -> menuItem(Messages.getString("VM_ZoomOut_L")).doClick());
        }
        assertEquals(4 * all.width(), map.getMapView().getWorldRect().width(), all.width() * 1e-6);
    }

    @Test
    void elementMenuConnectsDownstreamToTheElementClickedNext() throws Exception {
        final MapPanel map = frame.getMapPanel();
        // Tool 0 is set again, because an earlier test may have left the pan tool active.
        SwingUtilities.invokeAndWait(() -> frame.selectMapTool(0));
        // View > Zoom Out: the whole schematic well inside the map
        SwingUtilities.invokeAndWait(() -> menuItem(Messages.getString("VM_ZoomOut_L")).doClick());
        // North's centre and the middle of Channel (halfway between 700 and 900 east) in screen
        // pixels; both must fall inside the panel to be clickable.
        final Point north = map.modelToScreen(500, 250, null);
        final Point channel = map.modelToScreen(800, 100, null);
        assertTrue(map.contains(north) && map.contains(channel));
        SwingUtilities.invokeAndWait(() -> {
            // Press and release both carry the popup-trigger flag and button 3, because the
            // platform opens the popup on one or the other.
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                    north.x, north.y, 1, true, MouseEvent.BUTTON3));
            map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                    north.x, north.y, 1, true, MouseEvent.BUTTON3));
        });
        // Every window is searched for the item, since a popup menu may sit in its own window.
        // Only a showing item with the connect_downstream command is accepted.
        final JMenuItem connect = List.of(Window.getWindows()).stream()
                .flatMap(w -> find(w, JMenuItem.class).stream())
                .filter(i -> "connect_downstream".equals(i.getActionCommand()) && i.isShowing()).findFirst()
                .orElseThrow(() -> new AssertionError("no Connect Downstream item"));
        SwingUtilities.invokeAndWait(connect::doClick);
        // With Connect Downstream pending, the next click on the map picks the element to connect
        // to; the model then updates on its own time, hence the wait.
        click(map, channel.x, channel.y);
        waitFor(() -> {
            final BasinElement2 downstream = basin.acquireModel().findElementByName("North").getDownstream();
            basin.release();
            return downstream != null && "Channel".equals(downstream.getName());
        });
    }

    @Test
    void zoomToSelectionShowsTheReachSelectedOnTheMap() throws Exception {
        final MapPanel map = frame.getMapPanel();
        SwingUtilities.invokeAndWait(() -> frame.selectMapTool(0));
        SwingUtilities.invokeAndWait(() -> menuItem(Messages.getString("VM_ZoomToAll_L")).doClick());
        final double allWidth = map.getMapView().getWorldRect().width();
        final Point channel = map.modelToScreen(800, 100, null);
        SwingUtilities.invokeAndWait(() -> {
            // A full press, release and click at the reach's midpoint selects it with the
            // selection tool.
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                map.dispatchEvent(mouse(map, id, channel.x, channel.y));
            }
        });
        waitFor(() -> List.of(ProjectDataRegistry.getSelectedNames()).equals(List.of("Channel")));
        // The wait above guarantees Channel alone is selected, so the zoom fits only that reach.
        SwingUtilities.invokeAndWait(() -> menuItem(Messages.getString("VM_ZoomToSelected_L")).doClick());
        final WorldRect shown = map.getMapView().getWorldRect();
        // Two pixels of slack. The shown area must still cover the reach from 700 to 900 east and
        // be under half the Zoom To All width.
        final double tolerance = shown.width() / map.getWidth() * 2;
        assertTrue(shown.w <= 700 + tolerance && shown.e >= 900 - tolerance && shown.width() < allWidth / 2, shown.toString());
    }

    @Test
    void arrowKeyMovesOnlyTheFreeEndOfTheSelectedReach() throws Exception {
        // the reach Ditch from (150, 350) down to the junction Gap at (250, 150), which it drains into
        final BasinElement2 gap = basin.acquireModel().createElement("Gap", ElementType.JUNCTION, 250, 150, 250, 150);
        // The reach's location (250, 150) is its outlet on Gap and its from point (150, 350) is
        // its upstream end. Two acquireModel calls are made here, so two releases follow.
        final BasinElement2 ditch = basin.acquireModel().createElement("Ditch", ElementType.REACH, 250, 150, 150, 350);
        ditch.connectTo(gap, true);
        basin.release();
        basin.release();
        final MapPanel map = frame.getMapPanel();
        SwingUtilities.invokeAndWait(() -> frame.selectMapTool(0));
        SwingUtilities.invokeAndWait(() -> menuItem(Messages.getString("VM_ZoomToAll_L")).doClick());
        // (200, 250) is halfway between the reach's ends, a point on the reach and away from both
        // elements it joins.
        final Point middle = map.modelToScreen(200, 250, null);
        SwingUtilities.invokeAndWait(() -> {
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                map.dispatchEvent(mouse(map, id, middle.x, middle.y));
            }
        });
        waitFor(() -> List.of(ProjectDataRegistry.getSelectedNames()).equals(List.of("Ditch")));
        // the Down key moves the selection down: the reach's upstream end goes, its outlet stays on the junction
        SwingUtilities.invokeAndWait(() -> map.dispatchEvent(new java.awt.event.KeyEvent(map, java.awt.event.KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_DOWN, java.awt.event.KeyEvent.CHAR_UNDEFINED)));
        // Down lowers the northing, so the from point moves below 350. The outlet stays exactly on
        // Gap at (250, 150), checked next with a tolerance near zero.
        waitFor(() -> ditch.getLocation().getFromCanvasY() < 350);
        assertEquals(250, ditch.getLocation().getCanvasX(), 1e-9);
        assertEquals(150, ditch.getLocation().getCanvasY(), 1e-9);
    }

    @Test
    void coordinateSystemDialogShowsTheBasinsSystemAndCloses() throws Exception {
        // invokeLater rather than invokeAndWait: a modal dialog's show does not return until it
        // closes, which would block this thread from finding and cancelling it.
        SwingUtilities.invokeLater(() -> menuItem(Messages.getString("GS_CoordinateSystem_L")).doClick());
        final JDialog dialog = waitForDialog(Messages.getText("CoordSys_Title") + " [Basin]");
        final String shown = find(dialog, JTextArea.class).get(0).getText();
        final JButton cancel = find(dialog, JButton.class).stream()
                .filter(b -> Messages.getText("CoordSys_Cancel").equals(b.getText())).findFirst().get();
        // The text area is expected to be empty for this basin, which was never given a coordinate
        // system.
        assertEquals("", shown);
        SwingUtilities.invokeAndWait(cancel::doClick);
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    void layerHiddenInTheMapLayersDialogIsSavedWithTheBasin() throws Exception {
        // Opens the map layers form for the current basin; its title carries the basin name in
        // brackets.
        SwingUtilities.invokeAndWait(() -> menuItem(Messages.get("VM_Backgrounds_L")).doClick());
        final JDialog dialog = waitForDialog(Messages.get("MLS_Title") + " [Basin]");
        waitFor(() -> !find(dialog, JTable.class).isEmpty());
        final JTable table = find(dialog, JTable.class).get(0);
        final BasinLayers layers = basin.acquireModel().getMapLayers();
        basin.release();
        final ElementGroup layer = layers.findIconsLayer();
        final int row = layers.indexOfLayer(layer);
        // Column 0 of the table holds the layer object itself, so the cell is compared by identity
        // with the model's Icons layer, which must start shown.
        assertTrue(layer == table.getValueAt(row, 0) && layer.isShown());
        // the Icons row is in view; its check box turns the layer off
        SwingUtilities.invokeAndWait(() -> {
            // The row must be visible in the dialog before it is edited; the failure message gives
            // the dialog size.
            assertTrue(table.getVisibleRect().contains(table.getCellRect(row, 0, false)), dialog.getSize().toString());
            assertTrue(table.editCellAt(row, 0));
            final JCheckBox icons = (JCheckBox) table.getEditorComponent();
            assertEquals("Icons", icons.getText());
            icons.doClick();
        });
        assertFalse(layer.isShown());

        // File > Save writes the layer's state into the basin file
        final JMenuItem save = menuItem(Messages.getText("MainFrame_Menu_Save"));
        // Save is enabled only once the project has a change to write, and the layer change above
        // is such a change.
        waitFor(save::isEnabled);
        SwingUtilities.invokeAndWait(save::doClick);
        // The basin's file name is resolved against the project directory and read back as
        // written.
        final String saved = Files.readString(dir.resolve(basin.getFilenameSync()));
        // (?s) lets .* cross line ends, so the Icons entry with "Layer shown: No" may sit anywhere
        // after the section heading.
        assertTrue(saved.matches("(?s).*Basin Layer Properties:.*Name: Icons\\s+Layer shown: No.*"), saved);
        // Shows the layer again, since the next test expects it shown before its first toggle.
        layer.setShown(true);

        // closed and opened again, the form follows the basin's layer list
        SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        // The form is closed as a user closes it, then opened again to check that the new instance
        // still listens to the basin's layer list.
        waitFor(() -> !dialog.isShowing());
        SwingUtilities.invokeAndWait(() -> menuItem(Messages.get("VM_Backgrounds_L")).doClick());
        final JDialog again = waitForDialog(Messages.get("MLS_Title") + " [Basin]");
        waitFor(() -> !find(again, JTable.class).isEmpty());
        final JTable reopened = find(again, JTable.class).get(0);
        // Layers are added and removed on the model directly, and the reopened table must follow
        // the count each time.
        layers.addLayerOfType(TerrainLayer.TERRAIN);
        waitFor(() -> reopened.getRowCount() == layers.getLayerCount());
        layers.removeLayersOfType(TerrainLayer.TERRAIN);
        waitFor(() -> reopened.getRowCount() == layers.getLayerCount());
    }

    @Test
    void layerHiddenOrShownInTheMapLayersDialogRedrawsTheMap() throws Exception {
        SwingUtilities.invokeAndWait(() -> menuItem(Messages.get("VM_Backgrounds_L")).doClick());
        final JDialog dialog = waitForDialog(Messages.get("MLS_Title") + " [Basin]");
        waitFor(() -> !find(dialog, JTable.class).isEmpty());
        final JTable table = find(dialog, JTable.class).get(0);
        final BasinLayers layers = basin.acquireModel().getMapLayers();
        basin.release();
        final int row = layers.indexOfLayer(layers.findIconsLayer());
        final MapPanel map = frame.getMapPanel();
        // The first toggle hides the layer and the second shows it again, leaving it as it was.
        for (boolean shown : new boolean[] { false, true }) {
            // the map's layers as drawn now; a redraw builds them anew
            waitFor(() -> map.getLayerManager().findItem(MapPanel.SUBBASIN_LAYER_ID) != null);
            // The subbasin layer item currently drawn; a redraw replaces it with a new object,
            // which the identity check after the toggle waits for.
            final Object drawn = map.getLayerManager().findItem(MapPanel.SUBBASIN_LAYER_ID);
            SwingUtilities.invokeAndWait(() -> {
                assertTrue(table.editCellAt(row, 0));
                ((JCheckBox) table.getEditorComponent()).doClick();
            });
            assertEquals(shown, layers.findIconsLayer().isShown());
            waitFor(() -> map.getLayerManager().findItem(MapPanel.SUBBASIN_LAYER_ID) != drawn);
        }
        SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    void printDrawsTheMapPageThatFilePrintSendsToThePrinter() throws Exception {
        // File > Print hands the map panel to the printer job as its pageable; no printer is served here, so its
        // one page is drawn as the job would draw it
        final MapPanel map = frame.getMapPanel();
        // 612 by 792 pixels is a US Letter page at 72 points to the inch, cleared to white so any
        // ink can be counted.
        final java.awt.image.BufferedImage page = new java.awt.image.BufferedImage(612, 792, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Slot 0 keeps print's return code and slot 1 the count of non-white pixels, both set
        // inside the event-thread lambda.
        final int[] drawn = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            final java.awt.Graphics2D g = page.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, 612, 792);
            g.setColor(java.awt.Color.BLACK);
            try {
                // Page 0 is printed with the same Printable and PageFormat that the panel reports
                // as a Pageable.
                drawn[0] = map.getPrintable(0).print(g, map.getPageFormat(0), 0);
            } catch (java.awt.print.PrinterException e) {
                throw new AssertionError(e);
            }
            // Counts every pixel that is not pure white; more than 1000 of them means the map was
            // actually drawn.
            for (int y = 0; y < 792; y++) {
                for (int x = 0; x < 612; x++) {
                    drawn[1] += page.getRGB(x, y) == java.awt.Color.WHITE.getRGB() ? 0 : 1;
                }
            }
        });
        assertEquals(1, map.getNumberOfPages());
        assertEquals(java.awt.print.Printable.PAGE_EXISTS, drawn[0]);
        assertTrue(drawn[1] > 1000, "pixels drawn: " + drawn[1]);
    }

    @Test
    void computeGridCellsReadsTheCellsOfAGriddedSubbasinFromItsGridCellFile() throws Exception {
        // the grid cell file is redone with a fourth cell for North; GIS > Compute Grid Cells builds
        // North's cell set again from it, and tells in the message log that Dry has no cells there
        Files.writeString(dir.resolve("cells.mod"), "Parameter Order: Xcoord Ycoord TravelLength Area\nEnd:\n\n"
                + "Subbasin: North\n     GridCell: 633 189 91.94 3.82\n     GridCell: 634 189 90.13 4.00\n"
                + "     GridCell: 635 190 88.41 2.18\n     GridCell: 635 191 86.02 0.50\nEnd:\n");
        // The North instance is kept after release and polled below for its rebuilt cells.
        final Subbasin north = (Subbasin) basin.acquireModel().findElementByName("North");
        basin.release();
        // The menu runs the compute for the basin's gridded subbasins from the file rewritten
        // above, which adds a fourth cell (635, 191) for North and drops the Other block.
        SwingUtilities.invokeAndWait(() -> menuItem(Messages.getString("GS_ComputeGridCells")).doClick());
        // The count reaching 4 shows the new file was read, not the three cells from setup.
        waitFor(() -> north.getSubbasinList().size() == 4);
        // the wait cursor of the compute goes when it is done
        waitFor(() -> frame.getCursor().getType() == java.awt.Cursor.DEFAULT_CURSOR);
        final List<GridCell> read = new ArrayList<>(north.getCells());
        // The cells are sorted first by I, then by J, because the set gives no order. The two
        // cells with I = 635 are told apart by J: 190 before 191.
        read.sort(Comparator.comparingInt(GridCell::getIndexI).thenComparingInt(GridCell::getIndexJ));
        assertEquals(List.of(633, 634, 635, 635), read.stream().map(GridCell::getIndexI).toList());
        assertEquals(List.of(189, 189, 190, 191), read.stream().map(GridCell::getIndexJ).toList());
        assertEquals(List.of(91.94, 90.13, 88.41, 86.02), read.stream().map(GridCell::getDistance).toList());
        assertEquals(List.of(3.82, 4.00, 2.18, 0.50), read.stream().map(GridCell::getArea).toList());
        // The message log is the text pane whose grandparent is the bottom component of the main
        // frame's content.
        final JTextPane log = find(frame, JTextPane.class).stream()
                .filter(p -> p.getParent().getParent() == frame.getMainFrameContent().getBottomComponent()).findFirst().get();
        // The expected line is formatted by the same message lookup, with Dry as its argument.
        waitFor(() -> log.getText().contains(ErrorProcessor.getMessage(40509, new Object[] {"Dry"})));
    }

    /**
     * Searches only the direct items of each top-level menu, not submenus. getItem gives null for
     * separators, hence the null check.
     */
    private static JMenuItem menuItem(String text) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            final JMenu menu = frame.getJMenuBar().getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                if (menu.getItem(j) != null && text.equals(menu.getItem(j).getText())) {
                    return menu.getItem(j);
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Returns the first button, in depth-first order, whose tooltip matches exactly; there is no
     * match on a null tooltip.
     */
    private static AbstractButton button(Container root, String tip) {
        return find(root, AbstractButton.class).stream().filter(b -> tip.equals(b.getToolTipText())).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + tip));
    }

    /**
     * Only press and release are sent, with no CLICKED event; that is enough for tools that act on
     * release.
     */
    private static void click(MapPanel map, int x, int y) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_PRESSED, x, y));
            map.dispatchEvent(mouse(map, MouseEvent.MOUSE_RELEASED, x, y));
        });
    }

    /**
     * A drag has to carry BUTTON1_DOWN_MASK for listeners to see the button held; press and
     * release carry no modifiers.
     */
    private static MouseEvent mouse(Component c, int id, int x, int y) {
        return new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_DRAGGED
                ? MouseEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1);
    }

    /**
     * The condition is evaluated on the event thread, up to 200 times with 50 ms between, about 10
     * seconds in all, before the test fails.
     */
    private static void waitFor(Supplier<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            final boolean[] ok = new boolean[1];
            // A one-element array carries the result out of the lambda, whose captured locals must
            // be effectively final.
            SwingUtilities.invokeAndWait(() -> ok[0] = condition.get());
            if (ok[0]) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in 10 s");
    }

    private static JDialog waitForDialog(String title) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                // Only a JDialog that is showing and whose title matches exactly counts, which
                // skips hidden dialogs kept from earlier runs.
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /**
     * Depth-first walk of all descendants of root (not root itself), returning matches in the
     * order the components appear.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            // Every component is a Container in Swing, so the walk goes into every child.
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
