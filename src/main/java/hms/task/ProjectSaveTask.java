package hms.task;

import hms.ErrorProcessor;
import hms.model.Project;

import java.util.concurrent.Callable;

/**
 * Executes {@link Project#saveAll()} in a non-GUI thread.
 */
public class ProjectSaveTask implements Callable
{
  /**
   * The project to save.
   */
  private Project project;

  /**
   * Constructor for the ProjectSaveTask class
   *
   * @param value the project to save.
   */
  public ProjectSaveTask(final Project value)
  {
    // Rejected at construction so execute never sees a null project.
    if (value == null)
    {
      throw new IllegalArgumentException("Project reference is null");
    }
    project = value;
  }

  public Integer execute() throws Exception
  {
    try
    {
      // The save result code is returned as is.
      int successCode = project.saveAll();
      return new Integer(successCode);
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
