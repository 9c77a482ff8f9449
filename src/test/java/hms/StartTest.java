/*
 * Starts the program's engine once for the class, then runs three tests in a fixed order, since
 * each leaves the state the next one expects. First the terms dialog is closed unanswered and no
 * main window exists; next the interface is launched; last, the interface and then the engine are
 * shut down. waitForDialog polls the open windows for a dialog by title, and find walks a
 * component tree to collect the components of one type.
 */
package hms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.actions2.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The start of the program: the terms dialog, the main window, and exit.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {

    @BeforeAll
    static void engine() throws Exception {
        // Skips the class without a display; the fresh temporary home makes the settings start
        // with no terms accepted.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
    }

    @Test
    @Order(1)
    void termsAgreeEnabledOnlyAfterScrolling() throws Exception {
        assertFalse(Hms.hmsEngine().programSettings().isLicenseAgreement());
        // Constructs ApplicationFrame off the test thread so the test can work the dialog in the
        // meantime; as a daemon, the thread can't hold the JVM open if it never returns.
        final Thread shower = new Thread(ApplicationFrame::new);
        shower.setDaemon(true);
        shower.start();
        final JDialog dialog = waitForDialog("EWO-HMS Terms and Conditions for Use (TCU)");

        final JRadioButton agree = find(dialog, JRadioButton.class).get(0);
        final JButton ok = find(dialog, JButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().get();
        assertFalse(agree.isEnabled());
        assertFalse(ok.isEnabled());

        final JViewport viewport = find(dialog, JScrollPane.class).get(0).getViewport();
        // Scrolls to the very bottom, on the event thread: the view position's y is the view's
        // height less the visible extent's height.
        SwingUtilities.invokeAndWait(() -> viewport.setViewPosition(
                new Point(0, viewport.getView().getHeight() - viewport.getExtentSize().height)));
        assertTrue(agree.isEnabled());
        assertFalse(ok.isEnabled());

        // The user's choice is the user's: the dialog is put away unanswered, and nothing is accepted.
        SwingUtilities.invokeAndWait(dialog::dispose);
        // Waits up to ten seconds for the constructing thread to finish once the dialog is gone.
        shower.join(10000);
        assertFalse(Hms.hmsEngine().programSettings().isLicenseAgreement());
        assertNull(Hms.hmsFrame());
    }

    @Test
    @Order(2)
    void mainWindowHasExplorerMenusToolbarAndLog() throws Exception {
        assertTrue(Hms.launchInterface(true));
        final MainFrame frame = Hms.hmsFrame();
        // An empty task on the event thread returns only after the events queued before it, such
        // as showing the frame, have run.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(frame.isVisible());
        assertNotNull(frame.getExplorer());
        assertNotNull(frame.getMainFrameContent());
        assertTrue(frame.getJMenuBar().getMenuCount() > 0);
        // the File, Map, Elements, Results and 2-D toolbars at the top, the spatial results' at the foot
        assertEquals(6, find(frame.getContentPane(), JToolBar.class).stream()
                .filter(t -> t.getParent().getParent() == frame.getContentPane()).count());
    }

    @Test
    @Order(3)
    void exitClosesInterfaceThenEngine() throws Exception {
        final MainFrame frame = Hms.hmsFrame();
        Hms.shutdownInterface();
        // Lets the interface's queued event-thread work finish before the engine is shut down,
        // keeping interface-then-engine order.
        SwingUtilities.invokeAndWait(() -> { });
        Hms.shutdownEngine();
        assertNull(Hms.hmsFrame());
        assertNull(Hms.hmsEngine());
        assertFalse(frame.isDisplayable());
    }

    /**
     * Polls every 50 ms, up to 200 times, so it gives up after about ten seconds; the dialog must
     * be showing, not just created.
     */
    private static JDialog waitForDialog(String title) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /**
     * Depth-first search that returns matches in tree order, including components nested in any
     * container below root; root itself is never tested.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
