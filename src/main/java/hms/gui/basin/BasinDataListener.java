/*
 * Keeps a diversion weir editor's rating and tailwater curve lists in step with the project's
 * paired data. When the paired-data store reports that a stage-flow table was added, removed or
 * renamed, the listener asks the referenced panel to rebuild both combo lists, and the panel
 * queues that work on the Swing event thread. The panel's dispose calls refresh, which clears the
 * reference. After that, each handler's call throws a NullPointerException that is caught and
 * ignored, so events after disposal change nothing.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

class BasinDataListener extends PairedDataListener
{
  /**
   * The panel whose lists are rebuilt; refresh sets it to null, and from then on the handlers end
   * in their empty catch blocks.
   */
  private BasinDataPanel panelRef;
  
  final BasinDataPanel panel;
  
  /**
   * @param object the owning panel
   * @param ref the panel whose curve lists are refreshed
   * @param pairedDataStore container for paired data elements
   */
  public BasinDataListener (BasinDataPanel object, BasinDataPanel ref,
                                PairedDataContainer2 pairedDataStore)
  {
    super (pairedDataStore);
    this.panel = object;
    panelRef = ref;
  }
  
  @Override
  public void refresh()
  {
    super.refresh();
    
    // Runs after the superclass refresh; clearing the reference is what cuts this listener off
    // from the disposed panel.
    panelRef = null;
  }
  
  /**
   * 
   * @see PairedDataListener#onPairedDataAdded
   */
  @Override
  public void onPairedDataAdded (PairedData event)
  {
    try 
    {
      // Both combo lists show only stage-flow tables, so events for other paired data types are
      // ignored; a null event or type also lands in the catch block.
      if (event.getType().equals (PairedDataType.STAGE_FLOW_TABLE))
      {
        panelRef.refreshRatingCurves();
        panelRef.refreshTailwaterCurves();
      }
    }
    catch (NullPointerException e)
    {
    } 
  }
  
  /**
   * 
   * @see PairedDataListener#onPairedDataRemoved
   */
  @Override
  public void onPairedDataRemoved (PairedData event)
  {
    try 
    {
      if (event.getType().equals (PairedDataType.STAGE_FLOW_TABLE))
      {
        panelRef.refreshRatingCurves();
        panelRef.refreshTailwaterCurves();
      }
    }
    catch (NullPointerException e)
    {
    } 
  }
  
  /**
   * 
   * @see PairedDataListener#onPairedDataRenamed
   */
  @Override
  public void onPairedDataRenamed (String oldPattern, PairedData event)
  {
    try 
    {
      if (event.getType().equals (PairedDataType.STAGE_FLOW_TABLE))
      {
        panelRef.refreshRatingCurves();
        panelRef.refreshTailwaterCurves();
      }
    }
    catch (NullPointerException e)
    {
    } 
  }
}
