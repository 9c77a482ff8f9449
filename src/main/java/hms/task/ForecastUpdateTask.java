package hms.task;

import hms.ErrorProcessor;
import hms.model.blend.Forecast;
import hms.model.data.ProjectDataRegistry;

/**
 * Saves Forecast edits.
 * 
 */
public class ForecastUpdateTask implements java.util.concurrent.Callable {

	// PRIVATE MEMBERS.
	private String forecastId;
	private String alias;
	private String value;

	/**
	 * Constructor.
	 */
	public ForecastUpdateTask(String forecastId) {

		this.forecastId = forecastId;
		this.alias = "";
		this.value = "";

	}

	/**
	 * Updates the Forecast name.
	 */
	public void setAlias(String alias) {

		this.alias = alias;

	}

	/**
	 * Updates the Forecast description.
	 */
	public void setValue(String value) {

		this.value = value;

	}

	/**
	 * Runs the task.
	 * 
	 * @return <code>0</code> if update kept or error code.
	 */
	public Integer compute() throws Exception {

		try {

			Forecast inputForecast = ProjectDataRegistry
				.getProject()
				.getForecastManager()
				.getForecast(this.forecastId);

			// The edit is saved as a copy under the alias; the input forecast is not changed here.
			Forecast outputForecast = ProjectDataRegistry
				.getProject()
				.getForecastManager()
				.copyForecast(inputForecast, this.alias);

			Integer status = null;

			// A null copy means the copy was refused and yields -1; the description is only set on
			// a successful copy.
			if(outputForecast != null) {

				outputForecast.setValue(this.value);

				status = new Integer(0);

			} else {

				status = new Integer(-1);

			}

			return status;

		} catch(Throwable t) {

			// Any Throwable is reported and mapped to -1, so compute never throws despite its
			// signature.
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
