package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;

/**
 * Gets a Forecast index.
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
	 * @return Index of Forecast or <code>-1</code> on error.
	 */
	public Integer compute() throws Exception {

		try {

			// The manager's index is returned unchanged, so -1 from this task may also be a
			// not-found result of findIndex.
			Integer index = ProjectDataRegistry
				.getProject()
				.getForecastManager()
				.findIndex(this.forecastId);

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
