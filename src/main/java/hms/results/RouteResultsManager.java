/*
 * Tracks the output series chosen for a Monte Carlo analysis and copies each change into the
 * analysis's element list. Removing an element's last series drops the element. Entries come from
 * AnalysisPoint and TimeSeriesType lines, from the saved block, or from addSeries. Beyond the
 * selection, includes also keeps every series the compute itself needs. Sediment load and volume
 * are accepted only in their plain form.
 */
package hms.results;

import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.Element2;
import hms.model.project.ComputeSpecification;
import hms.model.project.OutputControlMode;
import hms.model.Identifiable;
import hms.util.ParsedLine;

import java.util.ArrayList;
import java.util.List;

public class RouteResultsManager extends TimeSeriesResultsManager<MonteCarloAnalysis> {
    /**
     * Kinds a Monte Carlo analysis can report. The static block fills this list and isSupported
     * checks it.
     */
    private static final List<SeriesKind> allowedTypes = new ArrayList<>();

    public RouteResultsManager(RouteResultsManager other) {
        super(other);
        this.setSelection(OutputControlMode.SELECTED);
    }

    public RouteResultsManager(MonteCarloAnalysis element, RouteResultsManager other) {
        super(element, other);
        this.setSelection(OutputControlMode.SELECTED);
    }

    /**
     * A realization keeps the series its compute needs (precipitation, flows ...) whether or not
     * they are selected as analysis output: a series that is not kept cannot be read back.
     */
    @Override
    public boolean includes(String elementName, SeriesType seriesType, int interval, OutputControlMode mode) {
        // This calls the base needsCompute directly rather than this class's override, which
        // always returns false. So in every mode, a MINIMUM kind, or a CONDITIONAL kind that
        // matches the analysis spec, is still included.
        return super.includes(elementName, seriesType, interval, mode)
                || super.needsCompute(seriesType.getKind(), elementName, this.getElement());
    }

    @Override
    public void removeSeries(String elementName, SeriesType seriesType) {
        // The map entry goes first, then the analysis element. An element left with no series is
        // removed from the analysis.
        super.removeSeries(elementName, seriesType);
        Element2 element = this.getElement().findElement(elementName);
        if (element != null) {
            element.removeSeries(seriesType);
            if (element.getSeriesList().isEmpty()) {
                this.getElement().getElements().remove(element);
            }
        }
    }

    @Override
    public void addSeries(String elementName, TimeSeriesSpec spec) {
        super.addSeries(elementName, spec);
        // getOrCreateElement creates a missing element, so a new name is recorded in both places.
        this.getElement().getOrCreateElement(elementName).addSeries(spec.getSeries());
    }

    @Override
    public boolean isSupported(SeriesKind kind) {
        return allowedTypes.contains(kind);
    }

    @Override
    public boolean acceptsSeries(SeriesType type) {
        // For sediment load and volume, a type is accepted only when its text is exactly the
        // kind's display string. Any trailing text makes the substring non-empty, and the type is
        // rejected. The text is expected to start with that display string. Every other kind is
        // accepted.
        boolean yes = false;
        if (type.getKind() == SeriesKind.SEDIMENT_LOAD) {
            int start = SeriesKind.SEDIMENT_LOAD.getDisplayString().length();
            yes = type.getText().substring(start).isEmpty();
        } else if (type.getKind() == SeriesKind.SEDIMENT_VOLUME) {
            int start = SeriesKind.SEDIMENT_VOLUME.getDisplayString().length();
            yes = type.getText().substring(start).isEmpty();
        } else {
            yes = true;
        }

        return yes;
    }

    @Override
    public boolean needsCompute(SeriesKind seriesKind, String elementName, ComputeSpecification spec) {
        return false;
    }

    @Override
    public void loadFrom(List<ParsedLine> lines, OutputControlMode mode) {
        // Reads the analysis-point lines before the base block. Entries from ElementStart blocks
        // with the same name then replace these entries.
        parseTimeSeriesTypes(lines);
        super.loadFrom(lines, mode);
        // Overrides the mode set by the base load, so a loaded manager always filters by
        // selection.
        this.setSelection(OutputControlMode.SELECTED);
    }

    private void parseTimeSeriesTypes(List<ParsedLine> lines) {
        // Each TimeSeriesType line joins the entry for the latest AnalysisPoint name, or null
        // before any. Unknown kinds are skipped and repeats merge into one "Unknown" entry. The
        // lines stay unmarked.
        String elementName = null;
        ElementSeries results = null;

        for (ParsedLine line : lines) {
            if (line.key.equalsIgnoreCase("AnalysisPoint")) {
                elementName = line.value;
            } else if (line.key.equalsIgnoreCase("TimeSeriesType")) {
                SeriesKind kind = SeriesKind.parse(line.value);
                if (kind != SeriesKind.UNKNOWN) {
                    SeriesType type = SeriesType.forKind(kind);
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
        // An empty list means an uncached name contributes no series beyond those recorded
        // explicitly.
        return new ElementSeries(element.getName());
    }

    static {
        allowedTypes.add(SeriesKind.OUTFLOW);
        allowedTypes.add(SeriesKind.UNREGULATED_OUTFLOW);
        allowedTypes.add(SeriesKind.RESERVOIR_ELEVATION);
        allowedTypes.add(SeriesKind.INCREMENTAL_PRECIP);
        allowedTypes.add(SeriesKind.LWASS);
        allowedTypes.add(SeriesKind.SWE);
        allowedTypes.add(SeriesKind.BULK_FLOW);
        allowedTypes.add(SeriesKind.SEDIMENT_CONCENTRATION);
        allowedTypes.add(SeriesKind.SEDIMENT_LOAD);
        allowedTypes.add(SeriesKind.SEDIMENT_VOLUME);
    }
}
