package hms.gui.basin;

/** Internal class used to asynchronously update the name label.
 */
class NameLabelSetter implements Runnable
{
  final DiversionPanel2 owner;
  final String text;

  NameLabelSetter( DiversionPanel2 owner, String text )
  {
    this.owner = owner;
    this.text = text;
  }

  @Override
  public void run()
  {
    // A panel disposed after this was queued keeps its old label.
    if( owner.disposed )
      return;

    owner.nameLabel.setText( text );
  }
}
