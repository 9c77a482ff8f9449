/*
 * Finds the named frequency analysis and returns the status from its compute call. Any Throwable
 * from the lookup or the compute is reported through ErrorProcessor and gives -1.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.FrequencyAnalysis;

import java.util.concurrent.Callable;

public class FrequencyCountTask implements Callable {
	
	private final String analysisName;
	
	public FrequencyCountTask(String analysisName) {
		this.analysisName = analysisName;
	}
	
	public Integer execute() throws Exception {
		
		try {	
			FrequencyAnalysis analysis = ProjectDataRegistry.getProject().getFrequencyAnalysisManager().findAnalysis(analysisName);
			int status = analysis.compute();
		
			// The int status is autoboxed to the declared Integer.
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
