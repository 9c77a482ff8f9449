/*
 * Drives ProjectManager the way the File menu does: creating, saving, closing, opening, copying
 * (Save As), renaming and deleting projects, and checks both the engine's state and the files on
 * disk. One engine and one temporary work folder serve the whole class. Each test builds its
 * projects in its own subfolder and closes the current project when it ends. The engine keeps its
 * recent and known project lists between tests, so checks on those lists can see entries made by
 * earlier tests. Error and warning codes are collected through an ErrorObserver where a test
 * checks refusals.
 */
package hms.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorObserver;
import hms.Hms;
import hms.model.project.ProjectEntry;
import hms.model.project.ProjectFile;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Projects through the engine, as the File menu drives it: new, save, open and the recent list,
 * save as, rename and delete, with the project file and the component files it names.
 */
class ProjectManagerTest {

    /**
     * One engine holds the current project; each test closes it so the next can create its own.
     */
    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Starting Hms needs a display, so the class is skipped on headless machines.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // The home folder is moved to a temporary directory before Hms starts, so any settings the
        // engine keeps under the home folder land in a throwaway directory.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-projects");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void newSaveOpenSaveAsRenameDelete() throws Exception {
        final Path dir = work.resolve("creek");
        // The third argument is the description, read back after reopening as "Creek Valley".
        final Project project = engine.createProject("Creek", dir.toString(), "Creek Valley");
        // Creating a project makes it the engine's current project.
        assertSame(project, engine.project());
        project.createNewBasin("Upper", "upper basin", false);
        project.createNewMet("Storm", "", false);
        project.createNewControl("Jan", "", true);
        // A result of 0 means every component and the project file were written.
        assertEquals(0, project.saveAll());

        // The project file is plain text: it starts with the project name and lists each component
        // by kind, the met model appearing under "Precipitation".
        final String hms = Files.readString(dir.resolve("Creek.hms"));
        assertTrue(hms.startsWith("Project: Creek"));
        assertTrue(hms.contains("Basin: Upper"));
        assertTrue(hms.contains("Precipitation: Storm"));
        assertTrue(hms.contains("Control: Jan"));
        assertTrue(Files.exists(dir.resolve(project.getBasinProxy("Upper").getFilenameSync())));
        assertTrue(Files.exists(dir.resolve(project.getMetProxy("Storm").getFilename())));
        // A control's id is its file name relative to the project folder, as C1.control shows in a
        // later test.
        assertTrue(Files.exists(dir.resolve(project.getControlInfo("Jan").getId())));

        engine.closeProject();
        // After closing there is no current project until one is opened or created.
        assertNull(engine.project());
        final Project opened = engine.openProject(dir.resolve("Creek.hms").toFile(), new HashMap<>());
        assertEquals(List.of("Upper"), opened.getBasinNameList());
        assertEquals("upper basin", opened.getBasinProxy("Upper").getDescriptionSync());
        assertEquals(List.of("Storm"), opened.getMetNameList());
        assertEquals(List.of("Jan"), opened.getControlNameList());
        assertEquals("Creek Valley", opened.description());
        // The reopened project heads the recent list.
        assertEquals("Creek", engine.recentProjectList().get(0).getName());

        final Path copyDir = work.resolve("creek-copy");
        // Save As makes the copy the current project, while the original project file stays in its
        // folder.
        assertEquals(0, engine.copyProject("CreekCopy", copyDir.toString(), "copy", false, false));
        final Project copy = engine.project();
        assertEquals("CreekCopy", copy.name());
        assertEquals(List.of("Upper"), copy.getBasinNameList());
        assertTrue(Files.exists(copyDir.resolve("CreekCopy.hms")));
        assertTrue(Files.exists(dir.resolve("Creek.hms")));

        final Path renamedDir = work.resolve("creek-renamed");
        // Rename works on the current project, here the copy, moving it to the new folder so the
        // copy's project file is gone.
        assertEquals(0, engine.renameProject("CreekNew", renamedDir.toString(), "renamed"));
        assertEquals("CreekNew", engine.project().name());
        assertTrue(Files.exists(renamedDir.resolve("CreekNew.hms")));
        assertFalse(Files.exists(copyDir.resolve("CreekCopy.hms")));
        assertEquals(List.of("Jan"), engine.project().getControlNameList());

        // Kept before the delete, because the current project is null afterwards.
        final String renamedFile = engine.project().projectFileName();
        // The delete removes the project file and its entry from the known project list, while the
        // original "Creek" entry remains.
        assertEquals(0, engine.deleteProject(true, true));
        assertNull(engine.project());
        assertFalse(new File(renamedFile).exists());
        assertTrue(engine.projectList().stream().noneMatch(e -> e.getId().equals(renamedFile)));
        assertTrue(engine.projectList().stream().anyMatch(e -> e.getName().equals("Creek")));
    }

    /** File > Save As of a second project in one session: the copy leaves out that project's output folder, as for the first. */
    @Test
    void saveAsOfASecondProjectLeavesOutItsOutputFolder() throws Exception {
        // A first Save As is made in the same session so that the second copy, of another project,
        // is the case under test.
        engine.createProject("First", work.resolve("first").toString(), "");
        assertEquals(0, engine.copyProject("FirstCopy", work.resolve("first-copy").toString(), "", false, false));
        final Path dir = work.resolve("second");
        engine.createProject("Second", dir.toString(), "");
        // A file under output stands for computed results; the copy must leave that folder out.
        Files.writeString(Files.createDirectories(dir.resolve("output")).resolve("run.txt"), "computed");
        final Path copyDir = work.resolve("second-copy");
        assertEquals(0, engine.copyProject("SecondCopy", copyDir.toString(), "", false, false));
        assertTrue(Files.exists(copyDir.resolve("SecondCopy.hms")));
        assertFalse(Files.exists(copyDir.resolve("output")));
        engine.closeProject();
    }

    /** File > Rename of a project whose grid reads a DSS file of its folder: the renamed project's grids read its own copy. */
    @Test
    void renamedProjectsGridsReadItsOwnDssFile() throws Exception {
        final Path dir = work.resolve("gridded");
        engine.createProject("Gridded", dir.toString(), "");
        // An empty DSS file in the project's data subfolder is enough for a grid window to name
        // it.
        Files.write(Files.createDirectories(dir.resolve("data")).resolve("rain.dss"), new byte[0]);
        // Two precipitation grids are created; only "Rain" is pointed at the DSS file, while
        // "Blank" keeps its default window.
        assertEquals(0, new hms.task.ParameterGridTask("Rain", "", hms.model.data.grid.DataType.PRECIPITATION).execute());
        assertEquals(0, new hms.task.ParameterGridTask("Blank", "", hms.model.data.grid.DataType.PRECIPITATION).execute());
        final hms.model.data.grid.CropGrid rain = hms.model.data.DataStore.getGridData().getGrid("Rain", hms.model.data.grid.DataType.PRECIPITATION);
        rain.setWindowFromPeriod(hms.model.data.entry.EntryType.EXTERNAL_DSS);
        rain.setWindowFromCode(dir.resolve("data").resolve("rain.dss").toString());
        assertEquals(0, engine.project().saveAll());
        engine.closeProject();
        // Saved, closed and reopened so that the grids are read back from the saved project before
        // the rename.
        engine.openProject(dir.resolve("Gridded.hms").toFile(), new HashMap<>());

        final Path renamedDir = work.resolve("gridded-renamed");
        assertEquals(0, engine.renameProject("GriddedNew", renamedDir.toString(), ""));
        engine.closeProject();
        engine.openProject(renamedDir.resolve("GriddedNew.hms").toFile(), new HashMap<>());
        final hms.model.data.grid.DataSetCollection grids = hms.model.data.DataStore.getGridData();
        // The path moves with the project: gridded/data/rain.dss becomes
        // gridded-renamed/data/rain.dss.
        assertEquals(renamedDir.resolve("data").resolve("rain.dss").toString(), grids.getGrid("Rain", hms.model.data.grid.DataType.PRECIPITATION).getWindow().getFilename());
        // The grid with no file of its own reports the renamed project folder.
        assertEquals(renamedDir.toString(), grids.getGrid("Blank", hms.model.data.grid.DataType.PRECIPITATION).getWindow().getFilename());
        engine.closeProject();
    }

    /** File > Rename of a project whose SCS storm's percent graph is stored in its DSS file: the run computes in the same session. */
    @Test
    void renamedProjectsStormRunsOnItsOwnDssFilesTable() throws Exception {
        final Project project = engine.createProject("Stormy", work.resolve("stormy").toString(), "");
        final hms.model.basin.BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final hms.model.basin.Subbasin sub = (hms.model.basin.Subbasin) proxy.acquireModel().createElement("Sub-1", hms.model.project.ElementType.SUBBASIN);
        sub.setArea("36.0");
        // Loss, transform and baseflow are all set to none on the only subbasin.
        sub.setLossMethod(hms.model.basin.loss.LossMethod.LOSS_RATE_NONE);
        sub.setTransformMethod(hms.model.basin.transform.TransformMethod.TRANSFORM_NONE);
        sub.setBaseflowMethod(hms.model.basin.recession.BaseflowMethod.BASEFLOW_NONE);
        proxy.release();
        proxy.release();
        // The percent table is named "SCS Type II": times 0, 50 and 100 map to 0, 25 and 100
        // percent.
        hms.model.data.DataStore.getPairedDataContainer().createPairedData("SCS Type II", "", hms.model.data.PairedDataType.PERCENT_TABLE);
        // A result of 0 means the table accepted the x and y arrays.
        assertEquals(0, hms.model.data.DataStore.getTypedElement("SCS Type II", hms.model.data.PairedDataType.PERCENT_TABLE).setValues(
                new hec.heclib.util.HecDoubleArray(new double[] {0, 50, 100}), new hec.heclib.util.HecDoubleArray(new double[] {0, 25, 100})));
        final hms.model.met.MetProxy metProxy = project.createNewMet("Met", "", true);
        final hms.model.met.MetModel met = metProxy.acquire();
        met.setPrecipMethod(hms.model.met.gridded.PrecipMethodType.SCS_STORM);
        met.addStation("Sub-1");
        ((hms.model.met.gridded.HypotheticalStorm) met.getPrecipMethod()).setStormType(hms.model.met.gridded.StormType.SCS_TYPE_II);
        ((hms.model.met.gridded.HypotheticalStorm) met.getPrecipMethod()).setDepthText("120");
        metProxy.release();
        metProxy.release();
        final hms.model.project.Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("02Jan2020", "00:00"));
        day.setInterval(60);
        assertEquals(0, project.saveAll());
        // The run is created after the components are saved and before the rename.
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));

        // The run is computed right after the rename in the same session, with no reopen in
        // between.
        assertEquals(0, engine.renameProject("StormyNew", work.resolve("stormy-renamed").toString(), ""));
        assertTrue(engine.project().getRunManager().computeRunUnspecified("Run 1", true));
        engine.closeProject();
    }

    @Test
    void reservedDuplicateLongAndTakenNamesAreRefusedOrAdjusted() throws Exception {
        final List<String> errors = new ArrayList<>();
        // Errors and warnings go into one list, so each check looks for its code among every
        // message seen so far.
        final ErrorObserver log = new ErrorObserver(ErrorDestination.DISPLAYLIST) {
            @Override
            public void observeError(String message) {
                errors.add(message);
            }

            @Override
            public void observeWarning(String message) {
                errors.add(message);
            }
        };
        try {
            // "Projects" is a reserved name: no project is returned and ERROR 10003 is reported.
            assertNull(engine.openProject("Projects", work.resolve("reserved").toString(), "", new HashMap<>()));
            assertTrue(errors.stream().anyMatch(m -> m.startsWith("ERROR 10003")), errors::toString);
            // Opening a project file that does not exist returns null with ERROR 10011.
            assertNull(engine.openProject(work.resolve("missing.hms").toFile(), new HashMap<>()));
            assertTrue(errors.stream().anyMatch(m -> m.startsWith("ERROR 10011")), errors::toString);

            final Path dir = work.resolve("dup");
            final Project first = engine.createProject("Dup", dir.toString(), "first");
            first.saveAll();
            engine.closeProject();
            // Creating over an existing project of the same name and folder warns with 10010 and
            // returns the existing project, so its description is still "first".
            final Project again = engine.createProject("Dup", dir.toString(), "second");
            assertTrue(errors.stream().anyMatch(m -> m.startsWith("WARNING 10010")), errors::toString);
            assertEquals("first", again.description());
            // Save As to a name already in use returns -2.
            assertEquals(-2, engine.copyProject("Dup", dir.toString(), "", false, false));

            // An 80-character name is shortened with WARNING 10009, and the kept name is a prefix
            // of the one given.
            final String longName = "L".repeat(80);
            final Project cut = engine.createProject(longName, work.resolve("long").toString(), "");
            assertTrue(errors.stream().anyMatch(m -> m.startsWith("WARNING 10009")), errors::toString);
            assertTrue(cut.name().length() < longName.length());
            assertTrue(longName.startsWith(cut.name()));

            engine.closeProject();
            // The lists are saved so that a second ProjectManager reading them shows the last
            // project first and still knows "Dup".
            engine.saveValues();
            final ProjectManager reread = new ProjectManager(false);
            final ProjectEntry recent = reread.recentProjectList().get(0);
            assertEquals(cut.name(), recent.getName());
            assertTrue(reread.projectList().stream().anyMatch(e -> e.getName().equals("Dup")));
            assertFalse(reread.isUniqueProjectName("Dup"));
        } finally {
            // Released in the finally block whether or not an assertion fails.
            log.releaseReferences();
        }
    }

    /** Opening a project of a reserved name while a project is open refuses it and opens the open project again. */
    @Test
    void reservedNameOpenedOverAnOpenProjectKeepsThatProject() throws Exception {
        assertEquals(0, engine.createProject("Kept", work.resolve("kept").toString(), "").saveAll());
        // "Properties" is refused as reserved, and the project open before the call is current
        // again afterwards.
        assertNull(engine.openProject("Properties", work.resolve("reserved-over").toString(), "", new HashMap<>()));
        assertEquals("Kept", engine.project().name());
        engine.closeProject();
    }

    /** A project folder copied as a whole opens on its own DSS file, not the original's. */
    @Test
    void copiedProjectFolderKeepsItsOwnDssFile() throws Exception {
        final Path dir = work.resolve("moved");
        assertEquals(0, engine.createProject("Moved", dir.toString(), "").saveAll());
        engine.closeProject();
        final Path copy = Files.createDirectories(work.resolve("moved-copy"));
        // Only plain files are copied, not subfolders, so the copy has the project file and its
        // DSS file beside it.
        for (File file : dir.toFile().listFiles(File::isFile)) {
            Files.copy(file.toPath(), copy.resolve(file.getName()));
        }
        final Project read = engine.openProject(copy.resolve("Moved.hms").toFile(), new HashMap<>());
        // The opened copy names the DSS file in its own folder, not the one in the original
        // folder.
        assertEquals(copy.resolve("Moved.dss").toString(), read.getProjectDSSFileName());
        engine.closeProject();
    }

    @Test
    void projectFileWritesTheEntriesAProjectOpensWith() throws Exception {
        // A host project is opened first; the engine then switches to the project read from the
        // written file.
        engine.createProject("Host", work.resolve("host").toString(), "");
        final Path dir = Files.createDirectories(work.resolve("written"));
        // The project file is built and saved without the engine, then opened through it.
        final ProjectFile file = new ProjectFile("Written", "by ProjectFile", dir.toString());
        // One control, C1, running from noon on one day to noon the next with an interval of 30.
        file.updateControlEntry(file.createControl("C1", new HecTime("01Jan2020", "12:00"), new HecTime("02Jan2020", "12:00"), 30));
        assertEquals(0, file.save());
        final Project read = engine.openProject(dir.resolve("Written.hms").toFile(), new HashMap<>());
        assertEquals("by ProjectFile", read.description());
        assertEquals(List.of("C1"), read.getControlNameList());
        // The control entry written by ProjectFile names its file after the control.
        assertEquals("C1.control", read.getControlInfo("C1").getId());
        engine.closeProject();
    }

    /** File > Save As of a project with a computed run: the copy's run keeps its results, current. */
    @Test
    void saveAsKeepsTheComputedRunsResults() throws Exception {
        final Project project = engine.createProject("Computed", work.resolve("computed").toString(), "");
        final hms.model.basin.BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final hms.model.basin.SourceBasin source = (hms.model.basin.SourceBasin) proxy.acquireModel().createElement("Source-1", hms.model.project.ElementType.SOURCE);
        ((hms.model.basin.flowmethod.ConstantFlowMethod) source.selectFlowMethod(hms.model.basin.FlowMethod.CONSTANT_FLOW)).setFlowParam("5");
        proxy.release();
        proxy.release();
        project.createNewMet("Met", "", false);
        final hms.model.project.Control day = project.createNewControl("Day", "", true);
        day.setStartTime(new HecTime("01Jan2020", "00:00"));
        day.setEndTime(new HecTime("01Jan2020", "12:00"));
        day.setInterval(60);
        assertEquals(0, project.saveAll());
        assertTrue(project.getRunManager().createRun("Run 1", "", "Basin", "Met", "Day"));
        // The run is computed before Save As, so the copy has results to carry over.
        assertTrue(project.getRunManager().computeRunUnspecified("Run 1", true));
        assertEquals(0, engine.copyProject("ComputedCopy", work.resolve("computed-copy").toString(), "", false, false));
        // A defined last compute time on the copy's run shows the computed results came with it.
        assertTrue(engine.project().getRunManager().getRun("Run 1").getLastComputeTime().isDefined());
        engine.closeProject();
    }
}
