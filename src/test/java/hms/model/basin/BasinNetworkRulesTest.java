/*
 * Tests the rules that keep a basin network consistent, driving a live engine through its project,
 * basin proxy and basin model. Each test makes its own project under a shared temporary folder,
 * creates elements in a basin taken from the proxy, and checks each call's return code or the link
 * it leaves. The first test also saves the basin by releasing the proxy, edits the saved text,
 * reads it back and matches the error reported through an observer. The others follow calibration
 * variables through a rename and a delete, a parameter instance through a save and reload, and a
 * refused merge of reaches.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.ErrorDestination;
import hms.ErrorObserver;
import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the network rests on: one downstream link per element, no loop, one diversion target;
 * taken element and model names; a basin file naming an element it does not hold.
 */
class BasinNetworkRulesTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Without a display every test in the class is skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // user.home is changed before the engine is constructed, so anything the engine resolves
        // from it points into a fresh temporary folder.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        // Only the constructor's side effect matters here: it starts the engine that hmsEngine()
        // returns next, and the instance is not kept.
        new Hms(false, true);
        engine = Hms.hmsEngine();
        // Each test resolves its own subfolder of this one, so no two projects share a folder.
        work = Files.createTempDirectory("hms-rules");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void linksNamesAndUnknownReferencesAreRefused() throws Exception {
        final List<String> log = new CopyOnWriteArrayList<>();
        // Every message reported while the observer is registered lands in log, where the
        // read-back error is later matched. It is released in finally so it stops collecting
        // whatever the test's outcome.
        final ErrorObserver messages = new ErrorObserver(ErrorDestination.DISPLAYLIST) {
            @Override
            public void observeError(String message) {
                log.add(message);
            }
        };
        try {
            final Path dir = work.resolve("rules");
            final Project project = engine.createProject("Rules", dir.toString(), "");
            final BasinModel3 proxy = project.createNewBasin("Net", "", true);
            // A second basin under a taken name is refused with null, and no second model is made.
            assertNull(project.createNewBasin("Net", "", false));
            // The proxy is released twice further down: once for this acquire and once more. Only
            // after the second release does the test find the rename in the basin's file.
            final BasinModel2 basin = proxy.acquireModel();
            final BasinElement2 a = basin.createElement("A", ElementType.JUNCTION);
            final BasinElement2 b = basin.createElement("B", ElementType.JUNCTION);
            final BasinElement2 sink = basin.createElement("Out", ElementType.SINK);
            final Diversion split = (Diversion) basin.createElement("Split", ElementType.DIVERSION);
            // The name A is refused even for a different element type.
            assertNull(basin.createElement("A", ElementType.SINK));

            // A return of 0 means the link was made; -1 means it was refused and nothing changed.
            assertEquals(0, a.setDownstream((Basin) b, true));
            // A already drains to B, so a second downstream is refused and B stays A's downstream,
            // as the next assert shows.
            assertEquals(-1, a.setDownstream((Basin) sink, true));
            assertSame(b, a.getDownstream());
            // B into A would close the loop A→B→A, so it is refused and B is left with no
            // downstream.
            assertEquals(-1, b.setDownstream((Basin) a, true));
            assertNull(b.getDownstream());
            assertEquals(0, b.setDownstream(split, true));
            // The diversion's target is separate from its downstream link; only one target is
            // allowed, so the following call to point it at A is refused.
            assertEquals(0, split.setDivertTo((Basin) sink, true));
            assertEquals(-1, split.setDivertTo((Basin) a, true));
            assertEquals("Out", split.getDivertTo().getName());

            // A's link still reaches the renamed element, so its name now reads Middle, and the
            // saved file writes the new name for both the element and A's downstream.
            basin.renameElementByName("B", "Middle");
            assertEquals("Middle", a.getDownstream().getName());
            proxy.release();
            proxy.release();
            // The file name is relative, so it is resolved against the project folder.
            final Path file = dir.resolve(proxy.getFilenameSync());
            final String text = Files.readString(file);
            assertTrue(text.contains("Junction: Middle\n"), text);
            assertTrue(text.contains("Downstream: Middle\n"), text);

            // A's downstream is rewritten to a name that no element in the file has.
            Files.writeString(file, text.replace("Downstream: Middle\n", "Downstream: Nowhere\n"));
            final BasinModel2 read = BasinModel2.open(file.toString(), dir.toString(), 2, false, true);
            // The unknown reference is dropped: A loads with no downstream, while Middle's own
            // link to Split still loads. The error 11059 names both A and Nowhere.
            assertNull(read.getElement("A").getDownstream());
            assertEquals("Split", read.getElement("Middle").getDownstream().getName());
            assertTrue(log.stream().anyMatch(m -> m.startsWith("ERROR 11059") && m.contains("A, Nowhere")), log::toString);
            // A path with no file opens as null rather than throwing.
            assertNull(BasinModel2.open(dir.resolve("missing.basin").toString(), dir.toString(), 2, false, true));
            engine.closeProject();
        } finally {
            messages.releaseReferences();
        }
    }
    /** A subbasin renamed and another deleted: the junction's computation point's calibration variables on them follow. */
    @Test
    void computationPointVariablesFollowRenameAndDelete() throws Exception {
        final Project project = engine.createProject("Points", work.resolve("points").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Net", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final BasinElement2 sub = basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinElement2 gone = basin.createElement("Sub-2", ElementType.SUBBASIN);
        final BasinElement2 junction = basin.createElement("Junction-1", ElementType.JUNCTION);
        assertEquals(0, sub.setDownstream((Basin) junction, true));
        assertEquals(0, gone.setDownstream((Basin) junction, true));
        // Making the junction a computation point gives it the tracker that holds the calibration
        // variables.
        junction.setComputationPoint(true);
        final ComputationPoint point = junction.getTracker();
        // Both variables go into parameter set 1, the set read back below, each on its subbasin's
        // first primary parameter.
        point.createParameter(TargetType.ELEMENT, "Sub-1", ((Subbasin) sub).getPrimaryParameters().get(0), true, 1);
        point.createParameter(TargetType.ELEMENT, "Sub-2", ((Subbasin) gone).getPrimaryParameters().get(0), true, 1);

        basin.renameElementByName("Sub-1", "Upper");
        basin.removeElement(gone);
        // After Sub-1 is renamed and Sub-2 is deleted, only one variable remains, under the new
        // name.
        assertEquals(List.of("Upper"), point.getParameterSet(1).stream().map(CalibrationVariable::getVariableName).toList());
        engine.closeProject();
    }

    /** A computation point's variable on a parameter's second instance, saved, read back and saved again: it keeps that instance. */
    @Test
    void computationPointVariableKeepsItsInstanceWhenReadBackAndSavedAgain() throws Exception {
        final Path dir = work.resolve("instance");
        final Project project = engine.createProject("Instance", dir.toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Net", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final BasinElement2 sub = basin.createElement("Sub-1", ElementType.SUBBASIN);
        final BasinElement2 junction = basin.createElement("Junction-1", ElementType.JUNCTION);
        assertEquals(0, sub.setDownstream((Basin) junction, true));
        junction.setComputationPoint(true);
        // A copy of the first primary parameter set to instance 2, so the variable refers to the
        // parameter's second instance rather than the first.
        final hms.model.ModelParameter second = new hms.model.ModelParameter(((Subbasin) sub).getPrimaryParameters().get(0));
        second.setInstance(2);
        junction.getTracker().createParameter(TargetType.ELEMENT, "Sub-1", second, true, 1);
        // A return of 0 means saved; the text is then checked for the instance it wrote.
        assertEquals(0, basin.saveToFile(dir.resolve("first.basin").toString()));
        assertTrue(Files.readString(dir.resolve("first.basin")).contains("Instance: 2"));

        final BasinModel2 read = BasinModel2.open(dir.resolve("first.basin").toString(), dir.toString(), 2, false, true);
        // A basin read from the first file and saved again still writes instance 2, so reading
        // kept the instance rather than falling back to the first.
        assertEquals(0, read.saveToFile(dir.resolve("second.basin").toString()));
        final String text = Files.readString(dir.resolve("second.basin"));
        assertTrue(text.contains("Instance: 2"), text);
        engine.closeProject();
    }

    /** Two reaches, only the second draining to a junction: they cannot be merged, and asking says so. */
    @Test
    void reachesOfWhichOneDrainsNowhereCannotBeMerged() throws Exception {
        final Project project = engine.createProject("Merge", work.resolve("merge").toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Net", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        final BasinElement2 alone = basin.createElement("Reach-1", ElementType.REACH);
        final BasinElement2 drained = basin.createElement("Reach-2", ElementType.REACH);
        final BasinElement2 junction = basin.createElement("Junction-1", ElementType.JUNCTION);
        assertEquals(0, drained.setDownstream((Basin) junction, true));
        // Reach-1 has no downstream while Reach-2 drains to Junction-1, and canMergeElements
        // answers false for the pair.
        assertFalse(hms.geo.BasinFileLocator.canMergeElements(basin, new BasinElement2[] {alone, drained}));
        engine.closeProject();
    }
}
