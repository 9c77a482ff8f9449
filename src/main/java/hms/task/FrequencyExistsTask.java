/*
 * Reports whether the manager's getAnalysis returns an analysis for the name. The result is 0 if
 * it does, and -1 if it returns null or throws; a throw is also reported.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.FrequencyAnalysis;

import java.util.concurrent.Callable;

public class FrequencyExistsTask implements Callable {
	
	private final String analysisName;
	
	public FrequencyExistsTask(String analysisName) {
		this.analysisName = analysisName;
	}
	
	
	public Integer execute() throws Exception {
		
		try {
			// This uses getAnalysis rather than findAnalysis, and a null result is the only
			// "missing" signal checked.
			FrequencyAnalysis analysis = ProjectDataRegistry.getProject().getFrequencyAnalysisManager().getAnalysis(analysisName);
			int status = 0;
			
			if(analysis == null) {
				status = -1;
			}
			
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
