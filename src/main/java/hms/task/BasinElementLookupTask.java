package hms.task;

import hms.ErrorProcessor;
import hms.model.basin.ZoneConfiguration;

import java.util.concurrent.Callable;

/**
 * Reports through the return value whether a zone with the given primary and secondary names
 * exists.
 */
public class BasinElementLookupTask implements Callable
{
  /**
   * The basin that will be checked for elements.
   */
  private ZoneConfiguration basin;
  /**
   * The name of the element being checked for.
   */
  private String primaryName;
  /**
   * The name of the reference.
   */
  private String secondaryName;

  public BasinElementLookupTask(ZoneConfiguration basin, String name,
      String secondaryName)
  {
    this.basin = basin;
    primaryName = name;
    this.secondaryName = secondaryName;
  }

  /**
   * Returns 0 when findZone finds a zone, -1 when it returns null or throws.
   */
  public Integer execute() throws Exception
  {

    try
    {
      // Check for the element.
      if (basin.findZone(primaryName, secondaryName) != null)
      {
        return new Integer(0);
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
