package hms.model.ensemble;

import hec.heclib.dss.HecPairedData;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.StatisticType;
import hms.model.project.ElementType;
import hms.model.project.TimeWindow;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * An element of the basin model at which an ensemble analysis keeps the outflow of every member
 * and computes, for each time step, the mean, minimum and maximum over the members.
 */
public class AnalysisPoint {
    private final String name;
    private final EnsembleAnalysis ensemble;
    private final List<SeriesType> series;
    private int memberCount;
    private double[][] memberValues;
    private String dssFileName;
    private TimeWindow timeWindow;
    private String units;

    public AnalysisPoint(String name, EnsembleAnalysis ensemble) {
        this.name = name;
        this.ensemble = ensemble;
        this.series = new ArrayList<>();
        this.memberCount = 0;
        this.memberValues = new double[0][];
        this.dssFileName = "";
    }

    public AnalysisPoint(AnalysisPoint source, EnsembleAnalysis ensemble) {
        this(source.name, ensemble);
        for (SeriesType type : source.series) {
            series.add(new SeriesType(type));
        }
    }

    public String getName() {
        return name;
    }

    /** @return the name of the basin element. */
    public String getElement() {
        return name;
    }

    public EnsembleAnalysis getEnsemble() {
        return ensemble;
    }

    /** @return the series the element computes. */
    public List<SeriesType> getSeries() {
        return series;
    }

    public void setSeries(List<SeriesType> types) {
        series.clear();
        if (types != null) {
            series.addAll(types);
        }
    }

    public void setMemberCount(int count) {
        memberCount = count;
    }

    /** Readies the point for a compute of memberCount members. */
    public void initialize() {
        memberValues = new double[memberCount][];
        timeWindow = null;
    }

    /**
     * Before a member computes. An output point leaves the member's basin model as it is.
     */
    public void apply(BasinModel2 sim) {
    }

    /**
     * Keeps the outflow the element computed for the member number (from 1). A member run holds
     * copies of the ensemble's points; the values go to the ensemble's own point.
     */
    public void storeResults(String memberDssFile, String ensembleDssFile, BasinModel2 sim, int index,
            TimeWindow window) {
        AnalysisPoint point = ensemble.findPoint(name);
        if (point != null && point != this) {
            point.storeResults(memberDssFile, ensembleDssFile, sim, index, window);
            return;
        }
        dssFileName = ensembleDssFile;
        if (timeWindow == null) {
            timeWindow = new TimeWindow(window);
        }
        BasinElement2 element = sim.findElementByName(name);
        if (element != null && index >= 1 && index <= memberValues.length) {
            memberValues[index - 1] = element.getOutflowSeries().getValues().clone();
            units = element.getOutflowSeries().getUnits();
            ensemble.getDataFiles().addTimeSeries(this, outflow(StatisticType.UNMODIFIED), units, memberDssFile,
                    element.getOutflowSeries().getPathname());
        }
    }

    /**
     * After a member computed. Its values are kept by storeResults and the next member computes
     * the element again, so an output point has nothing to restore.
     */
    public void restore(BasinModel2 sim, String memberDssFile) {
    }

    /**
     * Writes the mean, minimum, maximum and mean plus and minus one standard deviation (kept within
     * the minimum and maximum) over the members, for each time step, to the ensemble's DSS file and
     * records them with the ensemble's results; and each member's peak outflow, as a statistic
     * (paired data on the member number) that the ensemble's statistics table shows.
     */
    public void saveResults() {
        int length = 0;
        int count = 0;
        for (double[] values : memberValues) {
            if (values != null) {
                length = (length == 0) ? values.length : Math.min(length, values.length);
                count++;
            }
        }
        if (count == 0 || length == 0 || timeWindow == null) {
            return;
        }
        double[] mean = new double[length];
        double[] min = new double[length];
        double[] max = new double[length];
        double[] plus = new double[length];
        double[] minus = new double[length];
        for (int t = 0; t < length; t++) {
            double sum = 0.0;
            min[t] = Double.POSITIVE_INFINITY;
            max[t] = Double.NEGATIVE_INFINITY;
            for (double[] values : memberValues) {
                if (values != null) {
                    sum += values[t];
                    min[t] = Math.min(min[t], values[t]);
                    max[t] = Math.max(max[t], values[t]);
                }
            }
            mean[t] = sum / count;
            double squares = 0.0;
            for (double[] values : memberValues) {
                if (values != null) {
                    squares += (values[t] - mean[t]) * (values[t] - mean[t]);
                }
            }
            double sd = (count > 1) ? Math.sqrt(squares / (count - 1)) : 0.0;
            plus[t] = Math.min(max[t], mean[t] + sd);
            minus[t] = Math.max(min[t], mean[t] - sd);
        }
        write("FLOW-MEAN", StatisticType.MEAN, mean);
        write("FLOW-MINIMUM", StatisticType.MINIMUM, min);
        write("FLOW-MAXIMUM", StatisticType.MAXIMUM, max);
        write("FLOW-MEAN PLUS STANDARD DEVIATION", StatisticType.MEAN_PLUS_STD_DEV, plus);
        write("FLOW-MEAN MINUS STANDARD DEVIATION", StatisticType.MEAN_MINUS_STD_DEV, minus);
        double[] members = new double[memberValues.length];
        double[] peaks = new double[memberValues.length];
        for (int m = 0; m < memberValues.length; m++) {
            members[m] = m + 1;
            peaks[m] = Double.NaN;
            if (memberValues[m] != null) {
                peaks[m] = java.util.Arrays.stream(memberValues[m], 0, length).max().getAsDouble();
            }
        }
        HecPairedData record = new HecPairedData();
        record.setDSSFileName(dssFileName);
        record.setPathname("//" + name + "/MEMBER-FLOW MAXIMUM///ENSEMBLE:"
                + FileUtil.replaceUnsafeChars(ensemble.getName()) + "/");
        record.setXType("UNT");
        record.setYUnits(units);
        record.write(members, peaks, members.length, true);
        ensemble.getDataFiles().addStatistic(this, hms.model.data.summary.StatisticType.OUTFLOW_MAXIMUM, units,
                dssFileName, record.pathname());
    }

    private SeriesType outflow(StatisticType statistic) {
        SeriesType type = SeriesType.create(SeriesKind.OUTFLOW);
        type.setStatisticType(statistic);
        return type;
    }

    private void write(String cPart, StatisticType statistic, double[] values) {
        HecTime start = timeWindow.getStartTime();
        int interval = timeWindow.getInterval();
        HecTimeSeries record = new HecTimeSeries();
        record.setDSSFileName(dssFileName);
        record.setPathname("//" + name + "/" + cPart + "//" + HecTimeSeries.getEPartFromInterval(interval)
                + "/ENSEMBLE:" + FileUtil.replaceUnsafeChars(ensemble.getName()) + "/");
        record.setInterval(interval);
        record.setStartTime(start);
        record.setType("INST-VAL");
        record.setUnits(units);
        record.write(values, values.length, false);
        ensemble.getDataFiles().addTimeSeries(this, outflow(statistic), units, dssFileName, record.pathname());
    }

    /** Drops the members' values. */
    public void clearResults() {
        memberValues = new double[memberCount][];
    }

    /** Ends a compute. */
    public void finish() {
        memberValues = new double[0][];
        timeWindow = null;
    }

    public void printTimes(PrintWriter out) {
        out.println("     Analysis Point: " + name);
        for (SeriesType type : series) {
            out.println("          Series: " + type.getType());
        }
        out.println("     End Analysis Point: " + name);
    }

    /**
     * Reads the point's lines of the ensemble file, up to EndAnalysisPoint.
     */
    public void readEntries(List<ParsedLine> lines) {
        for (ParsedLine line : lines) {
            if (line.key.equalsIgnoreCase("Series")) {
                SeriesType type = SeriesType.create(SeriesKind.parse(line.value));
                if (type != null && !series.contains(type)) {
                    series.add(type);
                }
                line.used = true;
            } else if (line.key.equalsIgnoreCase("EndAnalysisPoint")) {
                line.used = true;
                break;
            }
        }
    }

    /** @return the series kinds the point holds, as the results windows read them. */
    public List<SeriesType> getMembers() {
        return getSeries();
    }

    /**
     * @return the type of the basin element of this name in the ensemble's basin model, or null
     *         when the basin has no such element.
     */
    public ElementType getType() {
        BasinModel3 proxy = ProjectDataRegistry.getProject().getBasinProxy(ensemble.getBasinName());
        try {
            BasinModel2 basin = proxy.acquireModel();
            BasinElement2 element = basin.findElementByName(name);
            return element == null ? null : element.getElementType();
        } finally {
            proxy.release();
        }
    }
}
