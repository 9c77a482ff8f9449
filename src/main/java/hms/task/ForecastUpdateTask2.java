/*
 * Renames a forecast through the project's ForecastManager. If setValue supplied a non-null value,
 * it applies that value to the forecast afterwards. It returns 0 when renameAlternative reports
 * success, and -1 when it returns false or anything throws; a throw is also reported.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.blend.Forecast;
import hms.model.blend.ForecastManager;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class ForecastUpdateTask2 implements Callable {
	
	private String forecastName;
	
	private String targetName;
	
	private String value;
	
	public ForecastUpdateTask2(String forecastName, String targetName) {
		this.forecastName = forecastName;
		this.targetName = targetName;
		// Null means no value is applied after the rename.
		this.value = null;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public Integer execute() throws Exception {
		
		try {
			ForecastManager manager = ProjectDataRegistry.getProject().getForecastManager();
			int status = 0;
			
			if(manager.renameAlternative(forecastName, targetName)) {
				if(value != null) {
					// The lookup uses targetName because the rename has already happened.
					Forecast f = manager.findAlternative(targetName);
					f.setValue(value);
				}
			} else {
				status = -1;
			}
			return new Integer(status);
			
		} catch (Throwable e) {
			ErrorProcessor.notifyError(e);
		}
		return new Integer(-1);
		
	}

	public Object call() throws Exception {
		return execute();
	}
	
}
