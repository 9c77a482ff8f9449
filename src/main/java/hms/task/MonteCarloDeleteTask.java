package hms.task;

import hms.ErrorProcessor;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

/**
 * Hands the named Monte Carlo analysis to the data registry.
 */
public class MonteCarloDeleteTask implements Callable
{
  /**
   * The name of the Monte Carlo analysis
   */
  private String monteCarloName;

  /**
   * Constructor initializes the internal data.
   *
   * @param name the name of the Monte Carlo analysis
   */
  public MonteCarloDeleteTask(String name)
  {
    monteCarloName = name;
  }

  /**
   * Only selects the analysis in the registry with this class as the source; returns 0 unless a
   * lookup throws.
   */
  public Integer execute() throws Exception
  {

    try
    {
      ProjectDataRegistry.setComputeSpec(ProjectDataRegistry.getProject()
                                               .getMonteCarloManager().getAnalysis(monteCarloName),MonteCarloDeleteTask.class);
      return new Integer(0);
    }
    catch (Throwable t)
    {
      // Any Throwable is reported and turned into -1.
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
