/*
 * UI tests for the Tools menu's program settings dialog, the message pane and DSS conversion, run
 * through MainWindowDriver. Most tests share one pattern: open the dialog, find a control by its
 * label or by its list contents, change it on the EDT and press OK. They then flush the EDT, poll
 * the engine's live settings, save, and read the settings back through a fresh ProjectManager as
 * the next start would. The settings persist across tests, so one test's choices stay in place for
 * later ones. The first test turns Warn Delete off, and the Warn Method test turns it back on. One
 * temporary directory holds every project and file the tests create.
 */
package hms.gui.actions2;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Tools menu's program settings, and clearing the message log through its popup menu.
 */
class ToolsTest {

    /**
     * Created once in start and shared by every project and by the DSS folder.
     */
    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-projects");
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    @Test
    void programSettingsAreAppliedAndKept() throws Exception {
        // Precondition: confirm-delete is on, so the dialog's checkbox should open ticked.
        assertTrue(Hms.hmsEngine().programSettings().isConfirmDeleteEnabled());
        click("MainFrame_Menu_Tools", "MainFrame_Menu_ProgramSettings");
        final JDialog dialog = dialog(Messages.getText("ToolsSetting_Title"));
        // The checkbox is found by its localized label, not its position; get() throws if none
        // matches.
        final JCheckBox warnDelete = find(dialog, JCheckBox.class).stream()
                .filter(c -> Messages.getText("ToolsSetting_WarnDelete").equals(c.getText())).findFirst().get();
        assertTrue(warnDelete.isSelected());
        edt(() -> warnDelete.setSelected(false));
        press(dialog, Messages.getText("ToolsSetting_OK"));
        // Polled, since pressing OK applies the setting only after the dialog's own handling runs.
        waitUntil(() -> !Hms.hmsEngine().programSettings().isConfirmDeleteEnabled());

        // Kept: the settings the next start reads back.
        Hms.hmsEngine().saveValues();
        // A new ProjectManager reads the saved settings, which proves saveValues wrote the cleared
        // flag.
        assertFalse(new hms.model.ProjectManager(false).programSettings().isConfirmDeleteEnabled());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    @Test
    void defaultTemperatureMethodChosenInProgramSettingsIsAppliedAndKept() throws Exception {
        final String gage = hms.model.met.temperature.AirTemperatureType.GAGE_TEMPERATURE.getDisplayName();
        click("MainFrame_Menu_Tools", "MainFrame_Menu_ProgramSettings");
        final JDialog dialog = dialog(Messages.getText("ToolsSetting_Title"));
        // The temperature list is recognized by holding the interpolated method's name; every
        // combo box in the dialog must use a DefaultComboBoxModel for this cast to hold.
        final javax.swing.JComboBox<?> temperature = find(dialog, javax.swing.JComboBox.class).stream()
                .filter(c -> ((javax.swing.DefaultComboBoxModel<?>) c.getModel()).getIndexOf(
                        hms.model.met.temperature.AirTemperatureType.INTERPOLATED_TEMPERATURE.getDisplayName()) >= 0)
                .findFirst().get();
        edt(() -> temperature.setSelectedItem(gage));
        press(dialog, Messages.getText("ToolsSetting_OK"));
        waitUntil(() -> !dialog.isShowing());
        // An empty task on the EDT returns only after the events queued before it, including the
        // OK handling, have run.
        edt(() -> { });
        // Compared by display name, the same text that was selected in the combo box.
        waitUntil(() -> Hms.hmsEngine().programSettings().getDefaultTemperatureMethod().getDisplayName().equals(gage));

        Hms.hmsEngine().saveValues();
        assertEquals(gage, new hms.model.ProjectManager(false).programSettings().getDefaultTemperatureMethod().getDisplayName());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    @Test
    void defaultBaseflowMethodChosenInProgramSettingsIsReadBackAtTheNextStart() throws Exception {
        final String recession = hms.model.basin.recession.BaseflowMethod.RECESSION.getDisplayName();
        click("MainFrame_Menu_Tools", "MainFrame_Menu_ProgramSettings");
        final JDialog dialog = dialog(Messages.getText("ToolsSetting_Title"));
        // This combo box is found by holding the very name that is selected next.
        final javax.swing.JComboBox<?> baseflow = find(dialog, javax.swing.JComboBox.class).stream()
                .filter(c -> ((javax.swing.DefaultComboBoxModel<?>) c.getModel()).getIndexOf(recession) >= 0)
                .findFirst().get();
        edt(() -> baseflow.setSelectedItem(recession));
        press(dialog, Messages.getText("ToolsSetting_OK"));
        waitUntil(() -> !dialog.isShowing());
        edt(() -> { });
        // An enum constant, so identity comparison suffices.
        waitUntil(() -> Hms.hmsEngine().programSettings().getDefaultBaseflowMethod()
                == hms.model.basin.recession.BaseflowMethod.RECESSION);

        Hms.hmsEngine().saveValues();
        assertEquals(hms.model.basin.recession.BaseflowMethod.RECESSION,
                new hms.model.ProjectManager(false).programSettings().getDefaultBaseflowMethod());
        assertTrue(errors.isEmpty(), errors::toString);
    }

    @Test
    void warnMethodUntickedInProgramSettingsLetsTheSurfaceTabChangeTheInfiltrationMethodUnasked() throws Exception {
        // Warn Method off, Warn Delete on
        click("MainFrame_Menu_Tools", "MainFrame_Menu_ProgramSettings");
        final JDialog dialog = dialog(Messages.getText("ToolsSetting_Title"));
        // Turning Warn Delete on here restores the state the first test cleared, so this test does
        // not depend on test order.
        for (JCheckBox box : find(dialog, JCheckBox.class)) {
            if (Messages.getText("ToolsSetting_WarnMethod").equals(box.getText())) {
                edt(() -> box.setSelected(false));
            } else if (Messages.getText("ToolsSetting_WarnDelete").equals(box.getText())) {
                edt(() -> box.setSelected(true));
            }
        }
        press(dialog, Messages.getText("ToolsSetting_OK"));
        waitUntil(() -> !dialog.isShowing());
        edt(() -> { });
        // Both flags are polled together, so the dialog is known to have applied both.
        waitUntil(() -> !Hms.hmsEngine().programSettings().isDisplayWarningChangingMethods()
                && Hms.hmsEngine().programSettings().isConfirmDeleteEnabled());

        createProject(work, "Surface", "");
        edt(() -> { });
        // The model is acquired to create the subbasin and set its surface method, then released
        // before the GUI is driven.
        final hms.model.basin.BasinModel3 proxy = Hms.hmsEngine().project().createNewBasin("Basin", "", true);
        final hms.model.basin.Subbasin sub = (hms.model.basin.Subbasin) proxy.acquireModel()
                .createElement("Sub-1", hms.model.project.ElementType.SUBBASIN);
        // setSurfaceMethod returns the new surface element; its infiltration method is checked
        // later.
        final hms.model.basin.surface.SubbasinElement surface = (hms.model.basin.surface.SubbasinElement)
                sub.setSurfaceMethod(hms.model.basin.surface.SurfaceMethod.DYNAMIC);
        proxy.release();
        final javax.swing.JTree tree = frame.getExplorer().getProjectTree();
        // The basin is selected before the subbasin, and each node is waited for; after each
        // selection the EDT is flushed so the tabs can follow it.
        for (String name : new String[] {"Basin", "Sub-1"}) {
            waitUntil(() -> path(tree, name) != null);
            edt(() -> tree.setSelectionPath(path(tree, name)));
            edt(() -> { });
        }
        final javax.swing.JTabbedPane tabs = frame.getExplorer().getTabs();
        final String pakLee = hms.model.basin.surface.InfiltrationType.PAK_LEE.getDisplayName();
        // A one-element array lets the lambda record the combo box it finds.
        final javax.swing.JComboBox<?>[] method = new javax.swing.JComboBox<?>[1];
        // Any combo box in the tabs that lists Pak-Lee counts, and the last one found is kept.
        waitUntil(() -> {
            for (javax.swing.JComboBox<?> box : find(tabs, javax.swing.JComboBox.class)) {
                if (((javax.swing.DefaultComboBoxModel<?>) box.getModel()).getIndexOf(pakLee) >= 0) {
                    method[0] = box;
                }
            }
            return method[0] != null;
        });
        edt(() -> method[0].setSelectedItem(pakLee));
        // no question: the method is taken at once
        waitUntil(() -> surface.getInfiltrationMethod().getType() == hms.model.basin.surface.InfiltrationType.PAK_LEE
                || java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w.isShowing()
                        && w instanceof JDialog && !find((JDialog) w, javax.swing.JOptionPane.class).isEmpty()));
        // A showing dialog with a JOptionPane means a confirmation came up; it is answered No,
        // allowed to close, and the test fails.
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog && !find((JDialog) w, javax.swing.JOptionPane.class).isEmpty()) {
                press((JDialog) w, "No");
                waitUntil(() -> !w.isShowing());
                throw new AssertionError("the method change was confirmed though Warn Method is off");
            }
        }
        assertTrue(errors.isEmpty(), errors::toString);
    }

    @Test
    void clearMessagesEmptiesTheLog() throws Exception {
        createProject(work, "Logged", "");
        // The warning goes to the display list, which the message pane shows.
        ErrorProcessor.notifyError("a note for the log", ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        final ProjectSplitPane pane = MainWindowDriver.frame.getMainFrameContent();
        waitUntil(() -> pane.messagePane.getText().contains("a note for the log"));
        // The Clear item is found in the pane's popup menu by its localized label.
        final JMenuItem clear = find(pane.messagePane.getComponentPopupMenu(), JMenuItem.class).stream()
                .filter(i -> Messages.getText("VM_ClearMessage_L").equals(i.getText())).findFirst().get();
        edt(clear::doClick);
        // An empty document, not just empty text, shows that the log was cleared.
        waitUntil(() -> pane.messagePane.getDocument().getLength() == 0);
        assertTrue(errors.isEmpty(), errors::toString);
    }

    @Test
    void dssConversionReportsFilesAlreadyAtVersionSeven() throws Exception {
        final Path folder = Files.createDirectories(work.resolve("dss"));
        final String dss = folder.resolve("flows.dss").toString();
        // The file is created fresh, so the conversion is expected to report it as already version
        // 7 rather than convert it.
        assertTrue(hec.heclib.dss.DssStore.create(dss));

        click("MainFrame_Menu_Tools", "MigrateToDss7Title");
        final JDialog dialog = dialog(Messages.getString("MigrateToDss7Title"));
        // The first text field in the dialog is taken as the folder to scan.
        final javax.swing.JTextField path = find(dialog, javax.swing.JTextField.class).get(0);
        edt(() -> path.setText(folder.toString()));
        press(dialog, "OK");
        final JDialog progress = dialog(Messages.getString("MigrateToDss7ProgressTitle"));
        final javax.swing.JTextPane log = find(progress, javax.swing.JTextPane.class).get(0);
        // The log is polled until it names the file; only then is its text checked for the
        // message.
        waitUntil(() -> log.getText().contains(dss));
        assertTrue(log.getText().contains("already version 7"), log.getText());
        // The file must still exist after the scan.
        assertTrue(hec.heclib.dss.DssStore.exists(dss));
        edt(progress::dispose);
        assertTrue(errors.isEmpty(), errors::toString);
    }
}
