/*
 * Relays change events from a ControlledOutflowRoute to the ReservoirEditor that created this
 * listener. Enabled and evaporation changes each call one update method. Structure additions and
 * removals both go through dispatchOutlet, which picks the update from the structure's type. Every
 * update method reads its state back from the route, so the same call works for both adding and
 * removing.
 */
package hms.gui.reservoir;

import hms.model.basin.hydraulics.BasinElement;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.LossType;
import hms.model.basin.reservoir.ReleaseObserver;

/**
 * Updates the reservoir editor when the reservoir route changes.
 */
class OutletListener extends ReleaseObserver {

  final ReservoirEditor editor;

  /**
   * Constructs a OutletListener and hooks up with the ControlledOutflowRoute.
   *
   * @param editor the ReservoirEditor panel to update.
   * @param reservoir the reservoir element to attach events from.
   */
  OutletListener(ReservoirEditor editor, ControlledOutflowRoute reservoir) {
    super(reservoir);
    this.editor = editor;
  }

  @Override
  public void onEnabledChanged(boolean enabled) {
    // The adaptive choice is reloaded from the route's adaptive-control flag.
    editor.updateAdaptive();
  }

  @Override
  public void onStructureAdded(BasinElement element) {
    dispatchOutlet(element);
  }

  @Override
  public void onStructureRemoved(BasinElement element) {
    dispatchOutlet(element);
  }

  @Override
  public void onEvaporationChanged(LossType type) {
    editor.updateEvaporation();
  }

  private void dispatchOutlet(BasinElement element) {
    // A null element is ignored. Each if tests a different constant, so at most one update runs.
    // For example, removing an ORIFICE calls updateOutletCount, which reloads the outlet spinner.
    // A structure type not listed here triggers no update.
    if (element == null) return;
    StructureType type = element.getStructureType();
    if (type.equals(StructureType.ORIFICE))
      editor.updateOutletCount();
    if (type.equals(StructureType.BROAD_CRESTED_SPILLWAY))
      editor.updateSpillwayCount();
    if (type.equals(StructureType.LEVEL_DAM_TOP))
      editor.updateDamTopCount();
    if (type.equals(StructureType.HEAD_DISCHARGE_PUMP))
      editor.updatePumpCount();
    if (type.equals(StructureType.OVERTOP_BREACH))
      editor.updateDamBreak();
    if (type.equals(StructureType.TABULAR_DAM_SEEPAGE))
      editor.updateDamSeepage();
    if (type.equals(StructureType.GAGE_RELEASE))
      editor.updateAddRelease();
  }
}
