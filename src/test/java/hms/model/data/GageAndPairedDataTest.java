package hms.model.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.NodeType;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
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
 * Time-series gages and paired data created as the data managers create them, given a DSS
 * source as the gage editor gives it, then saved to the project's .gage and .pdata files and read
 * back when the project opens again.
 */
class GageAndPairedDataTest {

    private static final String PATHNAME = "/CREEK/GAGE 1/PRECIP-INC/01JAN2020/1HOUR/OBS/";

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-data");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void gageWithDssPathAndPairedDataAreWrittenAndReadBack() throws Exception {
        final Path dir = work.resolve("gages");
        final Project project = engine.createProject("Gages", dir.toString(), "");
        final String dss = dir.resolve("rain.dss").toString();

        EventBus.submit(new CreateDataTask(NodeType.TS_PRECIP_GAGE, "Gage 1", "rain gage")).get();
        final DataEntry gage = DataStore.getGageData().getSeries("Gage 1", GageType.PRECIP_GAGE);
        assertNotNull(gage);
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(PATHNAME);

        EventBus.submit(new CreateDataTask(NodeType.SD_FUNCTION, "Pond", "pond outlet")).get();
        assertNotNull(DataStore.getElementStore().getElement("Pond", PairedDataType.STORAGE_OUTFLOW_TABLE));

        assertEquals(0, project.saveAll());
        final String gageText = Files.readString(Path.of(project.getDefaultGageFilePath()));
        assertTrue(gageText.contains("Gage: Gage 1"), gageText);
        assertTrue(gageText.contains(PATHNAME), gageText);
        final Path pdata = Path.of(DataStore.getElementStore().getFilePath());
        assertTrue(Files.readString(pdata).contains("Pond"));

        engine.closeProject();
        engine.openProject(dir.resolve("Gages.hms").toFile(), new HashMap<>());
        final DataEntry read = DataStore.getGageData().getSeries("Gage 1", GageType.PRECIP_GAGE);
        assertEquals("rain gage", read.getDescription());
        assertEquals(EntryType.EXTERNAL_DSS, read.getPathname().getEntryType());
        assertEquals(PATHNAME, read.getPathname().getLabel());
        assertEquals(dss, read.getPathname().getFilePath());
        final PairedData pond = DataStore.getElementStore().getElement("Pond", PairedDataType.STORAGE_OUTFLOW_TABLE);
        assertEquals("pond outlet", pond.getLabel());
        engine.closeProject();
    }

    @Test
    void takenNamesAreRefusedAndEmptyStoresLeaveNoFiles() throws Exception {
        final Path dir = work.resolve("names");
        final Project project = engine.createProject("Names", dir.toString(), "");
        final PairedDataContainer2 tables = DataStore.getElementStore();
        assertNotNull(tables.createPairedData("Rating", "", PairedDataType.STAGE_FLOW_TABLE));
        assertNull(tables.createPairedData("Rating", "", PairedDataType.STAGE_FLOW_TABLE));
        assertNotNull(tables.createPairedData("Rating", "", PairedDataType.ELEVATION_AREA_TABLE));

        DataStore.getGageData().createGage("Flow", "", GageType.FLOW_GAGE);
        assertEquals("Flow - Copy", DataStore.getGageData().findUniqueName(GageType.FLOW_GAGE, "Flow"));
        assertEquals("Flow", DataStore.getGageData().findUniqueName(GageType.PRECIP_GAGE, "Flow"));

        DataStore.getGageData().removeSeries("Flow", GageType.FLOW_GAGE);
        tables.deletePairedData("Rating", PairedDataType.STAGE_FLOW_TABLE);
        tables.deletePairedData("Rating", PairedDataType.ELEVATION_AREA_TABLE);
        project.saveAll();
        assertTrue(Files.notExists(Path.of(project.getDefaultGageFilePath())));
        assertTrue(Files.notExists(Path.of(tables.getFilePath())));
        engine.closeProject();
    }
}
