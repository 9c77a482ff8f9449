/*
 * Adapts one frequency analysis to the Project2 compute-task form. The analysis is passed to the
 * parent constructor and also kept here. The task reports the analysis name as its own. The
 * computation it hands out is the analysis's progress object.
 */
package hms.model.frequency;

import hms.model.Project;
import hms.model.project.AnalysisRunner;
import hms.model.project.Project2;

public class FrequencyComputeTask extends Project2 {
    private final FrequencyAnalysis analysis;

    public FrequencyComputeTask(Project project, FrequencyAnalysis analysis, boolean runSelected) {
        super(project, analysis, runSelected);
        this.analysis = analysis;
    }

    private FrequencyAnalysis getAnalysis() {
        return analysis;
    }

    @Override
    public String getName() {
        return getAnalysis().getName();
    }

    @Override
    public void setRunState(boolean onOff) {
    }

    @Override
    protected void prepare() {
    }

    @Override
    public AnalysisRunner createComputation() {
        return getAnalysis().getProgress();
    }

    @Override
    protected boolean doCompute() {
        throw new UnsupportedOperationException();
    }
}
