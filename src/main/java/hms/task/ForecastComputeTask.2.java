package hms.task;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.blend.Forecast;

import java.util.concurrent.Callable;

public class ForecastComputeTask implements Callable
{
	private Forecast simulation;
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

	/**
	 * Returns the compute result unchanged, where 0 means success, or -1 after reporting a
	 * Throwable.
	 */
	public Integer execute() throws Exception
	{
		try
		{
			int result = simulation.compute(forceRun);
			boolean success = (result == 0);

			if (success)
			{
				Object args[] = new Object[2];
				// The current time is read once before the save and again after it, so the two
				// notes show when the save started and when it finished.
				HecTime time = new HecTime(10);
				time.setCurrent();

				args[0] = this.name;
				args[1] = time.toString();
				ErrorProcessor.notifyError(16162, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

				// The forecast is saved only after a successful compute.
				simulation.save(name, description);
				time.setCurrent();
				args[1] = time.toString();
				ErrorProcessor.notifyError(16163, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			}

			// A failed compute marks the forecast as not computed.
			simulation.setComputed(success);
			return new Integer(result);
		}
		catch (Throwable e)
		{
			ErrorProcessor.notifyError(e);
			return new Integer(-1);
		}
	}

	@Override
	public Object call() throws Exception {
		return execute();
	}
}
