/*
 * Round-trips snow settings through the saved project. One subbasin gets temperature index snow
 * with a lapse rate, a precipitation temperature, a dry melt rate and two elevation bands, each
 * with elevation, share and SWE. A second gets energy budget snow with a lapse rate, index
 * precipitation and new snow albedo. The project is saved and closed, then reopened from its .hms
 * file, and every value must read back as written. The saved basin file's text is passed as the
 * message of each check, so a failure shows what was written.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecDouble;

import hms.Hms;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.snow.AlternateModelOwner;
import hms.model.basin.snow.BandedEnergyBudgetSnow;
import hms.model.basin.snow.BandedTemperatureIndexSnow;
import hms.model.basin.snow.SnowMethod;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The .basin file's snow blocks: a temperature index method with its elevation bands and an energy
 * budget method's lapse rate, index precipitation and new snow albedo are written with the
 * project and read back when the project is opened again.
 */
class SnowBasinFileTest {

    private static ProjectManager engine;
    private static Path work;

    @BeforeAll
    static void engine() throws Exception {
        // Skips the test when no display is available.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        // Gives the engine a fresh temporary home directory before it starts.
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        engine = Hms.hmsEngine();
        work = Files.createTempDirectory("hms-snowfile");
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void temperatureIndexBandsAndEnergyBudgetSettingsSurviveTheTrip() throws Exception {
        final Path dir = work.resolve("Bands");
        final Project project = engine.createProject("Bands", dir.toString(), "");
        final BasinModel3 proxy = project.createNewBasin("Basin", "", true);
        final BasinModel2 basin = proxy.acquireModel();
        basin.setUnitSystem(2);
        final Subbasin sub = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        // The area is set before the snow method is chosen.
        sub.setArea("36");
        final BandedTemperatureIndexSnow snow = (BandedTemperatureIndexSnow) sub.updateSnowMethod(SnowMethod.TEMPERATURE_INDEX);
        assertEquals(0, snow.setLapseRate(new HecDouble(-6.5)));
        assertEquals(0, snow.setPxTemperature("1.5"));
        assertEquals(0, snow.setDryMeltRate("3"));
        // Each row holds a band's elevation, percent of the subbasin and SWE, as text; the checks
        // after reopening parse the same text, so a written value must equal it exactly within
        // 1e-9.
        final String[][] bands = {{"800", "40", "12.5"}, {"1600", "60", "55"}};
        for (int i = 0; i < bands.length; i++) {
            // The bands are named Band 1 and Band 2, and findBand looks them up by the same names
            // after reopening.
            final AlternateModelOwner band = snow.findOrAddBand("Band " + (i + 1));
            assertEquals(0, band.setElevationFromString(bands[i][0]));
            assertEquals(0, band.setPercentFromString(bands[i][1]));
            assertEquals(0, band.setSweText(bands[i][2]));
        }
        final BandedEnergyBudgetSnow budget = (BandedEnergyBudgetSnow) ((Subbasin) basin.createElement("Sub-2", ElementType.SUBBASIN))
                .updateSnowMethod(SnowMethod.ENERGY_BUDGET);
        assertEquals(0, budget.setLapseRate(new HecDouble(-5.5)));
        assertEquals(0, budget.setIndexPrecip(new HecDouble(900)));
        assertEquals(0, budget.setNewSnowAlbedo("0.9"));
        proxy.loadFromDirectory(dir.toString());
        proxy.release();
        proxy.release();
        // saveAll returns 0 on success; the basin file must be written before it is read below.
        assertEquals(0, project.saveAll());
        // Read before closing the project, for use only as the failure message.
        final String file = Files.readString(dir.resolve(proxy.getFilenameSync()));
        engine.closeProject();

        // The project file is named after the project, here Bands.hms in its directory.
        final Project opened = engine.openProject(dir.resolve("Bands.hms").toFile(), new HashMap<>());
        final Subbasin read = (Subbasin) opened.getBasinProxy("Basin").acquireModel().getElement("Sub-1");
        final BandedTemperatureIndexSnow readSnow = (BandedTemperatureIndexSnow) read.getSnow();
        assertEquals(-6.5, readSnow.lapseRateData().getValue().value(), 1e-9, file);
        assertEquals(1.5, readSnow.getPxTemperature().getValue().value(), 1e-9, file);
        assertEquals(3, readSnow.getDryMeltRate().getValue().value(), 1e-9, file);
        // Exactly the two bands written must come back, no more.
        assertEquals(2, readSnow.getBands().size(), file);
        for (int i = 0; i < bands.length; i++) {
            final AlternateModelOwner band = readSnow.findBand("Band " + (i + 1));
            assertEquals(Double.parseDouble(bands[i][0]), band.getElevation().getValue().value(), 1e-9, file);
            assertEquals(Double.parseDouble(bands[i][1]), band.getPercentOfSubbasin().getValue().value(), 1e-9, file);
            assertEquals(Double.parseDouble(bands[i][2]), band.getSweValue().getValue().value(), 1e-9, file);
        }
        final BandedEnergyBudgetSnow readBudget = (BandedEnergyBudgetSnow) ((Subbasin) read.getBasinModel().getElement("Sub-2")).getSnow();
        assertEquals(-5.5, readBudget.getShadingCoefficient().getValue().value(), 1e-9, file);
        assertEquals(900, readBudget.getIndexPrecip().getValue().value(), 1e-9, file);
        assertEquals(0.9, readBudget.getNewSnowAlbedo().getValue().value(), 1e-9, file);
        engine.closeProject();
    }
}
