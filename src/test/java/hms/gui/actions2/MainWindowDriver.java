package hms.gui.actions2;

import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.Hms;
import hms.Messages;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the main window in the tests: menu items, dialogs and their buttons, on the event thread.
 * Faults thrown on the event thread are kept in {@link #errors}.
 */
public final class MainWindowDriver {

    public static final List<Throwable> errors = new ArrayList<>();
    public static MainFrame frame;

    private MainWindowDriver() {
    }

    /** Starts the engine and opens the main window behind the terms dialog, as StartTest does. */
    public static MainFrame start() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        return launch();
    }

    /** Starts the program as hms.Hms.main does with the arguments, its terms dialog put away unanswered, and opens the main window behind it. */
    public static MainFrame startWith(String... args) throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        final Thread start = new Thread(() -> Hms.main(args));
        start.setDaemon(true);
        start.start();
        final JDialog terms = dialog("EWO-HMS Terms and Conditions");
        edt(terms::dispose);
        start.join(10000);
        return launch();
    }

    private static MainFrame launch() {
        assertTrue(Hms.launchInterface(true));
        frame = Hms.hmsFrame();
        errors.clear();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();
            errors.add(e);
        });
        return frame;
    }

    public static void stop() {
        Hms.shutdownInterface();
        Hms.shutdownEngine();
    }

    public static void importFile(String itemKey, Path file) throws Exception {
        click("MainFrame_Menu_File", itemKey);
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
            chooser[0].setSelectedFile(file.toFile());
            chooser[0].approveSelection();
        });
    }

    public static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    public static void createProject(Path work, String name, String description) throws Exception {
        click("MainFrame_Menu_File", "MainFrame_Menu_New");
        final JDialog dialog = dialog(Messages.getText("NewPrj_Title"));
        final List<JTextField> fields = find(dialog, JTextField.class);
        edt(() -> {
            fields.get(0).setText(name);
            fields.get(1).setText(description);
            fields.get(2).setText(work.toString());
        });
        press(dialog, Messages.getText("NewPrj_Create"));
        // the explorer loads the project later on the event thread: a component made between the start of that load
        // (its listener) and its reading of the project's lists would get two nodes, and a delete would remove one
        waitUntil(() -> Hms.hmsEngine().project() != null && name.equals(Hms.hmsEngine().project().name())
                && frame.getExplorer().getProject() == Hms.hmsEngine().project());
    }

    public static void click(String menuKey, String itemKey) throws Exception {
        edt(() -> { });
        final JMenuItem item = item(menuKey, itemKey);
        assertTrue(item.isEnabled(), itemKey);
        SwingUtilities.invokeLater(item::doClick);
    }

    public static JMenuItem item(String menuKey, String itemKey) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            final JMenu menu = frame.getJMenuBar().getMenu(i);
            if (menu.getText().equals(Messages.getText(menuKey))) {
                final JMenuItem item = item(menu, Messages.getText(itemKey));
                if (item != null) {
                    return item;
                }
            }
        }
        throw new AssertionError("no menu item " + itemKey);
    }

    public static JMenuItem item(JMenu menu, String text) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                return (JMenuItem) c;
            }
            if (c instanceof JMenu && item((JMenu) c, text) != null) {
                return item((JMenu) c, text);
            }
        }
        return null;
    }

    public static JDialog dialog(String title) throws Exception {
        return (JDialog) window(title);
    }

    public static Window window(String title) throws Exception {
        final Window[] found = new Window[1];
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && (w instanceof JDialog && ((JDialog) w).getTitle().startsWith(title)
                        || w instanceof Frame && ((Frame) w).getTitle().startsWith(title))) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        });
        // its shown event (on which an option pane clears its value) is handled before the test answers it
        edt(() -> { });
        return found[0];
    }

    public static void press(Container root, String text) throws Exception {
        // a dialog found as it is shown may not hold its buttons yet
        waitUntil(() -> find(root, AbstractButton.class).stream().anyMatch(b -> text.equals(b.getText())));
        final AbstractButton button = find(root, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText())).findFirst().orElseThrow(() -> new AssertionError(text));
        assertTrue(button.isEnabled(), text);
        SwingUtilities.invokeLater(button::doClick);
    }

    public static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** A test's steps, which may throw. */
    public interface Steps {
        void run() throws Exception;
    }

    /** The messages of the SEVERE records logged while the steps run. */
    public static List<String> severeDuring(Steps steps) throws Exception {
        final List<String> severe = new java.util.concurrent.CopyOnWriteArrayList<>();
        final java.util.logging.Handler log = new java.util.logging.Handler() {
            @Override public void publish(java.util.logging.LogRecord r) {
                if (r.getLevel() == java.util.logging.Level.SEVERE) severe.add(r.getMessage());
            }
            @Override public void flush() { }
            @Override public void close() { }
        };
        java.util.logging.Logger.getLogger("").addHandler(log);
        try {
            steps.run();
        } finally {
            java.util.logging.Logger.getLogger("").removeHandler(log);
        }
        return severe;
    }

    public static void waitUntil(BooleanSupplier condition) throws Exception {
        waitUntil(condition, 20);
    }

    /** Waits up to the given seconds: a job of outside programs or a long search takes longer on a loaded machine. */
    public static void waitUntil(BooleanSupplier condition, int seconds) throws Exception {
        // the condition runs on the event thread; one that opens a modal dialog there (an editor asking to
        // apply its changes) would block it for good, so a call that does not return ends the wait and the dialog
        for (int i = 0; i < seconds * 20; i++) {
            final java.util.concurrent.CompletableFuture<Boolean> ok = new java.util.concurrent.CompletableFuture<>();
            SwingUtilities.invokeLater(() -> {
                try {
                    ok.complete(condition.getAsBoolean());
                } catch (Throwable t) {
                    ok.completeExceptionally(t);
                }
            });
            try {
                if (ok.get(30, java.util.concurrent.TimeUnit.SECONDS)) {
                    return;
                }
            } catch (java.util.concurrent.TimeoutException e) {
                break;
            } catch (java.util.concurrent.ExecutionException e) {
                if (e.getCause() instanceof Exception) {
                    throw (Exception) e.getCause();
                }
                throw new AssertionError(e.getCause());
            }
            Thread.sleep(50);
        }
        final StringBuilder showing = new StringBuilder("timed out; showing:");
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                showing.append(" [").append(w instanceof JDialog ? ((JDialog) w).getTitle() : w.getClass().getSimpleName()).append(']');
                if (w instanceof JDialog && ((JDialog) w).isModal()) {
                    SwingUtilities.invokeLater(w::dispose);
                }
            }
        }
        throw new AssertionError(showing + " errors: " + errors);
    }

    /** How many pixels of the map, as it shows on the screen, are drawn over its background. */
    public static int drawn(hms.map.MapPanel map) throws Exception {
        final int[] count = new int[1];
        edt(() -> {
            final java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(map.getWidth(), map.getHeight(),
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            final java.awt.Graphics2D g = image.createGraphics();
            map.paint(g);
            g.dispose();
            final int background = map.getLayerManager().getBackground().getRGB();
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    count[0] += image.getRGB(x, y) == background ? 0 : 1;
                }
            }
        });
        return count[0];
    }

    /** The path to the tree's node of the given name, or null. */
    public static javax.swing.tree.TreePath path(javax.swing.JTree tree, String name) {
        final java.util.Enumeration<?> nodes = ((javax.swing.tree.DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration();
        while (nodes.hasMoreElements()) {
            final javax.swing.tree.DefaultMutableTreeNode node = (javax.swing.tree.DefaultMutableTreeNode) nodes.nextElement();
            if (name.equals(node.toString())) {
                return new javax.swing.tree.TreePath(node.getPath());
            }
        }
        return null;
    }

    public static <T> List<T> find(Container root, Class<T> type) {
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
