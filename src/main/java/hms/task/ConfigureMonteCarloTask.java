/*
 * Fetches or creates the named Monte Carlo analysis in the current project and writes label, units
 * and interval to it. Returns 0 on success, or -1 when getOrCreateComponent yields null or
 * anything throws, which is reported to the error processor.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloStore;

import java.util.concurrent.Callable;

public class ConfigureMonteCarloTask implements Callable {

    private String name;
    private String label;
    private String units;
    private int interval;

    public ConfigureMonteCarloTask(String name) {
        this.name = name;
        this.label = "";
        this.units = "";
        // No setter changes the interval, so every execute writes 60.
        this.interval = 60;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public Integer execute() throws Exception {
        try {
            MonteCarloStore mm = ProjectDataRegistry.getProject().getMonteCarloManager();
            MonteCarloAnalysis analysis = mm.getOrCreateComponent(name);
            if (analysis == null) {
                return Integer.valueOf(-1);
            } else {
                // Label and units are written as the setters left them, which is empty strings by
                // default.
                analysis.setLabel(label);
                analysis.setUnits(units);
                analysis.setInterval(interval);
                return Integer.valueOf(0);
            }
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
