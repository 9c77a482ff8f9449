/*
 * Forwards each addition, removal and rename reported by a PairedDataContainer2 to the
 * Hmr52Panel's refreshPrecipOptions, which rebuilds the options whatever the changed item.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;

class PanelDataListener extends PairedDataListener
{
  final Hmr52Panel owner;
  private Hmr52Panel target;

  public PanelDataListener( Hmr52Panel owner, Hmr52Panel target, PairedDataContainer2 source )
  {
    super( source );
    this.owner = owner;
    this.target = target;
  }

  /**
   * Besides the superclass step, this drops the panel reference. Every later event then throws
   * NullPointerException on the null target, and the handlers catch and ignore it.
   */
  @Override
  public void refresh()
  {
    super.refresh();
    target = null;
  }

  @Override
  public void onPairedDataAdded( PairedData pairedData )
  {
    try
    {
      target.refreshPrecipOptions();
    }
    catch( NullPointerException e ){/* panel has been disposed */}
  }

  @Override
  public void onPairedDataRemoved( PairedData pairedData )
  {
    try
    {
      target.refreshPrecipOptions();
    }
    catch( NullPointerException e ){/* panel has been disposed */}
  }

  @Override
  public void onPairedDataRenamed(String oldName,PairedData pairedData)
  {
    try
    {
      target.refreshPrecipOptions();
    }
    catch( NullPointerException e ){/* panel has been disposed */}
  }
}
