package hms.task;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

/**
 * Task that saves a project and imports a run into it.
 */
public class ImportRunTask implements Callable
{

  /**
   * The project this task will be applied to.
   */
  private Project project = null;
  /**
   * The name of the run in the project to import.
   */
  private final String runName;
  /**
   * The name of the run scenario.
   */
  private String scenarioName = "";
  /**
   * The notes associated with the run scenario.
   */
  private String notes = "";

  /**
   * Scenario name and notes default to empty strings until setRunDetails is called.
   */
  public ImportRunTask(String name)
  {
    runName = name;
  }

  /**
   * Set the details about the run scenario
   *
   * @param name the name of the scenario.
   * @param note the notes associated with the run scenario.
   */
  public void setRunDetails(String name, String note)
  {
    // Trimmed; a null name throws here.
    scenarioName = name.trim();
    notes = note;
  }

  /**
   * Set the project that this task will be carried out on.
   *
   * @param value the project to use.
   */
  public void setProject(Project value)
  {
    project = value;
  }

  /**
   * Falls back to the registry's current project when none was set. Saving happens first, so a
   * save exception aborts the import with -1.
   */
  public Integer execute() throws Exception
  {

    try
    {
      if (project == null)
      {
        project = ProjectDataRegistry.getProject();
      }
      // Save the project before continuing.
      project.saveAll();
      // Import the new run.
      return project.importRun(runName, scenarioName, notes);
    }
    catch (Throwable t)
    {
      ErrorProcessor.notifyError(t);
      return -1;
    }
  }

  @Override
  public Object call() throws Exception
  {
    return execute();
  }
}
