package hms.task;

import hms.ErrorProcessor;
import hms.Hms;

import java.util.concurrent.Callable;

/**
 * Task that applies program settings to the HMS engine
 */
public class ProgramSettingsApplyTask implements Callable
{
  /**
   * Handle to the ProgramSettings instance
   */
  private hms.model.ProgramSettings programSettings;

  /**
   * Create a new instance
   *
   * @param settings an instance of ProgramSettings
   */
  public ProgramSettingsApplyTask(hms.model.ProgramSettings settings)
  {
    programSettings = settings;
  }

  /**
   * Returns 0 once the engine accepts the settings; any error is reported and gives -1.
   */
  public Integer execute() throws Exception
  {
    try
    {
      Hms.hmsEngine().setProgramSettings(programSettings);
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
