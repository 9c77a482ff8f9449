package hms.task;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

/**
 * Task that sets the name of a run scenario.
 */
public class RunRenameTask implements Callable
{

  /**
   * The current scenario name.
   */
  private String runName;
  /**
   * The name to change the current scenario name
   */
  private String scenarioName;
  /**
   * The new notes for the scenario.
   */
  private String notes;

  public RunRenameTask(String name, String scenario)
  {
    runName = name;
    scenarioName = scenario;
    notes = null;
  }

  /**
   * Set the notes to be associated with the new scenario.
   *
   * @param note the new scenario notes.
   */
  public void setNotes(String note)
  {
    notes = note;
  }

  /**
   * Returns -1 for an unknown run, otherwise renameRun's code. Notes are set only on success and
   * only when setNotes supplied a non-null value.
   */
  public Integer execute() throws Exception
  {

    try
    {
      // Get a handle to the project run to be updated.
      var currentRun = ProjectDataRegistry.getProject().getRunManager().getRun(runName);
      // Check that the scenario was found.
      if (currentRun != null)
      {
        // Update the name and notes.
        Project project = ProjectDataRegistry.getProject();
        int retval =
            project.getRunManager()
                .renameRun(currentRun, scenarioName);
        if (retval == 0 && notes != null)
        {
          // Looked up by the new name, since the rename already took effect.
          project.getRunManager().getRun(scenarioName).setDescription(notes);
        }
        // Return the result of the name change.
        return new Integer(retval);
      }
      else
      {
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
