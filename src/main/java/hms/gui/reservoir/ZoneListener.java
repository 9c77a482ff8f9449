package hms.gui.reservoir;

import hms.model.basin.reservoir.StorageZone;
import hms.model.basin.reservoir.RuleBasedRelease;
import hms.model.basin.reservoir.RuleObserver;

/**
 * Updates the zone count when release rules change.
 */
class ZoneListener extends RuleObserver {

  final ZonedReservoirEditor editor;

  /**
   * Constructs a ZoneListener and hooks up with the RuleBasedRelease.
   *
   * @param editor the ZonedReservoirEditor panel to update.
   * @param element the reservoir element to attach events from.
   */
  ZoneListener(ZonedReservoirEditor editor, RuleBasedRelease element) {
    super(element);
    this.editor = editor;
  }

  @Override
  public void onAdded(StorageZone rule) {
    // Added and updated rules both reread the rule count from the route; the rule argument is not
    // used.
    editor.updateZoneCount();
  }

  @Override
  public void onUpdated(StorageZone rule) {
    editor.updateZoneCount();
  }
}
