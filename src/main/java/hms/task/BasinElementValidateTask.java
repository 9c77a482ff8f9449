/*
 * Checks whether a subbasin's snowmelt method has elevation bands and whether the band under the
 * container's own label is present. It returns 0 only in that case, and -1 otherwise or on any
 * thrown error. The basin proxy is released in finally.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.ElevationBandContainer;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

public class BasinElementValidateTask implements Callable
{
  /**
   * The name of the basin.
   */
  private final String basinName;
  /**
   * Name of the subbasin in the basin.
   */
  private final String elementName;

  public BasinElementValidateTask(String basin, String element)
  {
    basinName = basin;
    elementName = element;
  }

  public Integer execute() throws Exception
  {
    var basinProxy = ProjectDataRegistry.getProject().getBasinProxy(basinName);
    var basin = basinProxy.getModel();
    try
    {
      final var subbasin = (Subbasin) basin.getElement(elementName);
      // If the element uses elevation bands,
      // check the snowmelt model.
      if (subbasin.getSnowmeltMethod().hasElevationBands())
      {
        final var mc = (ElevationBandContainer) subbasin.getSnowmeltMethod();
        // A null band for the current label counts as a failed check, so it gives -1.
        return mc.getBand(mc.getLabel()) == null ? -1 : 0;
      }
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
    // This line is reached only when the snowmelt method has no elevation bands. By then the
    // finally block has already released the proxy.
    return -1;
  }

  @Override
  public Object call() throws Exception
  {
    return execute();
  }
}
