/*
 * Wraps a MonteCarloAnalysis as a Project2 compute run, reporting the analysis's name and handing
 * out the analysis's runner as its computation.
 */
package hms.model.montecarlo;

import hms.model.Project;
import hms.model.project.AnalysisRunner;
import hms.model.project.Project2;

/**
 * Compute run backed by a {@link MonteCarloAnalysis}. The name and the
 * computation are taken from the analysis.
 */
public class ProjectSamplingAdapter extends Project2 {
    MonteCarloAnalysis analysis;

    public ProjectSamplingAdapter(final Project project, final MonteCarloAnalysis analysis,
                                  final boolean isTemporary) {
        super(project, analysis, isTemporary);
        this.analysis = analysis;
    }

    private MonteCarloAnalysis getAnalysis() {
        return this.analysis;
    }

    @Override
    public String getName() {
        return this.getAnalysis().getName();
    }

    /**
     * Has no effect; the run state is not stored.
     */
    @Override
    public void setRunState(final boolean state) {
    }

    @Override
    protected void prepare() {
    }

    @Override
    public AnalysisRunner createComputation() {
        return this.getAnalysis().getRunner();
    }

    @Override
    protected boolean doCompute() {
        // This run cannot compute directly; its work goes through the runner returned by
        // createComputation.
        throw new UnsupportedOperationException();
    }
}
