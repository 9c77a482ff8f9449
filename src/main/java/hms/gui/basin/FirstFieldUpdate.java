/*
 * Runnable that sets an Hmr52Panel's ratioField to the held value, doing nothing once the panel is
 * disposed.
 */
package hms.gui.basin;

class FirstFieldUpdate implements Runnable
{
  final Hmr52Panel owner;
  final String value;

  FirstFieldUpdate( Hmr52Panel owner, String value )
  {
    this.owner = owner;
    this.value = value;
  }

  @Override
  public void run()
  {
    if( owner.disposed )
      return;

    owner.ratioField.setValue( value );
  }
}
