package hms.gui.basin;

import hms.ParameterValue;
import hms.model.met.radiation.shortwave.GriddedHargreavesChild;
import hms.model.met.radiation.shortwave.GriddedHargreavesMethod;
import hms.geo.CoordinateValue;

/** Method change listener for the solar radiation model.
 */
class RadiationPanelListener extends GriddedHargreavesChild
{
  final HargreavesRadiationPanel owner;
  private HargreavesRadiationPanel target;

  /** Construct the listener.
   * @param owner panel that created the listener
   * @param target <code>HargreavesRadiationPanel</code> to refresh
   * @param source <code>GriddedHargreavesMethod</code> to be observed
   */
  public RadiationPanelListener( HargreavesRadiationPanel owner,
                                 HargreavesRadiationPanel target,
                                 GriddedHargreavesMethod source )
  {
    super( source );
    this.owner = owner;
    this.target = target;
  }

  /** Cleans up data members.
  */
  @Override
  public void detach()
  {
    super.detach();
    // After dispose, target is null and the catch blocks drop later events.
    target = null;
  }

  /** Refresh the panel values.
  */
  @Override
  public void setTimeZone( CoordinateValue timeZone )
  {
    try
    {
      // The new time zone is not used here. The panel rereads its values.
      target.refreshValues();
    }
    catch( NullPointerException e ){/* panel has been disposed */}
  }

  /** Refresh the displayed value.
  */
  @Override
  public void setCoefficient( ParameterValue coefficient )
  {
    try
    {
      // The coefficient argument is not read. The panel refreshes through refreshValue.
      target.refreshValue();
    }
    catch( NullPointerException e ){/* panel has been disposed */}
  }
}
