/*
 * Tracks the output series chosen for an ensemble analysis and copies each added or removed series
 * into that analysis's analysis points. Entries come from AnalysisPoint and TimeSeriesType lines,
 * from the saved results block, or from addSeries. Removing a point's last series drops the point.
 * Because needsCompute always returns false and createElementResults builds empty lists, only
 * series recorded in one of these ways are reported as included. The mode is forced to SELECTED
 * after construction and after loading.
 */
package hms.results;

import hms.model.ensemble.AnalysisPoint;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.project.ComputeSpecification;
import hms.model.project.OutputControlMode;
import hms.model.Identifiable;
import hms.util.ParsedLine;

import java.util.ArrayList;
import java.util.List;

public class BasinResultsManager extends TimeSeriesResultsManager<EnsembleAnalysis>{
    /**
     * Kinds an ensemble analysis can report. The static block fills this list once and isSupported
     * reads it.
     */
    private static final List<SeriesKind> allowedTypes = new ArrayList<>();

    public BasinResultsManager(BasinResultsManager other) {
        super(other);
        this.setSelection(OutputControlMode.SELECTED);
    }

    protected BasinResultsManager(EnsembleAnalysis element, BasinResultsManager other) {
        super(element, other);
        this.setSelection(OutputControlMode.SELECTED);
    }

    @Override
    public void removeSeries(String elementName, SeriesType seriesType) {
        // The results map is updated first and then the matching analysis point. A point left with
        // no series is removed from the analysis. A name with no point changes only the map.
        super.removeSeries(elementName, seriesType);
        AnalysisPoint point = this.getElement().findPoint(elementName);
        if (point != null) {
            point.getSeries().remove(seriesType);
            if (point.getSeries().isEmpty()) {
                this.getElement().getAnalysisPoints().remove(point);
            }
        }
    }

    @Override
    public void addSeries(String elementName, TimeSeriesSpec spec) {
        super.addSeries(elementName, spec);
        // getOrCreatePoint creates a point for a new name, so the map and the analysis point hold
        // the same series.
        this.getElement().getOrCreatePoint(elementName).getSeries().add(spec.getSeries());
    }

    @Override
    public boolean isSupported(SeriesKind seriesKind) {
        return allowedTypes.contains(seriesKind);
    }

    @Override
    public boolean needsCompute(SeriesKind seriesKind, String elementName, ComputeSpecification spec) {
        return false;
    }

    @Override
    public void loadFrom(List<ParsedLine> lines, OutputControlMode mode) {
        // This runs before the base load. The base stores its ElementStart blocks with put, so
        // those blocks replace any entry built here under the same name.
        parseTimeSeriesTypes(lines);
        super.loadFrom(lines, mode);
        // The base load sets the mode to the one passed in. Setting it again here means a loaded
        // ensemble manager always filters by selection.
        this.setSelection(OutputControlMode.SELECTED);
    }

    private void parseTimeSeriesTypes(List<ParsedLine> lines) {
        // Each TimeSeriesType line is filed under the most recent AnalysisPoint name, or under
        // null if none has appeared yet. Unknown kinds are skipped, repeated kinds merge into one
        // entry with the "Unknown" qualifier, and no line is marked used.
        String elementName = null;

        for (ParsedLine line : lines) {
            if (line.key.equalsIgnoreCase("AnalysisPoint")) {
                elementName = line.value;
            } else if (line.key.equalsIgnoreCase("TimeSeriesType")) {
                SeriesKind kind = SeriesKind.parse(line.value);
                if (kind != SeriesKind.UNKNOWN) {
                    SeriesType type = SeriesType.forKind(kind);
                    ElementSeries results;
                    if (this.getResultsMap().containsKey(elementName)) {
                        results = this.getResultsMap().get(elementName);
                    } else {
                        results = new ElementSeries(elementName);
                    }

                    results.addOrMerge(new TimeSeriesSpec(type, "Unknown"));
                    this.getResultsMap().put(elementName, results);
                }
            }
        }

    }

    @Override
    protected ElementSeries createElementResults(Identifiable element, OutputControlMode mode, int interval) {
        // An empty list means a lookup for a name not already in the map caches nothing
        // selectable.
        return new ElementSeries(element.getName());
    }

    static {
        allowedTypes.add(SeriesKind.OUTFLOW);
        allowedTypes.add(SeriesKind.UNREGULATED_OUTFLOW);
        allowedTypes.add(SeriesKind.CUMULATIVE_OUTFLOW);
        allowedTypes.add(SeriesKind.RESERVOIR_ELEVATION);
        allowedTypes.add(SeriesKind.INCREMENTAL_PRECIP);
        allowedTypes.add(SeriesKind.CUMULATIVE_PRECIP);
        allowedTypes.add(SeriesKind.LWASS);
        allowedTypes.add(SeriesKind.SWE);
        allowedTypes.add(SeriesKind.MOISTURE_DEFICIT);
        allowedTypes.add(SeriesKind.AIR_TEMPERATURE);
        allowedTypes.add(SeriesKind.SEDIMENT_LOAD);
        allowedTypes.add(SeriesKind.SEDIMENT_VOLUME);
        allowedTypes.add(SeriesKind.BULK_FLOW);
        allowedTypes.add(SeriesKind.COMBINED_SEDIMENT_LOAD);
        allowedTypes.add(SeriesKind.COMBINED_SEDIMENT_VOLUME);
        allowedTypes.add(SeriesKind.COMBINED_BULK_FLOW);
    }
}
