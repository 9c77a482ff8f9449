/*
 * Runs a forecast compute as a Callable in one of two modes, chosen by which constructor was used.
 * Given a Forecast object, it computes with forceRun. On status 0 it posts two timed notes around
 * copying records under name and description, then records whether the compute succeeded. Given
 * names instead, it finds the forecast in the open project, sets or clears its label and source,
 * and computes the named variant. Any failure is reported through ErrorProcessor and yields -1.
 */
package hms.task;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.blend.Forecast;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class ForecastComputeTask implements Callable {
	
	private String forecastName;
	
	private String sourceName;
	
	private String variantName;
	
	private boolean flag;

	/** Set by the second constructor: the forecast to compute and then save. */
	private Forecast simulation;
	/**
	 * Passed unchanged to compute on the Forecast-object path.
	 */
	private boolean forceRun;

	private String name;
	private String description;
	
	public ForecastComputeTask(Forecast simulation, boolean forceRun, String name, String description)
	{
		this.simulation = simulation;
		this.forceRun = forceRun;

		this.name = name;
		this.description = description;
	}

	public ForecastComputeTask(String forecastName, String sourceName,
			String variantName, boolean flag) {
		this.forecastName = forecastName;
		this.sourceName = sourceName;
		this.variantName = variantName;
		this.flag = flag;
	}
	
	public Integer execute() throws Exception {
		// Only the first constructor sets simulation, so a non-null value selects the
		// compute-and-save path.
		if (simulation != null) {
			return computeAndSave();
		}
		
		try {
			Forecast forecast = ProjectDataRegistry.getProject().getForecastManager().findAlternative(forecastName);
			// The label becomes "FOR:" plus the forecast name only when the source name is
			// non-empty and findSource finds it; otherwise both are set to "", so no earlier label
			// or source remains on the forecast.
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
			int status = forecast.compute(variantName, flag);
			return new Integer(status);
		} catch (Throwable e) {
			ErrorProcessor.notifyError(e);
		}
		// Reached only after a Throwable has been caught and reported.
		return new Integer(-1);
		
	}

	private Integer computeAndSave() throws Exception
	{
		try
		{
			int result = simulation.compute(forceRun);
			// Only status 0 counts as success; any other value skips the copy and marks the
			// forecast as not computed.
			boolean success = (result == 0);

			if (success)
			{
				Object args[] = new Object[2];
				HecTime time = new HecTime(10);
				time.setCurrent();

				args[0] = this.name;
				args[1] = time.toString();
				ErrorProcessor.notifyError(16162, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

				simulation.copyRecords(name, description);
				// The time is taken again after copyRecords, so the second note carries the finish
				// time; args[0] still holds the name.
				time.setCurrent();
				args[1] = time.toString();
				ErrorProcessor.notifyError(16163, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			}

			simulation.setComputed(success);
			return new Integer(result);
		}
		catch (Throwable e)
		{
			ErrorProcessor.notifyError(e);
			return new Integer(-1);
		}
	}

	public Object call() throws Exception {
		return execute();
	}
	
}
