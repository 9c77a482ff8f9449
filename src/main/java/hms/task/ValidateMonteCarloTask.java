package hms.task;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.data.ProjectDataRegistry;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloStore;

import java.util.concurrent.Callable;

/**
 * Returns 0 when the named Monte Carlo analysis can build a network, and -1 otherwise.
 */
public class ValidateMonteCarloTask implements Callable {

    private String name;

    public ValidateMonteCarloTask(String name) {
        this.name = name;
    }

    public Integer execute() throws Exception {
        try {

            Project project = ProjectDataRegistry.getProject();
            MonteCarloStore monteCarloStore = project.getMonteCarloManager();
            MonteCarloAnalysis monteCarloAnalysis = monteCarloStore.findComponent(name);

            // A missing analysis throws here and is reported, giving -1; a null network also gives
            // -1.
            // The explorer sends this task to add a parameter to the analysis.
            if (monteCarloAnalysis.addParameter() == null) {
                return Integer.valueOf(-1);
            }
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
