/*
 * Looks up the named forecast and hands it to ProjectDataRegistry.setComputeSpec with this class
 * as the caller. It also sets the basin name when extraName is non-empty. It returns 0, or -1
 * after reporting any failure.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.blend.Forecast;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class ForecastDeleteTask implements Callable {
	
	private String forecastName;
	
	private String extraName;
		
	public ForecastDeleteTask(String forecastName, String extraName) {
		this.forecastName = forecastName;
		// Null is stored as "", so the length check in execute cannot throw.
		if (extraName == null) {
			this.extraName = "";
		} else {
			this.extraName = extraName;
		}
	}
	
	public Integer execute() throws Exception {
		
		try {
			Forecast forecast = ProjectDataRegistry.getProject().getForecastManager().findAlternative(forecastName);
			ProjectDataRegistry.setComputeSpec(forecast, ForecastDeleteTask.class);
			
			if(extraName.length() > 0)
				ProjectDataRegistry.setBasinName(extraName, ForecastDeleteTask.class);
		
			return new Integer(0);
		} catch (Throwable e) {
			ErrorProcessor.notifyError(e);
		}
		return new Integer(-1);
		
	}

	public Object call() throws Exception {
		return execute();
	}
	
}
