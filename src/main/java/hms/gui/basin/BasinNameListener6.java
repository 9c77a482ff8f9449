package hms.gui.basin;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/**
 * Internal class for updating the panel label upon changes to the basin name.
 */
class BasinNameListener6 extends BasinListenerAdapter3
{
  final SfcEditorPanel owner;
  private SfcEditorPanel target;

  public BasinNameListener6( SfcEditorPanel owner, SfcEditorPanel target, BasinModel2 basin )
  {
    super( basin );
    this.owner = owner;
    this.target = target;
  }

  @Override
  public void detach()
  {
    super.detach();
    target = null;
  }

  /** Update the name label of the panel.
  */
  @Override
  public void onNameChanged( String name )
  {
    try
    {
      // After dispose target is null, so this call throws and the catch drops the name change.
      target.setNameLabelAsync( name );
    }
    catch( NullPointerException e ){/* panel has been disposed */}
  }
}
