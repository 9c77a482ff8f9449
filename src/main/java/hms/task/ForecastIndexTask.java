package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;

/**
 * Removes a Forecast.
 * 
 */
public class ForecastIndexTask implements java.util.concurrent.Callable {

	// PRIVATE MEMBERS.
	private String forecastId;

	/**
	 * Constructor.
	 */
	public ForecastIndexTask(String forecastId) {

		this.forecastId = forecastId;

	}

	/**
	 * Runs the task.
	 * 
	 * @return <code>0</code> when removed or <code>-1</code> on error.
	 */
	public Integer compute() throws Exception {

		try {

			Integer index = ProjectDataRegistry
				.getProject()
				.getForecastManager()
				.removeAlternativeNamed(this.forecastId);

			return index;

		} catch(Throwable t) {

			// Any Throwable is reported and mapped to -1.
			ErrorProcessor.notifyError(t);

			return new Integer(-1);

		}

	}

	/**
	 * Calls the task.
	 *
	 * @return an Integer value.
	 * @throws java.lang.Exception.
	 */
	public Object call() throws Exception {

		return this.compute();

	}

}
