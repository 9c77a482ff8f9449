package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

/**
 * Reloads the gage choices of the gage release panel when the project's flow gages change.
 */
class GageTableListener2 extends GageChangeEvent
{
  final GageReleasePanel owner;
  private GageReleasePanel panel;

  public GageTableListener2(GageReleasePanel owner, GageReleasePanel panel, DataSource2 ds)
  {
    super(ds);
    this.owner = owner;
    this.panel = panel;
  }

  public void release() {
    detach();
  }

  @Override
  public void detach() {
    super.detach();
    // After detach the panel is null, so any late callback throws a NullPointerException that the
    // handlers below swallow.
    panel = null;
  }

  @Override
  public void onAdded(DataEntry newEntry) {
    gageChanged(newEntry);
  }

  @Override
  public void onRemoved(DataEntry deletedGage) {
    gageChanged(deletedGage);
  }

  @Override
  public void onRenamed(String oldName, DataEntry gage) {
    gageChanged(gage);
  }

  private void gageChanged(DataEntry gage) {
    // Only flow gages are offered as release gages. The catch also covers a null entry or type.
    try {
      if (gage.getGageType().equals(GageType.FLOW_GAGE)) {
        panel.reloadGageChoices();
      }
    }
    catch(NullPointerException npe) { } // Ignore
  }
}
