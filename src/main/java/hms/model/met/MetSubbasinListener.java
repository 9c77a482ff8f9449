package hms.model.met;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.project.ElementType;

import java.util.logging.Level;

/**
 * Selectively listen to synchronize comps.
 * <p>
 * Synchronizes comps after the basin has been modified.
 *
 */
class MetSubbasinListener extends BasinListenerAdapter3
{
  /** The underlying auxiliary model object that controls seriesModel data. */
  private MetModel metModel;

  /** Create a wrapped basin model. */
  MetSubbasinListener(MetModel ca, BasinModel2 b)
  {
    super(b);
    metModel = ca;
  }

  /** Unregister from this model and clear all components. */
  @Override
  public void dispose()
  {
    super.dispose();
    metModel = null;
  }

  /** Callback */
  @Override
  public void onElementRemoved(BasinElement2 be)
  {
    try
    {
      // any element removed: a storm's computation point at it is cleared
      metModel.getPrecipMethod().clearComputationPoint(((BasinModel2) getOwner()).name(), be.getName());
      // Only subbasin changes matter, and only for a basin the met model contains.
      if (be.getElementType().equals(ElementType.SUBBASIN))
      {
        BasinModel2 b = (BasinModel2) getOwner();
        if (metModel.containsBasin(b.name()))
        {
          metModel.synchronizeBasins();
        }
      }
    }
    catch (NullPointerException e)
    {
      // A NullPointerException, for example after dispose has cleared metModel, is logged as a
      // warning instead of being propagated.
      MetModel.logger.log(Level.WARNING, e, e::getMessage);
    }

  }

  /** Callback */
  @Override
  public void onNamedEvent(String oldName, String newName)
  {
    try
    {
      metModel.renameSubbasin(oldName, newName);
      // any element renamed: a storm's computation point at it takes the new name
      metModel.getPrecipMethod().renameBasinElement(((BasinModel2) getOwner()).name(), oldName, newName);
    }
    catch (NullPointerException e)
    {
      MetModel.logger.log(Level.WARNING, e, e::getMessage);
    }
  }

  /** Callback */
  @Override
  public void onElementAdded(BasinElement2 be)
  {
    try
    {
      if (be.getElementType().equals(ElementType.SUBBASIN))
      {
        BasinModel2 b = (BasinModel2) getOwner();
        if (metModel.containsBasin(b.name()))
        {
          metModel.synchronizeBasins();
        }
      }
    }
    catch (NullPointerException e)
    {
      // Same handling as for removal.
      MetModel.logger.log(Level.WARNING, e, e::getMessage);
    }

  }

}
