/*
 * Duplicates an element of a frequency analysis. It finds the analysis by name, looks up the
 * element to copy by the second constructor argument, and adds a new unnamed point to that
 * analysis. The new point carries the source's basin model, element, series type, time range and
 * interval. Returns 0, or -1 after reporting any failure.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;

import java.util.concurrent.Callable;

public class CopyFrequencyCurveTask implements Callable {

    private final String name;
    private final String newName;

    public CopyFrequencyCurveTask(String name, String newName) {
        this.name = name;
        this.newName = newName;
    }

    public Integer execute() throws Exception {
        try {
            FrequencyAnalysis fa = ProjectDataRegistry.getProject().getFrequencyAnalysisManager()
                        .findAnalysis(name);
            // The source element is looked up under newName; if this yields null, the first getter
            // below throws and the task returns -1.
            AnalysisPoint analysisPoint = fa.findElementByName(newName);
            AnalysisPoint newAp = new AnalysisPoint("", fa);
            newAp.setAnalysisName(fa.getName());
            newAp.setBasinModelName(analysisPoint.getBasinModelName());
            newAp.setElementName(analysisPoint.getElementName());
            newAp.setTimeSeriesType(analysisPoint.getTimeSeriesType());
            newAp.setStartTime(analysisPoint.getStartTime());
            newAp.setEndTime(analysisPoint.getEndTime());
            newAp.setTimeInterval(analysisPoint.getTimeInterval());
            fa.addElement(newAp);
            return Integer.valueOf(0);
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            return Integer.valueOf(-1);
        }
    }

    @Override
    public Object call() throws Exception {
        return execute();
    }
}
