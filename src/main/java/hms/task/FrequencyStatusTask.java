package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

/**
 * Passes through the manager's status; -1 is also returned after a reported failure, so it cannot
 * be told apart from a status of -1.
 */
public class FrequencyStatusTask implements Callable {
	
	private final String analysisName;
	
	
	public FrequencyStatusTask(String analysisName) {
		this.analysisName = analysisName;
	}
	
	public Integer execute() throws Exception {
		
		try {
			Integer status = ProjectDataRegistry.getProject().getFrequencyAnalysisManager().getStatus(analysisName);
			return status;
		} catch (Throwable e) {
			ErrorProcessor.notifyError(e);
		}
		return -1;
		
	}
	
	public Object call() throws Exception {
		return execute();
	}
	
}
