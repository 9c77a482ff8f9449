package hms.task;

import hms.ErrorProcessor;
import hms.model.blend.Forecast;
import hms.model.data.ProjectDataRegistry;

import java.util.HashMap;

/**
 * Saves new Forecast.
 * 
 */
public class ForecastCreateTask implements java.util.concurrent.Callable {

	// PRIVATE MEMBERS.
	private String forecastId;
	private String name;
	private String description;
	private int duration;
	private String sourceId;
	private String modelPath;
	private String scenario;
	private String dataFile;
	private String comment;

	/**
	 * Constructor.
	 */
	public ForecastCreateTask(String forecastId) {

		this.forecastId = forecastId;

		this.name = "";
		this.description = "";
		// Default interval of 15 used when setDuration is never given a value in 1 to 1439.
		this.duration = 15;
		this.sourceId = "";
		this.modelPath = "";
		this.scenario = "";
		this.dataFile = "";
		this.comment = "";

	}

	/**
	 * Sets the Forecast name.
	 */
	public void setName(String name) {

		this.name = name;

	}

	/**
	 * Sets the Forecast description.
	 */
	public void setDescription(String description) {

		this.description = description;

	}

	/**
	 * Sets the Forecast interval duration. Values outside 1 to 1439 are
	 * ignored.
	 */
	public void setDuration(int duration) {

		// 1440 is excluded, so the accepted range is 1 to 1439 inclusive and other values keep the
		// previous duration.
		if(duration > 0 && duration < 1440) {

			this.duration = duration;

		}

	}

	/**
	 * Sets the id of the source.
	 */
	public void setSourceId(String id) {

		// Null or empty ids are ignored, so the field stays non-null and the length checks in
		// compute cannot fail.
		if(id != null && id.length() > 0) {

			this.sourceId = id;

		}

	}

	/**
	 * Sets the model path.
	 */
	public void setModelPath(String path) {

		if(path != null && path.length() > 0) {

			this.modelPath = path;

		}

	}

	/**
	 * Sets the Scenario name.
	 */
	public void setScenario(String scenario) {

		if(scenario != null && scenario.length() > 0) {

			this.scenario = scenario;

		}

	}

	/**
	 * Sets the name of the data file.
	 */
	public void setDataFile(String path) {

		if(path != null && path.length() > 0) {

			this.dataFile = path;

		}

	}

	/**
	 * Sets an additional comment.
	 */
	public void setComment(String comment) {

		if(comment != null && comment.length() > 0) {

			this.comment = comment;

		}

	}

	/**
	 * Runs the task. Empty optional values are not applied to the Forecast.
	 * 
	 * @return <code>0</code> on success or error code.
	 */
	public Integer compute() throws Exception {

		try {

			// The map is created empty and not filled before being passed to createForecast.
			HashMap dataMap = new HashMap();

			Forecast forecast = ProjectDataRegistry
				.getProject()
				.getForecastManager()
				.createForecast(this.forecastId, dataMap);

			Integer status = null;

			// The basin (name) and met (description) are set even when empty; only the later optional fields are
			// skipped when empty.
			if(forecast == null) {

				status = new Integer(-1);

			} else {

				forecast.setBasinName(this.name);

				forecast.setMetName(this.description);

				status = new Integer(0);

			}

			// Returns early so the null forecast is never dereferenced below.
			if(status < 0) {

				return status;

			}

			forecast.setInterval(this.duration);

			if(this.sourceId.length() > 0) {

				forecast.setLossConfigName(this.sourceId);

			}

			if(this.modelPath.length() > 0) {

				forecast.setTransformConfigName(this.modelPath);

			}

			if(this.scenario.length() > 0) {

				forecast.setBaseflowConfigName(this.scenario);

			}

			if(this.dataFile.length() > 0) {

				forecast.setRoutingConfigName(this.dataFile);

			}

			if(this.comment.length() > 0) {

				forecast.setSnowConfigName(this.comment);

			}

			// Saved only after all optional fields are applied, so the stored forecast includes
			// them.
			ProjectDataRegistry.getProject().getForecastManager().saveForecast(
				forecast);

			return status;

		} catch(Throwable t) {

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
