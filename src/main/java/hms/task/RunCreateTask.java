package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class RunCreateTask implements Callable
{

  /**
   * Name of the new run scenario
   */
  private String runName;
  /**
   * Name of the basin being used in the new run
   */
  private String basinName;
  /**
   * Name of the DSS output file
   */
  private String outputName;
  /**
   * Name of the met model being used in the new run
   */
  private String dataSource;
  /**
   * Scenario notes
   */
  private String comment;

  /**
   * The run name is trimmed; other fields start empty, and a null run throws here.
   */
  public RunCreateTask(String run, String basin)
  {
    runName = run.trim();
    basinName = basin;
    outputName = "";
    dataSource = "";
    comment = "";
  }

  /**
   * Set the run scenario's output DSS file name.
   *
   * @param output the DSS file name
   */
  public void setOutputName(String output)
  {
    outputName = output;
  }

  /**
   * Set the run scenario's meteorologic data source.
   *
   * @param data the name of the meteorologic data source
   */
  public void setDataSource(String data)
  {
    dataSource = data;
  }

  /**
   * Set the run scenario's comment
   *
   * @param update the run scenario's comment
   */
  public void setComment(String update)
  {
    comment = update;
  }

  /**
   * Returns 0 only when createRun reports true; failures without an exception produce no error
   * message.
   */
  public Integer execute() throws Exception
  {

    try
    {
      // Create a new run.
      if (ProjectDataRegistry.getProject().getRunManager()
          .createRun(runName, basinName, outputName,
              dataSource, comment))
      {
        return 0;
      }
      else
      {
        return -1;
      }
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
