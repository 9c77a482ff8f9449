package hms.gui.basin;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

/** Listener that updates the Hargreaves radiation panel when the observed setting changes.
  */
class PanelValueListener extends DisplayListener
{
  final HargreavesRadiationPanel owner;
  private HargreavesRadiationPanel target;

  /** Creates the listener.
   * @param owner panel that created the listener
   * @param target <code>HargreavesRadiationPanel</code> to update
   * @param settings <code>ProgramSettings</code> to observe
   */
  public PanelValueListener( HargreavesRadiationPanel owner, HargreavesRadiationPanel target, ProgramSettings settings )
  {
    super( settings );
    this.owner = owner;
    this.target = target;
  }

  /** Releases the reference to the target panel.
   */
  @Override
  public void detach()
  {
    super.detach();
    // After detach, events reach a null target and the catch drops them.
    target = null;
  }

  // Update the panel with the new value.
  @Override
  public void onSizeChanged( int newValue )
  {
    // Runs on the thread that delivers the event, and nothing is queued to the event thread. The
    // new size is passed on as the mode.
    try
    {
      target.setMode( newValue );
      target.refreshValues();
      target.setVisibility( false );
    }
    catch( NullPointerException e ){/* panel has been disposed */}
  }
}
