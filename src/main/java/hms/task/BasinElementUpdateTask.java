package hms.task;

import hms.ErrorProcessor;
import hms.model.basin.BasinZone;
import hms.model.basin.ZoneConfiguration;
import hms.model.data.ProjectDataRegistry;

import java.util.concurrent.Callable;

/**
 * Task that adds a keyed value to a zone configuration of a basin.
 */
public class BasinElementUpdateTask implements Callable
{

  /**
   * The value to write into the row and column.
   */
  private String value;
  /**
   * The name of the column.
   */
  private String key;
  /**
   * The comment description of the column.
   */
  private String comment;
  /**
   * The name of the basin being edited.
   */
  private String basinName;
  /**
   * The name of the basin element being edited.
   */
  private String elementName;

  public BasinElementUpdateTask(String value, String key, String comment)
  {
    this.value = value;
    this.key = key;
    this.comment = comment;
  }

  /**
   * Set the basin name.
   *
   * @param name The name of the basin.
   */
  public void setBasinName(String name)
  {
    this.basinName = name;
  }

  /**
   * Set the name of the basin element.
   *
   * @param name The name of the element.
   */
  public void setElementName(String name)
  {
    this.elementName = name;
  }

  /**
   * A missing element is silently skipped and still returns 0. The description is applied only
   * when a comment is given and the key resolves to a zone after addZone.
   */
  public Integer execute() throws Exception
  {

    try
    {
      // Get a pointer to the current project's basin.
      var basin = ProjectDataRegistry.getProject().getBasinProxy(basinName);
      try
      {
        // Find the project's element.
        var zones = basin.getModel();
        ZoneConfiguration element = zones.getZoneConfiguration(elementName);
        // Add the value under the key.
        if (element != null)
        {
          element.addZone(value, key);
          if (comment != null)
          {
            // If a new description is provided, change it.
            BasinZone zone = element.getZone(key);
            if (zone != null)
            {
              zone.setDescription(comment);
            }
          }
        }
      }
      finally
      {
        // The proxy is released whether or not the update above succeeds.
        basin.release();
      }

      return new Integer(0);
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
