/*
 * Checks that a met model's radiation settings survive a trip through its .met file. Each test
 * builds a project on the one engine started for the class, gives a new met model one station and
 * a radiation method with a chosen setting, saves it, reads it back with MetModel.load and checks
 * the setting. The grid test also saves the read model again and compares the text of both files.
 * Each test closes its project at the end so the next one can create its own on the shared engine.
 */
package hms.model.met;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.met.radiation.longwave.Fao56LongwaveMethod;
import hms.model.met.radiation.longwave.LongwaveGridMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.GridShortwaveComponent;
import hms.model.met.radiation.shortwave.ShortwaveType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The .met file's model-level radiation blocks: the grids of a gridded shortwave and a gridded
 * longwave method are written with the model, read back as MetModel.load reads them, and written
 * again unchanged.
 */
class MetRadiationBlockTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Skips the whole class, rather than failing it, on a JVM with no display; the message
        // names xvfb-run as a way to supply one.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Points user.home at a fresh temporary directory before the engine starts, so anything
        // the engine keeps under the user's home stays out of the real one.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-metradiation");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void gridNamesOfTheRadiationMethodsSurviveTheTrip() throws Exception {
        final Path dir = work.resolve("grids");
        final Project project = engine.createProject("Grids", dir.toString(), "");
        final MetModel met = project.createNewMet("Met", "", true).acquire();
        met.setUnitSystem(2);
        met.addStation("Sub-1");
        ((GridShortwaveComponent) met.setShortwaveType(ShortwaveType.GRID_SHORTWAVE)).setGridName("SW Grid");
        ((LongwaveGridMethod) met.setLongwaveType(LongwaveMethod.GRID_LONGWAVE)).setGridName("LW Grid");
        final Path first = dir.resolve("first.met");
        // saveToFile returns 0 on success. The written text serves as the baseline for the second
        // save and as the message of the later assertions, so a failure shows the whole file.
        assertEquals(0, met.saveToFile(first.toString(), true));
        final String written = Files.readString(first);

        final MetModel read = MetModel.load("Met", first.toString(), project, false, false);
        // The casts hold only if loading restored the gridded method types themselves, not just
        // the grid names.
        assertEquals("SW Grid", ((GridShortwaveComponent) read.getShortwaveMethod()).getGridName(), written);
        assertEquals("LW Grid", ((LongwaveGridMethod) read.getLongwaveMethod()).getGridName(), written);
        final Path second = dir.resolve("second.met");
        assertEquals(0, read.saveToFile(second.toString(), true));
        // The Last Modified Time line differs between the two saves. Since . does not match a line
        // end, the regex blanks only the rest of that line before the texts are compared.
        assertEquals(written.replaceAll("Last Modified Time: .*", ""), Files.readString(second).replaceAll("Last Modified Time: .*", ""));
        engine.closeProject();
    }

    @Test
    void fao56LongwaveKeepsItsTimeZoneMeridian() throws Exception {
        final Path dir = work.resolve("fao");
        final Project project = engine.createProject("Fao", dir.toString(), "");
        final MetModel met = project.createNewMet("Met", "", true).acquire();
        met.setUnitSystem(2);
        met.addStation("Sub-1");
        ((Fao56LongwaveMethod) met.setLongwaveType(LongwaveMethod.FAO_56_LONGWAVE)).getRelay().setDegrees(-90.0);
        final Path file = dir.resolve("fao.met");
        assertEquals(0, met.saveToFile(file.toString(), true));
        final String written = Files.readString(file);

        // the block is written with its parameters and its end, and read back
        final MetModel read = MetModel.load("Met", file.toString(), project, false, false);
        // The -90 degrees given to the relay must come back within 1e-9; the written file is the
        // failure message.
        assertEquals(-90.0, ((Fao56LongwaveMethod) read.getLongwaveMethod()).getRelay().getDegrees(), 1e-9, written);
        engine.closeProject();
    }
}
