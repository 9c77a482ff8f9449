/*
 * Fetches or creates the named optimization trial in the current project and writes label, units
 * and interval to it. Returns 0 on success, or -1 when getOrCreate yields null or anything throws,
 * which is reported to the error processor.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.OptimizationCollection;
import hms.model.optimization.TrialProject;

import java.util.concurrent.Callable;

public class ConfigureOptimizationTask implements Callable {

    private String name;
    private String label;
    private String units;
    private int interval;

    public ConfigureOptimizationTask(String name) {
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
            OptimizationCollection opm = ProjectDataRegistry.getProject().getOptimizationManager();
            TrialProject op = opm.getOrCreate(name);
            if (op == null) {
                return Integer.valueOf(-1);
            } else {
                // Label and units are written as the setters left them, which is empty strings by
                // default.
                op.setLabel(label);
                op.setUnits(units);
                op.setInterval(interval);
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
