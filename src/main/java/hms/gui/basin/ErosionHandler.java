package hms.gui.basin;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

/**
 * Follows the program's latitude and longitude display setting for the subbasin editor.
 */
class ErosionHandler extends DisplayListener
{
  final BasinEditor owner;
  private BasinEditor target;

  public ErosionHandler( BasinEditor owner, BasinEditor target, ProgramSettings settings )
  {
    super( settings );
    this.owner = owner;
    this.target = target;
  }

  @Override
  public void detach()
  {
    super.detach();
    target = null;
  }

  // The settings report a new coordinate display mode through the size event.
  @Override
  public void onSizeChanged( int newValue )
  {
    try
    {
      target.setCoordinateMode( newValue );
      target.reloadCoordinates();
      target.layoutComponents( false );
    }
    catch( NullPointerException e ){/* panel has been disposed */}
  }
}
