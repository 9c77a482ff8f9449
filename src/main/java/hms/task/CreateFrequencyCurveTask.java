/*
 * Adds a new, unnamed analysis point to the frequency analysis with the given name and stamps the
 * point with the analysis name. Returns 0, or -1 after reporting a failure.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;

import java.util.concurrent.Callable;

public class CreateFrequencyCurveTask implements Callable {

    private final String name;

    public CreateFrequencyCurveTask(String name) {
        this.name = name;
    }

    public Integer execute() throws Exception {
        try {
            FrequencyAnalysis fa = ProjectDataRegistry.getProject().getFrequencyAnalysisManager()
                    .findAnalysis(name);
            AnalysisPoint point = new AnalysisPoint("", fa);
            // If the lookup found no analysis and yielded null, fa.getName() throws here, so the
            // task reports the error and returns -1.
            point.setAnalysisName(fa.getName());
            fa.addElement(point);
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
