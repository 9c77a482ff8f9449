/*
 * Runnable that sets an Hmr52Panel's preferredOrientationField to the held value, unless the panel
 * is disposed.
 */
package hms.gui.basin;

class FifthFieldUpdate implements Runnable
{
  final Hmr52Panel owner;
  final String value;

  FifthFieldUpdate( Hmr52Panel owner, String value )
  {
    this.owner = owner;
    this.value = value;
  }

  @Override
  public void run()
  {
    if( owner.disposed )
      return;

    owner.preferredOrientationField.setValue( value );
  }
}
