// Stand-in for mil.army.usace.hec.hms.reports.io.ReportWriter (outside library, not served): writes a plain HTML report
// from the basin file and the run's DSS file: parameter tables, result summaries and statistics, and line plots.
package mil.army.usace.hec.hms.reports.io;

import mil.army.usace.hec.hms.reports.DisplayRange;
import mil.army.usace.hec.hms.reports.enums.ReportWriterType;
import mil.army.usace.hec.hms.reports.enums.SimulationType;
import mil.army.usace.hec.hms.reports.enums.StatisticsType;
import mil.army.usace.hec.hms.reports.enums.SummaryChoice;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssStore;
import hec.heclib.util.HecTime;
import mil.army.usace.hec.hms.reports.util.Utilities;
import mil.army.usace.hec.hms.reports.util.Utilities.Block;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportWriter {
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private final Builder settings;

    private ReportWriter(Builder settings) {
        this.settings = settings;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    /** Writes the report to the destination; fires "Progress" and "Message" "Success", or "Error" with the reason. */
    public void write() {
        try {
            List<Block> blocks = Utilities.readBlocks(settings.pathToInput);
            Map<String, Map<String, DssStore.Series>> results = readResults();
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>")
                    .append(escape(new File(settings.pathToInput).getName())).append("</title></head><body>\n");
            if (settings.reportWriterType == ReportWriterType.SUMMARY_STATISTICS_REPORT) {
                html.append("<h1>Summary Statistics</h1>\n");
                statisticsTable(html, results, null);
            } else {
                List<SummaryChoice> choices = settings.reportSummaryChoice == null ? List.of() : settings.reportSummaryChoice;
                if (choices.contains(SummaryChoice.GLOBAL_PARAMETER_SUMMARY) && settings.globalParameterChoices != null) {
                    settings.globalParameterChoices.forEach((type, keys) -> {
                        html.append("<h2>").append(escape(type)).append("</h2>\n<table border=\"1\"><tr><th>Element</th>");
                        keys.forEach(k -> html.append("<th>").append(escape(k)).append("</th>"));
                        html.append("</tr>\n");
                        blocks.stream().filter(b -> b.type().equals(type)).forEach(b -> {
                            html.append("<tr><td>").append(escape(b.name())).append("</td>");
                            keys.forEach(k -> html.append("<td>").append(escape(b.values().getOrDefault(k, ""))).append("</td>"));
                            html.append("</tr>\n");
                        });
                        html.append("</table>\n");
                    });
                }
                if (settings.elementParameterizationChoice != null) {
                    settings.elementParameterizationChoice.forEach((name, keys) -> {
                        html.append("<h2>").append(escape(name)).append("</h2>\n<table border=\"1\">\n");
                        blocks.stream().filter(b -> b.name().equals(name)).findFirst().ifPresent(b -> keys.forEach(k ->
                                html.append("<tr><td>").append(escape(k)).append("</td><td>")
                                        .append(escape(b.values().getOrDefault(k, ""))).append("</td></tr>\n")));
                        html.append("</table>\n");
                    });
                }
                if (choices.contains(SummaryChoice.GLOBAL_RESULTS_SUMMARY)) {
                    html.append("<h1>Global Results Summary</h1>\n");
                    statisticsTable(html, results, "FLOW");
                }
                if (choices.contains(SummaryChoice.ELEMENT_RESULTS_SUMMARY)) {
                    for (String element : results.keySet()) {
                        html.append("<h2>").append(escape(element)).append("</h2>\n");
                        statisticsTable(html, Map.of(element, results.get(element)), null);
                    }
                }
                if (settings.chosenPlots != null) {
                    for (String plot : settings.chosenPlots) {
                        results.forEach((element, series) -> {
                            if (series.containsKey(plot)) {
                                html.append("<h3>").append(escape(element + " " + plot)).append("</h3>\n");
                                plot(html, series.get(plot));
                            }
                        });
                    }
                }
            }
            html.append("</body></html>\n");
            support.firePropertyChange("Progress", null, 100.0);
            Files.writeString(Path.of(settings.pathToDestination), html, StandardCharsets.UTF_8);
            support.firePropertyChange("Message", null, "Success");
        } catch (IOException | RuntimeException e) {
            support.firePropertyChange("Error", null, "The report was not written: " + e);
        }
    }

    /** The time series of the run's DSS file, by element (B part) and result (C part). */
    private Map<String, Map<String, DssStore.Series>> readResults() {
        Map<String, Map<String, DssStore.Series>> results = new LinkedHashMap<>();
        String file = settings.pathToResult;
        if (file == null || !new File(file).isFile()) {
            return results;
        }
        for (String path : DssStore.catalog(file, null)) {
            int type = DssStore.recordType(file, path);
            List<String> parts = DSSPathname.parseDssPath(path);
            Map<String, DssStore.Series> element = results.computeIfAbsent(parts.get(1), k -> new LinkedHashMap<>());
            if ((type == DssStore.REGULAR_TIME_SERIES || type == DssStore.IRREGULAR_TIME_SERIES) && !element.containsKey(parts.get(2))) {
                element.put(parts.get(2), DssStore.readSeries(file, path, null, null));
            }
        }
        results.values().removeIf(Map::isEmpty);
        return results;
    }

    /** One row a result: units, count, minimum, maximum and its time, mean and standard deviation; only kind when set. */
    private static void statisticsTable(StringBuilder html, Map<String, Map<String, DssStore.Series>> results, String kind) {
        html.append("<table border=\"1\"><tr><th>Element</th><th>Result</th><th>Units</th><th>Count</th><th>Minimum</th>"
                + "<th>Maximum</th><th>Time of Maximum</th><th>Mean</th><th>Standard Deviation</th></tr>\n");
        results.forEach((element, series) -> series.forEach((result, s) -> {
            if (kind != null && !kind.equals(result)) {
                return;
            }
            int n = 0;
            int peak = -1;
            double min = Double.MAX_VALUE, sum = 0, squares = 0;
            for (int i = 0; i < s.values.length; i++) {
                double v = s.values[i];
                if (v > -3.0E38) {
                    n++;
                    sum += v;
                    squares += v * v;
                    min = Math.min(min, v);
                    peak = peak < 0 || v > s.values[peak] ? i : peak;
                }
            }
            HecTime time = new HecTime();
            if (peak >= 0) {
                time.set(s.times[peak]);
            }
            double mean = n == 0 ? Double.NaN : sum / n;
            html.append("<tr><td>").append(escape(element)).append("</td><td>").append(escape(result)).append("</td><td>")
                    .append(escape(s.units)).append("</td><td>").append(n).append("</td><td>").append(n == 0 ? "" : number(min))
                    .append("</td><td>").append(peak < 0 ? "" : number(s.values[peak])).append("</td><td>")
                    .append(peak < 0 ? "" : time.dateAndTime()).append("</td><td>").append(n == 0 ? "" : number(mean))
                    .append("</td><td>").append(n == 0 ? "" : number(Math.sqrt(Math.max(0, squares / n - mean * mean))))
                    .append("</td></tr>\n");
        }));
        html.append("</table>\n");
    }

    /** The series as an SVG line, scaled to its range. */
    private static void plot(StringBuilder html, DssStore.Series s) {
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double v : s.values) {
            if (v > -3.0E38) {
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        html.append("<svg width=\"600\" height=\"200\"><polyline fill=\"none\" stroke=\"blue\" points=\"");
        for (int i = 0; i < s.values.length; i++) {
            if (s.values[i] > -3.0E38) {
                double y = max > min ? (max - s.values[i]) / (max - min) * 190 + 5 : 100;
                html.append(number(s.values.length > 1 ? 600.0 * i / (s.values.length - 1) : 0)).append(',').append(number(y)).append(' ');
            }
        }
        html.append("\"/></svg>\n");
    }

    private static String number(double v) {
        return String.format(java.util.Locale.ROOT, "%.3f", v);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The report settings. */
    public static class Builder {
        private String pathToInput;
        private String pathToResult;
        private String pathToDestination;
        private String projectDirectory;
        private List<SummaryChoice> reportSummaryChoice;
        private Map<String, List<String>> globalParameterChoices;
        private Map<String, List<String>> elementParameterizationChoice;
        private ReportWriterType reportWriterType;
        private List<String> chosenPlots;
        private SimulationType simulationType;
        private Map<StatisticsType, List<DisplayRange>> displayRangeMap;

        public Builder pathToInput(String v) {
            pathToInput = v;
            return this;
        }

        public Builder pathToResult(String v) {
            pathToResult = v;
            return this;
        }

        public Builder pathToDestination(String v) {
            pathToDestination = v;
            return this;
        }

        public Builder projectDirectory(String v) {
            projectDirectory = v;
            return this;
        }

        public Builder reportSummaryChoice(List<SummaryChoice> v) {
            reportSummaryChoice = v;
            return this;
        }

        public Builder globalParameterChoices(Map<String, List<String>> v) {
            globalParameterChoices = v;
            return this;
        }

        public Builder elementParameterizationChoice(Map<String, List<String>> v) {
            elementParameterizationChoice = v;
            return this;
        }

        public Builder reportWriterType(ReportWriterType v) {
            reportWriterType = v;
            return this;
        }

        public Builder chosenPlots(List<String> v) {
            chosenPlots = v;
            return this;
        }

        public Builder simulationType(SimulationType v) {
            simulationType = v;
            return this;
        }

        public Builder displayRangeMap(Map<StatisticsType, List<DisplayRange>> v) {
            displayRangeMap = v;
            return this;
        }

        public ReportWriter build() {
            return new ReportWriter(this);
        }
    }
}
