package hms.model.met;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecDouble;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;
import hms.model.met.evap.EtType;
import hms.model.met.gage.DewPointMethodType;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.evap.MonthlyEvapMethod;
import hms.model.met.evap.MonthlyEvapState;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAverageMethod;
import hms.model.met.gridded.SpecifiedAveragePrecip;

import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The .met file: a specified-average precipitation with a subbasin's gage and storm depth is
 * written, read back as MetModel.load reads it, written again unchanged, and an edit survives.
 */
class MetFileTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-metfile");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /**
     * The cast holds only when the model's precipitation method is Specified Average; in any other
     * case it throws ClassCastException.
     */
    private static SpecifiedAveragePrecip storm(MetModel met, String subbasin) {
        return (SpecifiedAveragePrecip) met.getSubbasin(subbasin).getPrecipitation();
    }

    @Test
    void writtenReadWrittenAgainTheSameAndAnEditSurvives() throws Exception {
        final Path dir = work.resolve("file");
        final Project project = engine.createProject("File", dir.toString(), "");
        // Both gages exist before the model is made: G1 for the first save and G2 for the later
        // edit.
        DataStore.getGageData().createGage("G1", "", GageType.PRECIP_GAGE);
        DataStore.getGageData().createGage("G2", "", GageType.PRECIP_GAGE);
        final MetModel met = project.createNewMet("Met", "storms", true).acquire();
        met.setUnitSystem(2);
        // The storm helper's cast depends on this method being set.
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        ((SpecifiedAverageMethod) met.getPrecipMethod()).setAllowDepthOverride(true);
        met.addStation("Sub-1");
        storm(met, "Sub-1").setGageName("G1");
        // After this call the file holds a total of 50. The later call with 75.5 reads back as
        // 75.5, not 125.5, so the total is not a running sum across these calls.
        storm(met, "Sub-1").accumulateDepths(new HecDouble(50.0));
        final Path first = dir.resolve("first.met");
        assertEquals(0, met.saveToFile(first.toString(), true));
        final String written = Files.readString(first);
        assertTrue(written.contains("Precipitation Method: Specified Average"), written);
        assertTrue(written.contains("Subbasin: Sub-1"), written);
        assertTrue(written.contains("Gage: G1"), written);
        assertTrue(written.contains("Total Storm Precipitation: 50"), written);

        final MetModel read = MetModel.load("Met", first.toString(), project, false, false);
        assertNotNull(read);
        assertEquals("storms", read.description());
        assertEquals(2, read.getUnitSystem());
        assertEquals(PrecipMethodType.SPECIFIED_AVERAGE, read.getPrecipMethod().getMethodType());
        assertEquals("G1", storm(read, "Sub-1").getGageName());
        assertEquals(50.0, storm(read, "Sub-1").getTotalDepth().value(), 1e-9);
        final Path second = dir.resolve("second.met");
        assertEquals(0, read.saveToFile(second.toString(), true));
        // This is an exact text match: a load then save here reproduces the first file byte for
        // byte, with no lines masked out.
        assertEquals(written, Files.readString(second));

        storm(read, "Sub-1").setGageName("G2");
        storm(read, "Sub-1").accumulateDepths(new HecDouble(75.5));
        // This overwrites second.met, and the reload below reads the edited gage and depth from
        // it.
        assertEquals(0, read.saveToFile(second.toString(), true));
        final MetModel edited = MetModel.load("Met", second.toString(), project, false, false);
        assertEquals("G2", storm(edited, "Sub-1").getGageName());
        assertEquals(75.5, storm(edited, "Sub-1").getTotalDepth().value(), 1e-9);
        engine.closeProject();
    }

    @Test
    void monthlyEvapotranspirationSurvivesTheTripAndAFileOfAnotherKindIsRefused() throws Exception {
        final Path dir = work.resolve("et");
        final Project project = engine.createProject("Et", dir.toString(), "");
        final MetModel met = project.createNewMet("Met", "", true).acquire();
        met.setEvapMethod(EtType.MONTHLY_EVAP);
        met.addStation("Sub-1");
        // The pan values equal their month numbers, so getPanEvap(7) returning 7.0 shows months
        // are numbered from 1. Coefficient checks at months 1 and 12 cover both ends of the
        // 0.7-to-0.9 series.
        final String[] pan = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        final String[] coefficient = {"0.7", "0.7", "0.7", "0.7", "0.8", "0.8", "0.8", "0.8", "0.9", "0.9", "0.9", "0.9"};
        final MonthlyEvapState et = (MonthlyEvapState) met.getSubbasin("Sub-1").getEvapotranspiration();
        et.setPanEvap(pan, 12);
        et.setCoefficients(coefficient, 12);
        final Path file = dir.resolve("et.met");
        assertEquals(0, met.saveToFile(file.toString(), true));

        final MetModel read = MetModel.load("Met", file.toString(), project, false, false);
        assertEquals(EtType.MONTHLY_EVAP, read.getEtMethod());
        final MonthlyEvapState readEt = (MonthlyEvapState) read.getSubbasin("Sub-1").getEvapotranspiration();
        assertEquals(7.0, readEt.getPanEvap(7).value(), 1e-9);
        assertEquals(0.9, readEt.getCoefficient(12).value(), 1e-9);
        assertEquals(0.7, readEt.getCoefficient(1).value(), 1e-9);

        final Path other = dir.resolve("other.met");
        // The file's first line is a basin header, so load returns null rather than a model.
        Files.writeString(other, "Basin: Not A Met\nEnd:\n");
        assertNull(MetModel.load("Other", other.toString(), project, false, false));
        engine.closeProject();
    }

    @Test
    void gridHumidityDewPointAndPressureKeepTheirGridsThroughTheFileAndTheRunsCopy() throws Exception {
        final Path dir = work.resolve("grid");
        final Project project = engine.createProject("Grid", dir.toString(), "");
        DataStore.getGageData().createGage("G1", "", GageType.PRECIP_GAGE);
        final MetModel met = project.createNewMet("Met", "", true).acquire();
        met.setPrecipMethod(PrecipMethodType.SPECIFIED_AVERAGE);
        met.addStation("Sub-1");
        storm(met, "Sub-1").setGageName("G1");
        // setPressureMethod returns the new method, and the grid name is set on it in the same
        // chain.
        met.setPressureMethod(PressureMethod.GRID_PRESSURE).setGridName("Air");
        // Both dew point types go through the same file, which is overwritten on each pass. The
        // type's name is the failure message, so it shows which pass broke.
        for (DewPointMethodType type : new DewPointMethodType[] {DewPointMethodType.GRID_HUMIDITY, DewPointMethodType.GRID_DEW_POINT}) {
            met.setDewPointType(type).setGridName("Moist");
            final Path file = dir.resolve("grid.met");
            assertEquals(0, met.saveToFile(file.toString(), true));

            // The loaded model goes straight into the copy constructor, so the grid names and gage
            // must survive both the file and the copy.
            final MetModel copy = new MetModel(MetModel.load("Met", file.toString(), project, false, false));
            assertEquals("Moist", copy.getDewPointMethod().getGridName(), type.toString());
            assertEquals("Air", copy.getPressureMethod().getGridName());
            assertEquals("G1", storm(copy, "Sub-1").getGageName());
        }
        engine.closeProject();
    }

    @Test
    void aCopyOfAMonthlyEvapotranspirationKeepsItsZoneOnce() throws Exception {
        final Path dir = work.resolve("zone");
        final Project project = engine.createProject("Zone", dir.toString(), "");
        final MetModel met = project.createNewMet("Met", "", true).acquire();
        met.setEvapMethod(EtType.MONTHLY_EVAP);
        ((MonthlyEvapMethod) met.getEvapMethod()).addZone("Zone-1");

        final MetModel copy = new MetModel(met);
        final StringWriter summary = new StringWriter();
        copy.getEvapMethod().writeSummary(new PrintWriter(summary));
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of matches. For example "a Z b Z" gives 3 pieces, which means 2 matches. Exactly
        // 1 means the copy did not repeat the zone.
        assertEquals(1, summary.toString().split("Evapotranspiration Zone: Zone-1", -1).length - 1, summary.toString());
        engine.closeProject();
    }
}
