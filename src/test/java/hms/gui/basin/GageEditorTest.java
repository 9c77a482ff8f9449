package hms.gui.basin;

import static hms.gui.actions2.MainWindowDriver.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.NodeType;
import hms.gui.actions2.MainWindowDriver;
import hms.model.data.DataStore;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.task.CreateDataTask;
import hms.util.EventBus;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JTree;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A gage's editor in the explorer: its time window, table and graph tabs.
 */
class GageEditorTest {

    private static Path work;

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        MainWindowDriver.start();
        work = Files.createTempDirectory("hms-gages");
    }

    @AfterAll
    static void stop() {
        MainWindowDriver.stop();
    }

    /** A new manual gage, with no data yet, shows its table and graph; values typed in its table are stored. */
    @Test
    void newGageTakesValuesTypedInItsTable() throws Exception {
        createProject(work, "Gaged", "");
        EventBus.submit(new CreateDataTask(NodeType.TS_PRECIP_GAGE, "Gage 1", "")).get();
        final DataEntry gage = DataStore.getGageData().getSeries("Gage 1", GageType.PRECIP_GAGE);
        final JTree tree = frame.getExplorer().getProjectTree();
        waitUntil(() -> !gage.getTimeWindows().isEmpty());
        final String window = gage.getTimeWindows().get(0).toString();
        waitUntil(() -> path(tree, window) != null);
        edt(() -> tree.setSelectionPath(path(tree, window)));
        waitUntil(() -> !find(frame.getExplorer(), GageTablePanel.class).isEmpty()
                && find(frame.getExplorer(), GageTablePanel.class).get(0).table != null);
        final GageTablePanel table = find(frame.getExplorer(), GageTablePanel.class).get(0);
        edt(() -> {
            assertEquals(96, table.table.getRowCount());
            assertEquals("", table.table.getValueAt(1, 1));
            table.table.setValueAt("1.5", 1, 1);
            table.table.setValueAt("2.25", 2, 1);
        });
        edt(() -> assertTrue(frame.getExplorer().applyEdits()));
        final double[] values = gage.getView().toContainer(gage.getTimeWindows().get(0)).getValues();
        assertArrayEquals(new double[] {1.5, 2.25}, Arrays.copyOfRange(values, 1, 3), 1e-9, Arrays.toString(values));
        edt(() -> { });
        assertTrue(errors.isEmpty(), errors::toString);
    }
}
