/*
 * Renames a frequency analysis through its manager. If setValue supplied a non-null value, it
 * becomes the renamed analysis's description. The result is 0 when renameAnalysis returns true,
 * and -1 when it returns false or anything throws; a throw is also reported.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.FrequencyAnalysisManager;

import java.util.concurrent.Callable;

public class FrequencyUpdateTask implements Callable {
	
	private final String analysisName;
	
	private final String targetName;
	
	private String value;
	
	public FrequencyUpdateTask(String analysisName, String targetName) {
		this.analysisName = analysisName;
		this.targetName = targetName;
		// Null means the description is left unchanged.
		this.value = null;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public Integer execute() throws Exception {
		
		try {
			FrequencyAnalysisManager manager = ProjectDataRegistry.getProject().getFrequencyAnalysisManager();
			int status = 0;
			
			if(manager.renameAnalysis(analysisName, targetName)) {
				if(value != null) {
					// The lookup uses targetName because the rename has already been applied.
					FrequencyAnalysis f = manager.findAnalysis(targetName);
					f.setDescription(value);
				}
			} else {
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
