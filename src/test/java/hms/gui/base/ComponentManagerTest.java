/*
 * Drives the running main window through MainWindowDriver to work the component managers that the
 * Components menu opens, each found by the title its message key gives. The window and engine are
 * started once for the class and shared by all four tests, whose projects sit side by side in one
 * temporary folder. Most of the work is in manage, which takes one manager through create, copy,
 * rename and delete, and in fillAndAccept, which fills whatever dialog the manager owns at that
 * moment; shown, select and read serve them and the checks. The first test then saves and reads
 * the project's files back to see that only the renamed components were written.
 */
package hms.gui.base;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.gui.actions2.MainWindowDriver;
import hms.model.Project;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The component managers of the Components menu: create, copy, rename and delete through their
 * buttons and the dialogs those open; the project's files are read back after a save.
 */
class ComponentManagerTest {

    /**
     * Temporary folder made once in start; each test passes it to createProject with its own
     * project name, so the four projects live next to each other.
     */
    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        // Where AWT has no display, the assumption aborts the whole class as skipped rather than
        // failed, since every test needs real Swing windows.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-projects");
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    /**
     * Six managers in turn, each left holding only its C component, then one save checked against
     * the project's files.
     */
    @Test
    void managersCreateCopyRenameDelete() throws Exception {
        createProject(work, "Managed", "");
        final Project project = Hms.hmsEngine().project();
        // For basins, met models and controls the model argument is the project's own name list;
        // for the last three kinds it is null, so manage can only compare the manager's list.
        manage("CM_Basin", "BMMD", "Basin", project::getBasinNameList);
        manage("CM_Meteorology", "MMMD", "Met", project::getMetNameList);
        manage("CM_Control", "CSMD", "Control", project::getControlNameList);
        manage("CM_Gage", "GAMD", "Gage", null);
        manage("CM_PairedData", "PDMD", "Table", null);
        manage("CM_GridData", "GDMD", "Grid", null);

        // The save goes through the File menu as a user's would; the wait below polls the written
        // .hms and .gage files instead of reading them once.
        click("MainFrame_Menu_File", "MainFrame_Menu_Save");
        final Path dir = Path.of(project.projectDirectory());
        waitUntil(() -> read(dir, ".hms").contains("Basin: BasinC") && read(dir, ".gage").contains("GageC"));
        final String hms = read(dir, ".hms");
        assertTrue(hms.contains("Precipitation: MetC") && hms.contains("Control: ControlC"), hms);
        // None of the A names may remain: BasinA, MetA and ControlA were deleted in manage, so a
        // leftover entry means the delete was not saved.
        assertFalse(hms.contains("BasinA") || hms.contains("MetA") || hms.contains("ControlA"), hms);
        // Renaming B to C must leave a BasinC.basin and a MetC.met file, and deleting A must leave
        // no file for it.
        assertTrue(Files.exists(dir.resolve("BasinC.basin")) && Files.exists(dir.resolve("MetC.met")));
        assertFalse(Files.exists(dir.resolve("BasinA.basin")) || Files.exists(dir.resolve("MetA.met")));
        // The three data files are checked alike: the extension picks the kind's prefix, e.g.
        // .pdata gives Table, so TableC must be in the file and TableA must not.
        for (String ext : new String[] { ".gage", ".pdata", ".grid" }) {
            final String text = read(dir, ext);
            final String kind = ext.equals(".gage") ? "Gage" : ext.equals(".pdata") ? "Table" : "Grid";
            // The failure message also lists the project folder's files, since read gives an empty
            // string when no file of that extension exists.
            assertTrue(text.contains(kind + "C") && !text.contains(kind + "A"), () -> ext + ": " + text + " in " + java.util.Arrays.toString(dir.toFile().list()));
        }
        // MainWindowDriver.errors must still be empty after all six managers and the save.
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Components > Create Component > Basin Model: the dialog lays out at its own size, its name field showing the default name. */
    @Test
    void createComponentDialogShowsTheDefaultName() throws Exception {
        createProject(work, "Created", "");
        click("MainFrame_Menu_Components", "CM_CreateBasin");
        final JDialog dialog = dialog(Messages.getString("NewComp_Title_Basin"));
        final List<JTextField> fields = find(dialog, JTextField.class);
        // The sizes are read inside one event-thread call, so the width and text checks see the
        // same layout.
        edt(() -> {
            final JTextField name = fields.get(0);
            assertTrue(name.getText().length() > 0, "default name");
            // Width left for text inside the border; e.g. a 200-pixel field with 3-pixel insets on
            // each side leaves 194, which must be at least the default name's width in the field's
            // own font.
            final int shown = name.getWidth() - name.getInsets().left - name.getInsets().right;
            assertTrue(shown >= name.getFontMetrics(name.getFont()).stringWidth(name.getText())
                    && name.getWidth() >= name.getPreferredSize().width, name.getSize() + " of " + name.getPreferredSize());
            assertTrue(fields.get(1).getWidth() >= fields.get(1).getPreferredSize().width, "description field");
        });
        // Cancel closes the dialog without creating a basin; the wait makes sure it is gone before
        // the error check.
        press(dialog, Messages.getString("NewComp_Cancel"));
        waitUntil(() -> !dialog.isShowing());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    /** Grid Data Manager > Validate on a new grid whose data source is not set yet reports it in the validation window. */
    @Test
    void gridValidateWithoutSourceReportsIt() throws Exception {
        createProject(work, "Unset", "");
        click("MainFrame_Menu_Components", "CM_GridData");
        final JDialog manager = dialog(Messages.getText("GDMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        press(manager, Messages.getText("GDMD_New"));
        // fillAndAccept looks for a dialog the manager owns, so it depends on the New press above
        // having opened one.
        fillAndAccept(manager, "GridA");
        waitUntil(() -> shown(list).equals(List.of("GridA")));
        // Validate works on the selected grid, so GridA is selected once the list shows it.
        select(list, "GridA");
        press(manager, Messages.getText("GDMD_Validate"));
        // The validation window's title carries the grid name in brackets.
        final JDialog check = dialog("Grid Data Validation [GridA]");
        final javax.swing.JTextPane text = find(check, javax.swing.JTextPane.class).get(0);
        // the file check names the missing file, then the worker's end note follows
        waitUntil(() -> text.getText().contains("ERROR 45652") && text.getText().contains("19900"));
        assertTrue(errors.isEmpty(), errors::toString);
        // The validation window is closed by its own button before the manager is closed.
        press(check, Messages.getText("DssGridSetValidatorClose"));
        close(manager);
    }

    /** The Grid Data Manager opened again after its window was closed lists the grids made in it (it showed the released one). */
    @Test
    void gridManagerReopenedListsItsGrids() throws Exception {
        createProject(work, "Reopened", "");
        click("MainFrame_Menu_Components", "CM_GridData");
        // The first opening is closed at once, so the manager used below is one reopened after its
        // window was closed.
        close(dialog(Messages.getText("GDMD_Title")));
        click("MainFrame_Menu_Components", "CM_GridData");
        final JDialog manager = dialog(Messages.getText("GDMD_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        press(manager, Messages.getText("GDMD_New"));
        fillAndAccept(manager, "GridA");
        waitUntil(() -> shown(list).equals(List.of("GridA")));
        assertTrue(errors.isEmpty(), errors::toString);
        close(manager);
    }

    /** Closes a manager as its window's close box does. */
    private static void close(JDialog manager) throws Exception {
        // Sending WINDOW_CLOSING runs the dialog's own close handling, as the close box does,
        // rather than hiding or disposing it directly.
        edt(() -> manager.dispatchEvent(new java.awt.event.WindowEvent(manager, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        waitUntil(() -> !manager.isShowing());
    }

    /** Creates A, copies it to B, renames B to C and deletes A through the manager's buttons. */
    private static void manage(String itemKey, String prefix, String kind, Supplier<List<String>> model)
            throws Exception {
        click("MainFrame_Menu_Components", itemKey);
        final JDialog manager = dialog(Messages.getText(prefix + "_Title"));
        final JList<?> list = find(manager, JList.class).get(0);
        // With no model list given, the manager's own list stands in, so for gages, tables and
        // grids the two checks in each wait below compare the shown list with itself.
        final Supplier<List<String>> names = model != null ? model : () -> shown(list);

        press(manager, Messages.getText(prefix + "_New"));
        fillAndAccept(manager, kind + "A");
        // Each step waits for the model and the list together; after New both must read exactly
        // one name, e.g. [BasinA] for the basin kind.
        waitUntil(() -> names.get().equals(List.of(kind + "A")) && shown(list).equals(List.of(kind + "A")));

        select(list, kind + "A");
        press(manager, Messages.getText(prefix + "_Copy"));
        fillAndAccept(manager, kind + "B");
        // Copy keeps A and adds B after it; the list must then match the model in that order, e.g.
        // [MetA, MetB].
        waitUntil(() -> names.get().equals(List.of(kind + "A", kind + "B")) && shown(list).equals(names.get()));

        select(list, kind + "B");
        press(manager, Messages.getText(prefix + "_Rename"));
        fillAndAccept(manager, kind + "C");
        // Rename replaces B with C in place, so the expected order is A then C.
        waitUntil(() -> names.get().equals(List.of(kind + "A", kind + "C")) && shown(list).equals(names.get()));

        select(list, kind + "A");
        press(manager, Messages.getText(prefix + "_Delete"));
        // Delete asks for confirmation in a dialog the manager owns; each round sets OK on every
        // showing owned dialog that holds a JOptionPane, up to 20 rounds 50 ms apart (about a
        // second), stopping early once only C is left.
        for (int i = 0; i < 20 && !names.get().equals(List.of(kind + "C")); i++) {
            edt(() -> {
                for (Window w : manager.getOwnedWindows()) {
                    if (w.isShowing() && !find((JDialog) w, JOptionPane.class).isEmpty()) {
                        find((JDialog) w, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION);
                    }
                }
            });
            Thread.sleep(50);
        }
        // The loop may end on its count rather than on success, so this wait still requires both
        // the model and the list to read only C.
        waitUntil(() -> names.get().equals(List.of(kind + "C")) && shown(list).equals(names.get()));
        close(manager);
    }

    /** Fills name and description of the dialog the manager opened and presses its default button. */
    private static void fillAndAccept(JDialog manager, String name) throws Exception {
        // A one-element array lets the lambda store the dialog it finds; if several owned dialogs
        // are showing, the last one in the owner's order is kept.
        final JDialog[] opened = new JDialog[1];
        waitUntil(() -> {
            for (Window w : manager.getOwnedWindows()) {
                if (w.isShowing() && w instanceof JDialog) {
                    opened[0] = (JDialog) w;
                }
            }
            return opened[0] != null;
        });
        // The first text field takes the name and the second the description, so the dialog must
        // offer at least two.
        final List<JTextField> fields = find(opened[0], JTextField.class);
        edt(() -> {
            fields.get(0).setText(name);
            fields.get(1).setText(name + " description");
        });
        // Checked before the click, so a name the dialog refuses fails here with the name in the
        // message rather than as a timeout further on.
        edt(() -> assertTrue(opened[0].getRootPane().getDefaultButton().isEnabled(), name));
        edt(() -> opened[0].getRootPane().getDefaultButton().doClick());
    }

    /**
     * Reads each list entry through String.valueOf, in model order; manage and select use it for
     * comparisons and lookups.
     */
    private static List<String> shown(JList<?> list) {
        final List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            shown.add(String.valueOf(list.getModel().getElementAt(i)));
        }
        return shown;
    }

    /**
     * Selects the entry with the given text; a name not in the list gives index -1, which selects
     * nothing.
     */
    private static void select(JList<?> list, String name) throws Exception {
        edt(() -> list.setSelectedIndex(shown(list).indexOf(name)));
    }

    /**
     * Walks the project folder two levels down, so files directly in it or one folder below are
     * found; the first file the walk meets with the extension is read.
     */
    private static String read(Path dir, String extension) {
        try (var files = Files.walk(dir, 2)) {
            final Path file = files.filter(f -> f.toString().endsWith(extension)).findFirst().orElse(null);
            // No such file gives an empty string, which keeps the polling waits above going
            // instead of failing at once.
            return file == null ? "" : Files.readString(file);
        } catch (java.io.IOException e) {
            // An I/O failure reads as an empty string too.
            return "";
        }
    }
}
