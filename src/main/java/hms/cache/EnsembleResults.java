/*
 * Answers questions about one analysis point of an ensemble analysis from its results catalog.
 * Each method first finds the point's AnalysisPointResults by the point's name in the ensemble's
 * data files. It then either lists the catalog's statistic or time-series types, or builds readers
 * for the matching entries. Statistics are read right away from the DSS file and pathname in the
 * catalog entry. Time series are returned as HmsTimeSeries objects that carry the file, pathname,
 * the analysis start and end time and, when known, an interval. The last four methods are aliases
 * for these readers.
 */
package hms.cache;

import hec.heclib.dss.HecPairedData;
import hec.io.PairedDataContainer;

import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.summary.StatisticDescriptor;
import hms.model.data.summary.StatisticType;
import hms.model.ensemble.AnalysisPoint;
import hms.model.ensemble.EnsembleAnalysis;
import hms.util.IntervalParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class EnsembleResults {
    private final AnalysisPoint context;

    public EnsembleResults(final AnalysisPoint context) {
        this.context = context;
    }

    /**
     * Returns an empty list when no point with this name is found. Otherwise the types follow the
     * catalog order, and a type listed twice appears twice.
     */
    public List<StatisticType> listPairedData() {
        List<StatisticType> typeList = new ArrayList<>();

        AnalysisPointResults point = this.context.getEnsemble().getDataFiles().findPoint(this.context.getName());
        if (point == null) {
            return typeList;
        }

        List<StatisticEntry> stats = point.getStatistics();
        for (StatisticEntry stat : stats) {
            typeList.add(stat.getStatisticType());
        }
        return typeList;
    }

    /** The time-series types written for this point by the analysis. */
    public List<SeriesType> getAnalysisResults() {
        return listTimeSeries();
    }

    /** The frequency statistics written for this point by the analysis. */
    public List<StatisticType> getFrequencyResults() {
        return listPairedData();
    }

    public StatisticDescriptor readPairedData(StatisticType statId) {
        AnalysisPointResults point = this.context.getEnsemble().getDataFiles().findPoint(this.context.getName());

        PairedDataContainer paired = null;
        List<StatisticEntry> entries = point.getStatistics();
        for (StatisticEntry entry : entries) {
            // Only the first entry with the requested type is read; the break stops the search
            // there.
            if (entry.getStatisticType().equals(statId)) {
                paired = new PairedDataContainer();
                HecPairedData pd = new HecPairedData();
                pd.setDSSFileName(entry.getDssFileName(), true);
                pd.setPathname(entry.getDssPathname());
                // Fills the container from the paired-data record at that file and pathname.
                pd.read(paired);
                break;
            }
        }

        // An empty descriptor is returned when no catalog entry matched.
        StatisticDescriptor descriptor = new StatisticDescriptor();
        if (paired == null) {
            return descriptor;
        }

        // Only a record with exactly one curve fills the descriptor. A record with two or more
        // curves returns the same blank descriptor as no match. The name is taken from the point,
        // not from the record.
        if (paired.numberCurves == 1) {
            descriptor.setName(point.getName());
            descriptor.setType(statId);
            descriptor.setUnits(paired.yunits);
            descriptor.setValues(paired.yOrdinates[0]);
        }
        return descriptor;
    }

    /**
     * Returns an empty list when the point is missing. Otherwise there is one type per catalog
     * entry, in catalog order.
     */
    public List<SeriesType> listTimeSeries() {
        List<SeriesType> seriesList = new ArrayList<>();

        AnalysisPointResults point = this.context.getEnsemble().getDataFiles().findPoint(this.context.getName());
        if (point == null) {
            return seriesList;
        }

        List<TimeSeriesEntry> series = point.getTimeSeries();
        for (TimeSeriesEntry entry : series) {
            seriesList.add(entry.getTimeSeriesType());
        }
        return seriesList;
    }

    /**
     * Builds one series for every catalog entry of the given type, so the list can be empty. No
     * data are read here; each series only receives its file, pathname and the analysis time
     * window.
     */
    public List<HmsTimeSeries> readTimeSeriesList(SeriesType seriesType) {
        EnsembleAnalysis analysis = this.context.getEnsemble();
        List<TimeSeriesEntry> seriesFiles = analysis.getDataFiles().findPoint(this.context.getName()).getTimeSeries().stream()
                .filter(e -> e.getTimeSeriesType().equals(seriesType))
                .collect(Collectors.toList());

        List<HmsTimeSeries> results = new ArrayList<>();
        for (TimeSeriesEntry entry : seriesFiles) {
            HmsTimeSeries series = new HmsTimeSeries();
            series.setDSSFileName(entry.getDssFileName());
            series.setPathname(entry.getDssPathname());
            series.setStartTime(analysis.getStartTime());
            series.setEndTime(analysis.getEndTime());

            // The interval is looked up by the series B part and by a type rebuilt from the
            // entry's type value. A null or "Unknown" name leaves the interval unset.
            String intervalName = analysis.getIntervalLookup().lookupIntervalName(series.bPart(), SeriesType.create(entry.getTimeSeriesType().getType()));
            if (intervalName != null && !"Unknown".equals(intervalName)) {
                series.setInterval(IntervalParser.nameToInterval(intervalName));
            }

            results.add(series);
        }
        return results;
    }

    public HmsTimeSeries findObservedSeries(SeriesType seriesType) {
        // Only observed flow, cumulative observed flow and observed stage are searched. Any other
        // type returns null without looking in the catalog.
        if (
                seriesType.equals(SeriesType.create(SeriesKind.OBSERVED_FLOW)) ||
                        seriesType.equals(SeriesType.create(SeriesKind.CUMULATIVE_OBSERVED_FLOW)) ||
                        seriesType.equals(SeriesType.create(SeriesKind.OBSERVED_STAGE))) {

            HmsTimeSeries series = null;
            EnsembleAnalysis analysis = this.context.getEnsemble();
            // If several entries have this type, findAny may return any one of them. Returns null
            // when none match. Unlike the other readers, this one sets no interval.
            Optional<TimeSeriesEntry> flowO = analysis.getDataFiles().findPoint(this.context.getName()).getTimeSeries().stream()
                    .filter(e -> e.getTimeSeriesType().equals(seriesType))
                    .findAny();
            if (flowO.isPresent()) {
                TimeSeriesEntry entry = flowO.get();
                series = new HmsTimeSeries();
                series.setDSSFileName(entry.getDssFileName());
                series.setPathname(entry.getDssPathname());
                series.setStartTime(analysis.getStartTime());
                series.setEndTime(analysis.getEndTime());
            }
            return series;
        }
        return null;
    }

    /**
     * Takes the first entry of the type in catalog order and returns null when there is none. The
     * interval rule is the same as in readTimeSeriesList.
     */
    public HmsTimeSeries findTimeSeries(SeriesType type) {
        EnsembleAnalysis analysis = this.context.getEnsemble();
        AnalysisPointResults point = analysis.getDataFiles().findPoint(this.context.getName());

        TimeSeriesEntry desiredEntry = null;
        List<TimeSeriesEntry> seriesList = point.getTimeSeries();
        for (TimeSeriesEntry entry : seriesList) {
            if (entry.getTimeSeriesType().equals(type)) {
                desiredEntry = entry;
                break;
            }
        }
        if (desiredEntry == null) {
            return null;
        }

        HmsTimeSeries result = new HmsTimeSeries();
        result.setDSSFileName(desiredEntry.getDssFileName());
        result.setPathname(desiredEntry.getDssPathname());
        result.setStartTime(analysis.getStartTime());
        result.setEndTime(analysis.getEndTime());

        String intervalName = analysis.getIntervalLookup().lookupIntervalName(result.bPart(), SeriesType.create(desiredEntry.getTimeSeriesType().getType()));
        if (intervalName != null && !"Unknown".equals(intervalName)) {
            result.setInterval(IntervalParser.nameToInterval(intervalName));
        }
        return result;
    }

    // The names the ensemble windows use for the readers above.

    public HmsTimeSeries getSeries(SeriesType type) {
        // Alias of findTimeSeries.
        return findTimeSeries(type);
    }

    public HmsTimeSeries findSeries(SeriesType seriesType) {
        // Alias of findObservedSeries, so any type other than the three observed types gives null.
        return findObservedSeries(seriesType);
    }

    public List<HmsTimeSeries> listSeries(SeriesType seriesType) {
        // Alias of readTimeSeriesList.
        return readTimeSeriesList(seriesType);
    }

    public StatisticDescriptor getStatistic(StatisticType statId) {
        // Alias of readPairedData.
        return readPairedData(statId);
    }
}
