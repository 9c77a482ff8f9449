/*
 * Creates a precipitation gage and a storage-outflow table through the same task the data managers
 * submit, points the gage at a DSS record, saves the project and reopens it to check that their
 * fields come back from the gage and paired-data files. Each test makes its own project in its own
 * subdirectory of one shared temporary folder. All of them run against one engine, started once
 * for the class and shut down after the last test. The other tests check name rules, empty stores,
 * copied gages, and how table lookups treat units and interpolation.
 */
package hms.model.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecDoubleArray;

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

    /**
     * Slash-separated DSS pathname; it is stored as the gage's relative path and must come back
     * unchanged as the pathname label.
     */
    private static final String PATHNAME = "/CREEK/GAGE 1/PRECIP-INC/01JAN2020/1HOUR/OBS/";

    /**
     * One engine serves every test; each test closes the project it opens, leaving the engine free
     * for the next test.
     */
    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // A failed assumption in a BeforeAll method aborts the whole class, so without a display
        // every test here is reported as skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Pointing user.home at a fresh temporary directory keeps any file the engine places under
        // the home directory out of the real one.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        // Shared root for all tests; each test resolves its own subdirectory, so no two projects
        // share files.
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

        // submit hands back a future; waiting on it makes sure the gage exists before getSeries
        // looks it up.
        EventBus.submit(new CreateDataTask(NodeType.TS_PRECIP_GAGE, "Gage 1", "rain gage")).get();
        final DataEntry gage = DataStore.getGageData().getSeries("Gage 1", GageType.PRECIP_GAGE);
        assertNotNull(gage);
        // Entry type, directory path and relative path are read back below as the pathname's entry
        // type, file path and label.
        gage.setPathPart(EntryType.EXTERNAL_DSS);
        gage.setDirectoryPath(dss);
        gage.setRelativePath(PATHNAME);

        // A storage-discharge function node yields a table filed under STORAGE_OUTFLOW_TABLE, as
        // the next assertion checks.
        EventBus.submit(new CreateDataTask(NodeType.SD_FUNCTION, "Pond", "pond outlet")).get();
        assertNotNull(DataStore.getPairedDataContainer().getElement("Pond", PairedDataType.STORAGE_OUTFLOW_TABLE));

        assertEquals(0, project.saveAll());
        // The saved files are read as text, so these checks see what was written to disk rather
        // than the in-memory model.
        final String gageText = Files.readString(Path.of(project.getDefaultGageFilePath()));
        assertTrue(gageText.contains("Gage: Gage 1"), gageText);
        assertTrue(gageText.contains(PATHNAME), gageText);
        final Path pdata = Path.of(DataStore.getPairedDataContainer().getFilePath());
        assertTrue(Files.readString(pdata).contains("Pond"));

        // Closing and reopening from Gages.hms with an empty map means the values checked below
        // are the ones read from the saved files.
        engine.closeProject();
        engine.openProject(dir.resolve("Gages.hms").toFile(), new HashMap<>());
        final DataEntry read = DataStore.getGageData().getSeries("Gage 1", GageType.PRECIP_GAGE);
        assertEquals("rain gage", read.getDescription());
        assertEquals(EntryType.EXTERNAL_DSS, read.getPathname().getEntryType());
        assertEquals(PATHNAME, read.getPathname().getLabel());
        assertEquals(dss, read.getPathname().getFilePath());
        final PairedData pond = DataStore.getPairedDataContainer().getElement("Pond", PairedDataType.STORAGE_OUTFLOW_TABLE);
        // The description given at creation is read back through getLabel.
        assertEquals("pond outlet", pond.getLabel());
        engine.closeProject();
    }

    @Test
    void gageStationIdIsWrittenAndReadBack() throws Exception {
        final Path dir = work.resolve("station");
        final Project project = engine.createProject("Station", dir.toString(), "");
        // createGage returns the new entry directly, so no task is needed; the E part set on it
        // must survive save and reopen.
        DataStore.getGageData().createGage("Gage 2", "", GageType.PRECIP_GAGE).setEPart("ST-01");

        assertEquals(0, project.saveAll());
        engine.closeProject();
        engine.openProject(dir.resolve("Station.hms").toFile(), new HashMap<>());
        assertEquals("ST-01", DataStore.getGageData().getSeries("Gage 2", GageType.PRECIP_GAGE).getEPart());
        engine.closeProject();
    }

    @Test
    void copiedGageTakesItsOwnLatitude() throws Exception {
        final Path dir = work.resolve("copy");
        engine.createProject("Copy", dir.toString(), "");
        final DataEntry gage = DataStore.getGageData().createGage("Gage 3", "", GageType.PRECIP_GAGE);
        gage.getWindowStart().setDegrees(40.0);

        // addNewSeries copies Gage 3 into a new Gage 4; setting the copy's window-start degrees to
        // 41 must leave the original at 40, which would not hold if the two shared one object.
        DataStore.getGageData().addNewSeries("Gage 3", "Gage 4", GageType.PRECIP_GAGE);
        DataStore.getGageData().getSeries("Gage 4", GageType.PRECIP_GAGE).getWindowStart().setDegrees(41.0);
        assertEquals(40.0, gage.getWindowStart().getDegrees(), 1e-9);
        assertEquals(41.0, DataStore.getGageData().getSeries("Gage 4", GageType.PRECIP_GAGE).getWindowStart().getDegrees(), 1e-9);
        engine.closeProject();
    }

    @Test
    void takenNamesAreRefusedAndEmptyStoresLeaveNoFiles() throws Exception {
        final Path dir = work.resolve("names");
        final Project project = engine.createProject("Names", dir.toString(), "");
        final PairedDataContainer2 tables = DataStore.getPairedDataContainer();
        // Names are unique per table type: a second Rating stage-flow table is refused with null,
        // but Rating as an elevation-area table is accepted.
        assertNotNull(tables.createPairedData("Rating", "", PairedDataType.STAGE_FLOW_TABLE));
        assertNull(tables.createPairedData("Rating", "", PairedDataType.STAGE_FLOW_TABLE));
        assertNotNull(tables.createPairedData("Rating", "", PairedDataType.ELEVATION_AREA_TABLE));

        DataStore.getGageData().createGage("Flow", "", GageType.FLOW_GAGE);
        // A name already taken among flow gages gets " - Copy" appended, while the same name among
        // precipitation gages is free and returned as given.
        assertEquals("Flow - Copy", DataStore.getGageData().findUniqueName(GageType.FLOW_GAGE, "Flow"));
        assertEquals("Flow", DataStore.getGageData().findUniqueName(GageType.PRECIP_GAGE, "Flow"));

        DataStore.getGageData().removeSeries("Flow", GageType.FLOW_GAGE);
        tables.deletePairedData("Rating", PairedDataType.STAGE_FLOW_TABLE);
        tables.deletePairedData("Rating", PairedDataType.ELEVATION_AREA_TABLE);
        // With every gage and table removed, saving writes neither file; the return value of
        // saveAll is not checked here.
        project.saveAll();
        assertTrue(Files.notExists(Path.of(project.getDefaultGageFilePath())));
        assertTrue(Files.notExists(Path.of(tables.getFilePath())));
        engine.closeProject();
    }

    /**
     * A stage-flow table of 0 to 10 m and 0 to 1000 m3/s, looked up in US customary units, then
     * relabelled feet and cfs without conversion, keeps its numbers: 5 ft gives 500 cfs.
     */
    @Test
    void tableRelabelledAfterALookupInTheOtherUnitSystemKeepsItsNumbers() throws Exception {
        engine.createProject("Relabel", work.resolve("relabel").toString(), "");
        final DataObserver table = (DataObserver) DataStore.getPairedDataContainer().createPairedData("Rating", "", PairedDataType.STAGE_FLOW_TABLE);
        table.setUnits("M", "M3/S", false);
        // writeOrdinates returns 0 on success; the table now holds x 0 and 10, y 0 and 1000,
        // labelled metres and m3/s.
        assertEquals(0, table.writeOrdinates(new HecDoubleArray(new double[] {0, 10}), new HecDoubleArray(new double[] {0, 1000})));
        // 16.4042 ft × 0.3048 = 5 m, which interpolates to 500 m3/s, and 500 × 35.3147 = 17657.3
        // cfs, so this lookup converts both the argument and the result.
        assertEquals(17657.3, table.interpolateY(16.4042, 1), 0.1);
        // Relabelling without conversion leaves 0, 10 and 0, 1000 in place, so 5 ft gives 500 cfs
        // only if the earlier lookup did not rewrite the stored numbers.
        table.setUnits("FT", "CFS", false);
        assertEquals(500, table.interpolateY(5, 1), 1e-6);
        engine.closeProject();
    }

    /**
     * A table whose .pdata entry is set to spline interpolation, read back when the project opens,
     * gives the natural spline through (0, 0), (1, 1), (2, 4), (3, 9): 2.2 at 1.5, not 2.5.
     */
    @Test
    void interpolationReadFromThePairedDataFileIsUsedForLookups() throws Exception {
        final Path dir = work.resolve("spline");
        final Project project = engine.createProject("Spline", dir.toString(), "");
        final DataObserver table = (DataObserver) DataStore.getPairedDataContainer().createPairedData("Curve", "", PairedDataType.STAGE_FLOW_TABLE);
        table.setUnits("M", "M3/S", false);
        assertEquals(0, table.writeOrdinates(new HecDoubleArray(new double[] {0, 1, 2, 3}), new HecDoubleArray(new double[] {0, 1, 4, 9})));
        assertEquals(0, project.saveAll());
        final Path pdata = Path.of(DataStore.getPairedDataContainer().getFilePath());
        engine.closeProject();
        // The file is edited after the project is closed so that reopening reads the changed line;
        // if the Linear line were absent, replace would change nothing and the lookup would give
        // 2.5.
        Files.writeString(pdata, Files.readString(pdata).replace("Interpolation: Linear Interpolation", "Interpolation: Spline Interpolation"));
        engine.openProject(dir.resolve("Spline.hms").toFile(), new HashMap<>());
        final DataObserver read = DataStore.getPairedDataContainer().getPairedData("Curve", PairedDataType.STAGE_FLOW_TABLE);
        // Natural spline moments: 4M1 + M2 = 12 and M1 + 4M2 = 12 give M1 = M2 = 2.4; on [1, 2] at
        // 1.5, (2.4·0.125 + 2.4·0.125)/6 + (1 − 0.4)·0.5 + (4 − 0.4)·0.5 = 0.1 + 0.3 + 1.8 = 2.2.
        assertEquals(2.2, read.interpolateY(1.5, 2), 1e-6);
        engine.closeProject();
    }
}
