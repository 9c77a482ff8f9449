package hms.task;

import hms.model.data.ProjectDataRegistry;
import hms.model.ensemble.EnsembleAnalysis;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Computes one or more ensemble analyses of the current project, one after the other.
 */
public class EnsembleAnalysisJob implements Callable {

	/**
	 * Names of the analyses to compute
	 */
	private final List<String> names = new ArrayList<>();

	public EnsembleAnalysisJob(List<String> names) {
		// The names are copied, so later changes to the caller's list do not affect this job.
		this.names.addAll(names);
	}

	/**
	 * Computes each named analysis in turn; a failed one does not stop the others.
	 *
	 * @return 0 when every analysis computed, -1 otherwise
	 */
	public Integer compute() {
		int status = 0;
		for (String name : names) {
			EnsembleAnalysis analysis = ProjectDataRegistry.getProject().getEnsembleAnalysisManager().findAnalysis(name);
			if (analysis.compute() != 0) {
				status = -1;
			}
		}
		return status;
	}

	@Override
	public Object call() throws Exception {
		return compute();
	}
}
