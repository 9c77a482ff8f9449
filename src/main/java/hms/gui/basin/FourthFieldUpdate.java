/*
 * Runnable that sets an Hmr52Panel's yCoordField to the held value, doing nothing once the panel
 * is disposed.
 */
package hms.gui.basin;

class FourthFieldUpdate implements Runnable
{
  final Hmr52Panel owner;
  final String value;

  FourthFieldUpdate( Hmr52Panel owner, String value )
  {
    this.owner = owner;
    this.value = value;
  }

  @Override
  public void run()
  {
    if( owner.disposed )
      return;

    owner.yCoordField.setValue( value );
  }
}
