package hms.gui.basin;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

/**
 * Follows the program's coordinate display setting for the station longitude fields.
 */
class UnitListener extends DisplayListener
{
  final MetStationPanel owner;
  private MetStationPanel target;

  public UnitListener( MetStationPanel owner, MetStationPanel target, ProgramSettings settings )
  {
    super( settings );
    this.owner = owner;
    this.target = target;
  }

  public void dispose()
  {
    detach();
  }

  @Override
  public void detach()
  {
    super.detach();
    // After detach, events reach a null target and the catch drops them.
    target = null;
  }

  // The settings report a new coordinate display mode through the size event.
  @Override
  public void onSizeChanged( int newValue )
  {
    try
    {
      target.setMode( newValue );
      target.refreshValues();
      target.setFieldsVisible( false );
    }
    catch( NullPointerException e ){/* panel has been disposed */}
  }
}
