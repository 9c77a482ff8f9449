/*
 * Creates a new project through the engine and, only if that succeeds, sets the default unit
 * system in the settings to the given index. The result is 0 on success and -1 when the engine
 * returns null or any Throwable is reported.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.Hms;
import hms.model.data.DataStore;

import java.util.concurrent.Callable;

public class CreateProjectTask implements Callable
{

	private String name;
	private String path;
	private String description;
	private int index;

	public CreateProjectTask(String name, String path, String description, int index)
	{
		this.name = name;
		this.path = path;
		this.description = description;
		this.index = index;
	}

	public Integer execute() throws Exception
	{
		try
		{
			if (Hms.hmsEngine().createProject(name, path, description) != null)
			{
				// This runs after creation, so a failed create leaves the unit setting unchanged.
				DataStore.getSettings().setDefaultUnitSystem(index);
				return new Integer(0);
			}
			return new Integer(-1);
		}
		catch (Throwable e)
		{
			ErrorProcessor.notifyError(e);
			return new Integer(-1);
		}
	}

	@Override
	public Object call() throws Exception
	{
		return execute();
	}
}
