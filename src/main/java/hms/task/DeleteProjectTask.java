/*
 * Asks the engine to delete a project, passing whether its files and results go too. It returns
 * the engine's own int code unchanged, or -1 after any Throwable is reported.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.Hms;

import java.util.concurrent.Callable;

public class DeleteProjectTask implements Callable
{
	private boolean deleteFiles;
	private boolean deleteResults;

	public DeleteProjectTask(boolean deleteFiles, boolean deleteResults)
	{
		this.deleteFiles = deleteFiles;
		this.deleteResults = deleteResults;
	}

	public Integer execute() throws Exception
	{
		try
		{
			int deleteProject = Hms.hmsEngine().deleteProject(deleteFiles, deleteResults);
			return new Integer(deleteProject);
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
