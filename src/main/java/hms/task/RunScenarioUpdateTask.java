package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class RunScenarioUpdateTask implements Callable
{

  /**
   * The name of the run scenario to modify
   */
  private String runName;
  /**
   * The new scenario name
   */
  private String scenarioName;
  /**
   * The scenario notes
   */
  private String notes;

  /**
   * Name and notes default to empty strings until set.
   */
  public RunScenarioUpdateTask(String runName)
  {
    this.runName = runName;
    scenarioName = "";
    notes = "";
  }

  /**
   * Set the scenario name.
   *
   * @param scenario the scenario name
   */
  public void setScenarioName(String scenario)
  {
    scenarioName = scenario;
  }

  /**
   * Set the scenario notes
   *
   * @param text the scenario notes
   */
  public void setNotes(String text)
  {
    notes = text;
  }

  /**
   * Copies the run under the scenario name (the copy dialog's task). Zero from copyRun means
   * success. The copy is then looked up by its name, so the notes go to the copy.
   */
  public Integer execute() throws Exception
  {

    try
    {
      // Get a handle to the project run to be updated.
      var currentRun = ProjectDataRegistry.getProject().getRunManager()
                                               .getRun(runName);
      // Update the scenario name.
      if (ProjectDataRegistry.getProject().getRunManager()
          .copyRun(currentRun, scenarioName) == 0)
      {
        // Update the notes as well if the scenario name change was successful.
        ProjectDataRegistry.getProject().getRunManager().getRun(scenarioName)
            .setDescription(notes);
        return new Integer(0);
      }
      else
      {
        // The update failed; the notes are left unchanged.
        return new Integer(-1);
      }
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
