package hms.gui.basin;

/**
 *  Internal class used to asynchronously update the name label.
 */
class NameLabelUpdate implements Runnable
{
  final SfcEditorPanel owner;
  final String text;

  NameLabelUpdate( SfcEditorPanel owner, String text )
  {
    this.owner = owner;
    this.text = text;
  }

  @Override
  public void run()
  {
    // A panel disposed after this was queued keeps its label unchanged.
    if( owner.disposed )
      return;

    owner.nameLabel.setText( text );
  }
}
