/*
 * Copies the named frequency analysis through the manager's copyAnalysis, passing sourceName, and
 * then sets the copy's description to valueName. Both strings stay "" unless their setters run
 * before execute. The result is 0 for a non-null copy and -1 for a null copy or a reported
 * failure.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.FrequencyAnalysis;

import java.util.concurrent.Callable;

public class FrequencyCopyTask implements Callable {
	
	private final String analysisName;
	
	private String sourceName;
	
	private String valueName;
	
	public FrequencyCopyTask(String analysisName) {
		this.analysisName = analysisName;
		this.sourceName = "";
		this.valueName = "";
	}
	
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
	
	public void setValueName(String valueName) {
		this.valueName = valueName;
	}
	
	public Integer execute() throws Exception {
		
		try {
			FrequencyAnalysis original = ProjectDataRegistry.getProject().getFrequencyAnalysisManager().findAnalysis(analysisName);
			// copyAnalysis receives the analysis object found by name, not the name itself.
			FrequencyAnalysis analysis = ProjectDataRegistry.getProject().getFrequencyAnalysisManager().copyAnalysis(original, sourceName);
			int status = -1;
			
			// A null copy gives -1 without any error being reported.
			if(analysis != null) {
				analysis.setDescription(valueName);
				status = 0;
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
