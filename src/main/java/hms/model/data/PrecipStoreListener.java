/*
 * Watches the project's gage store and keeps a DataContext in step with it. A removed
 * precipitation entry removes the gage of that name, and a renamed one renames it. Other gage
 * types are ignored. After detach the null owner makes the handlers no-ops through the caught
 * NullPointerException.
 */
package hms.model.data;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageType;

class PrecipStoreListener extends GageChangeEvent {
  private DataContext owner;
  final DataContext model;

  /**
   * Constructor, initializes members.
   */
  public PrecipStoreListener(DataContext aModel,
                             DataContext aOwner,
                             DataSource2 aItem)
  {
    super (aItem);
    model = aModel;
    owner = aOwner;
  }

  @Override
  public void detach() {
    super.detach();
    owner = null;
  }

  @Override
  public void onRemoved( DataEntry entry ) {
    try {
      if (entry.getGageType().equals(GageType.PRECIP_GAGE)) {
        // If the context has no gage of that name, removeGage returns -1 and nothing changes.
        owner.removeGage(entry.getName());
      }
    } catch (NullPointerException npe) {
    }
  }

  @Override
  public void onRenamed( String oldName, DataEntry entry ) {
    try {
      if (entry.getGageType().equals(GageType.PRECIP_GAGE)) {
        // If no gage has the old name, renameGage returns -1 and no observer is told.
        owner.renameGage(oldName, entry.getName());
      }
    } catch (NullPointerException npe) {
    }
  }

}
