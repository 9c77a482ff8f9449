/*
 * Checks that the precipitation settings of the HMR 52, gridded and interpolated methods come back
 * unchanged from a .met file. Each test sets up one method inside roundTrip. roundTrip saves the
 * met, reloads it with MetModel.load and saves the reloaded copy. It then requires both files to
 * match once the timestamp lines are removed, and returns the reloaded model for field-by-field
 * checks. The engine is started once for the class and shared by all tests; each test closes the
 * project it created.
 */
package hms.model.met;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecDouble;

import hms.Hms;
import hms.interpolation.AdjustmentType;
import hms.interpolation.InterpolationMethod;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.gage.GageType;
import hms.model.met.gridded.GriddedPrecipComponent;
import hms.model.met.gridded.InterpolatedPrecipController;
import hms.model.met.gridded.MetParameters;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.interpolation.GageRecord;
import hms.model.met.interpolation.MetStationData;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tech.units.indriya.unit.Units;

/**
 * The precipitation blocks of the HMR 52, gridded and interpolated methods in the .met file:
 * written, read back as MetModel.load reads them, and written again unchanged.
 */
class MetPrecipFileTest {

    /**
     * Shared by every test; each test opens its own project on it and closes it at the end.
     */
    private static ProjectManager engine;
    /**
     * Parent directory of the projects; roundTrip gives each test a subdirectory named after its
     * project.
     */
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Skips every test of the class when no display is available, before the engine is
        // started.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Points user.home at a fresh temporary directory, so per-user files the engine writes
        // stay out of the real home.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        // The Hms constructor must run before Hms.hmsEngine() can return the engine.
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-metprecip");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /** The met of the method set up by the caller, saved; read back and saved again the same; the read model. */
    private static MetModel roundTrip(String name, PrecipMethodType type, Consumer<MetModel> setUp) throws Exception {
        // Project names must differ between tests, or their files would share one directory.
        final Path dir = work.resolve(name);
        final Project project = engine.createProject(name, dir.toString(), "");
        final MetModel met = project.createNewMet("Met", "", true).acquire();
        met.setUnitSystem(2);
        met.setPrecipMethod(type);
        met.addStation("Sub-1");
        setUp.accept(met);
        final Path first = dir.resolve("first.met");
        // saveToFile signals success with 0; any other code fails the test before the file is
        // read.
        assertEquals(0, met.saveToFile(first.toString(), true));
        final String written = Files.readString(first);
        // The file's full text is the failure message, so a missing header shows what was written.
        assertTrue(written.contains("Precipitation Method: " + type), written);

        // The copy is read as a separate model, so the second save reflects only what the file
        // held.
        final MetModel read = MetModel.load("Met", first.toString(), project, false, false);
        assertEquals(type, read.getPrecipMethod().getMethodType());
        final Path second = dir.resolve("second.met");
        assertEquals(0, read.saveToFile(second.toString(), true));
        // Each save stamps its own time: the stamps are left out of the comparison.
        final String stamp = "(?m)^\\s*Last Modified (Date|Time):.*$";
        // Byte-equal text after removing the stamps means every written line was read back and
        // written again in the same form.
        assertEquals(written.replaceAll(stamp, ""), Files.readString(second).replaceAll(stamp, ""));
        return read;
    }

    @Test
    void hmr52StormParametersAndDepthTablesSurviveTheTrip() throws Exception {
        // Each area keys its own depth table name, for example 200 maps to "DAD 200".
        final double[] areas = {10, 200, 1000, 5000, 10000, 20000};
        final MetParameters read = (MetParameters) roundTrip("Hmr", PrecipMethodType.HMR_52, met -> {
            final MetParameters hmr = (MetParameters) met.getPrecipMethod();
            hmr.setPreferredOrientation(new HecDouble(200.0));
            hmr.setStormOrientation(new HecDouble(210.0));
            hmr.setRatio(new HecDouble(0.3));
            hmr.setStormArea(new HecDouble(1000.0));
            hmr.setCenterX(new HecDouble(1500.5));
            hmr.setCenterY(new HecDouble(-250.25));
            hmr.setPeakHour(new HecDouble(48.0));
            for (double area : areas) {
                hmr.setDepthTableName(area, "DAD " + (int) area);
            }
        }).getPrecipMethod();
        assertEquals(200.0, read.getPreferredOrientation().value(), 1e-9);
        assertEquals(210.0, read.getStormOrientation().value(), 1e-9);
        assertEquals(0.3, read.getRatio().value(), 1e-9);
        assertEquals(1000.0, read.getStormArea().value(), 1e-9);
        assertEquals(1500.5, read.getCenterX().value(), 1e-9);
        assertEquals(-250.25, read.getCenterY().value(), 1e-9);
        // Peak hour is compared as an integer, so 48.0 must come back as 48.
        assertEquals(48, read.getPeakHour().getIntValue());
        for (double area : areas) {
            assertEquals("DAD " + (int) area, read.getDepthTableName(area));
        }
        // Closing here lets the next test create its project without one still open.
        engine.closeProject();
    }

    @Test
    void griddedPrecipitationGridSurvivesTheTrip() throws Exception {
        final GriddedPrecipComponent read = (GriddedPrecipComponent) roundTrip("Grid", PrecipMethodType.GRIDDED_PRECIP, met -> {
            final GriddedPrecipComponent grid = (GriddedPrecipComponent) met.getPrecipMethod();
            grid.setPrecipGridName("Radar");
        }).getPrecipMethod();
        assertEquals("Radar", read.getPrecipGridName());
        engine.closeProject();
    }

    @Test
    void interpolatedPrecipitationMethodAndGagesSurviveTheTrip() throws Exception {
        // The spec holds a single gage, so iterator().next() in the last assertion returns G1
        // whatever the set's order.
        final InterpolatedPrecipController read = (InterpolatedPrecipController) roundTrip("Interp", PrecipMethodType.INTERPOLATED, met ->
            ((InterpolatedPrecipController) met.getPrecipMethod()).addSpec(MetStationData.builder()
                    .gageType(GageType.PRECIP_GAGE)
                    .interpolationMethod(InterpolationMethod.INVERSE_DISTANCE_SQUARED)
                    .adjustmentMethod(AdjustmentType.NONE)
                    .gages(Set.of(new GageRecord("G1", 50f, Units.METRE.multiply(1000.0))))
                    .build())).getPrecipMethod();
        assertEquals(InterpolationMethod.INVERSE_DISTANCE_SQUARED, read.getSpec().getInterpolationMethod());
        assertEquals(GageType.PRECIP_GAGE, read.getSpec().getGageType());
        assertEquals("G1", read.getSpec().getGages().iterator().next().getName());
        engine.closeProject();
    }
}
