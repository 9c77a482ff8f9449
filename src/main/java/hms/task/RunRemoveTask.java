/*
 * Deletes a named run scenario through the current project's run manager. It returns 0 when
 * deleteRun reports success and -1 when it reports false.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class RunRemoveTask implements Callable
{

  /**
   * Name of the run scenario to remove.
   */
  private String runName;

  public RunRemoveTask(String name)
  {
    runName = name;
  }

  public Integer execute() throws Exception
  {

    try
    {
      // Remove the run scenario.
      if (ProjectDataRegistry.getProject().getRunManager().deleteRun(runName))
      {
        return new Integer(0);
      }
      else
      {
        return new Integer(-1);
      }
    }
    catch (Throwable t)
    {
      // Any throwable, including a missing project, is reported here and then becomes -1.
      ErrorProcessor.notifyError(t);
      return new Integer(-1);
    }
  }

  @Override
  public Object call() throws Exception
  {
    return execute();
  }

}
