package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

/**
 * Listen for changes to the Data Source
 */
class GageEventListener extends GageChangeEvent
{
  private MetEtGagesPanel panel;

  public GageEventListener(MetEtGagesPanel owner, MetEtGagesPanel panel, DataSource2 ds)
  {
    super(ds);
    this.panel = panel;
  }

  /**
   * Unregister as an observer of DataSource2
   */
  @Override
  public void detach() {
    super.detach();
    // After detach the panel is null, so any late callback throws a NullPointerException that the
    // handlers below swallow.
    panel = null;
  }

  /**
   * New gage was added. Refresh the MetEtGagesPanel gage choices.
   * @param newEntry new gage data.
   */
  @Override
  public void onAdded(DataEntry newEntry) {
    // Only ET gages affect the panel. The catch also covers a null entry or gage type.
    try {
      if (newEntry.getGageType().equals(GageType.ET_GAGE)) {
        panel.refreshGageChoices();
      }
    }
    catch(NullPointerException npe) { 
   } // Ignore
  }

  /**
   * Gage was removed. Update the MetEtGagesPanel for it.
   * @param deletedGage deleted gage data.
   */
  @Override
  public void onRemoved(DataEntry deletedGage) {
    try {
      if (deletedGage.getGageType().equals(GageType.ET_GAGE)) {
        String name = deletedGage.getName();
        panel.updateSpecifiedGage(name);
        panel.refreshGageChoices();
      }
    }
    catch(NullPointerException npe) { } // Ignore
  }

  /**
   * Gage renamed. Update MetEtGagesPanel table.
   * @param oldName original gage name.
   * @param gage new gage data.
   */
  @Override
  public void onRenamed(String oldName, DataEntry gage) {
    try {
      if (gage.getGageType().equals(GageType.ET_GAGE)) {
        // Table rows are renamed before the choices are rebuilt, so both end up holding the new
        // name.
        panel.replaceGage(oldName, gage.getName());
        panel.refreshGageChoices();
      }
    }
    catch(NullPointerException npe) { } // Ignore.
  }
}
