/*
 * Creates a precipitation grid set and a terrain through the task the managers submit and points
 * the grid at a DSS file and pathname. It checks that the grid info reports the missing file, then
 * saves, reopens and checks that the grid's description, pathname and file and the terrain's
 * description come back.
 */
package hms.model.data.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.NodeType;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.DataStore;
import hms.task.CreateDataTask;
import hms.util.EventBus;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A precipitation grid set and a terrain created as the grid and terrain managers create them,
 * validated against its DSS file, written to the project's .grid and terrain files and read back.
 */
class GridAndTerrainDataTest {

    /**
     * Pathname with wildcard D and E parts; it is set as the grid's window label and must be
     * written to the grid file and read back as is.
     */
    private static final String PATHNAME = "/SHG/BASIN/PRECIPITATION/*/*/RADAR/";

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Without a display the assumption fails and every test in the class is skipped.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-grid");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void gridSetAndTerrainAreCreatedValidatedSavedAndReadBack() throws Exception {
        final Path dir = work.resolve("Grids");
        final Project project = engine.createProject("Grids", dir.toString(), "");
        // The grid store is keyed by name and data type, so the type mapped from the node type is
        // used for every lookup, before and after reopening.
        final DataType type = DataType.fromPlugin(NodeType.PRECIP_GRIDSETS);

        EventBus.submit(new CreateDataTask(NodeType.PRECIP_GRIDSETS, "Radar", "radar rain")).get();
        final CropGrid grid = DataStore.getGridData().getGrid("Radar", type);
        assertNotNull(grid);
        final String dss = dir.resolve("radar.dss").toString();
        // The file name and the pathname are set separately; the reopened window returns them
        // through getFileName and getPathname.
        grid.setWindowFromCode(dss);
        grid.setWindowFromLabel(PATHNAME);
        // The DSS file does not exist: the grid is not valid, and the message names the file.
        final TimeStamp info = DataStore.getGridData().getGridInfo("Radar", type);
        assertFalse(info.isStoredLocally());
        assertTrue(String.join(" ", info.getStoredKeys()).contains("radar.dss"), String.join(" ", info.getStoredKeys()));

        EventBus.submit(new CreateDataTask(NodeType.TERRAIN, "DEM", "elevation")).get();
        // The terrain is held by the task manager and looked up by name alone.
        assertNotNull(DataStore.getTaskManager().getTerrain("DEM"));

        assertEquals(0, project.saveAll());
        final String gridText = Files.readString(Path.of(project.getDefaultGridFilePath()));
        assertTrue(gridText.contains("Grid: Radar"), gridText);
        assertTrue(gridText.contains(PATHNAME), gridText);

        engine.closeProject();
        engine.openProject(dir.resolve("Grids.hms").toFile(), new HashMap<>());
        final CropGrid read = DataStore.getGridData().getGrid("Radar", type);
        assertEquals("radar rain", read.getDescription());
        assertEquals(PATHNAME, read.getWindow().getPathname());
        // The file name read back is compared in absolute form, so the check holds whether it was
        // stored absolute or relative to the working directory.
        assertEquals(dss, Path.of(read.getWindow().getFileName()).toAbsolutePath().toString());
        assertEquals("elevation", DataStore.getTaskManager().getTerrain("DEM").getDescription());
        engine.closeProject();
    }
}
