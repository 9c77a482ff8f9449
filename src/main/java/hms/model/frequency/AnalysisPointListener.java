package hms.model.frequency;

import hms.model.data.SeriesType;

/**
 * Listener for changes to a frequency analysis point. Registers with the point when created and
 * leaves it on detach. Default (no function) implementations are provided so that subclasses only
 * override the methods they need; each change event hands on to the other forms under which
 * listeners take it.
 */
public class AnalysisPointListener {
    private AnalysisPoint point;

    public AnalysisPointListener(AnalysisPoint point) {
        this.point = point;
        point.addListener(this);
    }

    /** @return the analysis point observed, or null once detached. */
    public AnalysisPoint getAnalysisPoint() {
        return point;
    }

    public void detach() {
        if (point != null) {
            point.removeListener(this);
            point = null;
        }
    }

    /** The point was disposed; it has already dropped its listeners. */
    public void analysisPointDisposed() {
        point = null;
    }

    public void aepChanged(String aep) {
        runNameChanged(aep);
        onCurveEdited(aep);
        onFileChanged(aep);
    }

    public void metModelNameChanged(String name) {
        metModelModified(name);
        onMetChanged(name);
    }

    public void basinModelNameChanged(String name) {
        basinModelModified(name);
        onBasinChanged(name);
    }

    public void elementNameChanged(String name) {
        onOutputChanged(name);
        onLinkChanged(name);
    }

    public void timeSeriesTypeChanged(SeriesType type) {
        onDataChanged(type);
        onSelectionChanged(type);
    }

    public void runNameChanged(String name) {}

    public void onCurveEdited(String name) {}

    public void onFileChanged(String name) {}

    public void metModelModified(String name) {}

    public void onMetChanged(String name) {}

    public void basinModelModified(String name) {}

    public void onBasinChanged(String name) {}

    public void onOutputChanged(String name) {}

    public void onLinkChanged(String name) {}

    public void onDataChanged(SeriesType type) {}

    public void onSelectionChanged(SeriesType type) {}
}
