package hms.gui.forecast;

import hms.model.basin.BasinZone;
import hms.model.basin.ZoneElementObserver;

import java.util.List;

/**
 * Watches the zone selected in the zone elements dialog. Names added to, removed from, renamed in
 * or cleared from the zone refresh the assigned and unassigned lists; a renamed zone refreshes the
 * zone combo box. Only dialog is used, and it is cleared on detach.
 */
class ZoneDetailObserver extends ZoneElementObserver {
  private ZoneConfigDialog2 dialog;
  final ZoneConfigDialog2 outerDialog;

  public ZoneDetailObserver(ZoneConfigDialog2 outerDialog, ZoneConfigDialog2 dialog, BasinZone zone) {
      super(zone);
      this.outerDialog = outerDialog;
      this.dialog = dialog;
  }

  @Override
  public void detach() {
    super.detach();
    // Events that arrive after detach throw NullPointerException on the null dialog, and every
    // handler catches and ignores it.
    dialog = null;
  }

  @Override
  public void nameChanged(String oldName, String newName) {
      try {
          dialog.refreshZoneCombo(false);
      } catch (NullPointerException ex) {
      }
  }

  @Override
  public void elementAdded(String elementName) {
      refreshLists();
  }

  @Override
  public void elementRemoved(String elementName) {
      refreshLists();
  }

  @Override
  public void elementRenamed(String oldName, String newName) {
      refreshLists();
  }

  @Override
  public void elementsCleared(List<String> names) {
      refreshLists();
  }

  private void refreshLists() {
      try {
          dialog.refreshAssignedList(false);
          dialog.refreshUnassignedList(false);
      } catch (NullPointerException ex) {
      }
  }
}
