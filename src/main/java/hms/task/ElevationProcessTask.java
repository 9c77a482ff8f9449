package hms.task;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.model.data.ProjectDataRegistry;

import java.awt.Frame;
import java.util.concurrent.Callable;

/**
 * Task that runs the elevation processing of a basin while showing a
 * progress dialog.
 */
public class ElevationProcessTask implements Callable
{
  /**
   * The parent frame from which this task was spawned
   */
  private final Frame owner;
  /**
   * The basin that in use.
   */
  private final String basinName;
  /**
   * The currently selected scenario name
   */
  private final String scenarioName;

  public ElevationProcessTask(Frame owner, String basinName, String scenarioName)
  {
    this.owner = owner;
    this.basinName = basinName;
    this.scenarioName = scenarioName;
  }

  /**
   * Returns -1 when the processor is unavailable or processing throws, 0 otherwise. The progress
   * dialog is shown only after the availability check and is always disposed in the finally block.
   */
  public Integer execute() throws Exception
  {

    final var pd = new hms.gui.dsspath.ProgressDialog();
    pd.setTitle(hms.Messages.getString("Terrain_ElevProcess_Title") + " [" + basinName + "]");
    pd.setMessage(hms.Messages.getString("Terrain_ElevProcess_Message"));
    // Falls back to the main frame when no owner was given.
    pd.setLocationRelativeTo(owner != null ? owner : Hms.hmsFrame());

    try
    {
      final var mStore = ProjectDataRegistry.getTaskManager().getElevationProcessor(basinName);
      if(mStore.isUnavailable())
      {
        return -1;
      }
      pd.setVisible(true);
      mStore.processElevation(scenarioName);

      return 0;
    }
    catch (Exception ex)
    {
      // Errors are reported to the user here and not rethrown, so callers only see -1.
      ErrorProcessor.notifyError(ex.getMessage(),
              ErrorLevel.ERROR,
              ErrorDestination.POPUP);

      return -1;

    }
    finally
    {
      pd.dispose();
    }
  }

  /**
   * Called when this task is executed.
   *
   * @return 0 on success, -1 on failure
   * @throws Exception if error occurs
   */
  @Override
  public Object call() throws Exception
  {
    // Delegates so the result is the Integer status code.
    return execute();
  }
}
