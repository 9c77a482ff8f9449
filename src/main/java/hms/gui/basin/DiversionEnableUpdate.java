/*
 * Applies, on the event thread, the enabled state that DiversionPanel2.updateEnabledState computed
 * for the diversion combo and its chooser button.
 */
package hms.gui.basin;

/** Updates the enabled state of the diversion controls on the event thread.
 */
class DiversionEnableUpdate implements Runnable
{
  final DiversionPanel2 owner;
  final boolean savePermitted;

  DiversionEnableUpdate( DiversionPanel2 owner, boolean savePermitted )
  {
    this.owner = owner;
    this.savePermitted = savePermitted;
  }

  @Override
  public void run()
  {
    if( savePermitted )
    {
      // The first entry is always the no-table item, so fewer than two entries leaves nothing to
      // choose.
      if( owner.diversionCombo.getModel().getSize() < 2 )
      {
        owner.diversionCombo.setEnabled( false );
        owner.chooserButton.setEnabled( false );
      }
      else
      {
        owner.diversionCombo.setEnabled( true );
        owner.chooserButton.setEnabled( true );
      }
    }
    else
    {
      owner.diversionCombo.setEnabled( false );
      owner.chooserButton.setEnabled( false );
    }
  }
}
