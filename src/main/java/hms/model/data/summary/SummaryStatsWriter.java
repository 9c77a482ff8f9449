package hms.model.data.summary;

import hec.heclib.dss.DSSPathname;
import hec.hecmath.HecMath;
import hec.hecmath.HecMathException;
import hec.io.TimeSeriesContainer;

import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.StatisticType;
import hms.results.TimeSeriesResultsManager;
import hms.util.IntervalParser;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.apache.commons.math3.util.FastMath;

/**
 * Writer for summary statistics in the form minimum, maximum, mean,
 * mean plus standard deviation, or mean minus standard deviation.
 *
 */
public class SummaryStatsWriter {
    /**
     * Collects one SummaryStatistics per time step across many runs, then writes minimum, maximum,
     * mean and mean plus or minus one standard deviation series.
     */
    private static final Logger logger = Logger.getLogger(SummaryStatsWriter.class.getName());

    private final SeriesType run;

    private SimulationTimeSeries dataSet;
    private final List<SummaryStatistics> statistics;

    private TimeSeriesResultsManager<?> pathnameBuilder;

    /**
     * Constructor.
     *
     * @param run The type of run associated with the summary data.
     */
    public SummaryStatsWriter(SeriesType run) {
        this.run = run;
        dataSet = null;

        statistics = new ArrayList<>();
    }

    /**
     * Get the type of run for this statistics writer.
     *
     * @return The type of run for this statistics writer.
     */
    public SeriesType getRun() {
        return run;
    }

    /**
     * This method returns the DSS pathname.
     *
     * @param statisticType The type of statistic being considered.
     * @return The DSS pathname.
     */
    public String getStatisticPathname(StatisticType statisticType) {
        // dataSet is null until the first accumulate call, so this method and setName must not be
        // called before then.
        DSSPathname pathname = new DSSPathname(dataSet.getPathname());
        String part = pathname.cPart();

        if (statisticType.equals(StatisticType.MEAN)) {
            pathname.setCPart(part.concat("-" + "MEAN"));
        } else if (statisticType.equals(StatisticType.MINIMUM)) {
            pathname.setCPart(part.concat("-" + "MINIMUM"));
        } else if (statisticType.equals(StatisticType.MAXIMUM)) {
            pathname.setCPart(part.concat("-" + "MAXIMUM"));
        } else if (statisticType.equals(StatisticType.MEAN_PLUS_STD_DEV)) {
            pathname.setCPart(part.concat("-" + "MEAN PLUS STANDARD DEVIATION"));
        } else if (statisticType.equals(StatisticType.MEAN_MINUS_STD_DEV)) {
            pathname.setCPart(part.concat("-" + "MEAN MINUS STANDARD DEVIATION"));
        }

        return pathname.getPathname();
    }

    /**
     * This method sets the F part of the data set to the specified name.
     *
     * @param name The name of the event to get an F part for.
     */
    public void setName(String name) {
        dataSet.setFPart(name);
    }

    /**
     * This method gets the part name for the given line.
     *
     * @param line Specifies which part name is needed.
     * @return The part name, or an empty string if no data has been collected.
     */
    public String getPartName(int line) {
        if (dataSet != null) {
            // line is passed straight to the unit label lookup of the collected series.
            return dataSet.getUnitLabel(line);
        }
        return "";
    }

    /**
     * Compute all statistics series for output.
     *
     * @param outputUnitSystem The output unit system.
     */
    public void writeAll(int outputUnitSystem) {
        // Every write method needs accumulate to have run at least once and setPathnameBuilder to
        // have been called. Otherwise dataSet or pathnameBuilder is null.
        writeMinimum(outputUnitSystem);
        writeMaximum(outputUnitSystem);
        writeMean(outputUnitSystem);
        writeMeanMinusStdDev(outputUnitSystem);
        writeMeanPlusStdDev(outputUnitSystem);
    }

    /**
     * This method stores the data in the raw data arrays from the
     * DSS data series containers.
     *
     * @param dataObject The DSS data container to get data from.
     * @param name The DSS file name for the summary data.
     */
    public synchronized void accumulate(SimulationTimeSeries dataObject, String name) {
        double[] values = dataObject.getValues();

        // The first accumulated series fixes the template (pathname and time window) and the
        // number of time steps. Later series are assumed to be at least this long. A shorter
        // series only adds to the leading steps, and a longer one throws
        // IndexOutOfBoundsException.
        if (statistics.isEmpty()) {
            dataSet = new SimulationTimeSeries(dataObject, false);
            dataSet.getSeries().setDSSFileName(name);

            for (int i = 0; i < values.length; i++) {
                statistics.add(new SummaryStatistics());
            }
        }

        for (int i = 0; i < values.length; i++) {
            // HEC-undefined values are left out, so each step's statistics count only defined
            // values. A step with none gives NaN from getMin, getMax and getMean.
            if (values[i] != -3.4028234663852886E38) {
                statistics.get(i).addValue(values[i]);
            }
        }
    }

    private void writeMinimum(int outputUnitSystem) {
        // Assemble the new values.
        double[] values = new double[statistics.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = statistics.get(i).getMin();
        }

        // Create a new time series, removing all data and set it ready for writing.
        SimulationTimeSeries output = new SimulationTimeSeries(dataSet, false);
        output.setResultsManager(pathnameBuilder);
        // The suffixes here must match those in getStatisticPathname so that written series can be
        // found by that pathname.
        String cpart = dataSet.getCPart().concat("-MINIMUM");
        output.getSeries().setCPart(cpart);
        output.setOutputUnitSystem(outputUnitSystem);

        // Convert to the output time.
        String metric = pathnameBuilder.getValue(output.getBPart(), getRun());
        // The container takes its time window from the template. Only its values are swapped for
        // the computed statistic.
        TimeSeriesContainer container = output.toTimeSeriesContainer();
        container.setValues(values);
        // A null result means the interval transform failed. In that case the output keeps the
        // template's window and values and a warning has been logged.
        container = convertInterval(container, metric);
        if (container != null) {
            // Reinitialize time window.
            output.setTimeWindow(container.getStartTime().getLocalDateTime(),
                    container.getEndTime().getLocalDateTime(),
                    container.interval);

            // Reinitialize values.
            output.setStepCount(container.getNumberValues());
            output.setValues(container.getValues());
        }
    }

    private void writeMaximum(int outputUnitSystem) {
        // Assemble the new values.
        double[] values = new double[statistics.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = statistics.get(i).getMax();
        }

        // Create a new time series, removing all data and set it ready for writing.
        SimulationTimeSeries output = new SimulationTimeSeries(dataSet, false);
        output.setResultsManager(pathnameBuilder);
        String cpart = dataSet.getCPart().concat("-MAXIMUM");
        output.getSeries().setCPart(cpart);
        output.setOutputUnitSystem(outputUnitSystem);

        // Convert to the output time.
        String metric = pathnameBuilder.getValue(output.getBPart(), getRun());
        TimeSeriesContainer container = output.toTimeSeriesContainer();
        container.setValues(values);
        container = convertInterval(container, metric);
        if (container != null) {
            // Reinitialize time window.
            output.setTimeWindow(container.getStartTime().getLocalDateTime(),
                    container.getEndTime().getLocalDateTime(),
                    container.interval);

            // Reinitialize values.
            output.setStepCount(container.getNumberValues());
            output.setValues(container.getValues());
        }
    }

    private void writeMean(int outputUnitSystem) {
        // Assemble the new values.
        double[] values = new double[statistics.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = statistics.get(i).getMean();
        }

        // Create a new time series, removing all data and set it ready for writing.
        SimulationTimeSeries output = new SimulationTimeSeries(dataSet, false);
        output.setResultsManager(pathnameBuilder);
        String cpart = dataSet.getCPart().concat("-MEAN");
        output.getSeries().setCPart(cpart);
        output.setOutputUnitSystem(outputUnitSystem);

        // Convert to the output time.
        String metric = pathnameBuilder.getValue(output.getBPart(), getRun());
        TimeSeriesContainer container = output.toTimeSeriesContainer();
        container.setValues(values);
        container = convertInterval(container, metric);
        if (container != null) {
            // Reinitialize time window.
            output.setTimeWindow(container.getStartTime().getLocalDateTime(),
                    container.getEndTime().getLocalDateTime(),
                    container.interval);

            // Reinitialize values.
            output.setStepCount(container.getNumberValues());
            output.setValues(container.getValues());
        }
    }

    private void writeMeanPlusStdDev(int outputUnitSystem) {
        // Assemble the new values.
        double[] values = new double[statistics.size()];
        for (int i = 0; i < values.length; i++) {
            SummaryStatistics is = statistics.get(i);
            // The upper band is capped at the observed maximum. For example, values 1, 1 and 10
            // give mean 4 and sample standard deviation of about 5.2. The raw band would be about
            // 9.2, which here stays under the maximum of 10. With a single value, the standard
            // deviation is 0 and the band equals that value.
            values[i] = FastMath.min(is.getMax(), is.getMean() + is.getStandardDeviation());
        }

        // Create a new time series, removing all data and set it ready for writing.
        SimulationTimeSeries output = new SimulationTimeSeries(dataSet, false);
        output.setResultsManager(pathnameBuilder);
        String cpart = dataSet.getCPart().concat("-MEAN PLUS STANDARD DEVIATION");
        output.getSeries().setCPart(cpart);
        output.setOutputUnitSystem(outputUnitSystem);

        // Convert to the output time.
        String metric = pathnameBuilder.getValue(output.getBPart(), getRun());
        TimeSeriesContainer container = output.toTimeSeriesContainer();
        container.setValues(values);
        container = convertInterval(container, metric);
        if (container != null) {
            // Reinitialize time window.
            output.setTimeWindow(container.getStartTime().getLocalDateTime(),
                    container.getEndTime().getLocalDateTime(),
                    container.interval);

            // Reinitialize values.
            output.setStepCount(container.getNumberValues());
            output.setValues(container.getValues());
        }
    }

    private void writeMeanMinusStdDev(int outputUnitSystem) {
        // Assemble the new values.
        double[] values = new double[statistics.size()];
        for (int i = 0; i < values.length; i++) {
            SummaryStatistics is = statistics.get(i);
            // The lower band is floored at the observed minimum, so it never falls below any
            // actual value at that step.
            values[i] = FastMath.max(is.getMin(), is.getMean() - is.getStandardDeviation());
        }

        // Create a new time series, removing all data and set it ready for writing.
        SimulationTimeSeries output = new SimulationTimeSeries(dataSet, false);
        output.setResultsManager(pathnameBuilder);
        String cpart = dataSet.getCPart().concat("-MEAN MINUS STANDARD DEVIATION");
        output.getSeries().setCPart(cpart);
        output.setOutputUnitSystem(outputUnitSystem);

        // Convert to the output time.
        String metric = pathnameBuilder.getValue(output.getBPart(), getRun());
        TimeSeriesContainer container = output.toTimeSeriesContainer();
        container.setValues(values);
        container = convertInterval(container, metric);
        if (container != null) {
            // Reinitialize time window.
            output.setTimeWindow(container.getStartTime().getLocalDateTime(),
                    container.getEndTime().getLocalDateTime(),
                    container.interval);

            // Reinitialize values.
            output.setStepCount(container.getNumberValues());
            output.setValues(container.getValues());
        }
    }

    private TimeSeriesContainer convertInterval(TimeSeriesContainer container, String metric) {
        // No transform happens when the series already has the requested interval, or when the
        // requested interval is "Unknown".
        if (!IntervalParser.intervalToString(container.getTimeInterval()).equalsIgnoreCase(metric) &&
                !metric.equals("Unknown")) {
            // Per-cumulative data is accumulated into the new interval, and any other type is
            // interpolated.
            String type = container.getType().equalsIgnoreCase("PER-CUM") ? "ACC" : "INT";

            try {
                HecMath math = HecMath.createInstance(container);
                // The empty second argument is passed as the transform's offset.
                math = math.transformTimeSeries(metric, "", type);
                return (TimeSeriesContainer) math.getData();
            } catch (HecMathException ex) {
                logger.log(Level.WARNING, ex::getMessage);
                return null;
            }
        }

        return container;
    }

    /**
     * Set the path name builder for the output.
     *
     * @param pathnameBuilder The name builder for the DSS path.
     */
    public void setPathnameBuilder(TimeSeriesResultsManager<?> pathnameBuilder) {
        this.pathnameBuilder = pathnameBuilder;
    }
}
