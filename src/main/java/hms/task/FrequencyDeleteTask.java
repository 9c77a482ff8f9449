/*
 * Looks up the named frequency analysis and passes it to ProjectDataRegistry.setComputeSpec with
 * this class as the caller. It returns 0, or -1 after reporting a failure.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.FrequencyAnalysis;

import java.util.concurrent.Callable;

public class FrequencyDeleteTask implements Callable {
	
	private final String analysisName;
	
	public FrequencyDeleteTask(String analysisName) {
		this.analysisName = analysisName;
	}
	
	
	public Integer execute() throws Exception {
		
		try {	
			FrequencyAnalysis analysis = ProjectDataRegistry.getProject().getFrequencyAnalysisManager().findAnalysis(analysisName);
			ProjectDataRegistry.setComputeSpec(analysis, FrequencyDeleteTask.class);
			// 0 is returned whether or not findAnalysis produced a non-null analysis.
			return 0;
		} catch (Throwable e) {
			ErrorProcessor.notifyError(e);
		}
		return -1;
		
	}

	public Object call() throws Exception {
		return execute();
	}
	
}
