package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

/**
 * This class creates a Callable object that returns the count reported by a
 * Monte Carlo analysis.
 */
public class MonteCarloCountTask implements Callable
{
  /**
   * The name of the Monte Carlo to count
   */
  private String monteCarloName;

  /**
   * Constructor initializes the internal data.
   *
   * @param name the name of the Monte Carlo to count
   */
  public MonteCarloCountTask(String name)
  {
    monteCarloName = name;
  }

  /**
   * Get the count using a Callable task.
   *
   * @return the count, or -1 on error
   */
  public Integer execute() throws Exception
  {

    // An unknown analysis name fails inside the lookup and is caught, giving -1.
    try
    {
      int count = ProjectDataRegistry.getProject()
                                  .getMonteCarloManager().getAnalysis(monteCarloName).getCount();
      return new Integer(count);
    }
    catch (Throwable t)
    {
      ErrorProcessor.notifyError(t);
      // -1 is indistinguishable from a count of -1 if the analysis ever reported one.
      return new Integer(-1);
    }
  }

  @Override
  public Object call() throws Exception
  {
    return execute();
  }
}
