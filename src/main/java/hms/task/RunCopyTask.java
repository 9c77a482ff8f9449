package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class RunCopyTask implements Callable
{

  /**
   * The run to compute
   */
  private String runName;
  /**
   * The element the run is computed to
   */
  private String sourceName;
  /**
   * Compute every element whatever changed since the last compute.
   */
  private boolean overwrite;

  public RunCopyTask(String name, String source, boolean overWrite)
  {
    runName = name;
    sourceName = source;
    overwrite = overWrite;
  }

  /**
   * A false from computeRun gives -1 without any error popup; exceptions are reported.
   */
  public Integer execute() throws Exception
  {

    try
    {
      // Compute the run to the named element (and the elements upstream of it).
      int result =
          (ProjectDataRegistry.getProject().getRunManager()
              .computeRun(runName, sourceName, overwrite) ? 0 : -1);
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
