/*
 * Runnable that sets the text of an Hmr52Panel's nameLabel, unless the panel is disposed.
 */
package hms.gui.basin;

class TextFieldSetter implements Runnable
{
  final Hmr52Panel owner;
  final String text;

  TextFieldSetter( Hmr52Panel owner, String text )
  {
    this.owner = owner;
    this.text = text;
  }

  @Override
  public void run()
  {
    if( owner.disposed )
      return;

    owner.nameLabel.setText( text );
  }
}
