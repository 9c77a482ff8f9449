/*
 * Runnable that sets an Hmr52Panel's stormOrientationField to the held value, doing nothing once
 * the panel is disposed.
 */
package hms.gui.basin;

class SixthFieldUpdate implements Runnable
{
  final Hmr52Panel owner;
  final String value;

  SixthFieldUpdate( Hmr52Panel owner, String value )
  {
    this.owner = owner;
    this.value = value;
  }

  @Override
  public void run()
  {
    if( owner.disposed )
      return;

    owner.stormOrientationField.setValue( value );
  }
}
