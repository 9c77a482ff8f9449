/*
 * Runnable that enables or disables the longitude degree, minute and second fields and the
 * coefficient field of a HargreavesRadiationPanel together.
 */
package hms.gui.basin;

class ControlsEnabler2 implements Runnable
{
  final HargreavesRadiationPanel owner;
  final boolean enabled;

  ControlsEnabler2( HargreavesRadiationPanel owner, boolean enabled )
  {
    this.owner = owner;
    this.enabled = enabled;
  }

  @Override
  public void run()
  {
    // Once the panel's disposed flag is set, the task returns without touching any control.
    if( owner.disposed )
      return;

    if( enabled )
    {
      owner.lonDegValue.setEnabled( true );
      owner.lonMinValue.setEnabled( true );
      owner.lonSecValue.setEnabled( true );
      owner.coefficientValue.setEnabled( true );
    }
    else
    {
      owner.lonDegValue.setEnabled( false );
      owner.lonMinValue.setEnabled( false );
      owner.lonSecValue.setEnabled( false );
      owner.coefficientValue.setEnabled( false );
    }
  }
}
