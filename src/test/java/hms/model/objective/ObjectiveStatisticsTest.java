/*
 * Writes hourly flow series into a fresh DSS file, reads them back through HmsTimeSeries limited
 * to 01:00–05:00, and checks each objective statistic's primary value against numbers worked out
 * by hand. The engine is started once before any test and shut down after all of them. The stored
 * helper writes a series and then hands off to the series helper for reading. The evaluate helper
 * builds an objective whose time window matches the series' window.
 */
package hms.model.objective;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.Hms;
import hms.model.data.HmsTimeSeries;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The trial objective statistics, evaluated as a trial evaluates them: over a simulated and an
 * observed series read from a DSS file within the objective's time window.
 */
class ObjectiveStatisticsTest {

    /**
     * Five hourly values fill 01:00 to 05:00 exactly, so every value lies inside the window. Their
     * sums are 16 for observed and 17 for simulated.
     */
    private static final double[] OBS = {1, 3, 6, 4, 2};
    private static final double[] SIM = {1, 2, 7, 5, 2};

    @BeforeAll
    static void engine() throws Exception {
        // With no display the class is skipped rather than failed. Pointing user.home at a new
        // temporary directory keeps anything written under the home directory out of the real one.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        // The engine must be running before any series is read or any objective is evaluated.
        new Hms(false, true);
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    private static HmsTimeSeries stored(String dss, String path, double[] values) {
        final TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.fullName = path;
        tsc.values = values;
        tsc.numberValues = values.length;
        // The interval is in minutes, so 60 means hourly, matching the path's 1HOUR part and
        // setInterval(60). The 01:00 start puts the first value at the window's first step.
        tsc.interval = 60;
        tsc.units = "M3/S";
        tsc.type = "INST-VAL";
        tsc.startTime = new HecTime("01Jan2020", "01:00").getMinutes();
        // A zero return means the write succeeded. A failed write therefore shows up here, not
        // later as a wrong statistic.
        assertEquals(0, new HecTimeSeries(dss).write(tsc));
        return series(dss, path);
    }

    private static HmsTimeSeries series(String dss, String path) {
        final HmsTimeSeries series = new HmsTimeSeries();
        series.setDSSFileName(dss, true);
        series.setPathname(path);
        series.setTimeWindow(new HecTime("01Jan2020", "01:00"), new HecTime("01Jan2020", "05:00"));
        series.setInterval(60);
        return series;
    }

    /**
     * The objective's window must match the series' window, or values outside it would be left out
     * of every statistic.
     */
    private static double evaluate(ObjectiveStatistic statistic, HmsTimeSeries sim, HmsTimeSeries obs) {
        final Objective objective = Objective.create(statistic);
        objective.setStartTime(new HecTime("01Jan2020", "01:00"));
        objective.setEndTime(new HecTime("01Jan2020", "05:00"));
        return objective.evaluate(sim, obs).getPrimaryValue();
    }

    @Test
    void statisticsOverTheWindowGiveTheirFormulaValues() throws Exception {
        final String dss = Files.createTempDirectory("hms-obj").resolve("flows.dss").toString();
        final HmsTimeSeries sim = stored(dss, "//OUTLET/FLOW/01JAN2020/1HOUR/SIM/", SIM);
        final HmsTimeSeries obs = stored(dss, "//OUTLET/FLOW/01JAN2020/1HOUR/OBS/", OBS);
        // residuals sim - obs: 0, -1, 1, 1, 0; observed mean 3.2, sum of squares about it 14.8
        assertEquals(3.0, evaluate(ObjectiveStatistic.SUM_SQUARED_RESIDUALS, sim, obs), 1e-9);
        assertEquals(3.0, evaluate(ObjectiveStatistic.SUM_ABSOLUTE_RESIDUALS, sim, obs), 1e-9);
        assertEquals(Math.sqrt(3.0 / 5), evaluate(ObjectiveStatistic.RMS_ERROR, sim, obs), 1e-9);
        assertEquals(1 - 3.0 / 14.8, evaluate(ObjectiveStatistic.NASH_SUTCLIFFE, sim, obs), 1e-9);
        // Percent bias is 100 times (simulated sum minus observed sum) over the observed sum: 100
        // × (17 − 16) / 16.
        assertEquals(100.0 / 16, evaluate(ObjectiveStatistic.PERCENT_BIAS, sim, obs), 1e-9);
        // The simulated peak is 7 and the observed peak is 6, both at the third step.
        assertEquals(100.0 * (7 - 6) / 6, evaluate(ObjectiveStatistic.PERCENT_ERROR_PEAK_FLOW, sim, obs), 1e-9);
        assertEquals(1.0, evaluate(ObjectiveStatistic.NASH_SUTCLIFFE, obs, obs), 1e-9, "a perfect fit");

        // This pathname was never written, so evaluation throws ObjectiveFunctionError instead of
        // returning a value.
        final HmsTimeSeries missing = series(dss, "//NOWHERE/FLOW/01JAN2020/1HOUR/OBS/");
        assertThrows(ObjectiveFunctionError.class, () -> evaluate(ObjectiveStatistic.RMS_ERROR, sim, missing));
    }

    /**
     * The peaks of a receding hydrograph are at its first step: simulated 8 against observed 10 is a peak error of
     * 20 % (the first step was left out, which compared 6 with 7).
     */
    @Test
    void peakAtTheFirstStepCountsInThePeakError() throws Exception {
        final String dss = Files.createTempDirectory("hms-obj").resolve("flows.dss").toString();
        final HmsTimeSeries sim = stored(dss, "//OUTLET/FLOW/01JAN2020/1HOUR/SIM/", new double[] {8, 6, 4, 2, 1});
        final HmsTimeSeries obs = stored(dss, "//OUTLET/FLOW/01JAN2020/1HOUR/OBS/", new double[] {10, 7, 5, 3, 2});
        assertEquals(20.0, evaluate(ObjectiveStatistic.PERCENT_ERROR_PEAK_FLOW, sim, obs), 1e-9);
    }
}
