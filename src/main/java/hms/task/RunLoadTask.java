package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class RunLoadTask implements Callable
{

  /**
   * The name of the run scenario being loaded
   */
  private String runName;

  public RunLoadTask(String name)
  {
    runName = name;
  }

  /**
   * Returns 0 even when getRun finds nothing; only a thrown error gives -1.
   */
  public Integer execute() throws Exception
  {

    try
    {
      // Get the run scenario into an object.
      var currentRun = ProjectDataRegistry.getProject().getRunManager().getRun(runName);
      // Hand the run scenario to the data registry.
      ProjectDataRegistry.setComputeSpec(currentRun, RunLoadTask.class);

      return new Integer(0);
    }
    catch (Throwable t)
    {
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
