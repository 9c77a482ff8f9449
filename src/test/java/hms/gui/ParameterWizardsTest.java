package hms.gui;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Messages;
import hms.gui.actions2.MainWindowDriver;
import hms.model.data.DataObserver;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The parameter wizards of the Parameters menu, run on small inputs.
 */
class ParameterWizardsTest {

    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-wizards");
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    @Test
    void temporalPatternWizardImportsOnlyTheChosenQuartile() throws Exception {
        createProject(work, "Patterns", "");
        final Path csv = Files.writeString(work.resolve("sw_3_24h.csv"), String.join("\n",
                "Temporal distributions Southwest Region 3", "Cumulative percentages for 24-hour duration",
                "FIRST-QUARTILE", "hours,90%,10%", "0,0,0", "12,40,70", "24,100,100",
                "SECOND-QUARTILE", "hours,90%,10%", "0,0,0", "6,20,50", "24,100,100"));
        click("MainFrame_Menu_Parameters", "A14TemporalPatternImporter_Title");
        final JDialog dialog = dialog(Messages.get("A14TemporalPatternImporter_Title"));
        edt(() -> find(dialog, JTextField.class).get(0).setText(csv.toString()));
        press(dialog, Messages.get("A14TemporalPatternImporter_Next"));
        edt(() -> find(dialog, JCheckBox.class).stream()
                .filter(b -> Messages.get("A14TemporalPatternImporter_Q2_L").equals(b.getText())).findFirst().get().setSelected(true));
        press(dialog, Messages.get("A14TemporalPatternImporter_Next"));
        press(dialog, Messages.get("A14TemporalPatternImporter_Next"));
        waitUntil(() -> find(dialog, JButton.class).stream()
                .anyMatch(b -> Messages.get("A14TemporalPatternImporter_Restart").equals(b.getText())));

        final DataObserver table = (DataObserver) ProjectDataRegistry.getElementStore()
                .findData("SW_R3_24H_Q2_10%", PairedDataType.PERCENT_TABLE);
        assertArrayEquals(new double[] { 0, 25, 100 }, table.toPairedValues(table.getUnitSystem()).getXArray(), 1e-9);
        assertNull(ProjectDataRegistry.getElementStore().findData("SW_R3_24H_Q1_10%", PairedDataType.PERCENT_TABLE));
        edt(dialog::dispose);
        assertTrue(errors.isEmpty(), errors::toString);
    }
}
