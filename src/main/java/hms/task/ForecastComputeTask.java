package hms.task;

import hms.ErrorProcessor;
import hms.model.blend.Forecast;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

/**
 * Returns 0 or the compute status on success, and -1 after any failure is reported to
 * ErrorProcessor.
 */
public class ForecastComputeTask implements Callable {
	
	private String forecastName;
	
	private String sourceName;
	
	private String variantName;
	
	private boolean flag;
	
	public ForecastComputeTask(String forecastName, String sourceName,
			String variantName, boolean flag) {
		this.forecastName = forecastName;
		this.sourceName = sourceName;
		this.variantName = variantName;
		this.flag = flag;
	}
	
	public Integer execute() throws Exception {
		
		try {
			Forecast forecast = ProjectDataRegistry.getProject().getForecastManager().findAlternative(forecastName);
			// The "FOR:" label is set only when the named source exists in the forecast; otherwise
			// label and source are cleared.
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
			// An unknown forecast name gives a null forecast here, which is caught and reported,
			// returning -1.
			int status = forecast.compute(variantName, flag);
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
