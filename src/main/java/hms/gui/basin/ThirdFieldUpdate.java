/*
 * Runnable that sets an Hmr52Panel's xCoordField to the held value, doing nothing once the panel
 * is disposed.
 */
package hms.gui.basin;

class ThirdFieldUpdate implements Runnable
{
  final Hmr52Panel owner;
  final String value;

  ThirdFieldUpdate( Hmr52Panel owner, String value )
  {
    this.owner = owner;
    this.value = value;
  }

  @Override
  public void run()
  {
    if( owner.disposed )
      return;

    owner.xCoordField.setValue( value );
  }
}
