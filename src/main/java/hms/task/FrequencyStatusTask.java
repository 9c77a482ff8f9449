package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

/**
 * Deletes the named analysis through the manager; -1 is returned for an unknown name and after a
 * reported failure.
 */
public class FrequencyStatusTask implements Callable {
	
	private final String analysisName;
	
	
	public FrequencyStatusTask(String analysisName) {
		this.analysisName = analysisName;
	}
	
	public Integer execute() throws Exception {
		
		try {
			Integer status = ProjectDataRegistry.getProject().getFrequencyAnalysisManager().deleteAnalysis(analysisName);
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
