/*
 * Finds the named forecast and prepares its label and source before computing. When the source
 * name is non-empty and the forecast finds that source, the label becomes "FOR:" plus the forecast
 * name and the source is set; otherwise both are set to "". It then computes with flag and returns
 * that status. Any failure is reported and gives -1.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.blend.Forecast;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class ForecastRunTask implements Callable {
	
	private String forecastName;
	
	private String sourceName;
	
	private boolean flag;
	
	public ForecastRunTask(String forecastName, String sourceName,
			boolean flag) {
		this.forecastName = forecastName;
		// A null source becomes "", which later takes the clearing branch.
		if (sourceName == null) {
			this.sourceName = "";
		} else {
			this.sourceName = sourceName;
		}
		this.flag = flag;
	}
	
	public Integer execute() throws Exception {
		
		try {
			Forecast forecast = ProjectDataRegistry.getProject().getForecastManager().findAlternative(forecastName);
			if (sourceName != null && sourceName.length() > 0) {
				if (forecast.findSource(sourceName) != null) {
					forecast.setLabel("FOR:" + forecastName);
					forecast.setSourceName(sourceName);
				} else {
					forecast.setLabel("");
					forecast.setSourceName("");
				}
			} else {
				forecast.setLabel("");
				forecast.setSourceName("");
			}
			int status = forecast.compute(flag);
			return new Integer(status);
		} catch (Throwable e) {
			ErrorProcessor.notifyError(e);
		}
		// Reached only after a caught and reported Throwable.
		return new Integer(-1);
		
	}

	public Object call() throws Exception {
		return execute();
	}
	
}
