/*
 * Listens for property changes on a SourceBasin and passes each reported value to the
 * SfcEditorPanel's applyValue; the property name is not used.
 */
package hms.gui.basin;

import hms.model.basin.MethodChangeListener;
import hms.model.basin.SourceBasin;

public class SfcBasinListener extends MethodChangeListener
{
  final SfcEditorPanel owner;

  protected SfcEditorPanel target;

  public SfcBasinListener( SfcEditorPanel owner, SfcEditorPanel target, SourceBasin basinModel )
  {
    super( basinModel );
    this.owner = owner;
    this.target = target;
  }

  /**
   * After dispose the target is null, so later events throw NullPointerException in
   * onPropertyChanged, which is caught and ignored.
   */
  @Override
  public void dispose()
  {
    super.dispose();
    target = null;
  }

  @Override
  public void onPropertyChanged( String name, String value )
  {
    try
    {
      target.applyValue( value );
    }
    catch( NullPointerException e ){/* panel has been disposed */}
  }
}
