/*
 * Creates one time-series gage of the stored GageType, with its name and description, in the
 * shared gage data. It returns 0 on success or -1 after passing any Throwable to the error
 * processor.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.DataStore;
import hms.model.data.gage.GageType;

import java.util.concurrent.Callable;

public class TimeSeriesGageTask implements Callable
{
	private String name;
	private String description;
	private GageType gageType;

	public TimeSeriesGageTask(String name, String description, GageType gageType)
	{
		this.name = name;
		this.description = description;
		this.gageType = gageType;
	}

	public Integer execute() throws Exception
	{
		try
		{
			DataStore.getGageData().createGage(name, description, gageType);
			return new Integer(0);
		}
		catch (Throwable e1)
		{
			ErrorProcessor.notifyError(e1);
			return new Integer(-1);
		}
	}

	@Override
	public Object call() throws Exception
	{
		return execute();
	}
}
