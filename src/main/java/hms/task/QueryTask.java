/*
 * Runs one named computation from a project, chosen by an integer kind: 0 a run, 1 an optimization
 * trial, 2 a depth-area analysis, 3 a forecast. It returns that computation's status, -2 for any
 * other kind, or -1 after reporting a thrown error.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.Project;

import java.util.concurrent.Callable;

public class QueryTask implements Callable
{
	private Project project;
	private String name;
	private int kind;

	public QueryTask(final Project project, final String name, final int kind)
	{
		this.project = project;
		this.name = name;
		this.kind = kind;
	}

	public Integer execute() throws Exception
	{
		try {
			if (this.kind == 0) {
				final int status = this.project.getRunManager().getRun(this.name).compute();
				return new Integer(status);
			}
			if (this.kind == 1) {
				final int status = this.project.getOptimizationManager().getTrial(this.name).compute();
				return new Integer(status);
			}
			if (this.kind == 2) {
				// Kinds 2 and 3 pass fixed boolean flags to the lookup or compute call, unlike
				// runs and trials.
				final int status = this.project.getDepthAreaAnalysisManager().getAnalysis(this.name, false).compute(true);
				return new Integer(status);
			}
			if (this.kind == 3) {
				final int status = this.project.getForecastManager().getForecast(this.name).compute(false);
				return new Integer(status);
			}
			// unknown kind
			return new Integer(-2);
		}
		catch (Throwable e) {
			ErrorProcessor.notifyError(e);
			return new Integer(-1);
		}
	}

	@Override
	public Object call() throws Exception {
		return this.execute();
	}
}
