/*
 * Round-trips a met model's radiation settings through the .met file, inside one engine that is
 * started for the class and shut down after it. The first test sets Bristow-Campbell and
 * Satterlund parameters on a subbasin, saves the model, loads it with MetModel.load, checks each
 * value, then saves again and compares the two texts. The second test removes the vapor pressure
 * type lines from a saved file before loading it, then checks that the emissivity still comes
 * back. Both tests are skipped, not failed, where no display is available.
 */
package hms.model.met;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import hec.heclib.util.HecDouble;
import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import hec.heclib.util.HecDouble;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.longwave.SatterlundRadiation;
import hms.model.met.radiation.shortwave.BristowCampbellShortwave;
import hms.model.met.radiation.shortwave.ShortwaveType;

/**
 * The .met file's radiation blocks: a Bristow-Campbell shortwave and a Satterlund longwave with
 * their subbasin parameters are written, read back as MetModel.load reads them, and written again
 * unchanged.
 */
class MetFile2Test {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // The engine needs a display, so assumeFalse makes the whole class count as skipped on a
        // headless machine.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Points user.home at a new temporary folder before the engine starts, so anything the
        // engine writes under the home directory lands there.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        // The constructor is called only for its effect of starting the engine; the next line
        // fetches the engine that every test shares.
        new Hms(false, true);
        engine = Hms.hmsEngine();
        // Both tests share this folder, and each resolves its own subdirectory so their projects
        // do not collide.
        work = Files.createTempDirectory("hms-metfile2");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void radiationParametersSurviveTheTrip() throws Exception {
        final Path dir = work.resolve("radiation");
        final Project project = engine.createProject("Radiation", dir.toString(), "");
        final MetModel met = project.createNewMet("Met", "", true).acquire();
        met.setUnitSystem(2);
        met.addStation("Sub-1");
        // Both types are set before the subbasin's radiation objects are fetched, because the
        // casts below depend on the subbasin holding these two methods.
        met.setShortwaveType(ShortwaveType.BRISTOW_CAMPBELL);
        met.setLongwaveType(LongwaveMethod.SATTERLUND);
        final BristowCampbellShortwave shortwave = (BristowCampbellShortwave) met.getSubbasin("Sub-1").getShortwaveRadiation();
        // Each setter returns 0 when it accepts the value, so a rejected value fails here rather
        // than in a later read.
        assertEquals(0, shortwave.setTransmittance(new HecDouble(0.7)));
        assertEquals(0, shortwave.setTemperatureExponent(new HecDouble(2.4)));
        final SatterlundRadiation longwave = (SatterlundRadiation) met.getSubbasin("Sub-1").getLongwaveRadiation();
        assertEquals(0, longwave.setEmissivityValue(new HecDouble(1.05)));
        assertEquals(0, longwave.setTemperatureValue(new HecDouble(2000)));
        final Path first = dir.resolve("first.met");
        assertEquals(0, met.saveToFile(first.toString(), true));
        // The first save's text is kept both for the byte comparison after the second save and as
        // the failure message of every value check, so a mismatch shows the file.
        final String written = Files.readString(first);

        final MetModel read = MetModel.load("Met", first.toString(), project, false, false);
        assertEquals(ShortwaveType.BRISTOW_CAMPBELL, read.getShortwaveType());
        assertEquals(LongwaveMethod.SATTERLUND, read.getLongwaveType());
        final BristowCampbellShortwave readShortwave = (BristowCampbellShortwave) read.getSubbasin("Sub-1").getShortwaveRadiation();
        // The 1e-9 tolerance allows for decimal formatting in the file, so 0.7 read back as
        // 0.69999999999 still passes.
        assertEquals(0.7, readShortwave.getTransmittance().getValue().value(), 1e-9, written);
        assertEquals(2.4, readShortwave.getTemperatureExponent().getValue().value(), 1e-9, written);
        final SatterlundRadiation readLongwave = (SatterlundRadiation) read.getSubbasin("Sub-1").getLongwaveRadiation();
        assertEquals(1.05, readLongwave.getEmissivityData().getHecValue().value(), 1e-9, written);
        assertEquals(2000, readLongwave.getTemperatureData().getHecValue().value(), 1e-9, written);
        final Path second = dir.resolve("second.met");
        assertEquals(0, read.saveToFile(second.toString(), true));
        // the same lines (loading stamps the Satterlund parameters modified now: times left out)
        assertEquals(written.replaceAll("Last Modified Time: .*", ""), Files.readString(second).replaceAll("Last Modified Time: .*", ""));
        // Closing the project leaves the shared engine free for the next test to create its own.
        engine.closeProject();
    }

    @Test
    void aSatterlundBlockWithoutAVaporPressureTypeKeepsItsEmissivity() throws Exception {
        final Path dir = work.resolve("older");
        final Project project = engine.createProject("Older", dir.toString(), "");
        final MetModel met = project.createNewMet("Met", "", true).acquire();
        met.addStation("Sub-1");
        met.setLongwaveType(LongwaveMethod.SATTERLUND);
        assertEquals(0, ((SatterlundRadiation) met.getSubbasin("Sub-1").getLongwaveRadiation()).setEmissivityValue(new HecDouble(1.05)));
        final Path file = dir.resolve("older.met");
        assertEquals(0, met.saveToFile(file.toString(), true));
        // a block written before the vapor pressure type was stored
        Files.writeString(file, Files.readString(file).replaceAll(" *Vapor Pressure Type: .*\\R", ""));

        // This file has no vapor pressure type line, so the check below passes only if emissivity
        // is read without that key.
        final MetModel read = MetModel.load("Met", file.toString(), project, false, false);
        final SatterlundRadiation readLongwave = (SatterlundRadiation) read.getSubbasin("Sub-1").getLongwaveRadiation();
        assertEquals(1.05, readLongwave.getEmissivityData().getHecValue().value(), 1e-9, Files.readString(file));
        engine.closeProject();
    }
}
