package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.RunManager;

import java.util.concurrent.Callable;

public class RunCopyTask implements Callable
{

  /**
   * The name to assign to the copy
   */
  private String runName;
  /**
   * The name of the run scenario to copy
   */
  private String sourceName;
  /**
   * Overwrite existing run scenario.
   */
  private boolean overwrite;

  public RunCopyTask(String name, String source, boolean overWrite)
  {
    runName = name;
    sourceName = source;
    overwrite = overWrite;
  }

  /**
   * A false from copyRun gives -1 without any error popup; exceptions are reported.
   */
  public Integer execute() throws Exception
  {

    try
    {
      // Copy the project run scenario.
      // The run manager copies under a free name only, so an overwrite first deletes the run of
      // that name.
      RunManager runs = ProjectDataRegistry.getProject().getRunManager();
      if (overwrite && runs.getRun(runName) != null)
        runs.deleteRun(runName);
      int result =
          (runs.copyRun(runs.getRun(sourceName), runName) == 0 ? 0 : -1);
      // Return the result.
      return new Integer(result);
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
