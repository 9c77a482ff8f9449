package hms.model.montecarlo;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.StatisticType;
import hms.util.TimeConverter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Keeps the chosen series of every output element of an uncertainty analysis from each
 * realization; once all realizations are computed, writes their statistics step by step (mean,
 * minimum, maximum, mean plus and minus one standard deviation) to the analysis' DSS file and
 * records them in the analysis results.
 */
class RealizationStatistics implements OblaviaShape {

    private static final Logger LOGGER = Logger.getLogger(RealizationStatistics.class.getName());

    private final MonteCarloAnalysis analysis;

    /** One entry per output element and series, in the order first met. */
    private final Map<String, Kept> kept = new LinkedHashMap<>();

    private static class Kept {
        Element2 point;
        SeriesType type;
        SimulationTimeSeries first;
        final List<double[]> realizations = new ArrayList<>();
    }

    RealizationStatistics(MonteCarloAnalysis analysis) {
        this.analysis = analysis;
    }

    /** Nothing to prepare: the series are read once the realization is computed. */
    @Override
    public void onBasinReady(BasinModel2 basin) {
    }

    @Override
    public void onSimulationComplete(String runName, MonteCarloSimulation simulation) {
    }

    @Override
    public void collectResults(BasinModel2 basin, String runName) {
        for (Element2 point : analysis.getOutputPoints()) {
            BasinElement2 element = basin.findElementByName(point.getElementName());
            if (element == null) {
                continue;
            }
            for (SeriesType type : point.getSeriesTypes()) {
                SimulationTimeSeries series = element.getSeriesBySeriesType(type);
                if (series == null) {
                    continue;
                }
                Kept k = kept.computeIfAbsent(point.getElementName() + "|" + type.getType(), key -> new Kept());
                if (k.first == null) {
                    k.point = point;
                    k.type = type;
                    k.first = new SimulationTimeSeries(series, false);
                }
                k.realizations.add(series.getValues().clone());
            }
        }
    }

    /**
     * Writes the statistics of every kept series and records them with the analysis results.
     *
     * @return 0 on success, -1 when a record could not be written
     */
    int store() {
        String file = analysis.getDssFileName();
        int status = 0;
        for (Kept k : kept.values()) {
            int steps = Integer.MAX_VALUE;
            for (double[] values : k.realizations) {
                steps = Math.min(steps, values.length);
            }
            int n = k.realizations.size();
            double[][] stats = new double[5][steps];
            for (int t = 0; t < steps; t++) {
                double sum = 0.0;
                double min = Double.MAX_VALUE;
                double max = -Double.MAX_VALUE;
                for (double[] values : k.realizations) {
                    sum += values[t];
                    min = Math.min(min, values[t]);
                    max = Math.max(max, values[t]);
                }
                double mean = sum / n;
                double squares = 0.0;
                for (double[] values : k.realizations) {
                    squares += (values[t] - mean) * (values[t] - mean);
                }
                // Sample standard deviation; a single realization has none.
                double sd = (n > 1) ? Math.sqrt(squares / (n - 1)) : 0.0;
                stats[0][t] = mean;
                stats[1][t] = min;
                stats[2][t] = max;
                stats[3][t] = mean + sd;
                stats[4][t] = mean - sd;
            }
            StatisticType[] types = {StatisticType.MEAN, StatisticType.MINIMUM, StatisticType.MAXIMUM,
                    StatisticType.MEAN_PLUS_STD_DEV, StatisticType.MEAN_MINUS_STD_DEV};
            for (int i = 0; i < types.length; i++) {
                // The realization's record, under the statistic's C part and the analysis F part.
                DSSPathname pathname = new DSSPathname(k.first.getPathname());
                pathname.setCPart(k.first.getCPart() + "-" + types[i].name());
                pathname.setDPart("");
                pathname.setFPart(analysis.getDssFPart());
                String path = pathname.pathname();
                TimeSeriesContainer tsc = new TimeSeriesContainer();
                tsc.fullName = path;
                tsc.values = stats[i];
                tsc.numberValues = steps;
                tsc.interval = k.first.getInterval();
                tsc.units = k.first.getUnits();
                tsc.type = "INST-VAL";
                HecTime start = TimeConverter.toHecTime(k.first.getStartTime());
                tsc.startTime = start.getMinutes();
                if (new HecTimeSeries(file).write(tsc) != 0) {
                    LOGGER.warning(() -> "Statistic not written: " + path);
                    status = -1;
                    continue;
                }
                SeriesType type = new SeriesType(k.type);
                type.setStatisticType(types[i]);
                analysis.getModelSet().addTimeSeries(k.point, type, k.first.getUnits(), file, path);
            }
        }
        return status;
    }
}
