/*
 * Relays changes in an annual pattern data object to a flow method. Each overridden change
 * callback calls notifyBasinChanged, which refreshes the method's basin, and release drops the
 * method reference after the base release runs.
 */
package hms.model.basin.flowmethod;

import hms.model.data.AnnualPatternData;
import hms.model.data.PairedDataView;

public class FlowMethodListener extends PairedDataView
{
  private FlowMethod basin;

  public FlowMethodListener(FlowMethod method, AnnualPatternData owner)
  {
    super(owner);

    this.basin = method;
  }

  @Override
  public void release()
  {
    super.release();

    this.basin = null;
  }

  @Override
  public void clearAll()
  {
    this.basin.notifyBasinChanged();
  }

  @Override
  public void setDescription(String description)
  {
    this.basin.notifyBasinChanged();
  }

  @Override
  public void setUnits(String units)
  {
    this.basin.notifyBasinChanged();
  }

  @Override
  public void setNameAndDescription(String name, String description)
  {
    this.basin.notifyBasinChanged();
  }

  @Override
  public void setUnitSystem(int units)
  {
    this.basin.notifyBasinChanged();
  }
}
