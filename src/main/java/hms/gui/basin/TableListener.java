package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.diverter.DiverterListener;
import hms.model.basin.diverter.WeirDiverter;

/**
 * Keeps the weir diversion editor in step with its diverter: a changed crest, length or
 * coefficient refreshes that field, a changed rating or tailwater table refreshes the selection.
 */
class TableListener extends DiverterListener
{
  private BasinDataPanel panel;

  final BasinDataPanel owner;

  public TableListener (BasinDataPanel owner, BasinDataPanel panel, WeirDiverter diverter)
  {
    super (diverter);
    this.owner = owner;
    this.panel = panel;
  }

  /**
   * Stops listening to the diverter; later events are ignored.
   */
  public void release()
  {
    detach();
    panel = null;
  }

  @Override
  public void onCoefficient (ParameterValue value)
  {
    try
    {
      panel.updateCoefficient();
    }
    catch (NullPointerException e)
    {
    }
  }

  @Override
  public void onElevation (ParameterValue value)
  {
    try
    {
      panel.updateCrest();
    }
    catch (NullPointerException e)
    {
    }
  }

  @Override
  public void onLength (ParameterValue value)
  {
    try
    {
      panel.updateLength();
    }
    catch (NullPointerException e)
    {
    }
  }

  @Override
  public void onDivertedTable (String tableId)
  {
    try
    {
      panel.selectRatingCurve (false);
    }
    catch (NullPointerException e)
    {
    }
  }

  @Override
  public void onTailwaterTable (String tableId)
  {
    try
    {
      // The tailwater selection is private to the panel; reload reselects it from the model.
      panel.reload();
    }
    catch (NullPointerException e)
    {
    }
  }
}
