/*
 * Watches the zone configuration and turns zone additions, removals and renames into queued
 * refreshes of the dialog's combo and both lists. Removing the last zone closes the dialog
 * instead. After detach the dialog reference is null, so each handler throws, and its empty catch
 * turns the callback into a no-op.
 */
package hms.gui.forecast;

import hms.model.basin.ZoneConfigObserver;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.BasinZone;

class ZoneSetObserver extends ZoneConfigObserver {
  private ZoneConfigDialog2 dialog;
  final ZoneConfigDialog2 outerDialog;


  public ZoneSetObserver(ZoneConfigDialog2 outerDialog, ZoneConfigDialog2 dialog, ZoneConfiguration zoneSet) {
      super(zoneSet);
      this.outerDialog = outerDialog;
      this.dialog = dialog;
  }


  @Override
  public void detach() {
    super.detach();
    dialog = null;
  }


  @Override
  public void onElementAdded(BasinZone element) {
      try {
          dialog.refreshZoneCombo(false);
          dialog.refreshAssignedList(false);
          dialog.refreshUnassignedList(false);
      } catch (NullPointerException ex) {
      }
  }

  @Override
  public void onElementRemoved(BasinZone element) {
      try {
         // With no zones left there is nothing to select, so the dialog closes rather than
         // refreshing.
         if (this.zoneConfiguration.getElements().size() < 1) {
            dialog.scheduleClose();
         } else {
            // The combo refresh is queued before the assigned list, so the list reads the updated
            // selection.
            dialog.refreshZoneCombo(false);
            dialog.refreshAssignedList(false);
            dialog.refreshUnassignedList(false);
         }
      } catch (NullPointerException ex) {
      }
  }

  @Override
  public void onElementRenamed(String oldName, String newName) {
      try {
          dialog.refreshZoneCombo(false);
          dialog.refreshAssignedList(false);
          dialog.refreshUnassignedList(false);
      } catch (NullPointerException ex) {
      }
  }
}
