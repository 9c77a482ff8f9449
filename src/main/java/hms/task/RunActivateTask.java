package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class RunActivateTask implements Callable
{

  /**
   * The name of the scenario to make active
   */
  private String runName;
  /**
   * Whether or not to restore defaults to the active run scenario.
   */
  private boolean reset;

  public RunActivateTask(String name, boolean resetToDefault)
  {
    runName = name;
    reset = resetToDefault;
  }

  /**
   * A false from activateRun is turned into -1 without an error popup.
   */
  public Integer execute() throws Exception
  {

    try
    {
      // Activate the project run scenario.
      int result =
          (ProjectDataRegistry.getProject().getRunManager().activateRun(runName, reset) ? 0
              : -1);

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
