/*
 * Removes an elevation band from a subbasin's snowmelt method, but only when that method has
 * elevation bands. It returns 0 when the band is removed, and -1 when there are no bands or
 * something throws. Once the try block is entered, the finally clause always releases the basin
 * proxy.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.ElevationBandContainer;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class BasinElementSetValueTask implements Callable
{
  /**
   * The name of the basin.
   */
  private final String basinName;
  /**
   * Name of the subbasin in the basin.
   */
  private final String elementName;
  /**
   * The value handed to the element's elevation band container.
   */
  private final String value;

  public BasinElementSetValueTask(String basin, String element,
      String eleValue)
  {
    basinName = basin;
    elementName = element;
    value = eleValue;
  }

  public Integer execute() throws Exception
  {
    var basinProxy = ProjectDataRegistry.getProject().getBasinProxy(basinName);
    var basin = basinProxy.getModel();
    try
    {
      // If the element is not a Subbasin, the cast throws. The Throwable handler reports that
      // error and turns it into -1.
      final var subbasin = (Subbasin) basin.getElement(elementName);
      if (subbasin.getSnowmeltMethod().hasElevationBands())
      {
        ((ElevationBandContainer) subbasin.getSnowmeltMethod()).removeBand(value);
        return 0;
      }
      return -1;
    }
    catch (Throwable t)
    {
      ErrorProcessor.notifyError(t);
      return -1;
    }
    finally
    {
      basinProxy.release();
    }
  }

  @Override
  public Object call() throws Exception
  {
    return execute();
  }
}
