/*
 * Results manager for frequency analyses. It accepts only outflow, unregulated outflow and
 * reservoir elevation, and it sets the mode to SELECTED after construction.
 */
package hms.results;

import hms.model.data.SeriesKind;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.project.ComputeSpecification;
import hms.model.project.OutputControlMode;

import java.util.ArrayList;
import java.util.List;

public class ReservoirResultsManager extends TimeSeriesResultsManager<FrequencyAnalysis> {
    private static final List<SeriesKind> allowedTypes = new ArrayList<>();

    public ReservoirResultsManager(ReservoirResultsManager other) {
        super(other);
        this.setSelection(OutputControlMode.SELECTED);
    }

    public ReservoirResultsManager(FrequencyAnalysis element, ReservoirResultsManager other) {
        super(element, other);
        this.setSelection(OutputControlMode.SELECTED);
    }

    @Override
    public boolean isSupported(SeriesKind kind) {
        return allowedTypes.contains(kind);
    }

    @Override
    public boolean needsCompute(SeriesKind seriesKind, String elementName, ComputeSpecification spec) {
        // Because this returns false, MINIMUM mode includes nothing. The inherited
        // createElementResults then keeps a series only when usesAllSeries is true for the mode.
        return false;
    }

    static {
        allowedTypes.add(SeriesKind.OUTFLOW);
        allowedTypes.add(SeriesKind.UNREGULATED_OUTFLOW);
        allowedTypes.add(SeriesKind.RESERVOIR_ELEVATION);
    }
}
